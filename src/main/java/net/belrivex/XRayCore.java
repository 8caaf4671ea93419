package net.belrivex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The part of the mod that is the same for every game version. A subclass per version, such as
 * XRay119, reads the game; the state here is the state that the patched game reads.
 */
public abstract class XRayCore extends XRayConfig {
	public static KeybindRegistry keybindRegistry;
	public static boolean zoomActive;
	public static boolean fogDisabled;
	public static boolean keepNearbyBlocks;
	/**
	 * This is the same map object as cache, so clearing it also marks the world for a redraw.
	 */
	public static final Map<Integer, Boolean> visibilityCache = cache;

	private static ButtonInput zoomKey;
	private static ButtonInput menuKey;
	private static ButtonInput flyKey;
	private static ButtonInput fogKey;
	private static ButtonInput nearbyKey;
	private final Map<String, ButtonInput> profileKeys = new ConcurrentHashMap<String, ButtonInput>();

	public abstract void updateOverlay();

	public abstract long getWorldTime();

	public abstract void appendDebugText(StringBuilder text, String string, int x, int y, int z);

	public abstract int drawOverlayText(String currentLine, int textY);

	/**
	 * Lists the block in the window and answers whether the rendering profile shows it.
	 */
	public static boolean isVisible(final String key, final String name) {
		XRaySwing.addEntry(key, name);
		// config must already be loaded. With no active profile, every block is shown.
		final Profile profile = config.activeProfile;
		return profile == null || profile.shouldBlockBeRendered(key);
	}

	/**
	 * Draws the overlay text a line a row. {x}, {y}, {z} and {time} are put in here, every other
	 * placeholder by appendDebugText.
	 */
	public final void updatePlayerInfo(final double playerX, final double playerY, final double playerZ) {
		// This floors rather than truncates: -0.1 gives -1, not 0.
		final int x = (int) Math.floor(playerX);
		final int y = (int) Math.floor(playerY);
		final int z = (int) Math.floor(playerZ);
		int textY = 2;
		for (final String line : getCoordinates().split("\n")) {
			final StringBuilder text = new StringBuilder();
			int start = 0;
			int open;
			int close;
			// A '{' with no later '}' ends the loop, and the rest of the line is printed as it
			// stands. "ab {" stays "ab {".
			while ((open = line.indexOf('{', start)) != -1 && (close = line.indexOf('}', open)) != -1) {
				text.append(line, start, open);
				final String placeholder = line.substring(open, close + 1);
				if (placeholder.equals("{x}"))
					text.append(x);
				else if (placeholder.equals("{y}"))
					text.append(y);
				else if (placeholder.equals("{z}"))
					text.append(z);
				else if (placeholder.equals("{time}"))
					text.append(getWorldTime() % 24000);
				else
					appendDebugText(text, placeholder, x, y, z);
				start = close + 1;
			}
			text.append(line.substring(start));
			drawOverlayText(text.toString(), textY);
			// Rows start at 2 and lie 10 apart.
			textY += 10;
		}
	}

	void start() {
		keybindRegistry = new KeybindRegistry();
		zoomKey = bind("Zoom");
		menuKey = bind("XRay Menu");
		flyKey = bind("Fly");
		fogKey = bind("Toggle Fog");
		nearbyKey = bind("Keep Nearby Blocks");
	}

	/**
	 * The keybindings are the game's, made by name since they live in its package.
	 */
	private static ButtonInput bind(final String name) {
		try {
			final ButtonInput keybind = (ButtonInput) Class.forName("XRayKeybindingClass").getConstructor(String.class, int.class, String.class).newInstance(name, -1, "XRay");
			keybindRegistry.names.put(keybind, name);
			return keybind;
		} catch (final ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	void bindProfile(final String name) {
		this.profileKeys.put(name, bind(name));
	}

	@Override
	void unbindProfile(final String name) {
		final ButtonInput keybind = this.profileKeys.remove(name);
		if (keybind != null)
			keybindRegistry.names.remove(keybind);
	}

	void handleKeybinds() {
		for (final Map.Entry<ButtonInput, String> entry : keybindRegistry.names.entrySet()) {
			final ButtonInput keybind = entry.getKey();
			// consumeClick runs first, so zoom clicks are used up and dropped. modifyFovForZoom
			// reads zoom through isDown instead.
			if (!keybind.consumeClick() || keybind == zoomKey)
				continue;
			if (keybind == menuKey) {
				XRaySwing.show();
			} else if (keybind == flyKey) {
				fly = !fly;
				nofall = fly;
				// flying is set only when fly is on and flyOnKey is set. Turning fly off clears
				// all three.
				flying = fly && isFlyOnKey();
			} else if (keybind == fogKey) {
				fogDisabled = !fogDisabled;
			} else if (keybind == nearbyKey) {
				keepNearbyBlocks = !keepNearbyBlocks;
				cache.clear();
			} else {
				// Any other keybinding belongs to the profile of the same name.
				toggleProfile(entry.getValue());
			}
		}
	}

	/**
	 * The mod's keybindings by name.
	 */
	public static final class KeybindRegistry {
		final Map<ButtonInput, String> names = new ConcurrentHashMap<ButtonInput, String>();

		/**
		 * Zoom is left out while zoom is disabled.
		 */
		public Collection<ButtonInput> getKeybinds() {
			// This is a copy, so leaving zoom out does not change the registry.
			final List<ButtonInput> keybinds = new ArrayList<ButtonInput>(this.names.keySet());
			if (!config.isZoomEnabled())
				keybinds.remove(zoomKey);
			return keybinds;
		}

		public String getKeybindName(final ButtonInput keybind) {
			return this.names.get(keybind);
		}
	}
}
