package net.belrivex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import net.belrivex.loader.VersionDetector;

/**
 * The mod's settings, and the owner of the hooks and fields that the patched game reaches. The
 * settings are those of the core of the running game, made on the first options load.
 */
public abstract class XRayConfig {
	/**
	 * Null until load runs. Until then save, tick and ui do nothing.
	 */
	public static XRayCore config;

	/**
	 * Block visibility by block-state id. Emptying it also redraws the world at the next tick.
	 */
	public static final Map<Integer, Boolean> cache = new ConcurrentHashMap<Integer, Boolean>() {
		private static final long serialVersionUID = 1L;

		@Override
		public void clear() {
			super.clear();
			// The flag is set after every clear, so every profile or visibility change redraws the
			// world once at the next tick.
			worldDirty = true;
		}
	};

	/**
	 * The settings file, in the game directory: beside the options file that the game loads.
	 */
	public static File file = new File("xray.properties");

	public static boolean renderXRay;
	public static boolean worldDirty;
	public static float flySpeed = 1.0F;
	public static boolean flying;
	public static boolean fly;
	public static boolean nofall;
	public static boolean flying_;
	public static boolean ground_;

	final Map<String, Profile> profiles = new LinkedHashMap<String, Profile>();
	Profile activeProfile;
	private boolean coordinatesEnabled;
	private boolean flyOnKey;
	private boolean zoomEnabled;
	private String coordinates = "{x} {y} {z}";

