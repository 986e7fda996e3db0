/*
 * Exercises the Setups window: composing, editing, copying and deleting setups and the hardware
 * registered to them. The window's four lists are found in display order and addressed by index,
 * from setups at 0 to all hardware at 3. addItemBtn moves hardware from list 3 into the used list
 * at 2, and removeItemBtn takes it back out. Fixtures are inserted directly, with hardware made
 * through LanriVexHardwareTest.item, and results are read back from setups, hardwareRegister,
 * setupAttachments and attachments.
 */
package LanriVex;

import static LanriVex.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LanriVexSetupsTest {

	@AfterEach
	void close() throws Exception {
		closeAll();
	}

	/** the lists in the order the window shows them: setups, attachments, used hardware, hardware */
	private static List<JList> lists(LanriVexSetups w) throws Exception {
		return onEdt(() -> findAll(w, JList.class, l -> true));
	}

	private static void selectIn(LanriVexSetups w, int list, Object value) throws Exception {
		select(lists(w).get(list), value);
	}

	private static long count(String sql) throws Exception {
		return ((Number) query(sql)).longValue();
	}

	/**
	 * Inserts a setup and registers each given hardware id to it. The highest setupID is taken as
	 * the new row's id.
	 */
	private static Object setup(String name, Object... hardware) throws Exception {
		execute("INSERT INTO setups (name) VALUES (?)", name);
		Object id = query("SELECT MAX(setupID) FROM setups");
		for (Object h : hardware) execute("INSERT INTO hardwareRegister (setupID, hardwareID) VALUES (?, ?)", id, h);
		return id;
	}

	@Test
	void composeFirstSetupWithFilterPlusAndMinus() throws Exception {
		// Removing every setup and registration first makes the composed setup the first and only
		// one.
		execute("DELETE FROM setups");
		execute("DELETE FROM hardwareRegister");
		Object cam = LanriVexHardwareTest.item("rig camera", "camera", "");
		LanriVexHardwareTest.item("rig amplifier", "amplifier", "");
		LanriVexSetups w = startAndOpen("Setups", LanriVexSetups.class);
		onEdt(() -> { find(w, JComboBox.class, c -> true).setSelectedItem("camera"); return null; });
		// Filtering on camera must leave exactly as many hardware entries as the table has camera
		// rows.
		assertEquals(count("SELECT COUNT(*) FROM hardware WHERE category = 'camera'"), (long) onEdt(() -> lists(w).get(3).getModel().getSize()));
		// The filter goes back to all, so both rig items are listed.
		onEdt(() -> { find(w, JComboBox.class, c -> true).setSelectedItem("all"); return null; });

		click(w, "newBtn");
		type(w, "name", "Ann's rig");
		selectIn(w, 3, "rig camera");
		click(w, "addItemBtn");
		selectIn(w, 3, "rig amplifier");
		click(w, "addItemBtn");
		// The amplifier is taken back out of the used list before submitting, so only the camera
		// may end up registered.
		selectIn(w, 2, "rig amplifier");
		click(w, "removeItemBtn");
		click(w, "submitBtn");
		// The lambda returns the new setup's id once the row exists, and that id is kept for the
		// checks below.
		Object id = waitFor(() -> query("SELECT setupID FROM setups WHERE name = 'Ann''s rig'"));
		assertEquals(cam, query("SELECT hardwareID FROM hardwareRegister WHERE setupID = ?", id));
		assertEquals(1, count("SELECT COUNT(*) FROM hardwareRegister WHERE setupID = " + id));

		// the saved setup is selected; composing a new one and taking hardware out leaves it alone
		click(w, "newBtn");
		selectIn(w, 3, "rig camera");
		click(w, "addItemBtn");
		selectIn(w, 2, "rig camera");
		click(w, "removeItemBtn");
		assertEquals(1, count("SELECT COUNT(*) FROM hardwareRegister WHERE setupID = " + id));
	}

	@Test
	void editedSetupIsSubmittedWhenAnotherIsChosenAndKeepsItsOwnHardware() throws Exception {
		execute("DELETE FROM setups WHERE name LIKE 'twin rig%'");
		LanriVexHardwareTest.item("twin camera", "camera", "");
		// A second hardware row with the same name is added. The setup is given the one with the
		// highest id, and the checks below confirm that this exact id stays registered.
		execute("INSERT INTO hardware SET name = 'twin camera', category = 'camera'");
		Object second = query("SELECT MAX(hardwareID) FROM hardware WHERE name = 'twin camera'");
		Object a = setup("twin rig A", second), b = setup("twin rig B");
		LanriVexSetups w = startAndOpen("Setups", LanriVexSetups.class);
		selectIn(w, 0, "twin rig A");
		click(w, "editBtn");
		onEdt(() -> { find(w, JTextArea.class, t -> true).setText("edited A"); return null; });
		click(w, "addItemBtn"); // no hardware chosen: nothing is added
		JList<?> setups = lists(w).get(0);
		// Choosing another setup while editing prompts to submit. The selection is queued with
		// invokeLater so the test thread can answer the prompt.
		javax.swing.SwingUtilities.invokeLater(() -> setups.setSelectedValue("twin rig B", true));
		answer("Submit changes?", "Yes");
		waitFor(() -> "edited A".equals(query("SELECT description FROM setups WHERE setupID = ?", a)) ? true : null);
		// B's row is untouched: it has no description and its name is unchanged.
		assertNull(query("SELECT description FROM setups WHERE setupID = ?", b));
		assertEquals("twin rig B", query("SELECT name FROM setups WHERE setupID = ?", b));
		assertEquals(second, query("SELECT hardwareID FROM hardwareRegister WHERE setupID = ?", a));
		assertEquals(1, count("SELECT COUNT(*) FROM hardwareRegister WHERE setupID = " + a));

		// a new setup given up for another: that one can be edited
		click(w, "newBtn");
		javax.swing.SwingUtilities.invokeLater(() -> setups.setSelectedValue("twin rig B", true));
		// Answering No discards the new setup, and the edit button must then be usable for the
		// chosen one.
		answer("Submit changes?", "No");
		assertTrue(onEdt(() -> find(w, javax.swing.JButton.class, x -> "editBtn".equals(x.getActionCommand())).isEnabled()));
	}

	@Test
	void editOrCopySetupInUse() throws Exception {
		Object cam = LanriVexHardwareTest.item("used rig camera", "camera", "");
		execute("DELETE FROM setups WHERE name LIKE 'used rig%'");
		Object id = setup("used rig", cam);
		execute("INSERT INTO experiments (name, setupID) VALUES ('uses rig', ?)", id);
		LanriVexSetups w = startAndOpen("Setups", LanriVexSetups.class);
		selectIn(w, 0, "used rig");
		click(w, "editBtn");
		// Yes edits the setup in place even though an experiment uses it.
		answer("Waring! Setup in use!", "Yes");
		onEdt(() -> { find(w, JTextArea.class, t -> true).setText("edited in place"); return null; });
		click(w, "submitBtn");
		waitFor(() -> "edited in place".equals(query("SELECT description FROM setups WHERE setupID = ?", id)) ? true : null);

		selectIn(w, 0, "used rig");
		click(w, "editBtn");
		// No instead asks for a name and saves a copy, which carries over both the description and
		// the hardware.
		answer("Waring! Setup in use!", "No");
		input("Input", "used rig copy");
		Object copy = waitFor(() -> query("SELECT setupID FROM setups WHERE name = 'used rig copy'"));
		assertEquals("edited in place", query("SELECT description FROM setups WHERE setupID = ?", copy));
		assertEquals(cam, query("SELECT hardwareID FROM hardwareRegister WHERE setupID = ?", copy));
	}

	@Test
	void deleteSetupWithItsAttachmentsUnlessInUse() throws Exception {
		execute("DELETE FROM setups WHERE name LIKE 'old rig%'");
		Object cam = LanriVexHardwareTest.item("old rig camera", "camera", "");
		Object used = setup("old rig in use", cam);
		execute("INSERT INTO experiments (name, setupID) VALUES ('uses old rig', ?)", used);
		Object id = setup("old rig", cam);
		execute("INSERT INTO attachments (name, type) VALUES ('plan.txt', '.txt')");
		Object attachment = query("SELECT MAX(ID) FROM attachments");
		execute("INSERT INTO setupAttachments VALUES (?, ?)", id, attachment);
		LanriVexSetups w = startAndOpen("Setups", LanriVexSetups.class);

		selectIn(w, 0, "old rig in use");
		click(w, "deleteBtn");
		// Deleting a setup that an experiment refers to is refused, and the row stays.
		answer("Deletion not allowed!", "Yes");
		assertEquals(used, query("SELECT setupID FROM setups WHERE setupID = ?", used));

		selectIn(w, 0, "old rig");
		click(w, "deleteBtn");
		// A setup not in use is deleted together with its hardware registrations, its attachment
		// links and the attachment row itself.
		waitFor(() -> query("SELECT setupID FROM setups WHERE setupID = ?", id) == null ? true : null);
		assertEquals(0, count("SELECT COUNT(*) FROM hardwareRegister WHERE setupID = " + id));
		assertEquals(0, count("SELECT COUNT(*) FROM setupAttachments WHERE setupID = " + id));
		assertNull(query("SELECT ID FROM attachments WHERE ID = ?", attachment));
	}
}
