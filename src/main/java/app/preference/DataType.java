/*
 * Lists the value types that a preference entry can be tagged with.
 */
package app.preference;

public enum DataType {

	DT_UNKNOWN,

	DT_BOOLEAN,

	DT_FLOAT,

	DT_INT,

	DT_LONG,

	DT_STRING,

	DT_STRINGSET,

	DT_STRINGSET_API_V11,

	DT_TIME
}
