/*
 * Builds and shows the block-visibility window: a profile picker, a searchable list of blocks with
 * checkboxes, option toggles and a coordinates text area, all reading and writing
 * XRayConfig.config. Block entries live in the static BlockListModel, which any thread may feed
 * through addEntry. FilteredBlockListModel wraps it with the search filter and maps view rows back
 * to model rows. BlockCellRenderer draws each row's checkbox from the active Profile. Both static
 * entry points hand their work to the Swing event thread, so the frame is created once, lazily,
 * and all model changes happen on that thread.
 */
package net.belrivex;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import net.belrivex.installer.XRayInstaller;

public final class XRaySwing {

	/**
	 * Single window instance, created on the first show and reused afterwards.
	 */
	public static XRaySwing impl;

	/**
	 * The block model contains the list of all blocks,
	 * regardless of whether they have been filtered out.
	 * One stop for changing the eye visibility of a block.
	 */
	public static BlockListModel blockModel = new BlockListModel();

	/**
	 * Creates the window on the first call and otherwise only makes the existing one visible and
	 * brings it forward; runs on the event thread.
	 */
	public static void show() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (impl == null)
					impl = new XRaySwing();
				impl.frame.setVisible(true);
				impl.frame.toFront();
			}
		});
	}

	/**
	 * Queues the insertion on the event thread, so callers on other threads never touch Swing
	 * state directly; entries added before the window exists are kept because the model is static.
	 */
	public static void addEntry(final String key, final String name) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				blockModel.insertSorted(key, name);
			}
		});
	}

	public JFrame frame;
	public JList<String> blockList;
	// this model relays to our actual data model
	public FilteredBlockListModel filteredModel = new FilteredBlockListModel();
	public JTextArea coordinatesArea;

	public XRaySwing() {
		frame = new JFrame("XRay v73-119");
		frame.setIconImage(Toolkit.getDefaultToolkit().createImage(XRayInstaller.class.getResource("favicon.png")));

		final JPanel contentPanel = new JPanel(new BorderLayout(5, 5));
		contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		final JTextField searchField = new JTextField();
		// Case-insensitive substring match against the search text; an empty field accepts every
		// name, e.g. typing "ORE" keeps "Iron Ore" and drops "Stone".
		this.filteredModel.setFilter(new ItemFilter() {
			@Override
			public boolean accept(final Object item) {
				final String name = (String) item;
				if (!searchField.getText().isEmpty() && !name.toLowerCase().contains(searchField.getText().toLowerCase()))
					return false;
				return true;
			}
		});
		searchField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(final DocumentEvent event) {
				// Rebuilds the visible rows on each edit and clears the selection, since old view
				// indices no longer point at the same blocks.
				filteredModel.refresh();
				blockList.clearSelection();
			}

			@Override
			public void removeUpdate(final DocumentEvent event) {
				filteredModel.refresh();
				blockList.clearSelection();
			}

			// Attribute changes do not alter the search text, so there is nothing to refilter.
			@Override
			public void changedUpdate(final DocumentEvent event) {
			}
		});

		final JPanel searchPanel = new JPanel(new BorderLayout(5, 5));
		final JComboBox profileBox = new JComboBox(new Vector<String>(XRayConfig.config.getAllProfileNames()));
		profileBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(final ItemEvent event) {
				// Only the SELECTED half of a selection change is acted on; the DESELECTED event
				// for the previous item is ignored.
				if (event.getStateChange() == ItemEvent.SELECTED)
					blockModel.setProfile(event.getItem() != null ? XRayConfig.config.getProfile((String) event.getItem()) : null);
			}

		});
		// The listener does not fire for the initial selection, so the first profile is applied
		// here; with no profiles the model keeps no profile and shows no rows.
		if (profileBox.getSelectedIndex() != -1)
			blockModel.setProfile(XRayConfig.config.getProfile((String) profileBox.getSelectedItem()));
		final JButton addButton = new JButton("+");
		final JButton removeButton = new JButton("-");

		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				final JCheckBox excludeBox = new JCheckBox("Exclude all blocks by default");
				final Object message[] = new Object[] { "Enter the name of the new profile", excludeBox };

				final String name;
				// The message array shows the prompt and the checkbox together; a null result
				// means the dialog was cancelled.
				if ((name = JOptionPane.showInputDialog(frame, message, "New Profile", JOptionPane.QUESTION_MESSAGE)) != null) {
					// The checkbox is passed inverted, so leaving it unticked passes true; a false
					// result means the name is taken and nothing is added to the box.
					if (XRayConfig.config.addNewProfile(name, !excludeBox.isSelected())) {
						profileBox.addItem(name);
						profileBox.setSelectedItem(name);

						JOptionPane.showMessageDialog(frame, "Profile created successfully! Make sure you assign a keybinding to it in-game.");
					} else
						JOptionPane.showMessageDialog(frame, "A profile with that name already exists!");
				}
			}
		});

		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				final String selected;
				if ((selected = (String) profileBox.getSelectedItem()) != null)
					if (JOptionPane.showConfirmDialog(frame, "Are you sure you want to delete profile " + selected + "?", "Delete Profile", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						// Removes the profile from the config first, then from the combo box.
						XRayConfig.config.removeProfile(selected);
						profileBox.removeItem(selected);
					}
			}
		});

		final JPanel profilePanel = new JPanel();
		profilePanel.setLayout(new BoxLayout(profilePanel, BoxLayout.X_AXIS));
		profilePanel.add(profileBox);
		profilePanel.add(Box.createHorizontalStrut(2));
		profilePanel.add(addButton);
		profilePanel.add(Box.createHorizontalStrut(2));
		profilePanel.add(removeButton);
		searchPanel.add(profilePanel, BorderLayout.PAGE_START);
		searchPanel.add(new JLabel("Search:"), BorderLayout.LINE_START);
		searchPanel.add(searchField, BorderLayout.CENTER);
		contentPanel.add(searchPanel, BorderLayout.PAGE_START);

		this.blockList = new JList<String>(this.filteredModel);
		this.blockList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.blockList.setCellRenderer(new BlockCellRenderer(this));
		this.blockList.addMouseListener(new MouseAdapter() {
			// Width of a default checkbox, used as the clickable strip at the start of each row.
			private int checkBoxWidth = new JCheckBox().getPreferredSize().width;

			@Override
			public void mousePressed(final MouseEvent me) {
				final int index = blockList.locationToIndex(me.getPoint());
				final Rectangle itemRect;
				// Null when the list is empty, since the index is then -1. A click below the last row
				// hits no cell.
				if ((itemRect = blockList.getCellBounds(index, index)) == null || !itemRect.contains(me.getPoint()))
					return;

				// In left-to-right layout the checkbox strip sits at the row's left edge,
				// otherwise at its right edge; e.g. if the strip is 20 pixels wide and the row
				// starts at x=0, a press at x=15 toggles the block while a press at x=40 only
				// selects the row.
				final boolean checkboxClicked //
				= (blockList.getComponentOrientation().isLeftToRight() ? me.getX() < itemRect.x + this.checkBoxWidth //
						: me.getX() > itemRect.x + itemRect.width - this.checkBoxWidth);
				if (checkboxClicked) {
					final int i = blockList.locationToIndex(me.getPoint());
					// The view row is converted to a model row because filtering makes the two
					// differ.
					if (i >= 0)
						blockModel.toggleBlock(filteredModel.toModelIndex(i));
				}
			}
		});
		this.blockList.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(final KeyEvent event) {
				// Space with no modifier keys toggles every selected row together.
				if (event.getModifiers() == 0 && event.getKeyChar() == ' ')
					if (blockList.getSelectedIndex() != -1) {
						// Indices are converted in place from view rows to model rows before
						// toggling.
						final int[] modelIndices = blockList.getSelectedIndices();
						for (int i = 0; i < modelIndices.length; i++)
							modelIndices[i] = filteredModel.toModelIndex(modelIndices[i]);
						blockModel.toggleBlocks(modelIndices);
					}
			}
		});
		contentPanel.add(new JScrollPane(this.blockList), BorderLayout.CENTER);

		// Each option checkbox starts from the stored value and writes back to the config on every
		// change.
		final JCheckBox enableXrayBox = new JCheckBox("Enable XRay", XRayConfig.config.isXrayEnabled());
		enableXrayBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent event) {
				XRayConfig.config.setXrayEnabled(event.getStateChange() == ItemEvent.SELECTED);
			}
		});
		final JCheckBox enableCoordinatesBox = new JCheckBox("Enable Coordinates", XRayConfig.config.isCoordinatesEnabled());
		enableCoordinatesBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent event) {
				XRayConfig.config.setCoordinatesEnabled(event.getStateChange() == ItemEvent.SELECTED);
			}
		});
		final JCheckBox flyBox = new JCheckBox("Start flying on fly keypress", XRayConfig.config.isFlyOnKey());
		flyBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent event) {
				XRayConfig.config.setFlyOnKey(event.getStateChange() == ItemEvent.SELECTED);
			}
		});
		final JCheckBox zoomBox = new JCheckBox("Enable Zoom", XRayConfig.config.isZoomEnabled());
		zoomBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent event) {
				XRayConfig.config.setZoomEnabled(event.getStateChange() == ItemEvent.SELECTED);
			}
		});
		final JPanel flyZoomPanel = new JPanel(new BorderLayout());
		flyZoomPanel.add(flyBox, BorderLayout.WEST);
		flyZoomPanel.add(zoomBox, BorderLayout.EAST);
		final JPanel optionsPanel = new JPanel(new BorderLayout(5, 5));
		optionsPanel.setBorder(BorderFactory.createTitledBorder("Options"));
		optionsPanel.add(enableXrayBox, BorderLayout.WEST); // XRay
		optionsPanel.add(enableCoordinatesBox, BorderLayout.EAST); // Coordinates
		optionsPanel.add(flyZoomPanel, BorderLayout.SOUTH); // Fly; zoom

		// Every insert or removal writes the whole text back to the config, so it stays current
		// without a separate save step.
		this.coordinatesArea = new JTextArea(XRayConfig.config.getCoordinates());
		this.coordinatesArea.setBorder(BorderFactory.createTitledBorder("Coordinates"));
		this.coordinatesArea.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(final DocumentEvent event) {
				XRayConfig.config.setCoordinates(coordinatesArea.getText());
			}

			@Override
			public void removeUpdate(final DocumentEvent event) {
				XRayConfig.config.setCoordinates(coordinatesArea.getText());
			}

			@Override
			public void changedUpdate(final DocumentEvent event) {
				// Called when properties change; ignore.
			}
		});

		final JLabel siteLabel = new JLabel("<html><u>blockfinder.example</u></html>");
		siteLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		siteLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// Errors opening the browser, such as Desktop being unsupported on this platform, are only
		// printed.
		siteLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(final MouseEvent event) {
				try {
					Desktop.getDesktop().browse(new URI("http://blockfinder.example"));
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		});
		final JPanel footerPanel = new JPanel(new BorderLayout(5, 5));
		footerPanel.add(optionsPanel, BorderLayout.PAGE_START);
		footerPanel.add(this.coordinatesArea, BorderLayout.CENTER);
		footerPanel.add(siteLabel, BorderLayout.PAGE_END);
		contentPanel.add(footerPanel, BorderLayout.PAGE_END);

		this.frame.setContentPane(contentPanel);
		// The minimum size is set before pack, and setLocationRelativeTo(null) centres the frame
		// on the screen.
		this.frame.setMinimumSize(new Dimension(380, 520));
		this.frame.pack();
		this.frame.setLocationRelativeTo(null);
	}

	/**
	 * Exposes a filtered view of blockModel as a list model: filteredIndices holds, in order, the
	 * model row of each visible row. It listens to blockModel and rebuilds on any change, so the
	 * view tracks insertions, removals and profile switches.
	 */
	public final class FilteredBlockListModel extends AbstractListModel {
		private static final long serialVersionUID = 8868936134892297132L;
		private ItemFilter filter;
		private final ArrayList<Integer> filteredIndices = new ArrayList<Integer>();

		public FilteredBlockListModel() {
			blockModel.addListDataListener(new ListDataListener() {

				@Override
				public void intervalRemoved(final ListDataEvent e) {
					FilteredBlockListModel.this.refresh();
				}

				@Override
				public void intervalAdded(final ListDataEvent e) {
					FilteredBlockListModel.this.refresh();
				}

				@Override
				public void contentsChanged(final ListDataEvent e) {
					FilteredBlockListModel.this.refresh();
				}

			});
		}

		public final void setFilter(final ItemFilter filter) {
			this.filter = filter;
			this.refresh();
		}

		/**
		 * Rescans every block name through the filter. With no filter it clears the mapping and
		 * returns without notifying, and getSize, getName and toModelIndex then pass rows straight
		 * through. E.g. names [Dirt, Gold Ore, Iron Ore] with search "ore" give filteredIndices
		 * [1, 2], so view row 0 maps to model row 1.
		 */
		public void refresh() {
			this.filteredIndices.clear();
			final ItemFilter current;
			if ((current = this.filter) == null)
				return;

			for (int i = 0, end = blockModel.getSize(); i < end; i++) {
				final String name = blockModel.getDisplayName(i);
				if (current.accept(name))
					this.filteredIndices.add(i);
			}

			// One change event over the whole new range makes the list redraw all rows.
			this.fireContentsChanged(this, 0, getSize() - 1);
		}

		@Override
		public final int getSize() {
			return this.filter != null ? this.filteredIndices.size() : blockModel.getSize();
		}

		public final String getName(final int i) {
			return this.filter != null ? blockModel.getDisplayName(this.filteredIndices.get(i)) : blockModel.getDisplayName(i);
		}

		public final int toModelIndex(final int i) {
			return this.filter != null ? this.filteredIndices.get(i) : i;
		}

		@Override
		public Object getElementAt(final int i) {
			return this.getName(i);
		}
	}

	/**
	 * Holds block keys and display names as two parallel lists kept sorted by display name, plus
	 * the active Profile that decides each block's visibility. duplicateNames records keys whose
	 * display name collided with another entry; those are shown with their key appended.
	 */
	public final static class BlockListModel extends AbstractListModel {
		private static final long serialVersionUID = -8846978367680886730L;
		private Profile profile;
		private final List<String> keys = new ArrayList<String>();
		private final List<String> names = new ArrayList<String>();
		private final Set<String> duplicateNames = new HashSet<String>();

		BlockListModel() {
		}

		/**
		 * The old size is taken before the swap so the change event covers the rows that were
		 * visible; with no previous profile the size is 0 and the range is empty.
		 */
		public final void setProfile(final Profile profile) {
			final int size = getSize();
			this.profile = profile;
			this.fireContentsChanged(this, 0, size - 1);
		}

		/**
		 * Inserts at the binary-search point so names stays sorted, which binarySearch itself
		 * requires. An existing entry with the same key is removed first, so re-adding a key
		 * replaces its name. On a name clash both keys are marked duplicate, the old entry is
		 * reinserted with its key appended, and the loop retries the new one with its own key
		 * appended. E.g. with Stone under key a present, adding Stone under key b leaves "Stone
		 * (a)" and "Stone (b)".
		 */
		public final void insertSorted(final String key, final String name) {
			while (true) {
				String target = name;
				if (this.duplicateNames.contains(key))
					target = target + " (" + key + ")";

				final int keyDuplicate;
				if ((keyDuplicate = this.keys.indexOf(key)) != -1) {
					// The key already exists
					this.removeAt(keyDuplicate);
					continue;
				}

				final int targetIndex;
				if ((targetIndex = Collections.binarySearch(this.names, target)) < 0) {
					// binarySearch returns -(insertion point) - 1 when the name is absent; the
					// bitwise complement recovers the insertion point, e.g. -3 becomes 2.
					final int i = ~targetIndex;
					this.names.add(i, target);
					this.keys.add(i, key);
					this.fireIntervalAdded(this, i, i);
					return;
				}

				// We have a duplicate!
				final String conflictingKey = this.keys.get(targetIndex);
				this.duplicateNames.add(key);
				this.duplicateNames.add(conflictingKey);
				this.removeAt(targetIndex); // Remove old:
				this.insertSorted(conflictingKey, target);
				// Loop back to insert new
			}
		}

		/**
		 * Removes from both lists at the same index to keep them parallel.
		 */
		private void removeAt(final int i) {
			this.keys.remove(i);
			this.names.remove(i);
			this.fireIntervalRemoved(this, i, i);
		}

		/**
		 * Flips the stored visibility of one block, redraws that row, and clears XRayConfig.cache
		 * after the profile changes.
		 */
		public final void toggleBlock(final int index) {
			final String key = this.getKey(index);
			this.profile.addBlock(key, !this.profile.shouldBlockBeRendered(key));
			this.fireContentsChanged(this, index, index);
			XRayConfig.cache.clear();
		}

		/**
		 * All given blocks get the opposite of the first one's current visibility rather than each
		 * being flipped, e.g. with one visible block first and two hidden ones after it, all three
		 * become hidden. The array must not be empty.
		 */
		public final void toggleBlocks(final int[] indices) {
			final boolean visibility = !this.profile.shouldBlockBeRendered(blockModel.getKey(indices[0]));
			for (final int index : indices)
				this.profile.addBlock(blockModel.getKey(index), visibility);
			this.fireContentsChanged(this, 0, getSize() - 1);
			XRayConfig.cache.clear();
		}

		@Override
		public final int getSize() {
			// Reports no rows while no profile is set, so the list and the filter see an empty
			// model until setProfile is called.
			return this.profile != null ? this.keys.size() : 0;
		}

		private String getKey(final int i) {
			return this.keys.get(i);
		}

		public final boolean isRendered(final int i) {
			return this.profile.shouldBlockBeRendered(this.getKey(i));
		}

		public final String getDisplayName(final int i) {
			return this.names.get(i);
		}

		@Override
		public Object getElementAt(final int i) {
			return this.getDisplayName(i);
		}

	}

	/**
	 * One checkbox component is reused to paint every row; owner gives access to that window's
	 * filtered model to map the painted row to a model row.
	 */
	final static class BlockCellRenderer extends JCheckBox implements ListCellRenderer {
		private static final long serialVersionUID = 7636016625857073289L;

		private XRaySwing owner;

		BlockCellRenderer(final XRaySwing owner) {
			this.owner = owner;
		}

		@Override
		public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
			return this.renderCell(list, (String) value, index, isSelected, cellHasFocus);
		}

		public final Component renderCell(final JList<? extends String> list, final String value, final int index, final boolean isSelected, final boolean cellHasFocus) {
			// Orientation, locale, colours and font are reset on each call because the same
			// component paints every row.
			this.applyComponentOrientation(list.getComponentOrientation());
			this.setLocale(list.getLocale());

			if (isSelected) {
				this.setBackground(list.getSelectionBackground());
				this.setForeground(list.getSelectionForeground());
			} else {
				this.setBackground(list.getBackground());
				this.setForeground(list.getForeground());
			}
			this.setText(value);
			// The checkbox shows whether the block is rendered in the active profile.
			this.setSelected(blockModel.isRendered(this.owner.filteredModel.toModelIndex(index)));
			this.setFont(list.getFont());
			return this;
		}
	}

}
