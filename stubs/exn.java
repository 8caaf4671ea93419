// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: the game renderer, which works out the field of view.
public class exn {
	public double fov = 70.0D;
	public double modifier = 1.0D;

	public double a(eei camera, float partialTick, boolean useFovSetting) {
		double result = this.fov * this.modifier;
		return result;
	}
}
