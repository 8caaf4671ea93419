// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: an item stack, here the item of a block, empty for air.
public class caa {
	private final ciw block;

	caa(ciw block) {
		this.block = block;
	}

	public boolean b() {
		return block.m().d() == dpc.a;
	}

	public String p() {
		return block.g();
	}

	public sw x() {
		return block.f();
	}
}
