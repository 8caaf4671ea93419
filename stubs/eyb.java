// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: the level renderer, which counts its updates and redraws.
public class eyb {
	public int updates;
	public int redraws;
	public int renderedEntities;
	public int entities;

	public void r() {
		updates++;
	}

	public String l() {
		return "E: " + renderedEntities + "/" + entities + ", B: 0";
	}

	public void f() {
		redraws++;
	}
}
