/*
 * Reads a JSON array in order through a shared cursor: the constructor parses the text and starts
 * index at zero, and each next method reads the element at index and then advances it.
 */
package app.json;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayReader {

	public JSONArray array;
	
	public int index;

	public JsonArrayReader(String jsonString) throws JSONException  {
		
		array = new JSONArray(jsonString);
		index = 0;
	}

	public boolean nextBoolean() {
		
		boolean next = false;
		try {
			// The post-increment runs before getBoolean, so an element that fails to read is
			// skipped rather than retried.
			next = array.getBoolean(index++);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return next;
	}

	/**
	 * 
	 * @return the parsed next int or -1 if fails
	 */
	public int nextInt() {
		int next = -1;

		try {
			next = array.getInt(index++);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return next;
	}

	/**
	 * 
	 * @return the parsed next string or null if fails.
	 */
	public String nextString() {
		String next = null;

		try {
			next = array.getString(index++);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return next;
	}
	
	@Override
	public String toString() {
		return array.toString();
	}
}
