/*
 * Runs a Swing installer that lists the game versions and third-party launcher instances found on
 * disk and installs or updates XRay in the one the user picks. The constructor builds the window
 * and starts ProfileLoader. Its background scan fills profileBox with Version entries and counts
 * those already carrying XRay in xrayedCount, and the buttons stay disabled until that scan ends.
 * The install handler then picks one route from the selected Version's flags: replacing tweak jars
 * in a mods folder, rewriting an existing version JSON, writing a new inheriting version JSON, or
 * patching a copy of the game jar. Routes that create or reuse a launcher profile finish by adding
 * it to the launcher profile files through registerProfile.
 */
package net.belrivex.installer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonWriter;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

import net.belrivex.loader.VersionDetector;
import net.belrivex.loader.XRayClassVisitor;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;

public class XRayInstaller {
	/**
	 * Shared by the static read-modify-write methods that load launcher and version JSON files.
	 */
	private static final JsonParser parser = new JsonParser();
	public final JFrame frame;
	/**
	 * Holds a placeholder String until ProfileLoader.done swaps in Version objects, which is why
	 * the selection listener tests with instanceof before casting.
	 */
	public final JComboBox profileBox = new JComboBox();
	public final JButton installButton = new JButton("Install");

	final JButton updateAllButton = new JButton("Update all");

	/**
	 * Set by ProfileLoader.done. A value above 1 makes the install handler offer to update every
	 * XRay profile, and a value above 0 enables the update-all button.
	 */
	public int xrayedCount = 0;

