/*
 * Regular-expression match modes; startScan always sends NONE.
 */
package ocr.scanner;

public enum RegexMatchMode {

    NONE,

    RETURN_ON_MATCH_GLOBAL,

    RETURN_ON_MATCH_PER_ELEMENT,

    GLOBAL,

    PER_ELEMENT
}
