// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: what gives the block and fluid at a position.
public interface cfg {
	cur a_(gt pos);

	doy b_(gt pos);
}
