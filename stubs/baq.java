// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: an entity, of a type.
public class baq {
	private final Object type;

	public baq(Object type) {
		this.type = type;
	}

	public Object ad() {
		return type;
	}
}
