/*
 * Tests VersionDetector against jars that each test builds in a JUnit temporary folder. gameJar
 * writes one class, v, whose field constants are an int, a long and the string under test, and can
 * corrupt that class's header. The first test expects the version to be read from that string, an
 * empty result for a jar with no entries, and an IOException for a broken class or for a string
 * with no version number. The second test pins how normalizeVersion maps several release numbers
 * onto others.
 */
package net.belrivex.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

public class VersionDetectorIT {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A game jar whose v.class holds an int, a long and then the string constant. */
	private File gameJar(String constant, boolean validClass) throws IOException {
		// Flag 0 is enough here because the class has fields only, so there are no stack sizes or
		// frames to compute.
		ClassWriter writer = new ClassWriter(0);
		writer.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, "v", null, "java/lang/Object", null);
		// Each initial value becomes a ConstantValue in the constant pool, so the string's entry
		// comes after an Integer entry and a Long entry, and the Long entry takes two pool slots.
		writer.visitField(Opcodes.ACC_STATIC, "a", "I", null, 1000000);
		writer.visitField(Opcodes.ACC_STATIC, "b", "J", null, 2L);
		writer.visitField(Opcodes.ACC_STATIC, "c", "Ljava/lang/String;", null, constant);
		byte[] bytes = writer.toByteArray();
		// Zeroing the first byte breaks the 0xCAFEBABE magic number, so no class reader accepts
		// the bytes.
		if (!validClass)
			bytes[0] = 0;
		File jar = folder.newFile();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new ZipEntry("v.class"));
			out.write(bytes);
		}
		return jar;
	}

	@Test
	public void readsTheVersionConstantOfTheGameJar() throws IOException {
		assertEquals("1.19", VersionDetector.detectVersionFromJar(gameJar("1.19", true)));
		assertEquals("1.19.2", VersionDetector.detectVersionFromJar(gameJar("Minecraft 1.19.2", true)));
		File noVersion = folder.newFile();
		// A jar closed at once has no v.class, and the expected result is an empty string rather
		// than an exception.
		new JarOutputStream(new FileOutputStream(noVersion)).close();
		assertEquals("", VersionDetector.detectVersionFromJar(noVersion));
		// fail() throws an AssertionError, which the catch below does not swallow, so a call that
		// returns normally fails the test.
		for (File broken : new File[] { gameJar("1.19", false), gameJar("Minecraft", true) }) {
			try {
				VersionDetector.detectVersionFromJar(broken);
				fail();
			} catch (IOException expected) {
			}
		}
	}

	@Test
	public void foldsReleasesOntoTheirSharedVersion() {
		// For example, 1.8.9 and 1.8.3 map to different earlier 1.8 releases, 1.10.2 loses its
		// patch number, 1.9.3 maps up to 1.9.4, and 1.19 is returned unchanged.
		assertEquals("1.8.4", VersionDetector.normalizeVersion("1.8.9"));
		assertEquals("1.8.2", VersionDetector.normalizeVersion("1.8.3"));
		assertEquals("1.10", VersionDetector.normalizeVersion("1.10.2"));
		assertEquals("1.9.4", VersionDetector.normalizeVersion("1.9.3"));
		assertEquals("1.19", VersionDetector.normalizeVersion("1.19"));
	}
}
