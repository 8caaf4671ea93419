// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: the GUI drawn over the world.
public class egc {
	public void a(dzt poseStack, float partialTick) {
	}
}
