/*
 * Drives the Subgroups window against the database to create, rename and delete a subgroup, to
 * check that a subgroup without a name is refused, and to check the date rule directly. Each GUI
 * test opens the window with startAndOpen and reads rows back with query to see what was stored,
 * and closeAll runs after every test.
 */
package LanriVex;

import static LanriVex.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import LanriVexHelperFunctions.LanriVexTextHelpers;

class LanriVexSubgroupsTest {

	@AfterEach
	void close() throws Exception {
		closeAll();
	}

	private static long count(String name) throws Exception {
		return ((Number) query("SELECT COUNT(*) FROM subgroups WHERE subgroupName = ?", name)).longValue();
	}

	@Test
	void createEditAndRemoveSubgroup() throws Exception {
		// Removes leftovers from earlier runs, so the later counts of exactly one row hold.
		execute("DELETE FROM subgroups WHERE subgroupName LIKE 'Ann%'");
		LanriVexSubgroups w = startAndOpen("Subgroups", LanriVexSubgroups.class);
		click(w, "newBtn");
		type(w, "name", "Ann's group");
		// The chosen entry is later expected to be stored as the personID of ACCOUNT.
		onEdt(() -> { ((JComboBox<?>) fieldAfter(w, "principle investigator")).setSelectedItem("labtest, Setup"); return null; });
		type(w, "start date", "2024-01-15");
		type(w, "end date", "31.12.2030");
		onEdt(() -> { find(w, JTextArea.class, t -> true).setText("Ann's topic"); return null; });
		click(w, "submitBtn");
		// the end date is not yyyy-MM-dd: it is asked again
		input("Input", "2030-12-31");
		// The lambda yields null until the row exists, so waitFor keeps retrying.
		waitFor(() -> count("Ann's group") == 1 ? true : null);
		// The apostrophe is doubled because SQL quotes the literal.
		assertEquals("Ann's topic", query("SELECT subgroupTopic FROM subgroups WHERE subgroupName = 'Ann''s group'"));
		// String.valueOf compares the text form, whatever type query returns for the column.
		assertEquals("2030-12-31", String.valueOf(query("SELECT subgroupEnd FROM subgroups WHERE subgroupName = 'Ann''s group'")));
		assertEquals(query("SELECT personID FROM persons WHERE userName = ?", ACCOUNT),
				query("SELECT subgroupPI FROM subgroups WHERE subgroupName = 'Ann''s group'"));

		JList<?> list = onEdt(() -> find(w, JList.class, l -> true));
		select(list, "Ann's group");
		click(w, "editBtn");
		assertFalse(onEdt(() -> list.isEnabled())); // another row can't be chosen into the form
		type(w, "name", "Ann's lab");
		click(w, "submitBtn");
		waitFor(() -> count("Ann's lab") == 1 ? true : null);
		// Renaming updates the row rather than adding one, so the old name is gone.
		assertEquals(0, count("Ann's group"));

		select(list, "Ann's lab");
		click(w, "deleteBtn");
		answer("Confirm deleting", "Yes");
		waitFor(() -> count("Ann's lab") == 0 ? true : null);
	}

	@Test
	void subgroupWithoutNameIsRefused() throws Exception {
		long before = ((Number) query("SELECT COUNT(*) FROM subgroups")).longValue();
		LanriVexSubgroups w = startAndOpen("Subgroups", LanriVexSubgroups.class);
		click(w, "newBtn");
		// A principal investigator is picked so that only the missing name blocks the submit.
		onEdt(() -> { ((JComboBox<?>) fieldAfter(w, "principle investigator")).setSelectedIndex(0); return null; });
		click(w, "submitBtn");
		assertEquals("The new subgroup must have a name!", answer("invalid name", "OK"));
		// The refused submit adds no row.
		assertEquals(before, ((Number) query("SELECT COUNT(*) FROM subgroups")).longValue());
	}

	@Test
	void datesAreAcceptedOnlyAsYearMonthDay() {
		assertTrue(LanriVexTextHelpers.dateCheck("2024-01-15"));
		assertFalse(LanriVexTextHelpers.dateCheck("2024-1-15"));
		assertFalse(LanriVexTextHelpers.dateCheck("15.01.2024"));
		assertFalse(LanriVexTextHelpers.dateCheck("2024-01-15 10:00"));
		// Empty and null input give false rather than an error.
		assertFalse(LanriVexTextHelpers.dateCheck(""));
		assertFalse(LanriVexTextHelpers.dateCheck(null));
	}
}
