// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: a text.
public class sw {
	private final String text;

	sw(String text) {
		this.text = text;
	}

	public String getString() {
		return text;
	}
}
