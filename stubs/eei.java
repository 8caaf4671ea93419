// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: the camera.
public class eei {
}
