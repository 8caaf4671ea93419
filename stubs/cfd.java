// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: what gives the light at a position.
public interface cfd {
	int a(cgj layer, gt pos);
}
