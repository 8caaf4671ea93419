// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: the client. It holds what the mod reads, and its steps are written in the code shapes that
// the mod's patches look for.
import java.io.File;

public class eev {
	private static eev instance;
	public Object y;
	public final eeo l;
	public final eyb f = new eyb();
	public eyz r = new eyz();
	public String z = "60 fps T: 120 vsync";
	public final eow h = new eow();
	public baq u;
	public final egc gui = new egc();
	public final exn gameRenderer = new exn();
	public final eei camera = new eei();
	public float renderDistance = 192.0F;
	private final epw player = new epw();

	eev(File gameDir) {
		instance = this;
		l = new eeo(new File(gameDir, "options.txt"));
	}

	public static eev G() {
		return instance;
	}

	public epw ac() {
		return player;
	}

	/**
	 * Starts the game in a small world: the options load, a client tick, a frame, the options
	 * save and the stop.
	 */
	public static void run(File gameDir) {
		// One tick and one frame, then the stop, unlike the game, which loops until closed.
		eev game = new eev(gameDir);
		game.r.blocks.put(new gt(8, 60, 8), cix.b.m());
		game.r.blocks.put(new gt(9, 60, 8), cix.c.m());
		game.player.x = 8.5D;
		game.player.y = 64.0D;
		game.player.z = 8.5D;
		// Only graphicsMode is read and written here; the game keeps every option.
		game.l.a();
		game.c();
		game.a(1.0F);
		game.l.b();
		game.stop();
	}

	public void c() {
		ad.c();
		ad.a("tick");
		if (this.y != null)
			return;
		this.d();
	}

	void d() {
		r.dayTime++;
	}

	public void a(float partialTick) {
		ad.a("sky");
		ad.a("fog");
		exm.a(this.camera, exm.d.b, this.e(), false, partialTick);
		ad.a("gui");
		this.gui.a(new dzt(), partialTick);
	}

	float e() {
		return renderDistance;
	}

	public void stop() {
		System.out.println("Stopping!");
	}
}
