// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: a chunk.
public class cww {
	private final boolean empty;

	cww(boolean empty) {
		this.empty = empty;
	}

	public boolean A() {
		return empty;
	}
}
