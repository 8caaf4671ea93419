package dlb;

import com.google.gson.JsonElement;

/**
 * Gson's JsonElement under its shaded name. It wraps an element of the tree, so edits through it
 * reach the tree.
 */
public class v {
	final JsonElement element;

	v(JsonElement element) {
		this.element = element;
	}

	public y W() {
		return new y(this.element.getAsJsonObject());
	}

	public String G() {
		return this.element.getAsString();
	}

	public boolean T() {
		return this.element.isJsonObject();
	}

	@Override
	public String toString() {
		return this.element.toString();
	}
}
