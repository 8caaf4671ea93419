// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: a hit result, a miss unless it is a dvp.
public class dvr {
	public a c() {
		return a.a;
	}

	public enum a {
		a, b, c
	}
}
