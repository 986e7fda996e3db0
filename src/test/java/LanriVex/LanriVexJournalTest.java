/*
 * Drives the Journal window through its GUI: the project strip above the tabs, the diary, the
 * projects, documents, data, templates, report and setups tabs. Helpers find components on the
 * Swing event thread, read the strip's table in view order, switch tabs by index and list the
 * document tree's nodes below one category. Each test seeds rows with SQL or a DatasetsFixture,
 * often under a run-specific tag so that names stay distinct, then acts through buttons, popup
 * items and dialogs answered by title. Actions that open a modal dialog are posted with
 * invokeLater, so the test thread stays free to answer that dialog.
 */
package LanriVex;

import static LanriVex.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import LordeDor.LanriVexAttachments;
import LordeDor.LanriVexProjectSelection;

class LanriVexJournalTest {

	/**
	 * Positions in the Journal's seven-tab pane; tab() finds that pane by its count of seven tabs,
	 * so a change to the tabs must update these and that count together.
	 */
	private static final int DIARY = 0, PROJECTS = 1, DOCUMENTS = 2, DATA = 3, TEMPLATES = 4, REPORT = 5, SETUPS = 6;

	@AfterEach
	void close() throws Exception {
		// JUnit calls this after each test, whether it passed or failed, so leftover windows
		// cannot answer later lookups.
		closeAll();
	}

	private static LanriVexProjectSelection strip(LanriVexJournal j) throws Exception {
		// The predicate accepts any match, so the first LanriVexProjectSelection in the Journal is
		// taken as the strip.
		return onEdt(() -> find(j, LanriVexProjectSelection.class, x -> true));
	}

	private static List<Object> listedProjects(LanriVexJournal j) throws Exception {
		JTable t = strip(j).projectTable;
		return onEdt(() -> {
			List<Object> names = new ArrayList<Object>();
			// JTable.getValueAt uses view rows, so the list follows the table's current sorting
			// and filtering; column 0 holds the project names.
			for (int i = 0; i < t.getRowCount(); i++) names.add(t.getValueAt(i, 0));
			return names;
		});
	}

	private static void selectProject(LanriVexJournal j, String name) throws Exception {
		JTable t = strip(j).projectTable;
		onEdt(() -> {
			for (int i = 0; i < t.getRowCount(); i++)
				if (name.equals(t.getValueAt(i, 0))) t.setRowSelectionInterval(i, i);
			return null;
		});
	}

	private static Container tab(LanriVexJournal j, int index) throws Exception {
		return onEdt(() -> {
			// The count of seven tells the Journal's main pane apart from nested tabbed panes,
			// such as the one inside the templates tab.
			JTabbedPane tabs = find(j, JTabbedPane.class, x -> x.getTabCount() == 7);
			// The tab is selected before it is returned, so its components are showing, which
			// several lookups with isShowing depend on.
			tabs.setSelectedIndex(index);
			return (Container) tabs.getComponentAt(index);
		});
	}

	private static JTree documentTree(LanriVexJournal j) throws Exception {
		Container docs = tab(j, DOCUMENTS);
		return onEdt(() -> find(docs, JTree.class, x -> true));
	}

