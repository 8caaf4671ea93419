// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: a pose stack.
public class dzt {
}
