// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: a fluid, registered under its id.
public class dox {
	private final doy state;

	public dox(String id, boolean empty) {
		this.state = new doy(this, empty);
		hm.T.register(new aaj("minecraft", id), this);
	}

	public doy h() {
		return state;
	}
}
