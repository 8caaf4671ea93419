package dlb;

import java.io.Writer;

import com.google.gson.stream.JsonWriter;

/**
 * Gson's JsonWriter under its shaded name.
 */
public class bT extends JsonWriter {
	public bT(Writer out) {
		super(out);
	}

	public void w(String indent) {
		setIndent(indent);
	}
}
