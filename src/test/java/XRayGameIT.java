/*
 * Launches the game through the launch wrapper with XRayTweaker as the tweak class, then runs a
 * public static scenario method of this class as the wrapper's class loader loads it, so the
 * scenario's references reach the classes and static state of that launch. Each test writes an
 * optional xray.properties into a fresh game folder, keeps what the launch prints and names one
 * scenario. The settings test launches twice, so the second scenario reads what the first left in
 * the same folder. Scenarios act through keybinding clicks, the Swing window and direct config
 * calls, and assert on the results.
 */
import static net.belrivex.Dialogs.all;
import static net.belrivex.Dialogs.answer;
import static net.belrivex.Dialogs.await;
import static net.belrivex.Dialogs.dialog;
import static net.belrivex.Dialogs.swing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.belrivex.ButtonInput;
import net.belrivex.XRayConfig;
import net.belrivex.XRayCore;
import net.belrivex.XRaySwing;
import net.minecraft.launchwrapper.Launch;

/**
 * Starts the game's stand-in through the launch wrapper, then runs each scenario inside it: the
 * scenario is this class as the game loads it, so it reaches the mod as the patched game does.
 */
public class XRayGameIT {
	/**
	 * A new folder per test, passed to the launch as --gameDir, so no settings carry over between
	 * tests.
	 */
	@Rule
	public TemporaryFolder gameDir = new TemporaryFolder();

