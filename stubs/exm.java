// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: the fog renderer; fogEnd is where the fog now ends.
public class exm {
	public static float fogEnd;

	public static void a() {
		fogEnd = Float.MAX_VALUE;
	}

	public static void a(eei camera, d mode, float farPlaneDistance, boolean foggy, float partialTick) {
		fogEnd = farPlaneDistance;
	}

	public static class d {
		public static final d b = new d();
	}
}
