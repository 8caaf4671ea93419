// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: a holder of a value.
public class hh {
	private final Object value;

	hh(Object value) {
		this.value = value;
	}

	public Object a() {
		return value;
	}
}
