// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: a resource location.
public class aaj {
	private final String namespace;
	private final String path;

	public aaj(String namespace, String path) {
		this.namespace = namespace;
		this.path = path;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof aaj && toString().equals(o.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}
}
