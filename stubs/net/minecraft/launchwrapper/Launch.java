// Stand-in for the launch wrapper's start, which no registry here serves. It does the host's part:
// the tweaker and then the game load through a LaunchClassLoader over the class path.
package net.minecraft.launchwrapper;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Launch {
	public static LaunchClassLoader classLoader;

	public static void main(String[] args) throws Exception {
		List<String> gameArgs = new ArrayList<String>();
		// Only the last --tweakClass counts here, and without one the launch fails, unlike the
		// launch wrapper, which runs every tweaker given and otherwise uses its vanilla tweaker.
		String tweakClass = null;
		File gameDir = null;
		File assetsDir = null;
		String profile = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--tweakClass"))
				tweakClass = args[++i];
			else if (args[i].equals("--gameDir"))
				gameDir = new File(args[++i]);
			else if (args[i].equals("--assetsDir"))
				assetsDir = new File(args[++i]);
			else if (args[i].equals("--version"))
				profile = args[++i];
			else
				gameArgs.add(args[i]);
		}
		String[] classPath = System.getProperty("java.class.path").split(File.pathSeparator);
		URL[] sources = new URL[classPath.length];
		for (int i = 0; i < classPath.length; i++)
			sources[i] = new File(classPath[i]).toURI().toURL();
		classLoader = new LaunchClassLoader(sources);
		Thread.currentThread().setContextClassLoader(classLoader);

		classLoader.addClassLoaderExclusion(tweakClass.substring(0, tweakClass.lastIndexOf('.') + 1));
		ITweaker tweaker = (ITweaker) classLoader.loadClass(tweakClass).newInstance();
		tweaker.acceptOptions(gameArgs, gameDir, assetsDir, profile);
		tweaker.injectIntoClassLoader(classLoader);
		classLoader.loadClass(tweaker.getLaunchTarget()).getMethod("main", String[].class)
			.invoke(null, (Object) tweaker.getLaunchArguments());
	}
}
