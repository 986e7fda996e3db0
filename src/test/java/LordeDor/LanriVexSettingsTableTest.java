/*
 * Builds settings tables on the Swing thread and checks what getValues returns. Each filled row
 * comes back as a five-element vector: its three cells, then two more strings, while the trailing
 * empty input row is left out.
 */
package LordeDor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class LanriVexSettingsTableTest {

	@Test
	void valuesAreTheFilledRowsWithHardwareAndAlias() throws Exception {
		// An assertion failing inside invokeAndWait is rethrown wrapped, so the test still fails.
		SwingUtilities.invokeAndWait(() -> {
			LanriVexSettingsTable global = new LanriVexSettingsTable("global settings", "", Color.white);
			global.setRow(new Object[]{"bath", "ACSF", ""});
			// Reaches the JTable through the scroll pane that is the first child.
			JTable table = (JTable) ((javax.swing.JScrollPane) global.getComponent(0)).getViewport().getView();
			// typing into the empty last row keeps an empty row for more input
			table.setValueAt("temperature", 1, 0);
			table.setValueAt("34", 1, 1);
			// Two filled rows plus the empty one kept for input.
			assertEquals(3, table.getRowCount());
			// For this table the two extra fields are empty.
			assertEquals(Arrays.asList(
					new Vector<String>(Arrays.asList("bath", "ACSF", "", "", "")),
					new Vector<String>(Arrays.asList("temperature", "34", "", "", ""))), global.getValues());

			LanriVexSettingsTable unit = new LanriVexSettingsTable("amplifier", "7", Color.white);
			unit.setRow(new Object[]{"gain", "10", "x"});
			unit.changeTitle("left amplifier");
			// Here the extra fields are "7" and the changed title.
			assertEquals(new Vector<String>(Arrays.asList("gain", "10", "x", "7", "left amplifier")), unit.getValues().get(0));
			// The four-argument constructor starts with no filled rows.
			assertTrue(new LanriVexSettingsTable("amplifier_1", "7", "amplifier_1", Color.white).getValues().isEmpty());
		});
	}
}
