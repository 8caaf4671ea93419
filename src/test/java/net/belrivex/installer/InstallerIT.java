/*
 * Runs the installer window against a .minecraft folder built in a temporary home directory: each
 * test writes version JSON files, jars and launcher files, opens the installer, selects an entry,
 * presses Install or Update All, answers the dialogs and then checks the files written. The
 * installed jar is compared byte for byte with the build's target/xray-73-119.jar, and the test
 * jars are built from the compiled classes in target/classes, so the tests need a finished build.
 */
package net.belrivex.installer;

import static net.belrivex.Dialogs.answer;
import static net.belrivex.Dialogs.await;
import static net.belrivex.Dialogs.swing;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class InstallerIT {
	/**
	 * The tweak-class arguments of an installed profile; a version that has them is listed as
	 * already patched and offers Update.
	 */
	private static final String PATCHED = "\"arguments\":{\"game\":[\"--tweakClass\",\"net.belrivex.loader.XRayTweaker\"]}";
	/**
	 * The mod jar's path under libraries, laid out from the library name net.belrivex:xray:73-119.
	 */
	private static final String XRAY_JAR = "libraries/net/belrivex/xray/73-119/xray-73-119.jar";

	@Rule
	public TemporaryFolder home = new TemporaryFolder();
	private File mc;

	@Before
	public void makeMinecraftFolder() throws IOException {
		// Pointing user.home at the temporary folder makes the .minecraft, .technic and
		// .atlauncher folders below it the ones the installer finds.
		System.setProperty("user.home", home.getRoot().getPath());
		mc = new File(home.getRoot(), ".minecraft");
		// An empty profiles object, which launcherProfiles returns as {} while nothing is
		// installed.
		write("launcher_profiles.json", "{\"profiles\":{}}");
	}

	private File write(String path, String text) throws IOException {
		File file = new File(mc, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private void version(String id, String json) throws IOException {
		// Every version gets an id, a fixed release time and empty libraries ahead of the extra
		// fields; when the extra fields repeat libraries, the tests expect that later list to be
		// read.
		write("versions/" + id + "/" + id + ".json", "{\"id\":\"" + id + "\",\"releaseTime\":\"2022-06-07T09:42:18+00:00\",\"libraries\":[]," + json + "}");
	}

	/**
	 * A jar with the named classes of the class path, and the game version's v.class, stored with
	 * their sizes and checksums in the local headers as a game jar has them.
	 */
	private static File jar(File file, Manifest manifest, String... classes) throws IOException {
		file.getParentFile().mkdirs();
		try (JarOutputStream out = manifest != null ? new JarOutputStream(new FileOutputStream(file), manifest) : new JarOutputStream(new FileOutputStream(file))) {
			for (String name : classes) {
				byte[] bytes = Files.readAllBytes(new File("target/classes/" + name + ".class").toPath());
				ZipEntry entry = new ZipEntry(name + ".class");
				CRC32 crc = new CRC32();
				crc.update(bytes);
				// A stored entry must have its size and CRC set before putNextEntry, or
				// ZipOutputStream rejects it; here both come from the class bytes.
				entry.setMethod(ZipEntry.STORED);
				entry.setSize(bytes.length);
				entry.setCrc(crc.getValue());
				out.putNextEntry(entry);
				out.write(bytes);
			}
		}
		return file;
	}

	private static Manifest tweakManifest() {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// The TweakClass attribute marks a jar as an earlier copy of the mod: such jars in mods
		// are removed, and the patched copy of a game jar that has it is expected without a
		// manifest.
		manifest.getMainAttributes().putValue("TweakClass", "net.belrivex.loader.XRayTweaker");
		return manifest;
	}

	private JsonObject json(String path) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(new File(mc, path).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private List<String> libraries(String id) throws IOException {
		List<String> names = new ArrayList<String>();
		json("versions/" + id + "/" + id + ".json").getAsJsonArray("libraries").forEach(l -> names.add(l.getAsJsonObject().get("name").getAsString()));
		return names;
	}

	private String launcherProfiles() throws IOException {
		return json("launcher_profiles.json").getAsJsonObject("profiles").toString();
	}

	private XRayInstaller open() throws Exception {
		XRayInstaller[] installer = new XRayInstaller[1];
		swing(() -> installer[0] = new XRayInstaller());
		// The install button is taken as enabled once the profile list has loaded, so open waits
		// for it.
		await("the profiles", installer[0].installButton::isEnabled);
		return installer[0];
	}

	private static List<String> items(XRayInstaller installer) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < installer.profileBox.getItemCount(); i++)
			items.add(installer.profileBox.getItemAt(i).toString());
		return items;
	}

	/** Selects the entry and presses the button; the dialogs that it opens are answered after. */
	private static void press(XRayInstaller installer, String entry, javax.swing.JButton button) {
		swing(() -> installer.profileBox.setSelectedIndex(items(installer).indexOf(entry)));
		// invokeLater rather than invokeAndWait, since the modal dialogs would block until
		// answered.
		SwingUtilities.invokeLater(button::doClick);
	}

	private void assertJarInstalled() throws IOException {
		assertArrayEquals(Files.readAllBytes(new File("target/xray-73-119.jar").toPath()), Files.readAllBytes(new File(mc, XRAY_JAR).toPath()));
	}

	@Test
	public void listsTheSupportedVersionsModpacksAndInstances() throws Exception {
		version("1.19", "\"type\":\"release\"");
		version("1.18", "\"type\":\"release\"");
		version("fabric-1.19", "\"inheritsFrom\":\"1.19\"");
		version("modded", "\"inheritsFrom\":\"fabric-1.19\"");
		version("custom", "\"jar\":\"custom\"");
		jar(new File(mc, "versions/custom/custom.jar"), null, "v");
		version("xray-1.19", "\"inheritsFrom\":\"1.19\"," + PATCHED);
		File technic = new File(home.getRoot(), ".technic");
		jar(new File(technic, "modpacks/pack/bin/minecraft.jar"), null, "v");
		write("../.technic/assets/packs/pack/cache.json", "{\"displayName\":\"Pack\"}");
		write("../.technic/settings.json", "{}");
		File atl = new File(home.getRoot(), "atl");
		write("../.atlauncher/atlauncher.conf", "location=" + atl.getPath().replace("\\", "/"));
		write("../atl/instances/one/instance.json", "{\"name\":\"One\",\"minecraftVersion\":\"1.19\"}");
		write("../atl/instances/old/instance.json", "{\"name\":\"Old\",\"minecraftVersion\":\"1.18\"}");

		XRayInstaller installer = open();
		// Seven entries: 1.18 and the instance Old on 1.18 are left out, and the pack is named
		// from the displayName in its cache.json.
		assertEquals(new HashSet<String>(java.util.Arrays.asList("1.19", "fabric-1.19", "modded", "custom", "xray-1.19", "[Technic] Pack", "[ATL] One")), new HashSet<String>(items(installer)));
		assertEquals(7, items(installer).size());
		swing(() -> installer.profileBox.setSelectedIndex(items(installer).indexOf("xray-1.19")));
		// xray-1.19 carries PATCHED, so its button reads Update and Update All is enabled.
		assertEquals("Update", installer.installButton.getText());
		assertTrue(installer.updateAllButton.isEnabled());
		swing(() -> installer.profileBox.setSelectedIndex(items(installer).indexOf("fabric-1.19")));
		assertEquals("Install", installer.installButton.getText());
		swing(installer.frame::dispose);
	}

	@Test
	public void installsANewProfileInheritingAVanillaVersion() throws Exception {
		XRayInstaller installer = open();
		press(installer, "1.19", installer.installButton);
		// The first OK accepts the suggested profile name, which the files below show as
		// 1.19-XRay.
		answer(null, "OK");
		assertEquals("XRay has been installed/updated successfully!", answer(null, "OK"));

		JsonObject version = json("versions/1.19-XRay/1.19-XRay.json");
		assertEquals("1.19", version.get("inheritsFrom").getAsString());
		assertEquals("net.minecraft.launchwrapper.Launch", version.get("mainClass").getAsString());
		assertEquals("[\"--tweakClass\",\"net.belrivex.loader.XRayTweaker\"]", version.getAsJsonObject("arguments").get("game").toString());
		// A new profile lists the mod jar and then the launch wrapper library, whose jar holds
		// Launch.
		assertEquals(java.util.Arrays.asList("net.belrivex:xray:73-119", "net.belrivex:launchwrapperdlb:2.4"), libraries("1.19-XRay"));
		assertJarInstalled();
		try (JarFile launchwrapper = new JarFile(new File(mc, "libraries/net/belrivex/launchwrapperdlb/2.4/launchwrapperdlb-2.4.jar"))) {
			assertTrue(launchwrapper.getEntry("net/minecraft/launchwrapper/Launch.class") != null);
		}
		assertTrue(launcherProfiles().contains("\"lastVersionId\":\"1.19-XRay\""));
		// A successful install closes the window.
		assertFalse(installer.frame.isDisplayable());
	}

	@Test
	public void aCancelledEmptyOrSameProfileNameLeavesTheFilesAsTheyWere() throws Exception {
		XRayInstaller installer = open();
		press(installer, "1.19", installer.installButton);
		// Each refused name shows an error and then the name prompt again, until Cancel.
		answer("", "OK");
		assertEquals("Your new profile name cannot be empty.", answer(null, "OK"));
		answer("1.19", "OK");
		assertEquals("You must create a different profile than the one you are installing into.", answer(null, "OK"));
		answer(null, "Cancel");
		// After Cancel nothing was written: no versions or libraries folder and no launcher
		// profile, and the window stays open.
		assertFalse(new File(mc, "versions").exists());
		assertFalse(new File(mc, "libraries").exists());
		assertEquals("{}", launcherProfiles());
		assertTrue(installer.frame.isDisplayable());
		swing(installer.frame::dispose);
	}

	@Test
	public void installsDirectlyIntoACustomVersion() throws Exception {
		version("fabric-1.19", "\"inheritsFrom\":\"1.19\",\"libraries\":[{\"name\":\"net.fabricmc:fabric-loader:0.14.6\"}]");
		XRayInstaller installer = open();
		press(installer, "fabric-1.19", installer.installButton);
		// This choice writes into fabric-1.19 itself; its own libraries stay first and the two new
		// ones follow.
		answer(null, "Install into fabric-1.19");
		answer(null, "OK");

		assertEquals(java.util.Arrays.asList("net.fabricmc:fabric-loader:0.14.6", "net.belrivex:xray:73-119", "net.belrivex:launchwrapperdlb:2.4"), libraries("fabric-1.19"));
		assertJarInstalled();
		assertTrue(launcherProfiles().contains("\"lastVersionId\":\"fabric-1.19\""));
	}

	@Test
	public void updatesOnePatchedProfileOrAllOfThem() throws Exception {
		String old = "\"libraries\":[{\"name\":\"net.belrivex:xray:72-119\"},{\"name\":\"org.lwjgl:lwjgl:3.3.1\"},{\"name\":\"net.belrivex:launchwrapperdlb:2.3\"}],";
		version("a", "\"inheritsFrom\":\"1.19\"," + old + PATCHED);
		version("b", "\"inheritsFrom\":\"1.19\"," + old + PATCHED);
		List<String> updated = java.util.Arrays.asList("org.lwjgl:lwjgl:3.3.1", "net.belrivex:xray:73-119", "net.belrivex:launchwrapperdlb:2.4");

		XRayInstaller installer = open();
		press(installer, "a", installer.installButton);
		// With two patched profiles the installer asks about the others, and No updates a only.
		assertTrue(answer(null, "No").startsWith("It appears you have XRay installed in more than one profile."));
		answer(null, "OK");
		// The old mod and wrapper entries are removed and the new ones appended, so lwjgl moves to
		// the front.
		assertEquals(updated, libraries("a"));
		assertEquals(3, libraries("b").size());
		assertTrue(libraries("b").contains("net.belrivex:xray:72-119"));

		installer = open();
		press(installer, "a", installer.updateAllButton);
		// Update All changes b as well and answers with a single message.
		assertEquals("XRay has been updated successfully!", answer(null, "OK"));
		assertEquals(updated, libraries("b"));
		assertJarInstalled();
	}

	@Test
	public void installsIntoAForgeModsFolderReplacingTheOldJar() throws Exception {
		version("forge-1.19", "\"inheritsFrom\":\"1.19\",\"arguments\":{\"game\":[\"--tweakClass\",\"net.minecraftforge.fml.common.launcher.FMLTweaker\"]}");
		File old = jar(new File(mc, "mods/xray-72-119.jar"), tweakManifest());
		File other = jar(new File(mc, "mods/other.jar"), null);

		XRayInstaller installer = open();
		press(installer, "forge-1.19", installer.installButton);
		// For a version with another tweak class the mod goes into mods as a jar; a mods jar with
		// the TweakClass manifest is removed while other.jar stays.
		answer(null, "OK");
		assertFalse(old.exists());
		assertTrue(other.exists());
		assertArrayEquals(Files.readAllBytes(new File("target/xray-73-119.jar").toPath()), Files.readAllBytes(new File(mc, "mods/xray-73-119.jar").toPath()));
		// Nothing is added to libraries for this kind of version.
		assertEquals(0, libraries("forge-1.19").size());
	}

	@Test
	public void aLiteLoaderFolderNamedAfterTheVersionIsFilledAndItsParentOnlyWhenItHadTheMod() throws Exception {
		version("liteloader-1.19", "\"inheritsFrom\":\"1.19\",\"arguments\":{\"game\":[\"--tweakClass\",\"com.mumfrey.liteloader.launch.LiteLoaderTweaker\"]}");
		File old = jar(new File(mc, "mods/xray.litemod"), tweakManifest());
		XRayInstaller installer = open();
		press(installer, "liteloader-1.19", installer.installButton);
		answer(null, "OK");
		// mods/1.19 gets the jar, and mods gets one too because it held the old xray.litemod,
		// which is removed.
		assertTrue(new File(mc, "mods/1.19/xray-73-119.jar").isFile());
		assertFalse(old.exists());
		assertTrue(new File(mc, "mods/xray-73-119.jar").isFile());

		new File(mc, "mods/xray-73-119.jar").delete();
		installer = open();
		press(installer, "liteloader-1.19", installer.installButton);
		// The jar in the version folder makes the entry count as installed.
		assertEquals("Update", installer.installButton.getText());
		answer(null, "OK");
		// With the parent's jar deleted, the update fills only mods/1.19.
		assertFalse(new File(mc, "mods/xray-73-119.jar").exists());
	}

	@Test
	public void aLibraryNameWithoutAColonStopsTheUpdateWithAnError() throws Exception {
		version("xray-1.19", "\"inheritsFrom\":\"1.19\",\"libraries\":[{\"name\":\"broken\"}]," + PATCHED);
		XRayInstaller installer = open();
		press(installer, "xray-1.19", installer.installButton);
		// The name has no colon, so taking its parts fails; the exception's text is shown, the
		// file keeps its libraries and the window stays open.
		assertTrue(answer(null, "OK").startsWith("java.lang.ArrayIndexOutOfBoundsException"));
		assertEquals(java.util.Arrays.asList("broken"), libraries("xray-1.19"));
		assertTrue(installer.frame.isDisplayable());
		swing(installer.frame::dispose);
	}

	@Test
	public void patchesACopyOfALabyModGameJar() throws Exception {
		version("LabyMod-1.19", "\"inheritsFrom\":\"1.19\"");
		// A game jar with a TweakClass manifest and the classes eev and gt.
		jar(new File(mc, "versions/LabyMod-1.19/LabyMod-1.19.jar"), tweakManifest(), "eev", "gt");

		XRayInstaller installer = open();
		press(installer, "LabyMod-1.19", installer.installButton);
		answer("LabyMod-XRay", "OK");
		answer(null, "OK");

		// The new profile lists only the mod jar, not the launch wrapper.
		assertEquals(java.util.Arrays.asList("net.belrivex:xray:73-119"), libraries("LabyMod-XRay"));
		assertEquals("LabyMod-XRay", json("versions/LabyMod-XRay/LabyMod-XRay.json").get("id").getAsString());
		try (JarFile patched = new JarFile(new File(mc, "versions/LabyMod-XRay/LabyMod-XRay.jar"))) {
			// The copy drops the manifest; its eev.class is patched and gt.class is kept.
			assertTrue(patched.getEntry("META-INF/MANIFEST.MF") == null);
			byte[] client = new byte[(int) patched.getEntry("eev.class").getSize()];
			new java.io.DataInputStream(patched.getInputStream(patched.getEntry("eev.class"))).readFully(client);
			// ISO-8859-1 maps each byte to one char, so the class name in the patched bytes can be
			// found as text.
			assertTrue(new String(client, StandardCharsets.ISO_8859_1).contains("net/belrivex/XRayConfig"));
			assertTrue(patched.getEntry("gt.class") != null);
		}
		assertTrue(launcherProfiles().contains("\"lastVersionId\":\"LabyMod-XRay\""));
	}
}