	/**
	 * Makes the core named after the running game version, e.g. XRay119, and reads the settings.
	 */
	public static void load(final Object options) {
		// Later calls return here, so the core, its keybindings and its settings are made only
		// once.
		if (config != null)
			return;
		try {
			// Every File field is used in turn. With several, the last one decides the directory.
			for (final Field field : options.getClass().getDeclaredFields()) {
				if (field.getType() == File.class) {
					field.setAccessible(true);
					file = new File(((File) field.get(options)).getParentFile(), file.getName());
				}
			}
			// The chosen class needs a public no-argument constructor.
			config = (XRayCore) Class.forName(VersionDetector.xrayClassName(VersionDetector.detectVersion())).newInstance();
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
		// start must run before read. read adds profiles, and each one binds a keybinding through
		// the registry that start creates.
		config.start();
		config.read();
	}

	public static void save() {
		if (config != null)
			config.write();
	}

	public static void tick() {
		if (config != null)
			config.handleKeybinds();
	}

	public static void ui() {
		if (config != null && config.isCoordinatesEnabled())
			config.updateOverlay();
	}

	/**
	 * A block's occlusion flag: no block hides the faces behind it while xray renders.
	 */
	public static boolean renderXRay(final boolean occludes) {
		// Inside this method, renderXRay is the static field, not this method.
		return occludes && !renderXRay;
	}

	public static boolean renderAllSides(final boolean occludes) {
		return renderXRay(occludes);
	}

	public static float renderNoShadow(final float shade) {
		return renderXRay ? 1.0F : shade;
	}

	/**
	 * Full sky and block light, packed as the game packs them.
	 */
	public static int renderFullBright(final int light) {
		// 15 << 20 is 15728640 and 15 << 4 is 240, so every block gets 15728880.
		return renderXRay ? 15 << 20 | 15 << 4 : light;
	}

	public static int changeGetBlockLightLevel(final int level) {
		return renderXRay ? 15 : level;
	}

	abstract void bindProfile(String name);

	abstract void unbindProfile(String name);

	public Collection<String> getAllProfileNames() {
		return this.profiles.keySet();
	}

	public Profile getProfile(final String name) {
		return this.profiles.get(name);
	}

	/**
	 * Returns false when the name is taken.
	 */
	public boolean addNewProfile(final String name, final boolean visibleByDefault) {
		// A name that is already taken keeps its profile and keybinding. read therefore merges a
		// repeated name's blocks into the first profile of that name.
		if (this.profiles.containsKey(name))
			return false;
		this.profiles.put(name, new Profile(visibleByDefault));
		bindProfile(name);
		return true;
	}

	public void removeProfile(final String name) {
		final Profile profile = this.profiles.remove(name);
		// The keybinding is unbound even when no profile had this name.
		unbindProfile(name);
		if (profile != null && profile == this.activeProfile) {
			this.activeProfile = null;
			// With no active profile, isVisible shows every block, so the cache must be refilled.
			cache.clear();
		}
	}

	/**
	 * The profile renders with xray; when it already does, xray stops.
	 */
	void toggleProfile(final String name) {
		final Profile profile = this.profiles.get(name);
		// An unknown name sets activeProfile to null and turns xray on, which shows every block.
		if (renderXRay && profile == this.activeProfile) {
			renderXRay = false;
		} else {
			this.activeProfile = profile;
			renderXRay = true;
		}
		// The cache is cleared in both branches, because either one changes what renders.
		cache.clear();
	}

	public boolean isXrayEnabled() {
		return renderXRay;
	}

	public void setXrayEnabled(final boolean enabled) {
		renderXRay = enabled;
		cache.clear();
	}

	public boolean isCoordinatesEnabled() {
		return this.coordinatesEnabled;
	}

	public void setCoordinatesEnabled(final boolean enabled) {
		this.coordinatesEnabled = enabled;
	}

	public boolean isFlyOnKey() {
		return this.flyOnKey;
	}

	public void setFlyOnKey(final boolean flyOnKey) {
		this.flyOnKey = flyOnKey;
	}

	public boolean isZoomEnabled() {
		return this.zoomEnabled;
	}

	public void setZoomEnabled(final boolean enabled) {
		this.zoomEnabled = enabled;
	}

	public String getCoordinates() {
		return this.coordinates;
	}

	public void setCoordinates(final String coordinates) {
		this.coordinates = coordinates;
	}

	/**
	 * Profiles are stored as profile.N (the name), profile.N.default and profile.N.block.KEY. A
	 * missing file leaves the defaults, and the first profile renders when xray is on.
	 */
	void read() {
		final Properties settings = new Properties();
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				settings.load(in);
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		// A missing key parses as false.
		renderXRay = Boolean.parseBoolean(settings.getProperty("xray"));
		this.coordinatesEnabled = Boolean.parseBoolean(settings.getProperty("coordinates"));
		this.flyOnKey = Boolean.parseBoolean(settings.getProperty("flyOnKey"));
		this.zoomEnabled = Boolean.parseBoolean(settings.getProperty("zoom"));
		this.coordinates = settings.getProperty("coordinatesText", this.coordinates);
		// Reading stops at the first missing index. With profile.0 and profile.2, only profile.0
		// is read.
		for (int i = 0; settings.containsKey("profile." + i); i++) {
			final String name = settings.getProperty("profile." + i);
			final String blockPrefix = "profile." + i + ".block.";
			addNewProfile(name, Boolean.parseBoolean(settings.getProperty("profile." + i + ".default")));
			// The prefix ends in '.', so "profile.1.block." never matches the keys of profile.10.
			for (final String key : settings.stringPropertyNames())
				if (key.startsWith(blockPrefix))
					this.profiles.get(name).addBlock(key.substring(blockPrefix.length()), Boolean.parseBoolean(settings.getProperty(key)));
		}
		// The first profile in insertion order becomes the active one.
		if (!this.profiles.isEmpty())
			this.activeProfile = this.profiles.values().iterator().next();
	}

	void write() {
		final Properties settings = new Properties();
		settings.setProperty("xray", String.valueOf(renderXRay));
		settings.setProperty("coordinates", String.valueOf(this.coordinatesEnabled));
		settings.setProperty("flyOnKey", String.valueOf(this.flyOnKey));
		settings.setProperty("zoom", String.valueOf(this.zoomEnabled));
		settings.setProperty("coordinatesText", this.coordinates);
		int i = 0;
		// Indices are renumbered from 0 in insertion order.
		for (final Map.Entry<String, Profile> profile : this.profiles.entrySet()) {
			settings.setProperty("profile." + i, profile.getKey());
			settings.setProperty("profile." + i + ".default", String.valueOf(profile.getValue().visibleByDefault));
			for (final Map.Entry<String, Boolean> block : profile.getValue().blocks.entrySet())
				settings.setProperty("profile." + i + ".block." + block.getKey(), String.valueOf(block.getValue()));
			i++;
		}
		try (OutputStream out = new FileOutputStream(file)) {
			settings.store(out, "XRay");
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}
}
