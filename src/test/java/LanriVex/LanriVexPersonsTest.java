/*
 * Exercises the People window against the test database: reading details, adding, editing and
 * removing persons, creating and editing affiliations, and registering a person as a server
 * account. Each test opens the window logged in through startAndOpen, prepares the rows it needs
 * with plain SQL, and acts through buttons and dialogs found by name or label. It then checks the
 * resulting rows with query. Rows left by earlier runs are deleted first so the tests can be
 * repeated, and names with apostrophes check that quoted text reaches the database unchanged.
 */
package LanriVex;

import static LanriVex.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LanriVexPersonsTest {

	@AfterEach
	void close() throws Exception {
		closeAll();
	}

	private static JList<?> list(LanriVexPersons people) throws Exception {
		return onEdt(() -> find(people, JList.class, l -> true));
	}

	/** enters a person through "new entry" and returns its id */
	private static Object newPerson(LanriVexPersons people, String first, String last) throws Exception {
		// Any earlier row with this first name is deleted first, so the query afterwards finds
		// only the one just entered.
		execute("DELETE FROM persons WHERE firstName = ?", first);
		click(people, "newPersonBtn");
		JDialog d = waitForDialog("New Person");
		type(d, "First name", first);
		type(d, "Last name", last);
		click(d, "submit changes");
		// The database is read only after the dialog has closed, once submitting has finished.
		waitFor(() -> d.isShowing() ? null : true);
		return query("SELECT personID FROM persons WHERE firstName = ?", first);
	}

	@Test
	void browseAndReadDetails() throws Exception {
		execute("DELETE FROM departments"); // details must not depend on any affiliation
		LanriVexPersons people = startAndOpen("People", LanriVexPersons.class);
		JList<?> list = list(people);
		// List entries are shown as "last name, first name".
		select(list, "labtest, Setup");
		String details = onEdt(() -> find(people, JTextArea.class, t -> true).getText());
		assertTrue(details.contains("Position: \tHead of Department"), details);
		// with nobody chosen, the buttons for a person do nothing
		onEdt(() -> { list.clearSelection(); return null; });
		// Each per-person button is clicked with no selection, and assertNoEdtError then checks
		// that none of the clicks left an error behind.
		for (String button : new String[]{"editEntryBtn", "removeEntryBtn", "registerUserBtn"}) click(people, button);
		assertNoEdtError();
	}

	@Test
	void addEditAndRemovePerson() throws Exception {
		LanriVexPersons people = startAndOpen("People", LanriVexPersons.class);
		Object id = newPerson(people, "Pat", "O'Brien");
		// A person entered without a position is stored as "project RI".
		assertEquals("project RI", query("SELECT position FROM persons WHERE personID = ?", id));
		assertTrue(onEdt(() -> Arrays.asList(listData(list(people)))).contains("O'Brien, Pat"));

		// an affiliation exists, but the person has none: editing keeps it so
		execute("INSERT INTO departments (department, organisation) VALUES ('Physiology', 'Uni')");
		select(list(people), "O'Brien, Pat");
		click(people, "editEntryBtn");
		JDialog d = waitForDialog("Edit Person");
		// No affiliation is preselected (index -1) even though one now exists, so submitting must
		// not assign it.
		assertEquals(-1, onEdt(() -> ((JComboBox<?>) fieldAfter(d, "Affiliation")).getSelectedIndex()));
		type(d, "Title", "Dr. O'Brien's");
		type(d, "Birthday", "1990-02-03");
		click(d, "submit changes");
		waitFor(() -> d.isShowing() ? null : true);
		assertEquals("Dr. O'Brien's", query("SELECT title FROM persons WHERE personID = ?", id));
		// The birthday typed as text comes back as the same ISO date.
		assertEquals("1990-02-03", String.valueOf(query("SELECT birthday FROM persons WHERE personID = ?", id)));
		assertNull(query("SELECT departmentID FROM persons WHERE personID = ?", id));

		select(list(people), "O'Brien, Pat");
		click(people, "removeEntryBtn");
		// Removal is confirmed first by the entry leaving the list, then by the row being gone.
		waitFor(() -> Arrays.asList(listData(list(people))).contains("O'Brien, Pat") ? null : true);
		assertNull(query("SELECT personID FROM persons WHERE personID = ?", id));
	}

	/**
	 * Copies the list model's entries into an array so they can be compared as a list.
	 */
	private static Object[] listData(JList<?> list) {
		Object[] data = new Object[list.getModel().getSize()];
		for (int i = 0; i < data.length; i++) data[i] = list.getModel().getElementAt(i);
		return data;
	}

	@Test
	void createAndEditAffiliation() throws Exception {
		// Doubled quotes escape the apostrophe in SQL. Rows from earlier runs are removed so the
		// affiliation and person can be created again.
		execute("DELETE FROM departments WHERE organisation = 'King''s College'");
		execute("DELETE FROM persons WHERE firstName = 'Kim'");
		LanriVexPersons people = startAndOpen("People", LanriVexPersons.class);
		click(people, "newAffilBtn");
		JDialog d = waitForDialog("New affiliation");
		type(d, "Organisation", "King's College");
		type(d, "Department", "Neurobiology");
		click(d, "okBtn");
		waitFor(() -> d.isShowing() ? null : true);
		// A city left blank is stored as an empty string, not NULL.
		assertEquals("", query("SELECT city FROM departments WHERE organisation = 'King''s College'"));

		click(people, "editAffilBtn");
		JDialog e = waitForDialog("Edit affiliation");
		// Affiliations are offered as "department,organisation" strings.
		onEdt(() -> { find(e, JComboBox.class, c -> true).setSelectedItem("Neurobiology,King's College"); return null; });
		type(e, "City", "London");
		click(e, "okBtn");
		waitFor(() -> e.isShowing() ? null : true);
		assertEquals("London", query("SELECT city FROM departments WHERE organisation = 'King''s College'"));

		// a new person in that affiliation shows it among the details
		click(people, "newPersonBtn");
		JDialog n = waitForDialog("New Person");
		type(n, "First name", "Kim");
		type(n, "Last name", "Lee");
		onEdt(() -> { ((JComboBox<?>) fieldAfter(n, "Affiliation")).setSelectedItem("Neurobiology,King's College"); return null; });
		click(n, "submit changes");
		waitFor(() -> n.isShowing() ? null : true);
		select(list(people), "Lee, Kim");
		String details = onEdt(() -> find(people, JTextArea.class, t -> true).getText());
		// The details must show both the organisation and the city, and the city was set only by
		// the later edit.
		assertTrue(details.contains("King's College") && details.contains("London"), details);
	}

	@Test
	void registerUserWhoThenLogsInWithEditRightsOfTheirRank() throws Exception {
		// The server account is dropped first so it can be created again on every run.
		execute("DROP USER IF EXISTS 'jdoe'@'%'");
		LanriVexPersons people = startAndOpen("People", LanriVexPersons.class);
		Object id = newPerson(people, "Jane", "Doe");
		select(list(people), "Doe, Jane");
		click(people, "registerUserBtn");
		JDialog d = waitForDialog("register user on databse-server");
		type(d, "Please enter a login name", "jdoe");
		type(d, "Please enter a initial", "jdoe's pw");
		click(d, "create account");
		// Registration is complete once the person's userName column holds the login name.
		waitFor(() -> "jdoe".equals(query("SELECT userName FROM persons WHERE personID = ?", id)) ? true : null);
		closeAll();

		// the new account logs in; a project RI may edit only their own entry, within their rank
		LanriVexMain main = startMain();
		login(main, "jdoe", "jdoe's pw");
		waitFor(() -> menuItem(main, "change password").isEnabled() ? true : null);
		LanriVexPersons own = openWindow(main, "People", LanriVexPersons.class);
		select(list(own), "labtest, Setup");
		click(own, "editEntryBtn");
		// Another person's entry is refused with an error instead of opening the editor.
		assertEquals("You are not allowed to edit this entry!", answer("Error!", "OK"));
		select(list(own), "Doe, Jane");
		click(own, "editEntryBtn");
		JDialog edit = waitForDialog("Edit Person");
		List<Object> ranks = onEdt(() -> {
			JComboBox<?> c = (JComboBox<?>) fieldAfter(edit, "Position");
			Object[] items = new Object[c.getItemCount()];
			for (int i = 0; i < items.length; i++) items[i] = c.getItemAt(i);
			return Arrays.asList(items);
		});
		// The rank list starts at the user's own rank and leaves out the higher ones.
		assertEquals("project RI", ranks.get(0));
		assertFalse(ranks.contains("subgroup PI") || ranks.contains("Head of Department"));
		click(edit, "cancel");
		closeAll();

		// the setup account removes the account again
		LanriVexPersons admin = startAndOpen("People", LanriVexPersons.class);
		select(list(admin), "Doe, Jane");
		click(admin, "registerUserBtn");
		// For a person who already has an account, the same button opens the dialog under a
		// different title, and that dialog offers removal.
		JDialog r = waitForDialog("register user on databse-server - already registered -");
		click(r, "remove account");
		waitFor(() -> query("SELECT userName FROM persons WHERE personID = ?", id) == null ? true : null);
		// Removal clears the person's userName and drops the server account from mysql.user.
		assertEquals(0L, ((Number) query("SELECT COUNT(*) FROM mysql.user WHERE User = 'jdoe'")).longValue());
	}
}
