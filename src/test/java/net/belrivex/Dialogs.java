/*
 * Helpers that let a test on its own thread drive a Swing window: run code on the event thread and
 * wait, poll for a condition, find components by type, and find and answer the showing option
 * dialog.
 */
package net.belrivex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Answers the dialogs of a Swing window from the test's thread, as a person would.
 */
public final class Dialogs {
	public static void swing(Runnable task) {
		try {
			SwingUtilities.invokeAndWait(task);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static void await(String what, java.util.function.BooleanSupplier condition) {
		// Polls every 20 ms and fails after ten seconds, so a dialog that never appears fails the
		// test instead of hanging it.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean();) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static <T> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	public static JDialog dialog() {
		JDialog[] showing = new JDialog[1];
		// If several dialogs show, the last one that Window.getWindows lists is taken.
		await("a dialog", () -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					showing[0] = (JDialog) w;
			return showing[0] != null;
		});
		return showing[0];
	}

	/**
	 * Types the text, when there is one, into the showing dialog and presses its button. Returns
	 * the dialog's message.
	 */
	public static String answer(String text, String button) {
		JDialog dialog = dialog();
		String message = String.valueOf(all(dialog, JOptionPane.class).get(0).getMessage());
		swing(() -> {
			if (text != null)
				all(dialog, JTextField.class).get(0).setText(text);
			for (JButton b : all(dialog, JButton.class))
				if (b.getText().equals(button))
					b.doClick();
		});
		await("the dialog to close", () -> !dialog.isShowing());
		// An empty task on the event thread lets the events queued by the click run first, so the
		// caller sees their effects or the next dialog.
		swing(() -> {
		});
		return message;
	}
}
