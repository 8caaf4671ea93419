// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: the hit of a block.
public class dvp extends dvr {
	private final gt pos;

	public dvp(gt pos) {
		this.pos = pos;
	}

	@Override
	public a c() {
		return a.b;
	}

	public gt a() {
		return pos;
	}
}
