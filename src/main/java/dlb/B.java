package dlb;

import com.google.gson.JsonPrimitive;

/**
 * Gson's JsonPrimitive under its shaded name.
 */
public class B extends v {
	public B(String value) {
		super(new JsonPrimitive(value));
	}
}
