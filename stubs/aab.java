// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: a resource key.
public class aab {
	private final aaj location;

	aab(aaj location) {
		this.location = location;
	}

	public aaj a() {
		return location;
	}
}
