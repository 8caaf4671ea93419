package dlb;

import java.io.Reader;

import com.google.gson.JsonParser;

/**
 * Gson's JsonParser under its shaded name.
 */
public class A {
	public v b(Reader reader) {
		return new v(JsonParser.parseReader(reader));
	}
}
