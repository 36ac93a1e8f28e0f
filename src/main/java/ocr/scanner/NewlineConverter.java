package ocr.scanner;

/**
 * Converts newline character based on its integer {@link String} value.
 */
public class NewlineConverter {

    /**
     * Returns newline converted {@link String} according to
     * the int value representing the newline type.
     *
     * @param newlineInt Preference value: "0", "1", "2" or any other separator.
     * @return Converted newline {@link String} character.
     */
    public static String convertNewline(String newlineInt) {
        // Null gives the same result as "1".
        if (newlineInt == null) return "\n";
        switch (newlineInt) {
            // "0" joins lines with nothing, so "a\nb" becomes "ab".
            case "0":
                return "";
            case "1":
                return "\n";
            case "2":
                return " ";
            // Any other value is used as given, so ";" joins lines with ";".
            default:
                return newlineInt;
        }
    }
}