	public XRayInstaller() {
		JPanel profilePanel = new JPanel(new GridLayout(0, 1, 0, 1));
		profilePanel.add(new JLabel("Select the profile you want to install XRay into:"));
		profilePanel.add(this.profileBox);

		JPanel buttonPanel = new JPanel(new GridLayout(1, 0, 2, 0));
		buttonPanel.add(this.updateAllButton);
		buttonPanel.add(this.installButton);


		JPanel contentPanel = new JPanel(new BorderLayout(0, 6));
		contentPanel.setBorder(BorderFactory.createEmptyBorder(4, 12, 12, 12));
		contentPanel.add(profilePanel, BorderLayout.CENTER);
		contentPanel.add(buttonPanel, BorderLayout.PAGE_END);

		this.frame = new JFrame("XRay v73-119");
		this.frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.frame.setLocationRelativeTo(null);
		this.frame.setResizable(false);
		this.frame.setAlwaysOnTop(true);
		this.frame.setIconImage(Toolkit.getDefaultToolkit()
			.createImage(XRayInstaller.class.getResource("favicon.png")));
		this.frame.setContentPane(contentPanel);
		this.frame.getRootPane()
			.setDefaultButton(this.installButton);


		// Both handlers cast combo items to Version, so they must stay disabled while the
		// placeholder String is the only item.
		this.installButton.setEnabled(false);
		this.updateAllButton.setEnabled(false);

		this.profileBox.addItem("Loading profiles...");


		// Relabels the install button for the selected entry, so a profile that already has XRay
		// shows "Update".
		this.profileBox.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				if ((XRayInstaller.this.profileBox.getSelectedItem() instanceof Version)) {
					XRayInstaller.Version version = (Version) XRayInstaller.this.profileBox.getSelectedItem();
					XRayInstaller.this.installButton.setText(version.isXrayed() ? "Update" : "Install");
				}
			}
		});
		// The checks run in a fixed order: mods-folder installs first, then profiles that already
		// have XRay, then plain game versions whose id equals their inherited id, which always get
		// a new inheriting profile, then LabyMod ids, which get a patched jar copy. Any other
		// derived profile is offered a choice.
		this.installButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				XRayInstaller.Version version = (Version) XRayInstaller.this.profileBox.getSelectedItem();
				try {
					if (version.isNonStandardInstallation()) {
						XRayInstaller.installNonStandard(version);
					} else if (version.isXrayed()) {
						if (XRayInstaller.this.xrayedCount > 1) {
							switch (JOptionPane.showConfirmDialog(XRayInstaller.this.frame, "It appears you have XRay installed in more than one profile.\nWould you like to update all XRay profiles?", "Update all?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE)) {
								case JOptionPane.YES_OPTION:
									XRayInstaller.this.updateAllProfiles();
									break;
								case JOptionPane.NO_OPTION:
									XRayInstaller.updateProfile(version);
									break;
								// Cancel, or closing the dialog, returns before the success
								// message, so the window stays open.
								default:
									return;
							}
						} else {
							XRayInstaller.updateProfile(version);
						}
					} else if (version.isVersionIdSameAsInherited()) {
						// A false return means the name prompt was cancelled, so nothing was
						// written and the success message is skipped.
						if (!XRayInstaller.this.createProfile(version))
							return;
					} else if (version.getVersionId()
						.toLowerCase()
						.contains("labymod")) {
						if (!XRayInstaller.this.installIntoProfile(version))
							return;
					} else {
						String[] actions = {"Create a new profile", "Install into " + version.getVersionId(), "Cancel"};
						switch (JOptionPane.showOptionDialog(XRayInstaller.this.frame, "<html><p>Would you like to create a new profile for XRay, or install XRay directly into " + version.getVersionId() + "?<p>If you choose to create a new profile, the existing profile will be left as is.</html>", XRayInstaller.this.frame.getTitle(), JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, actions, null)) {
							case 0:
								if (!XRayInstaller.this.createProfile(version))
									return;
								break;
							case 1:
								// Rewrites the chosen version's own JSON in place, then adds that
								// existing version id to the launcher profile files.
								XRayInstaller.updateProfile(version);
								XRayInstaller.registerProfile(version.getVersionId());
								break;
							default:
								return;
						}
					}
					// Reached only when a branch finished without returning early; the window is
					// then hidden and disposed.
					JOptionPane.showMessageDialog(XRayInstaller.this.frame, "XRay has been installed/updated successfully!", XRayInstaller.this.frame.getTitle(), JOptionPane.PLAIN_MESSAGE);

					XRayInstaller.this.frame.setVisible(false);
					XRayInstaller.this.frame.dispose();
				} catch (Throwable ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(XRayInstaller.this.frame, ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		this.updateAllButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				try {
					XRayInstaller.this.updateAllProfiles();
					JOptionPane.showMessageDialog(XRayInstaller.this.frame, "XRay has been updated successfully!", XRayInstaller.this.frame.getTitle(), JOptionPane.PLAIN_MESSAGE);

					XRayInstaller.this.frame.setVisible(false);
					XRayInstaller.this.frame.dispose();
				} catch (Throwable ex) {
					JOptionPane.showMessageDialog(XRayInstaller.this.frame, ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		(new XRayInstaller.ProfileLoader()).execute();
	}

	/**
	 * Tries both launcher profile files in turn. A file that is missing or unreadable is skipped
	 * silently by addLauncherProfile, so only the files that exist are changed.
	 */
	public static void registerProfile(String id) {
		addLauncherProfile(id, "launcher_profiles.json");
		addLauncherProfile(id, "launcher_profiles_microsoft_store.json");
	}

	/**
	 * Reads the whole file into memory and closes the reader before the same file is reopened and
	 * truncated for writing. Any exception is swallowed, so a failure leaves the file as it was
	 * before the write began.
	 */
	private static void addLauncherProfile(String profileName, String launcherProfiles) {
		File launcherProfilesFile = new File(Utils.getMcDirectory(), launcherProfiles);
		try (InputStreamReader reader = new InputStreamReader(new FileInputStream(launcherProfilesFile), "UTF-8")) {
			JsonObject json = parser.parse(reader).getAsJsonObject();
			reader.close();
			// Files without a top-level "profiles" object are left untouched.
			if (json.has("profiles")) {
				JsonWriter writer = null;
				try {
					JsonObject profile = new JsonObject();
					profile.addProperty("name", profileName);
					profile.addProperty("type", "custom");
					profile.add("created", Utils.formatDateMillis(new Date()));
					profile.addProperty("lastVersionId", profileName);
					// The profile key is the hex MD5 of the profile's JSON
					byte[] uuidBytes = MessageDigest.getInstance("MD5")
						.digest(profile.toString()
							.getBytes("UTF-8"));
					// The key covers the "created" timestamp down to the millisecond, so
					// registering the same name at a different moment yields a different key and
					// adds a second entry instead of replacing the first.
					StringBuilder uuidStr = new StringBuilder();
					for (byte b : uuidBytes) {
						// The %02x pattern keeps two digits per byte, so the byte 10 becomes "0a"
						// and the byte -1 becomes "ff", giving 32 hex characters for the 16-byte
						// digest.
						uuidStr.append(String.format("%02x", b));
					}
					String uuid = uuidStr.toString();
					json.getAsJsonObject("profiles")
						.add(uuid, profile);
					writer = new JsonWriter(new OutputStreamWriter(new FileOutputStream(launcherProfilesFile), "UTF-8"));
					writer.setIndent("  ");
					Streams.write(json, writer);
				} finally {
					if (writer != null)
						writer.close();
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Copies the jar this installer runs from into the launcher's library folder. An existing copy
	 * is deleted first, and a failed delete aborts the install with an IOException.
	 */
	private static void installXrayJar(File minecraftDirectory) throws IOException {
		// This path follows the launcher's group/artifact/version library layout for the
		// coordinate net.belrivex:xray:73-119 written by libraryEntry.
		File file = new File(minecraftDirectory, "libraries/net/belrivex/xray/73-119/xray-73-119.jar");

		if ((file.isFile()) && (!file.delete())) {
			throw new IOException("Unable to delete the old XRay file: make sure Minecraft is not running.");
		}

		URL location = XRayInstaller.class.getProtectionDomain()
			.getCodeSource()
			.getLocation();

		file.getParentFile()
			.mkdirs();
		// transferFrom with Long.MAX_VALUE as the count keeps copying from the blocking stream
		// channel until the stream ends.
		try (ReadableByteChannel readableByteChannel = Channels.newChannel(location.openStream())) {
			try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
				fileOutputStream.getChannel()
					.transferFrom(readableByteChannel, 0L, Long.MAX_VALUE);
			}
		}
	}

	/**
	 * Removes the older 2.3 launchwrapper jar if present and extracts lib/launchwrapperdlb-2.4.jar
	 * from the installer's own jar into the 2.4 library path, overwriting any earlier 2.4 file.
	 * Opening the code source as a ZipFile requires the installer to be running from a jar file.
	 */
	private static void installLaunchwrapperJar(File minecraftDirectory) throws IOException, URISyntaxException {
		final String lwName = "libraries/net/belrivex/launchwrapperdlb/2.4/launchwrapperdlb-2.4.jar";
		final String lwOldName = "libraries/net/belrivex/launchwrapperdlb/2.3/launchwrapperdlb-2.3.jar";

		File launchwrapperFile = new File(minecraftDirectory, lwName);
		File launchwrapperOldFile = new File(minecraftDirectory, lwOldName);

		if ((launchwrapperOldFile.isFile()) && (!launchwrapperOldFile.delete())) {
			throw new IOException("Unable to delete the launchwrapper file: make sure Minecraft is not running.");
		}

		URL location = XRayInstaller.class.getProtectionDomain()
			.getCodeSource()
			.getLocation();
		try (ZipFile zipFile = new ZipFile(new File(location.toURI()))) {
			InputStream inputStream = zipFile.getInputStream(zipFile.getEntry("lib/launchwrapperdlb-2.4.jar"));

			launchwrapperFile.getParentFile()
				.mkdirs();
			try (ReadableByteChannel readableByteChannel = Channels.newChannel(inputStream)) {
				try (FileOutputStream fileOutputStream = new FileOutputStream(launchwrapperFile)) {
					fileOutputStream.getChannel()
						.transferFrom(readableByteChannel, 0L, Long.MAX_VALUE);
				}
			}
		}
	}

	/**
	 * Loops until it gets a usable name or the user cancels, which returns null. An empty field
	 * resets the suggestion to the version id plus "-XRay", so "1.19" suggests "1.19-XRay". A name
	 * equal to the source id, ignoring case, is rejected and shown again for editing.
	 */
	private String promptProfileName(Version version) {
		String result = "";
		while (true) {
			if (result.isEmpty()) {
				result = version.getVersionId() + "-XRay";
			}
			result = (String) JOptionPane.showInputDialog(this.frame, "Enter a name for the new modded profile:", this.frame.getTitle(), JOptionPane.PLAIN_MESSAGE, null, null, result);

			if (result == null)
				return null;
			if (result.isEmpty()) {
				JOptionPane.showMessageDialog(this.frame, "Your new profile name cannot be empty.", this.frame.getTitle(), JOptionPane.PLAIN_MESSAGE);
			} else
				if (version.getVersionId()
					.equalsIgnoreCase(result)) {
					JOptionPane.showMessageDialog(this.frame, "You must create a different profile than the one you are installing into.", this.frame.getTitle(), JOptionPane.PLAIN_MESSAGE);
				} else {
					// For an existing versions folder, Yes accepts the name, No re-prompts with
					// the same text, and Cancel returns null.
					if (Utils.isVersionAlreadyExisting(result)) {
						switch (JOptionPane.showConfirmDialog(this.frame, "<html><b>Warning: <u>" + result + "</u> already exists!</b><br>If you continue this will be overwritten.<p>Are you sure you want to continue?</html>", "Overwrite?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE)) {
							case JOptionPane.YES_OPTION:
								break;
							case JOptionPane.NO_OPTION:
								continue;
							default:
								return null;
						}
					}
					return result;
				}
		}
	}

	/**
	 * Deletes every jar or litemod directly inside the folder whose manifest TweakClass names an
	 * XRay tweaker. It then writes the installer's own jar as xray-73-119.jar when any were found
	 * or when optional is false, and returns whether it wrote. For example, optional set to true
	 * on a folder with no XRay jar writes nothing and returns false.
	 */
	private static boolean replaceXrayJars(File directory, boolean optional) throws IOException {
		List<File> xrayForgeFiles = Utils.findTweakJars(directory);
		for (Iterator<File> iterator = xrayForgeFiles.iterator(); iterator.hasNext();) {
			File file = iterator.next();
			if (!file.delete()) {
				throw new IOException("Unable to delete old XRay file: make sure Minecraft is not running.");
			}
		}

		if ((xrayForgeFiles.size() > 0) || (!optional)) {
			URL location = XRayInstaller.class.getProtectionDomain()
				.getCodeSource()
				.getLocation();

			File outputFile = new File(directory, "xray-73-119.jar");
			outputFile.getParentFile()
				.mkdirs();
			try (ReadableByteChannel readableByteChannel = Channels.newChannel(location.openStream())) {
				try (FileOutputStream fileOutputStream = new FileOutputStream(outputFile)) {
					fileOutputStream.getChannel()
						.transferFrom(readableByteChannel, 0L, Long.MAX_VALUE);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * When the folder is named after the inherited version, as with mods/<version> for LiteLoader,
	 * a copy always goes there and the parent folder is refreshed only if it already held one.
	 * Otherwise a copy in the versioned subfolder is replaced in place, and the top folder then
	 * gets one only if it already had one; if the subfolder had none, the top folder always gets a
	 * copy.
	 */
	public static void installNonStandard(Version version) throws IOException {
		if (version.isNonStandardDirectorySameAsInherited()) {
			replaceXrayJars(version.getNonStandardDirectory(), false);

			replaceXrayJars(version.getNonStandardDirectory()
				.getParentFile(), true);
		} else {
			boolean xrayFilesPresent = replaceXrayJars(new File(version.getNonStandardDirectory(), version.getInheritedVersionId()), true);

			replaceXrayJars(version.getNonStandardDirectory(), xrayFilesPresent);
		}
	}

	/**
	 * Writes a new version JSON that inherits from the selected version, launches through the
	 * launchwrapper main class with the XRay tweaker as a game argument, and names the base game
	 * jar through "jar". Both library jars are copied before the JSON is written, and the profile
	 * is registered last. It returns false only when the name prompt is cancelled.
	 */
	public boolean createProfile(Version version) throws IOException, URISyntaxException {
		String profileName = promptProfileName(version);
		if (profileName == null)
			return false;
		JsonObject object = new JsonObject();
		JsonArray libraries = new JsonArray();
		libraries.add(libraryEntry("net.belrivex:xray:73-119"));
		libraries.add(libraryEntry("net.belrivex:launchwrapperdlb:2.4"));
		// Inherited ids starting with 1.5 or 1.6 also get the log4j 2.0-beta9 API and core
		// libraries.
		if ((version.getInheritedVersionId()
			.startsWith("1.5")) || (version.getInheritedVersionId()
				.startsWith("1.6"))) {
			libraries.add(libraryEntry("org.apache.logging.log4j:log4j-api:2.0-beta9"));
			libraries.add(libraryEntry("org.apache.logging.log4j:log4j-core:2.0-beta9"));
		}
		object.addProperty("id", profileName);
		object.add("time", Utils.formatDate(new Date()));
		// Copies the selected version's release time, while "time" records when the file was
		// written.
		object.add("releaseTime", Utils.formatDate(version.getReleaseTime()));
		object.addProperty("type", "release");
		JsonArray gameArgument = new JsonArray();
		gameArgument.add("--tweakClass");
		gameArgument.add("net.belrivex.loader.XRayTweaker");

		JsonObject arguments = new JsonObject();
		arguments.add("game", gameArgument);
		object.add("arguments", arguments);
		object.add("libraries", libraries);
		object.addProperty("mainClass", "net.minecraft.launchwrapper.Launch");

		object.addProperty("minimumLauncherVersion", 21);
		object.addProperty("jar", version.getInheritedVersionId());
		object.addProperty("inheritsFrom", version.getVersionId());
		installXrayJar(Utils.getMcDirectory());
		installLaunchwrapperJar(Utils.getMcDirectory());
		File targetFile = new File(Utils.getMcDirectory(), "versions/" + profileName + "/" + profileName + ".json");

		targetFile.getParentFile()
			.mkdirs();
		try (JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(new FileOutputStream(targetFile), "UTF-8"))) {
			jsonWriter.setIndent("  ");
			Streams.write(object, jsonWriter);
		}
		registerProfile(profileName);
		return true;
	}

	/**
	 * Rewrites an existing version JSON in place. Every library whose artifact is xray or
	 * launchwrapperdlb, in any version, is removed and current coordinates are appended, so
	 * repeated updates do not pile up entries. The release time is set to a fixed value that
	 * parseDate reads through its millisecond fallback.
	 */
	public static void updateProfile(Version version) throws IOException, URISyntaxException {
		File targetFile = new File(Utils.getMcDirectory(), "versions/" + version.getVersionId() + "/" + version.getVersionId() + ".json");
		JsonObject object;
		try (InputStreamReader reader = new InputStreamReader(new FileInputStream(targetFile), "UTF-8")) {
			object = parser.parse(reader)
				.getAsJsonObject();
		}

		object.add("time", Utils.formatDate(new Date()));
		object.add("releaseTime", Utils.formatDate(Utils.parseDate("2022-06-09T18:50:00.000Z")));
		JsonArray libraries = object.getAsJsonArray("libraries");
		boolean hasLog4jApi = false;
		boolean hasLog4jCore = false;
		for (int i = 0; i < libraries.size(); i++) {
			JsonObject library = libraries.get(i).getAsJsonObject();
			String name = library.get("name")
				.getAsString();
			// Library names are group:artifact:version coordinates, so parts[1] is the artifact;
			// "net.belrivex:xray:70-118" gives "xray" and is dropped.
			String[] parts = name.split(":");
			if ((parts[1].equalsIgnoreCase("launchwrapperdlb")) || (parts[1].equalsIgnoreCase("xray"))) {
				// The index steps back so the next pass reads position i again.
				libraries.remove(i--);
			} else if (parts[1].equals("log4j-core")) {
				hasLog4jCore = true;
			} else if (parts[1].equals("log4j-api")) {
				hasLog4jApi = true;
			}
		}
		libraries.add(libraryEntry("net.belrivex:xray:73-119"));
		libraries.add(libraryEntry("net.belrivex:launchwrapperdlb:2.4"));
		if ((version.getInheritedVersionId()
			.startsWith("1.5")) || (version.getInheritedVersionId()
				.startsWith("1.6"))) {
			// The log4j entries are added only when the file does not already list them, so an
			// update never duplicates them.
			if (!hasLog4jCore) {
				libraries.add(libraryEntry("org.apache.logging.log4j:log4j-core:2.0-beta9"));
			}
			if (!hasLog4jApi) {
				libraries.add(libraryEntry("org.apache.logging.log4j:log4j-api:2.0-beta9"));
			}
		}
		installXrayJar(Utils.getMcDirectory());
		installLaunchwrapperJar(Utils.getMcDirectory());
		try (JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(new FileOutputStream(targetFile), "UTF-8"))) {
			jsonWriter.setIndent("  ");
			Streams.write(object, jsonWriter);
		}
	}

	/**
	 * Used for LabyMod ids. It creates a new version whose jar is a copy of the source version's
	 * jar with every class passed through XRayClassVisitor, and whose JSON is the source JSON with
	 * a new id and a fresh XRay library entry. Unlike the other routes, it does not add the
	 * launchwrapper jar.
	 */
	public boolean installIntoProfile(Version version) throws IOException {
		String profileName = promptProfileName(version);
		if (profileName == null)
			return false;
		installXrayJar(Utils.getMcDirectory());
		File targetFile = new File(Utils.getMcDirectory(), "versions/" + version.getVersionId() + "/" + version.getVersionId() + ".json");
		JsonObject object;
		try (InputStreamReader reader = new InputStreamReader(new FileInputStream(targetFile), "UTF-8")) {
			object = parser.parse(reader)
				.getAsJsonObject();
		}
		File inputFile = new File(Utils.getMcDirectory(), "versions/" + version.getVersionId() + "/" + version.getVersionId() + ".jar");

		File outputFile = new File(Utils.getMcDirectory(), "versions/" + profileName + "/" + profileName + ".jar");
		String className = VersionDetector.xrayClassName(version.getInheritedVersionId());

		// Visit the version's XRay class once, without a writer, before patching the game jar
		ClassReader xrayClassParser = new ClassReader(className);
		xrayClassParser.accept(new XRayClassVisitor(null), 0);

		// This also creates the new version folder that the JSON written below goes into.
		outputFile.getParentFile()
			.mkdirs();
		try (JarInputStream input = new JarInputStream(new FileInputStream(inputFile))) {
			try (JarOutputStream output = new JarOutputStream(new FileOutputStream(outputFile))) {
				ZipEntry entry;
				while ((entry = input.getNextEntry()) != null) {
					// META-INF entries are dropped, so no manifest or signature files from the
					// source jar reach the copy. Each entry is written under its name alone, as its
					// size and checksum change with the rewritten class.
					if (entry.getName()
						.startsWith("META-INF"))
						continue;
					output.putNextEntry(new ZipEntry(entry.getName()));
					if (entry.getName()
						.endsWith(".class")) {
						// ClassReader reads the stream to its end, which for a JarInputStream is
						// the end of the current entry. Passing the reader to ClassWriter lets
						// unchanged parts be copied as is, and flags 0 means no frames or maximum
						// sizes are recomputed.
						ClassReader parser = new ClassReader(input);
						ClassWriter classWriter = new ClassWriter(parser, 0);
						parser.accept(new XRayClassVisitor(classWriter), 0);

						output.write(classWriter.toByteArray());
					} else {
						// Non-class entries are copied unchanged in 8192-byte chunks until the
						// entry ends.
						byte[] buffer = new byte[8192];
						int len;
						while ((len = input.read(buffer)) != -1) {
							output.write(buffer, 0, len);
						}
					}
				}
			}
		}
		object.addProperty("id", profileName);
		object.add("time", Utils.formatDate(new Date()));
		JsonArray libraries = object.getAsJsonArray("libraries");
		// Drops any earlier XRay library entry so the profile ends up with exactly one current
		// coordinate.
		for (int i = 0; i < libraries.size(); i++) {
			JsonObject library = libraries.get(i).getAsJsonObject();
			String name = library.get("name")
				.getAsString();
			String[] parts = name.split(":");
			if (parts[1].equalsIgnoreCase("xray")) {
				libraries.remove(i--);
			}
		}
		libraries.add(libraryEntry("net.belrivex:xray:73-119"));

		File versionFile = new File(Utils.getMcDirectory(), "versions/" + profileName + "/" + profileName + ".json");
		try (JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(new FileOutputStream(versionFile), "UTF-8"))) {
			jsonWriter.setIndent("  ");
			Streams.write(object, jsonWriter);
		}
		registerProfile(profileName);
		return true;
	}

	/**
	 * Walks every combo entry and applies the same update routes as the install handler's XRay
	 * branch, skipping entries without XRay.
	 */
	public void updateAllProfiles() throws IOException, URISyntaxException {
		for (int i = 0; i < this.profileBox.getItemCount(); i++) {
			Version version = (Version) this.profileBox.getItemAt(i);
			if (version.isXrayed()) {
				if (version.isNonStandardInstallation()) {
					installNonStandard(version);
				} else {
					updateProfile(version);
				}
			}
		}
	}

	/**
	 * Only the coordinate is written; the launcher derives the library file path from it, matching
	 * the paths the install methods copy jars to.
	 */
	private static JsonObject libraryEntry(String name) {
		JsonObject entry = new JsonObject();
		entry.addProperty("name", name);
		return entry;
	}

	/**
	 * pack runs after the frame is shown, so the frame takes its preferred size once its contents
	 * are laid out.
	 */
	public final void shows() {
		this.frame.setVisible(true);
		this.frame.pack();
	}

	/**
	 * Builds the window on the event thread, falling back to the cross-platform look and feel and
	 * then to the default, and warns when the Java version string starts with 1.6 or 1.7.
	 */
	public static void main(final String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				try {
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				} catch (Throwable e) {
					try {
						UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
					} catch (Throwable e1) {
					}
				}
				if ((System.getProperty("java.version")
					.startsWith("1.6")) || (System.getProperty("java.version")
						.startsWith("1.7"))) {
					JOptionPane.showMessageDialog(null, "It appears you are using Java version " + System.getProperty("java.version") + "." + "\nThis is a very old version of Java and will not be supported in the future. Strongly consider updating.", "Obsolete Java", JOptionPane.WARNING_MESSAGE);
				}

				new XRayInstaller().shows();
			}
		});
	}

	/**
	 * One selectable install target. Equality uses only versionId, which lets the loader skip a
	 * second entry with the same id. Most flags are filled after construction by completeVersion
	 * or completeNonStandardVersion.
	 */
	public final class Version implements Comparable {
		private final String versionId;

		private final String inheritedVersionId;
		private final Date releaseTime;
		private boolean xrayed;
		private boolean nonStandard;
		private String gameArguments;
		private File nonStandardDirectory;

		/**
		 * The version is its own parent here, so isVersionIdSameAsInherited is true and installing
		 * routes to createProfile; the loader uses this for its built-in "1.19" entry.
		 */
		Version(String id, String releaseTime) {
			this(id, id, releaseTime);
		}

		Version(String id, String inheritedId, String releaseTime) {
			this(id, inheritedId, Utils.parseDate(releaseTime));
		}

		Version(String id, String inheritedId, Date releaseTime) {
			this.versionId = id;
			this.inheritedVersionId = inheritedId;
			this.releaseTime = releaseTime;
		}

		/**
		 * The arguments text is the JSON form of the game array, so these are substring tests on
		 * quoted text: "xray" in any case marks the profile as already having XRay. Forge on 1.5.2
		 * uses the coremods folder and other Forge versions use mods, while LiteLoader uses
		 * mods/<inherited version>; only these tweakers switch the profile to a mods-folder
		 * install.
		 */
		public final void completeVersion(String gameArguments) {
			this.gameArguments = gameArguments;
			this.xrayed = gameArguments.toLowerCase()
				.contains("xray");
			boolean forge = (gameArguments.contains("FMLTweaker")) || (gameArguments.contains("net.minecraftforge.legacy"));

			boolean liteloader = gameArguments.contains("LiteLoaderTweaker");
			this.nonStandard = ((forge) || (liteloader));

			if (forge) {
				if (this.inheritedVersionId.equals("1.5.2"))
					completeNonStandardVersion(new File(Utils.getMcDirectory(), "coremods"));
				else
					completeNonStandardVersion(new File(Utils.getMcDirectory(), "mods"));
			} else if (liteloader) {
				completeNonStandardVersion(new File(new File(Utils.getMcDirectory(), "mods"), this.inheritedVersionId));
			}
		}

		public final String getInheritedVersionId() {
			return this.inheritedVersionId;
		}

		public final void forceNonStandardInstallation() {
			this.nonStandard = true;
		}

		public final boolean isNonStandardInstallation() {
			return this.nonStandard;
		}

		/**
		 * Argument text naming xray still decides first. Otherwise the folder, and its <inherited
		 * version> subfolder unless the folder already carries that name, is searched for XRay
		 * tweak jars. Technic and ATLauncher entries never have game arguments, so only the jars
		 * decide for them.
		 */
		public final void completeNonStandardVersion(File nonStandardDirectory) {
			this.nonStandardDirectory = nonStandardDirectory;

			boolean xrayed = (this.gameArguments != null) && (this.gameArguments.toLowerCase()
				.contains("xray"));
			if (!xrayed) {
				boolean isSameAsInherited = this.nonStandardDirectory.getName()
					.equals(this.inheritedVersionId);
				xrayed = (Utils.findTweakJars(this.nonStandardDirectory)
					.size() > 0) || ((!isSameAsInherited) && (Utils.findTweakJars(new File(this.nonStandardDirectory, this.inheritedVersionId))
						.size() > 0));
			}
			this.xrayed = xrayed;
		}

		public final File getNonStandardDirectory() {
			return this.nonStandardDirectory;
		}

		public final String getVersionId() {
			return this.versionId;
		}

		public final Date getReleaseTime() {
			return this.releaseTime;
		}

		public final boolean isXrayed() {
			return this.xrayed;
		}

		public final boolean isVersionIdSameAsInherited() {
			return this.versionId.equals(this.inheritedVersionId);
		}

		/**
		 * Only meaningful after completeNonStandardDirectory has set the directory.
		 */
		public final boolean isNonStandardDirectorySameAsInherited() {
			return this.nonStandardDirectory.getName()
				.equals(this.inheritedVersionId);
		}

		public final String toString() {
			return this.versionId;
		}

		public final boolean equals(Object obj) {
			return (obj instanceof Version) ? ((Version) obj).versionId.equals(this.versionId) : false;
		}

		/**
		 * Returns 0 only when the ids match and 1 for every other pair, so it encodes no ordering
		 * by id.
		 */
		public int compareTo(Object o) {
			return equals(o) ? 0 : 1;
		}
	}

	/**
	 * Scans the disk on a worker thread and hands the list to done, which runs on the event thread
	 * and fills the combo box.
	 */
	final class ProfileLoader extends SwingWorker<List<Version>, Void> {
		ProfileLoader() {
		}

		/**
		 * Starts with a built-in "1.19" entry, then adds launcher versions, Technic modpacks and
		 * ATLauncher instances. Each source and each entry is read in its own try block, so an
		 * unreadable or unsupported one is skipped without stopping the scan.
		 */
		protected final List<Version> doInBackground() {
			List<Version> profiles = new ArrayList<Version>();
			profiles.add(new XRayInstaller.Version("1.19", "2022-06-09T18:50:00.000Z"));
			// getFiles also returns plain files; for those the "<name>/<name>.json" path cannot be
			// opened, and the exception skips them.
			for (File file : Utils.getFiles(new File(Utils.getMcDirectory(), "versions"))) {
				File profile = new File(file, file.getName() + ".json");
				try (InputStreamReader reader = new InputStreamReader(new FileInputStream(profile), "UTF-8")) {
					JsonObject object = new JsonParser().parse(reader)
						.getAsJsonObject();
					String versionId = object.get("id")
						.getAsString();
					String releaseTime = object.get("releaseTime")
						.getAsString();
					String detectedVersion = detectVersion(object);
					// Only profiles whose detected base version is in SUPPORTED_VERSIONS become
					// entries.
					if (VersionDetector.SUPPORTED_VERSIONS.contains(detectedVersion)) {
						XRayInstaller.Version version = new XRayInstaller.Version(versionId, detectedVersion, releaseTime);
						JsonElement arguments = object.get("arguments");
						if ((arguments != null) && (arguments.isJsonObject())) {
							JsonObject argumentsObject = arguments.getAsJsonObject();
							JsonElement game = argumentsObject.get("game");
							if (game != null) {
								version.completeVersion(game.toString());
							}
						}
						// Uses Version.equals, so a launcher version with id "1.19" is skipped
						// because the built-in entry already has that id.
						if (!profiles.contains(version)) {
							profiles.add(version);
						}
					}
				} catch (Exception e) {}
			}
			// The Technic folder sits beside the Minecraft folder, and its settings may point the
			// modpack root elsewhere through "directory".
			File technicFolder = new File(Utils.getMcDirectory().getParentFile(), ".technic");
			File technicSettings = new File(technicFolder, "settings.json");
			try (InputStreamReader reader = new InputStreamReader(new FileInputStream(technicSettings), "UTF-8")) {
				JsonObject technicSettingsObject = new JsonParser().parse(reader)
					.getAsJsonObject();
				File technicDirectory;
				if (technicSettingsObject.has("directory")) {
					String technicDirectoryStr = technicSettingsObject.get("directory")
						.getAsString();
					technicDirectory = new File(technicDirectoryStr);
				} else {
					technicDirectory = technicFolder;
				}
				for (File modpack : Utils.getFiles(new File(technicDirectory, "modpacks"))) {
					try {
						File minecraftJar = new File(modpack, "bin/minecraft.jar");
						// A modpack's game version comes from its bin/minecraft.jar, and its
						// display name from the launcher cache when that file can be read.
						String version = VersionDetector.detectVersionFromJar(minecraftJar);
						if (VersionDetector.SUPPORTED_VERSIONS.contains(version)) {
							String modpackName = modpack.getName();
							File cacheFile = new File(technicDirectory, "assets/packs/" + modpack.getName() + "/cache.json");
							try (InputStreamReader cacheReader = new InputStreamReader(new FileInputStream(cacheFile), "UTF-8")) {
								JsonObject object = new JsonParser().parse(cacheReader)
									.getAsJsonObject();
								if (object.has("displayName")) {
									modpackName = object.get("displayName")
										.getAsString();
								}
							} catch (Exception e) {
							}
							// Modpacks carry no release date, so the epoch is used. Forcing the
							// non-standard flag sends installs to the modpack's own coremods or
							// mods folder.
							Version modpackEntry = new XRayInstaller.Version("[Technic] " + modpackName, version, new Date(0L));
							modpackEntry.forceNonStandardInstallation();
							modpackEntry.completeNonStandardVersion(new File(modpack, version.equals("1.5.2") ? "coremods" : "mods"));

							profiles.add(modpackEntry);
						}
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
			}
			// The ATLauncher config is a properties file whose "location" names the root holding
			// each instance folder.
			File atlauncherConf = new File(Utils.getMcDirectory().getParentFile(), ".atlauncher/atlauncher.conf");
			try (FileInputStream fis = new FileInputStream(atlauncherConf)) {
				Properties atlauncherProperties = new Properties();
				atlauncherProperties.load(fis);
				String atlLocation = atlauncherProperties.getProperty("location");
				if (atlLocation != null) {
					for (File instance : Utils.getFiles(new File(atlLocation, "instances"))) {
						File instanceJson = new File(instance, "instance.json");
						try (InputStreamReader reader = new InputStreamReader(new FileInputStream(instanceJson), "UTF-8")) {
							JsonObject atlObject = new JsonParser().parse(reader)
								.getAsJsonObject();
							// An instance.json missing either field throws into the catch below,
							// which skips that instance.
							if ((!atlObject.has("name")) || (!atlObject.has("minecraftVersion"))) {
								throw new JsonParseException("instance.json missing required objects");
							}
							String instanceVersion = atlObject.get("minecraftVersion")
								.getAsString();
							if (VersionDetector.SUPPORTED_VERSIONS.contains(instanceVersion)) {
								XRayInstaller.Version instanceEntry = new XRayInstaller.Version("[ATL] " + atlObject.get("name")
									.getAsString(), instanceVersion, new Date(0L));
								instanceEntry.forceNonStandardInstallation();
								instanceEntry.completeNonStandardVersion(new File(instance, instanceVersion.equals("1.5.2") ? "coremods" : "mods"));

								profiles.add(instanceEntry);
							}
						} catch (Exception e) {
						}
					}
				}
			} catch (Exception exception) {
			}
			Collections.sort(profiles);
			return profiles;
		}

		/**
		 * Runs on the event thread after the scan. Any exception from get is printed and leaves
		 * both buttons disabled; otherwise install is enabled, and update-all only when at least
		 * one entry has XRay.
		 */
		protected final void done() {
			XRayInstaller.this.xrayedCount = 0;
			XRayInstaller.this.profileBox.removeAllItems();
			try {
				for (XRayInstaller.Version version : get()) {
					XRayInstaller.this.profileBox.addItem(version);
					if (version.isXrayed()) {
						XRayInstaller.this.xrayedCount += 1;
					}
				}
				XRayInstaller.this.installButton.setEnabled(true);
				XRayInstaller.this.updateAllButton.setEnabled(XRayInstaller.this.xrayedCount > 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Follows inheritsFrom links until it reaches an id in SUPPORTED_VERSIONS, reading each
		 * parent's JSON from the versions folder. A parent with no readable file returns the
		 * parent id as is, and the caller then checks it against the list. Without inheritsFrom,
		 * it tries "jar" and then "id", first as a known id and then by inspecting that id's game
		 * jar. If nothing matches, it throws, and the caller skips the profile.
		 */
		private String detectVersion(JsonObject object) {
			if (object.has("inheritsFrom")) {
				String inheritsFrom = object.get("inheritsFrom")
					.getAsString();
				if (VersionDetector.SUPPORTED_VERSIONS.contains(inheritsFrom)) {
					return inheritsFrom;
				}

				File file = new File(Utils.getMcDirectory(), "versions/" + inheritsFrom + "/" + inheritsFrom + ".json");
				try (InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
					return detectVersion(new JsonParser().parse(inputStreamReader)
							.getAsJsonObject());
				} catch (IOException ex) {
					return inheritsFrom;
				}
			} else {
				for (String key : new String[]{"jar", "id"}) {
					if (object.has(key)) {
						String id = object.get(key)
							.getAsString();
						if (VersionDetector.SUPPORTED_VERSIONS.contains(id)) {
							return id;
						}
						File file = new File(Utils.getMcDirectory(), "versions/" + id + "/" + id + ".jar");
						try {
							return VersionDetector.detectVersionFromJar(file);
						} catch (IOException ioexception) {
						}
					}
				}
			}
			throw new RuntimeException("unable to detect minecraft version");
		}
	}

	/**
	 * Static helpers for locating the game folder, listing and inspecting jars, and converting
	 * dates to and from JSON strings.
	 */
	public static final class Utils {
		/**
		 * The standard format writes the local zone offset, such as +02:00, while the millisecond
		 * format is set to UTC in the static block and writes "Z". Parsing
		 * "2022-06-09T18:50:00.000Z" fails the standard pattern at the ".000" and succeeds with
		 * the millisecond one.
		 */
		private static final DateFormat standardDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
		private static final DateFormat millisDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");

		/**
		 * Windows uses APPDATA, or the home folder when it is unset, with .minecraft. Mac uses
		 * Library/Application Support/minecraft, Linux and Unix use .minecraft in the home folder,
		 * and any other system falls back to minecraft in the home folder.
		 */
		public static File getMcDirectory() {
			String userHome = System.getProperty("user.home", ".");
			String osName = System.getProperty("os.name")
				.toLowerCase();
			if (osName.contains("win")) {
				String appDataDir = System.getenv("APPDATA");
				String folder = appDataDir != null ? appDataDir : userHome;
				return new File(folder, ".minecraft/");
			}
			if (osName.contains("mac")) {
				return new File(userHome, "Library/Application Support/minecraft");
			}
			if ((osName.contains("linux")) || (osName.contains("unix"))) {
				return new File(userHome, ".minecraft/");
			}
			return new File(userHome, "minecraft/");
		}

		/**
		 * Tests only whether the versions/<name> path exists; its contents are not checked.
		 */
		public static boolean isVersionAlreadyExisting(String result) {
			return new File(getMcDirectory(), "versions/" + result).exists();
		}

		public static Collection<File> getFiles(File folder) {
			return listFilesRecursive(folder, new LinkedList<File>(), false);
		}

		/**
		 * Lists one level, both files and folders, and recurses only when dirs is true, which
		 * getFiles never passes. A missing folder or a plain file makes listFiles return null, so
		 * the collection comes back unchanged.
		 */
		private static Collection<File> listFilesRecursive(File folder, Collection<File> to, boolean dirs) {
			File[] files = folder.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						to.add(file);
						if (dirs)
							listFilesRecursive(file, to, dirs);
					} else {
						to.add(file);
					}
				}
				return to;
			}
			return to;
		}

		/**
		 * Opens each jar or litemod without signature verification and keeps it when the manifest
		 * TweakClass contains either XRay tweaker name. A file that cannot be opened as a jar is
		 * skipped.
		 */
		protected static List<File> findTweakJars(File folder) {
			List<File> xrayFiles = new LinkedList<File>();
			for (File file : getFiles(folder)) {
				if ((file.getName()
					.endsWith(".jar")) || (file.getName()
						.endsWith(".litemod"))) {
					try (JarFile jarFile = new JarFile(file, false)) {
						if (jarFile.getManifest() != null) {
							String tweakClass = jarFile.getManifest()
								.getMainAttributes()
								.getValue("TweakClass");
							if (tweakClass != null) {
								if ((tweakClass.contains("XRayForgeTweaker")) || (tweakClass.contains("XRayTweaker")))
									xrayFiles.add(file);
							}
						}
					} catch (IOException e) {
					}
				}
			}
			return xrayFiles;
		}

		protected static JsonElement formatDate(Date date) {
			return new JsonPrimitive(standardDateFormat.format(date));
		}

		protected static JsonElement formatDateMillis(Date date) {
			return new JsonPrimitive(millisDateFormat.format(date));
		}

		/**
		 * Tries the offset pattern first and then the millisecond pattern, and wraps a second
		 * failure as a JsonParseException naming the input. Both attempts run under a lock on the
		 * standard format.
		 */
		protected static Date parseDate(String date) {
			synchronized (standardDateFormat) {
				try {
					return standardDateFormat.parse(date);
				} catch (ParseException exception) {
					try {
						return millisDateFormat.parse(date);
					} catch (ParseException exception2) {
						throw new JsonParseException("Invalid date: " + date, exception2);
					}
				}
			}
		}

		static {
			// Fixes the millisecond format to UTC so its output ends in Z regardless of the
			// machine's time zone.
			millisDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
	}
}
