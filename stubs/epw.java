// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: the player, at a position, facing a way and looking at what a run sets.
public class epw {
	public double x;
	public double y;
	public double z;
	public String facing = "north";
	public dvr target = new dvr();

	public double dg() {
		return x;
	}

	public double dm() {
		return z;
	}

	public dzz cz() {
		return new dzz(x, y, z);
	}

	public dzz cZ() {
		return new dzz(x, y, z);
	}

	public String cw() {
		return facing;
	}

	/**
	 * Distance and fluids are ignored here; the set target comes back, not a ray trace.
	 */
	public dvr a(double distance, float partialTick, boolean fluids) {
		return target;
	}
}
