// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: a fluid state.
public class doy {
	private final dox fluid;
	private final boolean empty;

	doy(dox fluid, boolean empty) {
		this.fluid = fluid;
		this.empty = empty;
	}

	public boolean c() {
		return empty;
	}

	public dox a() {
		return fluid;
	}
}
