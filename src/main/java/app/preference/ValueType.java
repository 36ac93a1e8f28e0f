/*
 * Names value kinds; toTag turns a kind into a lowercase prefix, for example BOOLEAN into
 * boolean:.
 */
package app.preference;

public enum ValueType {
	
	STRING, BOOLEAN, INTEGER, STRING_SET;

	public static String toTag(final ValueType type) {
		return new StringBuilder( type.name().toLowerCase() ).append( ":" ).toString();
	}
}
