package dlb;

import java.io.IOException;

import com.google.gson.internal.Streams;

/**
 * Gson's Streams under its shaded name.
 */
public final class ax {
	public static void b(v element, bT writer) throws IOException {
		Streams.write(element.element, writer);
	}
}
