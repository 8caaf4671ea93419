// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: a dimension's type: its lowest y and its height.
public class dhr {
	private final int minY;
	private final int height;

	dhr(int minY, int height) {
		this.minY = minY;
		this.height = height;
	}

	public int n() {
		return minY;
	}

	public int o() {
		return height;
	}
}
