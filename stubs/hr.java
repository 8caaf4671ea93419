// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: a registry of values by id.
import java.util.HashMap;
import java.util.Map;

public class hr {
	private final Map<aaj, Object> values = new HashMap<aaj, Object>();
	private final Map<Object, aaj> ids = new HashMap<Object, aaj>();

	public void register(aaj id, Object value) {
		values.put(id, value);
		ids.put(value, id);
	}

	public Object a(aaj id) {
		return values.get(id);
	}

	public aaj b(Object value) {
		return ids.get(value);
	}
}
