// Stand-in for the game's start (Minecraft 1.19), a host that is not rebuilt: it starts the
// game's stand-in in the game directory.
package net.minecraft.client.main;

import java.io.File;

public class Main {
	public static void main(String[] args) throws Exception {
		File gameDir = new File(".");
		// Only --gameDir is read here; the game's start parses all its options.
		for (int i = 0; i + 1 < args.length; i++)
			if (args[i].equals("--gameDir"))
				gameDir = new File(args[i + 1]);
		// The game's classes are in the default package, which source in a package cannot name.
		Class.forName("eev").getMethod("run", File.class).invoke(null, gameDir);
	}
}
