/*
 * Drives the hardware window through its GUI and checks what each action leaves in the database.
 * Each test seeds rows with SQL, opens the window with startAndOpen, then clicks, types and picks
 * combo items before reading the tables back with query. Helpers find the window's one JTree and
 * set a labelled combo box on the Swing event thread, and item resets a hardware row by name. The
 * tests cover adding, editing and deleting an item, the required category, an edit begun after
 * "new", combo boxes cleared for an item without fund or status, a delete refused while a setup
 * uses the item, and an attachment's round trip.
 */
package LanriVex;

import static LanriVex.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTree;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LanriVexHardwareTest {

	@AfterEach
	void close() throws Exception {
		// JUnit calls this after each test, whether it passed or failed, so windows left by one
		// test cannot answer the next test's component lookups.
		closeAll();
	}

	private static JTree tree(LanriVexHardware w) throws Exception {
		// The predicate accepts any tree, so the first JTree found is used; this works while the
		// hardware window holds a single tree.
		return onEdt(() -> find(w, JTree.class, t -> true));
	}

	private static void choose(LanriVexHardware w, String label, Object item) throws Exception {
		// The item is given as the shown value, for example "amplifier"; on a non-editable
		// JComboBox an item that is not in the list leaves the selection unchanged.
		onEdt(() -> { ((JComboBox<?>) fieldAfter(w, label)).setSelectedItem(item); return null; });
	}

	/** an item entered in SQL, returning its id */
	static Object item(String name, String category, String extra) throws Exception {
		// Deleting by name first keeps repeated runs from piling up rows of the same name, which
		// would make the id lookup below ambiguous.
		execute("DELETE FROM hardware WHERE name = ?", name);
		// extra is appended as raw SQL, so it must be empty or start with ", " and hold further
		// SET assignments, as the funded item further down shows.
		execute("INSERT INTO hardware SET name = ?, category = ?" + extra, name, category);
		return query("SELECT hardwareID FROM hardware WHERE name = ?", name);
	}

	@Test
	void addEditAndDeleteItem() throws Exception {
		// The doubled quote is SQL escaping, and the trailing % also clears any leftover names
		// that begin with this one.
		execute("DELETE FROM hardware WHERE name LIKE 'Ann''s amp%'");
		// Inserts the fund only when it is absent, so repeated runs do not add a second fund of
		// the same name.
		execute("INSERT INTO funds (name) SELECT 'Test fund' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM funds WHERE name = 'Test fund')");
		LanriVexHardware w = startAndOpen("Hardware", LanriVexHardware.class);
		click(w, "newBtn");
		type(w, "name", "Ann's amp");
		choose(w, "category", "amplifier");
		choose(w, "funding", "Test fund");
		choose(w, "status", "in use");
		click(w, "submitBtn");
		// The query yields null until the saved row exists, which is the condition waitFor is
		// given.
		waitFor(() -> query("SELECT hardwareID FROM hardware WHERE name = 'Ann''s amp'"));
		// The fund is stored as its id in fundingID, so it is compared with the funds row's id and
		// not with its name.
		assertEquals(query("SELECT id FROM funds WHERE name = 'Test fund'"), query("SELECT fundingID FROM hardware WHERE name = 'Ann''s amp'"));
		assertEquals("in use", query("SELECT status FROM hardware WHERE name = 'Ann''s amp'"));

		selectNode(tree(w), "Ann's amp");
		click(w, "editBtn");
		// The Java literal holds one backslash and one apostrophe; the exact comparison below
		// shows both reach the database unchanged.
		type(w, "purpose", "Jo's \\ recordings");
		click(w, "submitBtn");
		// The ternary maps "not yet saved" to null, so the wait lasts until the new purpose is
		// stored.
		waitFor(() -> "Jo's \\ recordings".equals(query("SELECT purpose FROM hardware WHERE name = 'Ann''s amp'")) ? true : null);
		assertEquals("Ann's amp", query("SELECT name FROM hardware WHERE name = 'Ann''s amp'"));

		selectNode(tree(w), "Ann's amp");
		click(w, "deleteBtn");
		waitFor(() -> query("SELECT hardwareID FROM hardware WHERE name = 'Ann''s amp'") == null ? true : null);
	}

	@Test
	void newItemWithoutChoicesThenEditOfAnotherAfterNew() throws Exception {
		execute("DELETE FROM hardware WHERE name = 'Bo''s probe'");
		LanriVexHardware w = startAndOpen("Hardware", LanriVexHardware.class);
		click(w, "newBtn");
		type(w, "name", "Bo's probe");
		click(w, "submitBtn");
		// the tree shows items by category: one is asked for; the status may stay unchosen
		assertEquals("Please choose a category!", answer("Error!", "OK"));
		choose(w, "category", "other");
		click(w, "submitBtn");
		Object id = waitFor(() -> query("SELECT hardwareID FROM hardware WHERE name = 'Bo''s probe'"));
		// The status combo was never touched, so the column must stay NULL and not take the first
		// combo entry.
		assertNull(query("SELECT status FROM hardware WHERE hardwareID = ?", id));

		// new, then an existing item edited instead: it is updated, not added again
		click(w, "newBtn");
		// Picking a tree node after "new" must switch the form to that item, so the submit below
		// updates it.
		selectNode(tree(w), "Bo's probe");
		click(w, "editBtn");
		type(w, "purpose", "patching");
		click(w, "submitBtn");
		waitFor(() -> "patching".equals(query("SELECT purpose FROM hardware WHERE hardwareID = ?", id)) ? true : null);
		// Exactly one row by this name proves the submit updated the item instead of inserting a
		// copy.
		assertEquals(1L, ((Number) query("SELECT COUNT(*) FROM hardware WHERE name = 'Bo''s probe'")).longValue());
	}

	@Test
	void showingAnItemResetsFundingAndStatus() throws Exception {
		execute("INSERT INTO funds (name) SELECT 'Test fund' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM funds WHERE name = 'Test fund')");
		// Only this item has a status and a fund, so selecting it first fills both combo boxes.
		item("funded scope", "microscope", ", status = 'available', fundingID = (SELECT id FROM funds WHERE name = 'Test fund')");
		item("plain scope", "microscope", "");
		LanriVexHardware w = startAndOpen("Hardware", LanriVexHardware.class);
		selectNode(tree(w), "funded scope");
		selectNode(tree(w), "plain scope");
		// An index of -1 means no entry is selected: showing the plain item must clear what the
		// funded item set.
		assertEquals(-1, onEdt(() -> ((JComboBox<?>) fieldAfter(w, "funding")).getSelectedIndex()));
		assertEquals(-1, onEdt(() -> ((JComboBox<?>) fieldAfter(w, "status")).getSelectedIndex()));
	}

	@Test
	void deleteRefusedWhileSetupUsesIt() throws Exception {
		Object id = item("used camera", "camera", "");
		// A register row with setup 999 is enough to block the delete; no setup row with that id
		// is created.
		execute("INSERT INTO hardwareRegister (setupID, hardwareID) VALUES (999, ?)", id);
		LanriVexHardware w = startAndOpen("Hardware", LanriVexHardware.class);
		selectNode(tree(w), "used camera");
		click(w, "deleteBtn");
		assertEquals("can't delete another setup uses this hardware", answer("Error!", "OK"));
		// The row must still be there after the refused delete.
		assertEquals(id, query("SELECT hardwareID FROM hardware WHERE hardwareID = ?", id));
	}

	@Test
	void addViewAndRemoveAttachment() throws Exception {
		Object id = item("attached stimulator", "stimulator", "");
		File file = File.createTempFile("calibration", ".txt");
		file.deleteOnExit();
		// The non-ASCII letter and the line breaks make the byte comparison below catch any change
		// of charset or line endings.
		byte[] content = "gain 10\u00e4\nline two\n".getBytes("UTF-8");
		Files.write(file.toPath(), content);
		LanriVexHardware w = startAndOpen("Hardware", LanriVexHardware.class);
		selectNode(tree(w), "attached stimulator");
		click(w, "add");
		chooseFile(file);
		Object attachment = waitFor(() -> query("SELECT attachmentID FROM hardwareAttachments WHERE hardwareID = ?", id));
		// The stored type is the file's extension, dot included.
		assertEquals(".txt", query("SELECT type FROM attachments WHERE ID = ?", attachment));

		// read back as the viewer reads it
		File back = File.createTempFile("back", ".txt");
		back.deleteOnExit();
		try (Connection c = jdbc(ACCOUNT, PASSWORD)) {
			// Reads the blob column "file" the way the viewer does, with the where clause built
			// from the id inside quotes.
			new LanriVexAccess(null, c).writeBlobToFile("attachments", "file", "id='" + attachment + "'", back);
		}
		assertArrayEquals(content, Files.readAllBytes(back.toPath()));

		click(w, "view");
		JDialog viewer = waitForDialog("Attachment Viewer");
		click(viewer, "close");

		JList<?> list = onEdt(() -> find(w, JList.class, l -> true));
		// The attachment is the list's only entry, so index 0 selects it.
		onEdt(() -> { list.setSelectedIndex(0); return null; });
		click(w, "remove");
		waitFor(() -> query("SELECT ID FROM attachments WHERE ID = ?", attachment) == null ? true : null);
		// Removing the attachment must delete both its attachments row and the row linking it to
		// the hardware.
		assertNull(query("SELECT attachmentID FROM hardwareAttachments WHERE hardwareID = ?", id));
	}
}