	/** the document nodes below a category, e.g. "protocol" */
	private static List<String> documents(LanriVexJournal j, String category) throws Exception {
		JTree tree = documentTree(j);
		return onEdt(() -> {
			List<String> names = new ArrayList<String>();
			// Only the root's direct children are scanned; these are the category nodes, and a
			// match needs the category name followed directly by "(", so a category whose name
			// merely begins the same way is not mixed in.
			Enumeration<?> e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).children();
			while (e.hasMoreElements()) {
				DefaultMutableTreeNode c = (DefaultMutableTreeNode) e.nextElement();
				if (c.toString().startsWith(category + "("))
					for (int i = 0; i < c.getChildCount(); i++) names.add(c.getChildAt(i).toString());
			}
			return names;
		});
	}

	/** clicks a component the way the Journal's editors expect, e.g. a document's name */
	private static void clickNamed(Container in, String name) throws Exception {
		// isShowing drops same-named components on panels that are not visible, so only the editor
		// now on screen is clicked.
		Component c = onEdt(() -> find(in, Component.class, x -> name.equals(x.getName()) && x.isShowing()));
		// A single click (count 1) at (2, 2) is posted with invokeLater instead of run through
		// onEdt, because the handler opens an input dialog (see newDocument) that the test thread
		// must then answer; sync follows so later steps see the event handled.
		SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false)));
		sync();
	}

	private static Object personId(String last) throws Exception {
		return query("SELECT personID FROM persons WHERE lastName = ?", last);
	}

	/**
	 * The current user's person row is the one whose userName equals the test account.
	 */
	private static Object me() throws Exception {
		return query("SELECT personID FROM persons WHERE userName = ?", ACCOUNT);
	}

	private static Object project(String name, Object ri, String extra, boolean involveMe) throws Exception {
		// extra is appended as raw SQL, so it must be empty or start with ", "; insert returns the
		// new project's id.
		Object id = DatasetsFixture.insert("INSERT INTO projects SET name = ?, RI = ?" + extra, name, ri);
		// An involvement of the current user decides whether the strip lists the project without
		// "showAll", as the first test shows.
		if (involveMe) execute("INSERT INTO involvements (personID, projectID) VALUES (?, ?)", me(), id);
		return id;
	}

	@Test
	void projectStripListsSortsShowsAllFiltersAndResets() throws Exception {
		// The value has at most nine digits and differs between runs, so names made from it rarely
		// collide with leftovers.
		String tag = Long.toString(System.nanoTime() % 1000000000L);
		// Both last names are cleared first, so personId finds exactly one row for each.
		execute("DELETE FROM persons WHERE lastName IN ('Bergmann', 'Berg')");
		// the RIs' last names share a prefix
		execute("INSERT INTO persons (firstName, lastName) VALUES ('Bo', 'Bergmann'), ('Ann', 'Berg')");
		execute("DELETE FROM subgroups"); // the filters other than by subgroup do not need any
		// Project a has RI "Berg", status "no" and its own funding; b has RI "Bergmann" and c is
		// not shown at first because the user is not involved in it.
		String a = "JS a " + tag, b = "JS b " + tag, c = "JS c " + tag;
		Object first = project(a, personId("Berg"), ", status = 'no', funding = 'fund " + tag + "'", true);
		project(b, personId("Bergmann"), ", status = 'yes'", true);
		project(c, personId("Berg"), ", status = 'yes'", false);
		LanriVexJournal j = startAndOpen("Journal", LanriVexJournal.class);
		LanriVexProjectSelection strip = strip(j);
		assertTrue(listedProjects(j).containsAll(List.of(a, b)));
		assertFalse(listedProjects(j).contains(c));

		// sorted by name after a click on the name header
		onEdt(() -> {
			MouseEvent e = new MouseEvent(strip.projectTable.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false);
			// The header's listeners are called directly with a click at x = 5, which lies in
			// column 0, the name column.
			for (java.awt.event.MouseListener l : strip.projectTable.getTableHeader().getMouseListeners()) l.mouseClicked(e);
			return null;
		});
		List<Object> names = listedProjects(j);
		List<Object> sorted = new ArrayList<Object>(names);
		// Sorting a copy case-insensitively and comparing it with the shown order checks the
		// table's sort after the header click.
		sorted.sort((x, y) -> x.toString().compareToIgnoreCase(y.toString()));
		assertEquals(sorted, names);

		choosePopupItem(strip.projectTable, "showAll");
		assertTrue(listedProjects(j).contains(c));
		// Choosing "showAll" a second time must switch back to involved projects only, hiding c
		// again.
		choosePopupItem(strip.projectTable, "showAll");
		assertFalse(listedProjects(j).contains(c));

		choosePopupItem(strip.projectTable, "projectRI");
		input("Person Selection", "Berg, Ann");
		// Only a remains: b's RI "Bergmann" shares the prefix "Berg" but is not the person chosen.
		assertEquals(List.of(a), listedProjects(j));
		// "resetTable" must undo the RI filter and bring b back.
		choosePopupItem(strip.projectTable, "resetTable");
		assertTrue(listedProjects(j).containsAll(List.of(a, b)));

		choosePopupItem(strip.projectTable, "projectFunding");
		input("Funding Selection", "fund " + tag);
		assertEquals(List.of(a), listedProjects(j));

		// every status is offered, the last one too
		choosePopupItem(strip.projectTable, "projectStatus");
		JDialog d = waitForDialog("Status Selection");
		// The last combo entry must be "no", the status given to a, so the final status is
		// offered.
		assertEquals("no", onEdt(() -> {
			JComboBox<?> combo = find(d, JComboBox.class, x -> true);
			return combo.getItemAt(combo.getItemCount() - 1);
		}));
		input("Status Selection", "no");
		assertTrue(listedProjects(j).contains(a));
		assertFalse(listedProjects(j).contains(b));

		// The subgroups table was emptied above, so this is the only subgroup, and only project a
		// is moved into it.
		Object group = DatasetsFixture.insert("INSERT INTO subgroups (subgroupName) VALUES (?)", "JS group " + tag);
		execute("UPDATE projects SET subgroup = ? WHERE projectID = ?", group, first);
		choosePopupItem(strip.projectTable, "projectSubgroup");
		input("Subgroup Selection", "JS group " + tag);
		assertEquals(List.of(a), listedProjects(j));
	}

	@Test
	void projectsTabRegistersEditsCancelsDeletesAndManagesInvolvements() throws Exception {
		String tag = Long.toString(System.nanoTime() % 1000000000L);
		String name = "Ann's pilot " + tag;
		execute("DELETE FROM persons WHERE lastName = 'Inv'");
		execute("INSERT INTO persons (firstName, lastName) VALUES ('Kim', 'Inv')");
		// A new project needs no subgroup, so emptying the table keeps the form free of choices
		// left by other runs.
		execute("DELETE FROM subgroups"); // a project needs none
		LanriVexJournal j = startAndOpen("Journal", LanriVexJournal.class);
		Container projects = tab(j, PROJECTS);
		click(projects, "newBtn");
		type(projects, "project name:", name);
		type(projects, "funding:", "Jo's fund");
		click(projects, "submitBtn");
		Object id = waitFor(() -> query("SELECT projectID FROM projects WHERE name = ?", name));
		assertEquals("Jo's fund", query("SELECT funding FROM projects WHERE projectID = ?", id));
		// A project registered through the tab gets the current user as RI and an involvement, as
		// the next line checks.
		assertEquals(me(), query("SELECT RI FROM projects WHERE projectID = ?", id));
		assertEquals(me(), query("SELECT personID FROM involvements WHERE projectID = ?", id));
		// The strip must list the new name before selectProject can find its row.
		waitFor(() -> listedProjects(j).contains(name) ? true : null);

		selectProject(j, name);
		// Two edits in a row check that a second edit after a save is stored too.
		for (String funding : new String[]{"Ann's grant", "Uni"}) {
			click(projects, "editBtn");
			type(projects, "funding:", funding);
			click(projects, "submitBtn");
			waitFor(() -> funding.equals(query("SELECT funding FROM projects WHERE projectID = ?", id)) ? true : null);
		}

		click(projects, "editBtn");
		type(projects, "funding:", "never saved");
		click(projects, "cancelBtn");
		assertEquals("Uni", query("SELECT funding FROM projects WHERE projectID = ?", id));
		// Cancel must restore the field from the stored value, not keep the typed text.
		assertEquals("Uni", onEdt(() -> ((javax.swing.JTextField) fieldAfter(projects, "funding:")).getText()));

		// a renamed project is shown with all its fields, and a following edit keeps them
		String renamed = name + " 2";
		click(projects, "editBtn");
		type(projects, "project name:", renamed);
		click(projects, "submitBtn");
		waitFor(() -> renamed.equals(query("SELECT name FROM projects WHERE projectID = ?", id)) ? true : null);
		// After the rename the funding field still shows the stored value, and the empty edit
		// below must not blank it.
		assertEquals("Uni", onEdt(() -> ((javax.swing.JTextField) fieldAfter(projects, "funding:")).getText()));
		click(projects, "editBtn");
		click(projects, "submitBtn");
		sync();
		assertEquals("Uni", query("SELECT funding FROM projects WHERE projectID = ?", id));
		// ctrl+S while only viewing submits nothing
		Component nameField = fieldAfter(projects, "project name:");
		// Ctrl then S are posted later as key presses with the control mask on the name field, so
		// nothing stays blocked if a dialog were to appear.
		SwingUtilities.invokeLater(() -> {
			for (int key : new int[]{java.awt.event.KeyEvent.VK_CONTROL, java.awt.event.KeyEvent.VK_S})
				nameField.dispatchEvent(new java.awt.event.KeyEvent(nameField, java.awt.event.KeyEvent.KEY_PRESSED, 0,
						java.awt.event.InputEvent.CTRL_DOWN_MASK, key, java.awt.event.KeyEvent.CHAR_UNDEFINED));
		});
		sync();
		// No "Input" dialog may open from the shortcut while the form is only showing a project.
		assertFalse(dialogShowing("Input"));
		// The LIKE pattern matches both the original and the renamed name, so a count of one also
		// shows no copy was made.
		assertEquals(1L, ((Number) query("SELECT COUNT(*) FROM projects WHERE name LIKE ?", name + "%")).longValue());

		click(projects, "involvementsBtn");
		JDialog inv = waitForDialog("project involvements");
		// findAll's order is relied on: the first list holds projects and the second the persons
		// of the selected project.
		List<JList> lists = onEdt(() -> findAll(inv, JList.class, x -> true));
		select(lists.get(0), renamed);
		click(inv, "add");
		input("Person selection", "Kim, Inv");
		waitFor(() -> query("SELECT ID FROM involvements WHERE projectID = ? AND personID = ?", id, personId("Inv")));
		onEdt(() -> {
			JList<?> persons = lists.get(1);
			for (int i = 0; i < persons.getModel().getSize(); i++)
				if (String.valueOf(persons.getModel().getElementAt(i)).contains("Inv")) persons.setSelectedIndex(i);
			return null;
		});
		click(inv, "remove");
		waitFor(() -> query("SELECT ID FROM involvements WHERE projectID = ? AND personID = ?", id, personId("Inv")) == null ? true : null);
		click(inv, "close");

		selectProject(j, renamed);
		click(projects, "deleteBtn");
		answer("Remove entry from database?", "Yes");
		waitFor(() -> query("SELECT projectID FROM projects WHERE projectID = ?", id) == null ? true : null);
		// The inverted ternary yields null while the name is still listed, so the wait lasts until
		// the strip drops it.
		waitFor(() -> listedProjects(j).contains(renamed) ? null : true);
	}

	@Test
	void diaryWritesEditsSearchesAndDeletesEntries() throws Exception {
		LanriVexJournal j = startAndOpen("Journal", LanriVexJournal.class);
		// the project the entry is assigned to is made while the Journal is open
		DatasetsFixture fx = new DatasetsFixture();
		Container diary = tab(j, DIARY);
		String text = "Ann's note " + fx.tag;
		click(diary, "newDiaryEntryBtn");
		// The only editable text area is the entry editor; the read-only ones show existing
		// entries.
		onEdt(() -> { find(diary, JTextArea.class, x -> x.isEditable()).setText(text); return null; });
		click(diary, "submitDiaryEntryBtn");
		Object id = waitFor(() -> query("SELECT id FROM diary WHERE text = ?", text));
		// An entry without a project is stored with project -1; String.valueOf makes the check
		// independent of the Java type the driver returns.
		assertEquals("-1", String.valueOf(query("SELECT project FROM diary WHERE id = ?", id)));
		assertEquals(me(), query("SELECT author FROM diary WHERE id = ?", id));

		// with a project and a date of one's own
		click(diary, "newDiaryEntryBtn");
		onEdt(() -> { find(diary, JTextArea.class, x -> x.isEditable()).setText("dated " + fx.tag); return null; });
		// These two named buttons turn off the automatic date and turn on assigning to a project,
		// so the submit asks for both in the order answered below.
		click(diary, "automatic date");
		click(diary, "assign to project");
		click(diary, "submitDiaryEntryBtn");
		input("Select Project.", fx.name("project"));
		input("Input", "2024-03-04");
		Object dated = waitFor(() -> query("SELECT id FROM diary WHERE text = ?", "dated " + fx.tag));
		assertEquals(fx.project, query("SELECT project FROM diary WHERE id = ?", dated));
		assertEquals("2024-03-04", String.valueOf(query("SELECT date FROM diary WHERE id = ?", dated)));

		JTable table = onEdt(() -> find(diary, JTable.class, x -> true));
		click(diary, "searchDiaryEntryBtn");
		input("Field Selection", "Text");
		input("Search pattern.", "note " + fx.tag);
		// Only the first entry's text contains "note" plus the tag, so the search leaves one row.
		waitFor(() -> table.getRowCount() == 1 ? true : null);
		choosePopupItem(table, "showAllItem");
		waitFor(() -> table.getRowCount() > 1 ? true : null);
		click(diary, "searchDiaryEntryBtn");
		input("Field Selection", "Project");
		input("Project Filter", fx.name("project"));
		waitFor(() -> table.getRowCount() == 1 ? true : null);
		// within the last result: by date
		choosePopupItem(table, "searchWithinItem");
		input("Field Selection", "Date");
		input("Start value of date search.", "2024-03-01");
		input("Start value of date search.", "2024-03-31");
		// The range around the dated entry's day keeps that single row.
		waitFor(() -> table.getRowCount() == 1 ? true : null);
		choosePopupItem(table, "searchWithinItem");
		input("Field Selection", "Date");
		input("Start value of date search.", "2025-01-01");
		input("Start value of date search.", "2025-01-31");
		// A range in another year keeps no row.
		waitFor(() -> table.getRowCount() == 0 ? true : null);
		choosePopupItem(table, "showAllItem");
		waitFor(() -> table.getRowCount() > 1 ? true : null);

		// the newest entry is on top: edit it, then delete it
		onEdt(() -> {
			for (int i = 0; i < table.getRowCount(); i++)
				if (table.getModel().getValueAt(i, 3).equals(text)) table.setRowSelectionInterval(i, i);
			return null;
		});
		click(diary, "editDiaryEntryBtn");
		onEdt(() -> { find(diary, JTextArea.class, x -> x.isEditable()).setText(text + " edited"); return null; });
		click(diary, "submitDiaryEntryBtn");
		waitFor(() -> (text + " edited").equals(query("SELECT text FROM diary WHERE id = ?", id)) ? true : null);

		// a new entry given up for another: the editor shows that one read only, and edits it after
		click(diary, "newDiaryEntryBtn");
		// The editor is captured once so its editability can be checked after the warning below.
		JTextArea editor = onEdt(() -> find(diary, JTextArea.class, x -> x.isEditable()));
		onEdt(() -> { editor.setText("given up " + fx.tag); return null; });
		int row = onEdt(() -> {
			for (int i = 0; i < table.getRowCount(); i++)
				if (table.getModel().getValueAt(i, 3).equals(text + " edited")) return i;
			return -1;
		});
		// The row is selected later on the event thread because doing so raises the modal warning
		// answered next.
		SwingUtilities.invokeLater(() -> table.setRowSelectionInterval(row, row));
		answer("Warning!", "No");
		// Answering "No" drops the unsaved entry and shows the selected one read-only until "edit"
		// is pressed.
		assertFalse(onEdt(() -> editor.isEditable()));
		click(diary, "editDiaryEntryBtn");
		onEdt(() -> { editor.setText(text + " again"); return null; });
		click(diary, "submitDiaryEntryBtn");
		waitFor(() -> (text + " again").equals(query("SELECT text FROM diary WHERE id = ?", id)) ? true : null);
		// The text typed into the dropped entry must never have been stored.
		assertNull(query("SELECT id FROM diary WHERE text = ?", "given up " + fx.tag));
		onEdt(() -> {
			for (int i = 0; i < table.getRowCount(); i++)
				if (table.getModel().getValueAt(i, 3).equals(text + " again")) table.setRowSelectionInterval(i, i);
			return null;
		});
		click(diary, "deleteDiaryEntryBtn");
		answer("Confrim delete.", "Yes");
		waitFor(() -> query("SELECT id FROM diary WHERE id = ?", id) == null ? true : null);
	}

	@Test
	void diaryExportedAsTextComesBackOnImportAndAsHtml() throws Exception {
		DatasetsFixture fx = new DatasetsFixture();
		// The user's own entries are cleared, so both exports hold just the two seeded ones.
		execute("DELETE FROM diary WHERE author = ?", me());
		execute("INSERT INTO diary (author, project, date, text) VALUES (?, -1, '2024-01-02', 'no project'), (?, ?, '2024-01-03', 'with project')",
				me(), me(), fx.project);
		LanriVexJournal j = startAndOpen("Journal", LanriVexJournal.class);
		Container diary = tab(j, DIARY);
		File text = File.createTempFile("diary", ".text"), html = File.createTempFile("diary", ".html");
		text.deleteOnExit();
		html.deleteOnExit();

		click(diary, "exportDiaryBtn");
		input("Export as...", "textfile");
		chooseFile(text);
		// The wait ends once the export has written anything to the file.
		waitFor(() -> text.length() > 0 ? true : null);
		click(diary, "exportDiaryBtn");
		input("Export as...", "html");
		input("Export option.", "chronological");
		chooseFile(html);
		waitFor(() -> html.length() > 0 ? true : null);
		String page = new String(Files.readAllBytes(html.toPath()), "UTF-8");
		// The page is passed as the failure message so a missing project name can be seen in it.
		assertTrue(page.contains("with project") && page.contains(fx.name("project")), page);

		// Deleting the entries again means the import below must recreate them from the text file
		// alone.
		execute("DELETE FROM diary WHERE author = ?", me());
		click(diary, "importDiaryBtn");
		chooseFile(text);
		waitFor(() -> query("SELECT id FROM diary WHERE text = 'no project'"));
		// The import must keep -1 for an entry without a project and map the other entry back to
		// the fixture's project id.
		assertEquals("-1", String.valueOf(query("SELECT project FROM diary WHERE text = 'no project'")));
		assertEquals(fx.project, query("SELECT project FROM diary WHERE text = 'with project'"));
		assertEquals("2024-01-02", String.valueOf(query("SELECT date FROM diary WHERE text = 'no project'")));
	}

	/** creates a document of a category through "new", naming it and writing its text */
	private static void newDocument(LanriVexJournal j, String category, String nameComponent, String name) throws Exception {
		Container docs = tab(j, DOCUMENTS);
		click(docs, "newDocumentBtn");
		// The category is picked first, since the editor's name component differs between
		// categories.
		input("Category Selection", category);
		clickNamed(docs, nameComponent);
		input("Input", name);
		// Each document gets text derived from its name, so its editor is never left empty.
		onEdt(() -> { find(docs, JTextArea.class, x -> x.isEditable()).setText("text of " + name); return null; });
		click(docs, "submitDocumentBtn");
		// The wait ends once the tree lists the name below its category.
		waitFor(() -> documents(j, category).contains(name) ? true : null);
	}

	@Test
	void documentCategoriesGoToTheirTablesAndTheEditLockHolds() throws Exception {
		DatasetsFixture fx = new DatasetsFixture();
		LanriVexJournal j = startAndOpen("Journal", LanriVexJournal.class);
		// Documents are filed under the project selected in the strip.
		selectProject(j, fx.name("project"));
		newDocument(j, "protocol", "docName", "Ann's protocol " + fx.tag);
		// every other type of documents goes to documents under its own category
		for (String type : new String[]{"method", "meeting", "report", "publication", "presentation", "manual", "note", "other"}) {
			newDocument(j, type, "docName", type + " " + fx.tag);
			assertEquals(type, query("SELECT type FROM documents WHERE name = ?", type + " " + fx.tag));
		}
		// These three categories use their own name components and are stored in their own tables,
		// checked below.
		newDocument(j, "analysis/result", "analysisName", "analysis " + fx.tag);
		newDocument(j, "experiment", "expName", "experiment " + fx.tag);
		newDocument(j, "stimulus", "stimName", "stimulus " + fx.tag);
		assertEquals("protocol", query("SELECT type FROM documents WHERE name = ? AND projectID = ?", "Ann's protocol " + fx.tag, fx.project));
		Object analysis = query("SELECT ID FROM analyses WHERE name = ?", "analysis " + fx.tag);
		assertEquals(fx.project, query("SELECT projectID FROM analysisRegister WHERE analysisID = ?", analysis));
		Object experiment = query("SELECT ID FROM experiments WHERE name = ?", "experiment " + fx.tag);
		assertEquals(fx.project, query("SELECT projectID FROM experimentRegister WHERE experimentID = ?", experiment));
		// An experiment created through "new document" is stored with type "other".
		assertEquals("other", query("SELECT type FROM experiments WHERE ID = ?", experiment));
		assertEquals(fx.project, query("SELECT originalProjectID FROM stimuli WHERE name = ?", "stimulus " + fx.tag));

		// locked by another person: the edit is refused when not confirmed
		Object doc = query("SELECT ID FROM documents WHERE name = ?", "Ann's protocol " + fx.tag);
		execute("DELETE FROM persons WHERE lastName = 'Locker'");
		Object other = DatasetsFixture.insert("INSERT INTO persons (firstName, lastName) VALUES ('Lee', 'Locker')");
		// editFlag holds the id of the person editing the document; a nonzero value marks it
		// locked.
		execute("UPDATE documents SET editFlag = ? WHERE ID = ?", other, doc);
		Container docs = tab(j, DOCUMENTS);
		selectNode(documentTree(j), "Ann's protocol " + fx.tag);
		click(docs, "editDocumentBtn");
		// The warning names the locking person, found by first and last name.
		assertTrue(answer("Warning! Entry is locked!", "No").contains("Lee Locker"));
		// Refusing must leave the other person's lock in place.
		assertEquals(other, query("SELECT editFlag FROM documents WHERE ID = ?", doc));

		// free: editing locks it for me, submitting releases it
		execute("UPDATE documents SET editFlag = 0 WHERE ID = ?", doc);
		click(docs, "editDocumentBtn");
		waitFor(() -> me().equals(query("SELECT editFlag FROM documents WHERE ID = ?", doc)) ? true : null);
		onEdt(() -> { find(docs, JTextArea.class, x -> x.isEditable()).setText("edited text"); return null; });
		click(docs, "submitDocumentBtn");
		waitFor(() -> "edited text".equals(query("SELECT text FROM documents WHERE ID = ?", doc)) ? true : null);
		// Zero in editFlag means the document is unlocked again.
		assertEquals(0, ((Number) query("SELECT editFlag FROM documents WHERE ID = ?", doc)).intValue());

		// only the author deletes
		Object foreign = DatasetsFixture.insert("INSERT INTO documents (name, type, projectID, authorID, date) VALUES (?, 'report', ?, ?, '2024-01-01')",
				"foreign " + fx.tag, fx.project, other);
		// The tree is refreshed because the document was inserted by SQL after the tree was
		// loaded.
		choosePopupItem(documentTree(j), "refreshItem");
		waitFor(() -> documents(j, "report").contains("foreign " + fx.tag) ? true : null);
		selectNode(documentTree(j), "foreign " + fx.tag);
		click(docs, "deleteDocumentBtn");
		assertEquals("Only the author may delete this document!", answer("Access denied!", "OK"));
		// The refused delete must leave the row in place.
		assertEquals(foreign, query("SELECT ID FROM documents WHERE ID = ?", foreign));
		selectNode(documentTree(j), "Ann's protocol " + fx.tag);
		click(docs, "deleteDocumentBtn");
		answer("Remove entry from database?", "Yes");
		waitFor(() -> query("SELECT ID FROM documents WHERE ID = ?", doc) == null ? true : null);
	}

	@Test
	void documentLinksAttachmentsAndRetrievedDatasets() throws Exception {
		DatasetsFixture fx = new DatasetsFixture();
		Object analysis = DatasetsFixture.insert("INSERT INTO analyses (name, authorID, originalProjectID, date) VALUES (?, ?, ?, '2024-01-01')",
				fx.name("analysis"), me(), fx.project);
		execute("INSERT INTO analysisRegister VALUES (?, ?)", analysis, fx.project);
		Object stimulus = DatasetsFixture.insert("INSERT INTO stimuli (name, authorID, originalProjectID, date) VALUES (?, ?, ?, '2024-01-01')",
				fx.name("stimulus"), me(), fx.project);
		LanriVexJournal j = startAndOpen("Journal", LanriVexJournal.class);
		selectProject(j, fx.name("project"));
		Container docs = tab(j, DOCUMENTS);

		selectNode(documentTree(j), fx.name("analysis"));
		// an import given up at the project adds nothing
		click(docs, "addDataBasisBtn");
		answer("Import?", "import");
		// Cancel on the project prompt ends the import; assertNoEdtError checks that no exception
		// was raised on the event thread.
		click(waitForDialog("Project selection"), "Cancel");
		assertNoEdtError();
		click(docs, "addDataBasisBtn");
		answer("Import?", "this project");
		input("Experiment selection", fx.name("exp"));
		waitFor(() -> query("SELECT experimentID FROM analysisDataBase WHERE analysisID = ?", analysis));
		// The data basis list is told apart as the showing list holding exactly one entry, the
		// experiment just added.
		JList<?> basis = onEdt(() -> find(docs, JList.class, x -> x.isShowing() && x.getModel().getSize() == 1 && fx.name("exp").equals(x.getModel().getElementAt(0))));
		onEdt(() -> { basis.setSelectedIndex(0); return null; });
		click(docs, "deleteDataBasisBtn");
		waitFor(() -> query("SELECT experimentID FROM analysisDataBase WHERE analysisID = ?", analysis) == null ? true : null);

		selectNode(documentTree(j), fx.name("exp"));
		// a project without stimuli offers none
		execute("INSERT INTO projects (name, RI, status) VALUES (?, ?, 'yes')", "no stimuli " + fx.tag, me());
		click(docs, "addStimulusBtn");
		answer("Import?", "import");
		input("Stimulus selection", "no stimuli " + fx.tag);
		assertNoEdtError();
		// With no stimulus to offer, the selection dialog must not stay open.
		assertFalse(dialogShowing("Stimulus selection"));
		click(docs, "addStimulusBtn");
		answer("Import?", "this project");
		input("Stimulus selection", fx.name("stimulus"));
		waitFor(() -> query("SELECT stimulusID FROM stimulusRegister WHERE experimentID = ?", fx.experiment));
		JList<?> stimuli = onEdt(() -> find(docs, JList.class, x -> x.isShowing() && x.getModel().getSize() == 1 && fx.name("stimulus").equals(x.getModel().getElementAt(0))));
		onEdt(() -> { stimuli.setSelectedIndex(0); return null; });
		click(docs, "deleteStimulusBtn");
		waitFor(() -> query("SELECT stimulusID FROM stimulusRegister WHERE experimentID = ?", fx.experiment) == null ? true : null);

		// a setup choice given up keeps the setup
		click(docs, "editDocumentBtn");
		clickNamed(docs, "expSetup");
		// Cancelling the setup choice must keep the experiment's setup, checked after submit.
		click(waitForDialog("Setup selection"), "Cancel");
		click(docs, "submitDocumentBtn");
		sync();
		assertEquals(query("SELECT setupID FROM setups WHERE name = ?", fx.name("rig")), query("SELECT setupID FROM experiments WHERE ID = ?", fx.experiment));
		// a new experiment has no stimulus to add to yet
		selectNode(documentTree(j), fx.name("exp"));
		click(docs, "newDocumentBtn");
		input("Category Selection", "experiment");
		// The button is found by its action command; a new experiment has no stored id for stimuli
		// yet, so adding is off.
		assertFalse(onEdt(() -> find(docs, javax.swing.JButton.class, x -> "addStimulusBtn".equals(x.getActionCommand())).isEnabled()));
		// The node is selected later because the change of node raises the modal "Changes have
		// been made!" dialog answered next; the checked exception is wrapped since Runnable cannot
		// throw it.
		SwingUtilities.invokeLater(() -> { try { selectNode(documentTree(j), fx.name("exp")); } catch (Exception e) { throw new RuntimeException(e); } });
		answer("Changes have been made!", "No");
		assertFalse(dialogShowing("Changes have been made!"));

		File file = File.createTempFile("protocol", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), "steps".getBytes());
		LanriVexAttachments attachments = onEdt(() -> find(docs, LanriVexAttachments.class, x -> true));
		click(attachments, "add");
		chooseFile(file);
		// The attachment is linked to the fixture's experiment, the node last shown.
		Object attachment = waitFor(() -> query("SELECT attachmentID FROM experimentAttachments WHERE experimentID = ?", fx.experiment));
		click(attachments, "view");
		click(waitForDialog("Attachment Viewer"), "close");
		JList<?> files = onEdt(() -> find(attachments, JList.class, x -> true));
		onEdt(() -> { files.setSelectedIndex(0); return null; });
		click(attachments, "remove");
		// Removing the file deletes its attachments row.
		waitFor(() -> query("SELECT ID FROM attachments WHERE ID = ?", attachment) == null ? true : null);

		choosePopupItem(documentTree(j), "retrieveItem");
		// Retrieving opens a LanriVexRetrieveData frame on the Journal's desktop pane; the wait
		// ends once one is visible.
		LanriVexRetrieveData r = waitFor(() -> find(j.getDesktopPane(), LanriVexRetrieveData.class, f -> f.isVisible()));
		JTable rows = onEdt(() -> find(r, JTable.class, x -> true));
		// Three rows are expected from the fixture's data.
		waitFor(() -> rows.getRowCount() == 3 ? true : null);
	}

	@Test
	void dataTemplatesReportAndSetupsTabsShowTheProject() throws Exception {
		DatasetsFixture fx = new DatasetsFixture();
		LanriVexJournal j = startAndOpen("Journal", LanriVexJournal.class);
		selectProject(j, fx.name("project"));

		Container data = tab(j, DATA);
		JTree tree = onEdt(() -> find(data, JTree.class, x -> true));
		selectNode(tree, fx.name("full"));
		// In a project the user is involved in, a selected dataset enables the name button.
		assertTrue(onEdt(() -> find(data, javax.swing.JButton.class, b -> "datasetNameBtn".equals(b.getActionCommand())).isEnabled()));

		Container report = tab(j, REPORT);
		String text = onEdt(() -> find(report, JTextArea.class, x -> true).getText());
		assertTrue(text.contains("Project: " + fx.name("project")), text);
		assertTrue(text.contains("Setup " + ACCOUNT), text);
		// The report lists the experiment with a count of three in parentheses.
		assertTrue(text.contains(fx.name("exp") + " (3)"), text);

		Container setups = tab(j, SETUPS);
		JTree hardware = onEdt(() -> find(setups, JTree.class, x -> true));
		selectNode(hardware, fx.name("amp"));
		// Selecting hardware in the setups tab fills the form's name field.
		assertEquals(fx.name("amp"), onEdt(() -> ((javax.swing.JTextField) fieldAfter(setups, "name")).getText()));

		// properties template: created from the dataset properties dialog, previewed, edited, deleted
		Container templates = tab(j, TEMPLATES);
		click(templates, "newPropTemplateBtn");
		JDialog p = waitForDialog("dataset properties");
		// The first row of the properties table gets a name in column 0 and a value in column 1.
		onEdt(() -> { JTable t = find(p, JTable.class, x -> true); t.setValueAt("temperature", 0, 0); t.setValueAt("34", 0, 1); return null; });
		click(p, "saveAsTemplateBtn");
		answer("Save values?", "Yes");
		input("Input", fx.name("props"));
		Object props = waitFor(() -> query("SELECT ID FROM propertiesTemplate WHERE description = ?", fx.name("props")));
		// `values` is quoted with backticks because VALUES is a reserved word in MySQL.
		assertEquals("34", query("SELECT `values` FROM propertiesTemplate WHERE ID = ?", props));
		click(p, "cancelBtn");
		JList<?> propList = onEdt(() -> find(templates, JList.class, x -> x.isShowing()));
		// The wait ends once the list holds exactly one template, the one just saved.
		waitFor(() -> propList.getModel().getSize() == 1 ? true : null);
		select(propList, fx.name("props"));
		assertEquals("temperature", onEdt(() -> find(templates, JTable.class, x -> x.isShowing()).getValueAt(0, 0)));
		click(templates, "editPropTemplateBtn");
		JDialog e = waitForDialog("edit properties template");
		onEdt(() -> { find(e, JTable.class, x -> true).setValueAt("35", 0, 1); return null; });
		click(e, "saveAsTemplateBtn");
		answer("Save values?", "Yes");
		input("Input", fx.name("props"));
		// Saving under the same description asks whether to update, and "Yes" changes the existing
		// row instead of adding one.
		answer("Update template?", "Yes");
		waitFor(() -> "35".equals(query("SELECT `values` FROM propertiesTemplate WHERE ID = ?", props)) ? true : null);
		click(e, "cancelBtn");
		select(propList, fx.name("props"));
		click(templates, "deletePropTemplateBtn");
		waitFor(() -> query("SELECT ID FROM propertiesTemplate WHERE ID = ?", props) == null ? true : null);

		// recording settings template of an experiment's setup
		onEdt(() -> { find(templates, JTabbedPane.class, x -> true).setSelectedIndex(1); return null; });
		click(templates, "newSettingsTemplateBtn");
		// No experiment is set in this tab, so the prompt asks which one's setup to use.
		input("experiment not specified", fx.name("exp"));
		JDialog s = waitForDialog("recording settings");
		// The dialog's second table holds the settings rows.
		onEdt(() -> { findAll(s, JTable.class, x -> true).get(1).setValueAt("gain", 0, 0); return null; });
		click(s, "saveAsTemplateBtn");
		answer("Save values?", "No");
		input("Input", fx.name("settings"));
		Object settings = waitFor(() -> query("SELECT ID FROM settingsTemplate WHERE description = ?", fx.name("settings")));
		// The template records the ids of the setup's hardware; the fixture has one, so the column
		// equals that id as text.
		assertEquals(String.valueOf(fx.hardware), query("SELECT hardwareIDs FROM settingsTemplate WHERE ID = ?", settings));
		click(s, "cancelBtn");
		JList<?> settingsList = onEdt(() -> find(templates, JList.class, x -> x.isShowing()));
		waitFor(() -> settingsList.getModel().getSize() == 1 ? true : null);
		select(settingsList, fx.name("settings"));
		assertEquals("gain", onEdt(() -> findAll(templates, JTable.class, x -> x.isShowing()).get(1).getValueAt(0, 0)));
		click(templates, "editSettingsTemplateBtn");
		JDialog t = waitForDialog("recording settings");
		onEdt(() -> { findAll(t, JTable.class, x -> true).get(1).setValueAt("20", 0, 1); return null; });
		click(t, "saveAsTemplateBtn");
		answer("Save values?", "Yes");
		input("Input", fx.name("settings"));
		// Saving the edited template under the same description stores the new value in the
		// existing row.
		waitFor(() -> "20".equals(query("SELECT `values` FROM settingsTemplate WHERE ID = ?", settings)) ? true : null);
		click(t, "cancelBtn");
		select(settingsList, fx.name("settings"));
		click(templates, "deleteSettingsTemplateBtn");
		waitFor(() -> query("SELECT ID FROM settingsTemplate WHERE ID = ?", settings) == null ? true : null);

		// a project the user is not involved in: the data tab only shows
		Object foreign = project("JS foreign " + fx.tag, me(), ", status = 'yes'", false);
		// The bare dataset is moved to an experiment registered only to the foreign project, so
		// that project's data tab has a dataset to show.
		execute("UPDATE datasets SET experimentID = ? WHERE datasetID = ?", fx.otherExperiment, fx.bare);
		execute("INSERT INTO experimentRegister VALUES (?, ?)", fx.otherExperiment, foreign);
		// "showAll" is needed because the strip hides projects the user is not involved in.
		choosePopupItem(strip(j).projectTable, "showAll");
		selectProject(j, "JS foreign " + fx.tag);
		Container view = tab(j, DATA);
		JTree viewTree = onEdt(() -> find(view, JTree.class, x -> true));
		selectNode(viewTree, fx.name("bare"));
		// In a project without the user's involvement the dataset name button stays disabled.
		assertFalse(onEdt(() -> find(view, javax.swing.JButton.class, b -> "datasetNameBtn".equals(b.getActionCommand())).isEnabled()));
		// The report stays empty for such a project.
		assertEquals("", onEdt(() -> find(tab(j, REPORT), JTextArea.class, x -> true).getText()));
	}
}
