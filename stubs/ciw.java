// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: a block. Each block has one state, whose id is its place in the list of states.
import java.util.ArrayList;
import java.util.List;

public class ciw {
	private static final List<cur> states = new ArrayList<cur>();
	private final String id;
	private final String name;
	private final cur state;

	public ciw(String id, String name, dpc material) {
		this.id = id;
		this.name = name;
		this.state = new cur(this, material);
		states.add(state);
		hm.V.register(new aaj("minecraft", id), this);
	}

	public static int i(cur state) {
		return states.indexOf(state);
	}

	public caa a(cfg level, gt pos, cur state) {
		return new caa(this);
	}

	public String g() {
		return "block.minecraft." + id;
	}

	public sw f() {
		return new sw(name);
	}

	public cur m() {
		return state;
	}
}
