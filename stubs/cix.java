// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: the game's blocks.
public class cix {
	public static final ciw a = new ciw("air", "Air", dpc.a);
	public static final ciw b = new ciw("stone", "Stone", dpc.b);
	public static final ciw c = new ciw("diamond_ore", "Diamond Ore", dpc.b);
}
