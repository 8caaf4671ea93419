package net.belrivex.loader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.launchwrapper.ITweaker;
import net.minecraft.launchwrapper.LaunchClassLoader;

import org.objectweb.asm.ClassReader;

/**
 * Loads the mod into the game through the launch wrapper: the game's classes load through
 * XRayTransformer, and the game starts with the arguments that it was given.
 */
public class XRayTweaker implements ITweaker {
	private final List<String> arguments = new ArrayList<String>();

	public void acceptOptions(List<String> args, File gameDir, File assetsDir, String profile) {
		// The game's own arguments come first. --gameDir, --assetsDir and --version follow only
		// for the values that are not null.
		this.arguments.addAll(args);
		if (gameDir != null) {
			this.arguments.add("--gameDir");
			this.arguments.add(gameDir.getPath());
		}
		if (assetsDir != null) {
			this.arguments.add("--assetsDir");
			this.arguments.add(assetsDir.getPath());
		}
		if (profile != null) {
			this.arguments.add("--version");
			this.arguments.add(profile);
		}
	}

	public void injectIntoClassLoader(LaunchClassLoader classLoader) {
		// Visit the version's XRay class once, as installIntoProfile does, so that the redirects
		// are known before any game class loads
		try {
			new ClassReader(VersionDetector.xrayClassName(VersionDetector.detectVersion())).accept(new XRayClassVisitor(null), 0);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// The transformer is registered by name, and the launch class loader creates it itself.
		classLoader.registerTransformer("net.belrivex.loader.XRayTransformer");
	}

	public String getLaunchTarget() {
		// The game starts through this class once the tweaker has set up the class loader.
		return "net.minecraft.client.main.Main";
	}

	public String[] getLaunchArguments() {
		return this.arguments.toArray(new String[0]);
	}
}
