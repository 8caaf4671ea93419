// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: a block's material.
public class dpc {
	public static final dpc a = new dpc();
	public static final dpc b = new dpc();
}
