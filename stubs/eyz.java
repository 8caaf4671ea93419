// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: the level: the blocks and fluids at positions, the time, the light and one biome.
import java.util.HashMap;
import java.util.Map;

public class eyz implements cfg, cfd {
	public final Map<gt, cur> blocks = new HashMap<gt, cur>();
	public final Map<gt, doy> fluids = new HashMap<gt, doy>();
	public long dayTime;
	public int skyLight = 15;
	public int blockLight;
	private final cgw biome = new cgw();
	private final hr biomes = new hr();
	private final dhr dimensionType = new dhr(-64, 384);
	private final aab dimension = new aab(new aaj("minecraft", "overworld"));

	public eyz() {
		biomes.register(new aaj("minecraft", "plains"), biome);
	}

	public cur a_(gt pos) {
		cur state = blocks.get(pos);
		return state != null ? state : cix.a.m();
	}

	public doy b_(gt pos) {
		doy state = fluids.get(pos);
		return state != null ? state : ((dox) hm.T.a(new aaj("minecraft", "empty"))).h();
	}

	/**
	 * Light depends only on the layer here, never on the position, unlike a real level.
	 */
	public int a(cgj layer, gt pos) {
		return layer == cgj.a ? skyLight : blockLight;
	}

	public long V() {
		return dayTime;
	}

	public dhr q_() {
		return dimensionType;
	}

	public cww d(int chunkX, int chunkZ) {
		for (gt pos : blocks.keySet())
			if (pos.u() >> 4 == chunkX && pos.w() >> 4 == chunkZ)
				return new cww(false);
		return new cww(true);
	}

	public boolean E(gt pos) {
		return pos.v() >= dimensionType.n() && pos.v() < dimensionType.n() + dimensionType.o();
	}

	public hs s() {
		return new hs(biomes);
	}

	public hh w(gt pos) {
		return new hh(biome);
	}

	public aab ab() {
		return dimension;
	}
}
