// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: the registries of a level.
public class hs {
	private final hr biomes;

	hs(hr biomes) {
		this.biomes = biomes;
	}

	public hr d(Object key) {
		return key == hm.aR ? biomes : null;
	}
}
