// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: a position in the world.
public class dzz {
	public final double a;
	public final double b;
	public final double c;

	public dzz(double x, double y, double z) {
		this.a = x;
		this.b = y;
		this.c = z;
	}

	public double c(double x, double y, double z) {
		return (x - a) * (x - a) + (y - b) * (y - b) + (z - c) * (z - c);
	}
}
