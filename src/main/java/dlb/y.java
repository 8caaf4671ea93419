package dlb;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Gson's JsonObject under its shaded name.
 */
public class y extends v {
	private final JsonObject object;

	public y() {
		this(new JsonObject());
	}

	y(JsonObject object) {
		super(object);
		this.object = object;
	}

	public void c(String property, String value) {
		this.object.addProperty(property, value);
	}

	public void a(String property, v value) {
		this.object.add(property, value.element);
	}

	public void a(String property, Number value) {
		this.object.addProperty(property, value);
	}

	public boolean j(String property) {
		return this.object.has(property);
	}

	public v k(String property) {
		JsonElement value = this.object.get(property);
		return value != null ? new v(value) : null;
	}

	public y n(String property) {
		return new y(this.object.getAsJsonObject(property));
	}

	public s m(String property) {
		return new s(this.object.getAsJsonArray(property));
	}
}
