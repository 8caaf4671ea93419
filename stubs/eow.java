// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: the font, which draws a line by printing it.
public class eow {
	public int a(dzt poseStack, String text, float x, float y, int color) {
		System.out.println(text);
		// Width is six per character here; the game measures each glyph.
		return (int) x + text.length() * 6;
	}
}
