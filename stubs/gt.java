// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: a block position.
public class gt {
	private final int x;
	private final int y;
	private final int z;

	public gt(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public gt(gt pos) {
		this(pos.x, pos.y, pos.z);
	}

	public int u() {
		return x;
	}

	public int v() {
		return y;
	}

	public int w() {
		return z;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof gt && ((gt) o).x == x && ((gt) o).y == y && ((gt) o).z == z;
	}

	@Override
	public int hashCode() {
		return (x * 31 + y) * 31 + z;
	}
}
