// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: the profiler, whose sections mark the game's steps.
public class ad {
	public static void a(String section) {
	}

	public static void c() {
	}
}
