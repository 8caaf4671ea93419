// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: a keybinding. A run holds it down or clicks it.
public class eet {
	public boolean held;
	public int clicks;

	/**
	 * The arguments are ignored here; the game registers the binding by its key.
	 */
	public eet(String translationKey, int code, String category) {
	}

	public boolean f() {
		if (clicks == 0)
			return false;
		clicks--;
		return true;
	}

	public boolean d() {
		return held;
	}
}
