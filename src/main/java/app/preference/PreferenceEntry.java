package app.preference;

public class PreferenceEntry {
	/**
	 * The data type.
	 */
	public DataType type;

	/**
	 * The key.
	 */
	public String key;
	
	/**
	 * Create a new instance.
	 * 
	 * @param filter
	 *            unused
	 * @param name
	 *            unused
	 * @param type
	 *            the mapped <code>DataType</code>
	 * @param key
	 *            the mapped key
	 */
	public PreferenceEntry(final BasePreferenceFilter filter, final String name, final DataType type, final String key) {
		// filter and name are not stored; only the type and key are kept.
		this.type = type;
		this.key = key;
	}

}
