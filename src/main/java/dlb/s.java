package dlb;

import com.google.gson.JsonArray;

/**
 * Gson's JsonArray under its shaded name.
 */
public class s extends v {
	private final JsonArray array;

	public s() {
		this(new JsonArray());
	}

	s(JsonArray array) {
		super(array);
		this.array = array;
	}

	public void b(v value) {
		this.array.add(value.element);
	}

	public void h(String value) {
		this.array.add(value);
	}

	public int size() {
		return this.array.size();
	}

	public v d(int index) {
		return new v(this.array.get(index));
	}

	public v c(int index) {
		return new v(this.array.remove(index));
	}
}
