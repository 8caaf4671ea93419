// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: a chunk position.
public class cfh {
	public final int e;
	public final int f;

	public cfh(gt pos) {
		this.e = pos.u() >> 4;
		this.f = pos.w() >> 4;
	}
}
