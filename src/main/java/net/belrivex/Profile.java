package net.belrivex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which blocks a profile shows. A block that was never set follows the profile's default.
 */
public final class Profile {
	final boolean visibleByDefault;
	/**
	 * This map is read while rendering and written from the window, so it is concurrent.
	 */
	final Map<String, Boolean> blocks = new ConcurrentHashMap<String, Boolean>();

	Profile(final boolean visibleByDefault) {
		this.visibleByDefault = visibleByDefault;
	}

	public void addBlock(final String key, final boolean visible) {
		this.blocks.put(key, visible);
	}

	public boolean shouldBlockBeRendered(final String key) {
		final Boolean visible = this.blocks.get(key);
		// An explicit entry always wins over the default. False hides a block even in a profile
		// that shows everything.
		return visible != null ? visible : this.visibleByDefault;
	}
}