	private String launch(String settings) throws Exception {
		// Written as ISO-8859-1, the encoding Properties.load reads from a stream; with null no
		// file is written and XRayConfig.read keeps its defaults.
		if (settings != null)
			Files.write(new File(gameDir.getRoot(), "xray.properties").toPath(), settings.getBytes(StandardCharsets.ISO_8859_1));
		return printed(() -> {
			try {
				Launch.main(new String[] { "--tweakClass", "net.belrivex.loader.XRayTweaker", "--gameDir", gameDir.getRoot().getPath() });
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	private static void inGame(String scenario) throws Throwable {
		try {
			// Loading the class again through Launch.classLoader gives a Class separate from the
			// one JUnit runs, so the scenario resolves XRayConfig and the game classes in the
			// wrapper's loader, where the launch set config.
			Launch.classLoader.loadClass(XRayGameIT.class.getName()).getMethod(scenario).invoke(null);
		} catch (InvocationTargetException e) {
			// The cause is rethrown so that a failed assertion inside the scenario reports as
			// itself rather than as a reflection wrapper.
			throw e.getCause();
		}
	}

	static String printed(Runnable task) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			task.run();
		} finally {
			System.setOut(out);
		}
		// Line separators become \n, so the expected strings hold on any platform, e.g. one that
		// prints \r\n.
		return printed.toString().replace(System.lineSeparator(), "\n");
	}

	static XRayKeybindingClass key(String name) {
		// getKeybinds leaves out Zoom while zoom is disabled, so key("Zoom") is null until
		// setZoomEnabled(true); a name not in the registry, such as a removed profile's, also
		// gives null.
		for (ButtonInput keybind : XRayCore.keybindRegistry.getKeybinds())
			if (XRayCore.keybindRegistry.getKeybindName(keybind).equals(name))
				return (XRayKeybindingClass) keybind;
		return null;
	}

	/** Clicks the keybinding, then the game ticks. */
	static void click(String name) {
		key(name).clicks++;
		eev.G().c();
	}

	/** A block of the game, whose lookups of blocks and fluids are redirected. */
	public static class Ore extends ciw {
		public Ore() {
			super("test_ore", "Test Ore", dpc.b);
		}

		public cur render(cfg level, gt pos) {
			return level.a_(pos);
		}

		public doy renderFluid(cfg level, gt pos) {
			return level.b_(pos);
		}
	}

	/** Code in the shapes of the game's shading and light packing. */
	public static class Light {
		public float shade(boolean up) {
			return up ? 0.2F : 1.0F;
		}

		public int pack(int sky, int block) {
			// For sky 1 and block 2 this is 1048576 | 32 = 1048608; with xray on the scenario
			// expects 15 << 20 | 15 << 4 = 15728880, the value renderFullBright returns.
			return sky << 20 | block << 4;
		}
	}

	@Test
	public void theGameStartsWithTheModLoaded() throws Throwable {
		String printed = launch("coordinates=true\ncoordinatesText=XYZ: {x} {y} {z}\n");
		// The settings turn the overlay on, so the first printed line is the template with the
		// floored position, followed only by the game's stop line.
		assertEquals("XYZ: 8 64 8\nStopping!\n", printed);
		inGame("started");
	}

	public static void started() {
		assertEquals("XRay119", XRayConfig.config.getClass().getName());
		assertTrue(key("XRay Menu") != null && key("Fly") != null && key("Zoom") == null);
	}

	@Test
	public void theGameClassesComeOutPatched() throws Throwable {
		launch(null);
		// No file existed before this launch, so the settings file was written during it.
		assertTrue(new File(gameDir.getRoot(), "xray.properties").isFile());
		inGame("patched");
	}

	public static void patched() {
		eev game = eev.G();
		int redraws = game.f.redraws;
		XRayConfig.worldDirty = true;
		game.c();
		game.c();
		// Two calls after setting the flag give one redraw and leave the flag cleared, so a dirty
		// world is redrawn once, not on every call.
		assertEquals(redraws + 1, game.f.redraws);
		assertFalse(XRayConfig.worldDirty);
		assertTrue(new o("Boom").e().endsWith("\nXRay version: 73-119\nDescription: Boom"));
		assertEquals(25.0D, new dzz(0, 0, 0).c(3, 4, 0), 0);
	}

	@Test
	public void aProfileKeybindingRendersWithXRay() throws Throwable {
		launch(null);
		inGame("xray");
	}

	public static void xray() {
		eev game = eev.G();
		gt stone = new gt(8, 60, 8);
		gt diamond = new gt(9, 60, 8);
		Ore ore = new Ore();
		Light light = new Light();
		game.r.fluids.put(stone, new dox("water", false).h());
		XRayConfig.config.addNewProfile("Ores", false);
		XRayConfig.config.getProfile("Ores").addBlock("block.minecraft.diamond_ore", true);
		assertSame(cix.b.m(), ore.render(game.r, stone));
		assertEquals(0.2F, light.shade(true), 0);
		assertEquals(1 << 20 | 2 << 4, light.pack(1, 2));

		// toggleProfile makes Ores the active profile, turns xray on and clears the visibility
		// cache.
		click("Ores");
		assertTrue(XRayConfig.renderXRay);
		// Stone is not in Ores, so it takes the profile's default false and is hidden, while
		// diamond ore is listed as shown.
		assertSame(cix.a.m(), ore.render(game.r, stone));
		assertSame(cix.c.m(), ore.render(game.r, diamond));
		assertTrue(ore.renderFluid(game.r, stone).c());
		assertEquals(1.0F, light.shade(true), 0);
		assertEquals(15 << 20 | 15 << 4, light.pack(1, 2));
		// Blocks near the player are hidden too, unless they are kept
		game.ac().y = 61.0D;
		assertSame(cix.a.m(), ore.render(game.r, diamond));
		int redraws = game.f.redraws;
		click("Keep Nearby Blocks");
		// The toggle clears the cache, which sets worldDirty, so the call that follows the click
		// redraws once.
		assertEquals(redraws + 1, game.f.redraws);
		assertSame(cix.c.m(), ore.render(game.r, diamond));

		click("Ores");
		assertFalse(XRayConfig.renderXRay);
		assertSame(cix.b.m(), ore.render(game.r, stone));
		assertFalse(ore.renderFluid(game.r, stone).c());
	}

	@Test
	public void theWindowEditsTheProfiles() throws Throwable {
		launch(null);
		inGame("window");
	}

	public static void window() {
		eev game = eev.G();
		gt stone = new gt(8, 60, 8);
		Ore ore = new Ore();
		XRayConfig.config.addNewProfile("Ores", false);
		click("Ores");
		// Rendering the two blocks lists them in the window through isVisible, before the window
		// opens.
		ore.render(game.r, stone);
		ore.render(game.r, new gt(9, 60, 8));
		click("XRay Menu");
		await("the window", () -> XRaySwing.impl != null && XRaySwing.impl.frame.isShowing());
		XRaySwing window = XRaySwing.impl;
		JList<String> list = window.blockList;
		JTextField search = all(window.frame.getContentPane(), JTextField.class).get(0);

		// invokeLater rather than swing, because the button opens modal dialogs that would block
		// invokeAndWait until they were answered.
		SwingUtilities.invokeLater(() -> press(window, "+"));
		JCheckBox exclude = all(dialog(), JCheckBox.class).get(0);
		swing(() -> exclude.setSelected(true));
		answer("Caves", "OK");
		assertEquals("Profile created successfully! Make sure you assign a keybinding to it in-game.", answer(null, "OK"));
		assertFalse(XRayConfig.config.getProfile("Caves").shouldBlockBeRendered("block.minecraft.stone"));
		assertTrue(key("Caves") != null);
		SwingUtilities.invokeLater(() -> press(window, "-"));
		answer(null, "Yes");
		assertNull(XRayConfig.config.getProfile("Caves"));
		assertNull(key("Caves"));

		swing(() -> search.setText("Dia"));
		assertEquals(1, list.getModel().getSize());
		assertEquals("Diamond Ore", list.getModel().getElementAt(0));
		swing(() -> search.setText(""));
		assertEquals(2, list.getModel().getSize());

		// A click on the check box of Stone shows it, and the world is redrawn at the next tick
		int redraws = game.f.redraws;
		swing(() -> {
			Rectangle cell = list.getCellBounds(1, 1);
			// A press two pixels inside the left edge of row 1, Stone in the sorted list, flips
			// its check box.
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, 0, cell.x + 2, cell.y + 2, 1, false));
		});
		assertEquals("Stone", list.getModel().getElementAt(1));
		assertTrue(XRayConfig.config.getProfile("Ores").shouldBlockBeRendered("block.minecraft.stone"));
		game.c();
		assertEquals(redraws + 1, game.f.redraws);
		assertSame(cix.b.m(), ore.render(game.r, stone));
		// The space bar flips the selected blocks
		swing(() -> {
			list.setSelectedIndex(1);
			// The listeners are called directly, so the list needs no focus; with Stone selected
			// and now shown, space hides it again.
			for (KeyListener listener : list.getKeyListeners())
				listener.keyPressed(new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '));
		});
		assertSame(cix.a.m(), ore.render(game.r, stone));
		swing(window.frame::dispose);
	}

	static void press(XRaySwing window, String button) {
		for (JButton b : all(window.frame.getContentPane(), JButton.class))
			if (button.equals(b.getText()))
				b.doClick();
	}

	@Test
	public void theOverlayShowsThePlayersPlace() throws Throwable {
		launch(null);
		inGame("overlay");
	}

	public static void overlay() {
		eev game = eev.G();
		// Floored, not truncated: 3.5 gives 3, 70.2 gives 70 and -0.1 gives -1.
		game.ac().x = 3.5D;
		game.ac().y = 70.2D;
		game.ac().z = -0.1D;
		// {time} shows 50000 % 24000 = 2000, and {days} is expected as 2.
		game.r.dayTime = 50000;
		game.ac().target = new dvp(new gt(9, 60, 8));
		// {unknown} goes to appendDebugText and is expected to add nothing; the last { has no
		// closing brace, so the loop stops and it is kept as text.
		XRayConfig.config.setCoordinates("{x} {y} {z}\n{biome} {days} {time} {targetedblock}{unknown} {\n{lookingatfluid}end");
		assertEquals("", printed(() -> game.a(1.0F)));
		XRayConfig.config.setCoordinatesEnabled(true);
		// Outside the blocks' chunk, what needs a loaded chunk is left out
		assertEquals("3 70 -1\n  2000 diamond_ore {\n9 60 8end\n", printed(() -> game.a(1.0F)));
		game.ac().z = 0.5D;
		assertEquals("3 70 0\nplains 2 2000 diamond_ore {\n9 60 8end\n", printed(() -> game.a(1.0F)));
		game.l.ab = true;
		assertEquals("", printed(() -> game.a(1.0F)));
	}

	@Test
	public void zoomFlyAndFogFollowTheirKeys() throws Throwable {
		launch(null);
		inGame("zoomFlyAndFog");
	}

	public static void zoomFlyAndFog() {
		eev game = eev.G();
		XRayConfig.config.setZoomEnabled(true);
		XRayKeybindingClass zoom = key("Zoom");
		zoom.held = true;
		assertEquals(17.5D, game.gameRenderer.a(game.camera, 1.0F, true), 0);
		assertTrue(game.l.af);
		zoom.held = false;
		assertEquals(70.0D, game.gameRenderer.a(game.camera, 1.0F, true), 0);
		assertFalse(game.l.af);
		zoom.held = true;
		XRayConfig.config.setZoomEnabled(false);
		assertEquals(70.0D, game.gameRenderer.a(game.camera, 1.0F, true), 0);

		click("Fly");
		// fly and nofall follow the toggle, while flying also needs isFlyOnKey, which is false
		// until it is set below.
		assertTrue(XRayConfig.fly && XRayConfig.nofall && !XRayConfig.flying);
		click("Fly");
		XRayConfig.config.setFlyOnKey(true);
		click("Fly");
		assertTrue(XRayConfig.fly && XRayConfig.nofall && XRayConfig.flying);
		click("Fly");
		assertFalse(XRayConfig.fly || XRayConfig.nofall || XRayConfig.flying);

		game.a(1.0F);
		assertEquals(game.renderDistance, exm.fogEnd, 0);
		click("Toggle Fog");
		game.a(1.0F);
		assertEquals(Float.MAX_VALUE, exm.fogEnd, 0);
	}

	@Test
	public void theSettingsAreSavedAndReadAgain() throws Throwable {
		launch(null);
		inGame("changeSettings");
		launch(null);
		inGame("checkSettings");
	}

	public static void changeSettings() {
		XRayConfig.config.addNewProfile("Ores", false);
		XRayConfig.config.addNewProfile("All", true);
		XRayConfig.config.getProfile("Ores").addBlock("block.minecraft.diamond_ore", true);
		XRayConfig.config.setXrayEnabled(true);
		XRayConfig.config.setCoordinatesEnabled(true);
		XRayConfig.config.setFlyOnKey(true);
		XRayConfig.config.setZoomEnabled(true);
		XRayConfig.config.setCoordinates("a: {x}\nb");
		eev.G().l.b();
	}

	public static void checkSettings() {
		XRayConfig config = XRayConfig.config;
		// The order is kept: profiles is a LinkedHashMap, write numbers the profiles in that order
		// and read adds them back by number.
		assertEquals("[Ores, All]", config.getAllProfileNames().toString());
		assertTrue(config.getProfile("Ores").shouldBlockBeRendered("block.minecraft.diamond_ore"));
		assertFalse(config.getProfile("Ores").shouldBlockBeRendered("block.minecraft.stone"));
		assertTrue(config.getProfile("All").shouldBlockBeRendered("block.minecraft.stone"));
		assertTrue(config.isXrayEnabled() && config.isCoordinatesEnabled() && config.isFlyOnKey() && config.isZoomEnabled());
		assertEquals("a: {x}\nb", config.getCoordinates());
		// Reading adds each profile through addNewProfile, which binds its keybinding again.
		assertTrue(key("Ores") != null && key("All") != null);
	}
}
