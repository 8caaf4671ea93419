// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: the registries of fluids, blocks, entity types and the key of the biomes.
public class hm {
	public static final hr T = new hr();
	public static final hr V = new hr();
	public static final hr X = new hr();
	public static final Object aR = new Object();

	static {
		new dox("empty", true);
	}
}
