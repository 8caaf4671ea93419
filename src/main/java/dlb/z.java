package dlb;

import com.google.gson.JsonParseException;

/**
 * Gson's JsonParseException under its shaded name.
 */
public class z extends JsonParseException {
	public z(String message) {
		super(message);
	}

	public z(String message, Throwable cause) {
		super(message, cause);
	}
}
