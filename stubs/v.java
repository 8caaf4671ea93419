// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: the class that carries the game's version.
public class v {
	public static final String NAME = "1.19";
}
