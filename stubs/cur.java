// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: a block state.
public class cur {
	private final ciw block;
	private final dpc material;

	cur(ciw block, dpc material) {
		this.block = block;
		this.material = material;
	}

	public dpc d() {
		return material;
	}

	public ciw b() {
		return block;
	}
}
