/*
 * Checks the window's shared block list model without a game: insertSorted adds nothing before a
 * profile is set, rows stay sorted by display name, and a name shared by several keys shows each
 * key in brackets.
 */
package net.belrivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BlockListIT {
	private static List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < XRaySwing.blockModel.getSize(); i++)
			rows.add(XRaySwing.blockModel.getDisplayName(i));
		return rows;
	}

	@Test
	public void blocksAreSortedByNameAndSharedNamesShowTheirKeys() {
		XRaySwing.BlockListModel model = XRaySwing.blockModel;
		model.insertSorted("block.stone", "Stone");
		assertEquals(0, model.getSize());
		Profile profile = new Profile(true);
		model.setProfile(profile);
		model.insertSorted("block.dirt", "Dirt");
		model.insertSorted("block.ore", "Ore");
		model.insertSorted("block.deepslate_ore", "Ore");
		// A key already listed is not added twice; its row takes the new name, so Dirt becomes
		// Coarse Dirt.
		model.insertSorted("block.dirt", "Coarse Dirt");
		assertEquals("[Coarse Dirt, Ore (block.deepslate_ore), Ore (block.ore), Stone]", rows().toString());

		// The selected blocks all take the opposite of the first one's visibility
		profile.addBlock("block.stone", false);
		XRayConfig.worldDirty = false;
		// Stone, row 3, comes first and was hidden, so both Stone and Dirt become shown.
		model.toggleBlocks(new int[] { 3, 0 });
		assertTrue(profile.shouldBlockBeRendered("block.stone"));
		assertTrue(profile.shouldBlockBeRendered("block.dirt"));
		assertTrue(XRayConfig.worldDirty);
		model.toggleBlock(1);
		assertFalse(model.isRendered(1));
	}
}
