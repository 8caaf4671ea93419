// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: the light layers, sky and block.
public class cgj {
	public static final cgj a = new cgj();
	public static final cgj b = new cgj();
}
