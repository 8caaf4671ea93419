// Stand-in for the launch wrapper's class loader, which no registry here serves. Every class it
// loads passes through the registered transformers in order, but the JDK's and those of the
// excluded packages (the wrapper's own, the tweaker's), which the wrapper's class loader loads.
package net.minecraft.launchwrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

public class LaunchClassLoader extends URLClassLoader {
	private final List<IClassTransformer> transformers = new ArrayList<IClassTransformer>();
	private final List<String> exclusions = new ArrayList<String>();

	public LaunchClassLoader(URL[] sources) {
		super(sources, ClassLoader.getSystemClassLoader().getParent());
		addClassLoaderExclusion("net.minecraft.launchwrapper.");
	}

	public void addClassLoaderExclusion(String packagePrefix) {
		exclusions.add(packagePrefix);
	}

	public void registerTransformer(String className) {
		// A failure throws here; the wrapper logs it and goes on without it.
		try {
			transformers.add((IClassTransformer) loadClass(className).newInstance());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		for (String exclusion : exclusions)
			if (name.startsWith(exclusion))
				return LaunchClassLoader.class.getClassLoader().loadClass(name);
		byte[] data;
		try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
			if (in == null)
				throw new ClassNotFoundException(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int len; (len = in.read(buffer)) != -1;)
				out.write(buffer, 0, len);
			data = out.toByteArray();
		} catch (IOException e) {
			throw new ClassNotFoundException(name, e);
		}
		for (IClassTransformer transformer : transformers)
			data = transformer.transform(name, name, data);
		return defineClass(name, data, 0, data.length);
	}
}
