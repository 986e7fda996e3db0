/*
 * Exercises the data tab. Before each test there is a fresh DatasetsFixture, a started program
 * logged in as the test account and the tab opened through the fixture; after each test comes
 * closeAll. Each test selects nodes in the dataset tree, presses the tab's buttons or the tree's
 * popup items, and answers the dialogs that follow. It then polls the database through query until
 * the change shows. Deletions are checked by IDs turning null, edits and links by stored column
 * values, and the summary pane is read as text.
 */
package LanriVex;

import static LanriVex.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import LordeDor.LanriVexData;

class LanriVexDataTest {

	/**
	 * Replaced before each test, so no test sees another's program or rows.
	 */
	private DatasetsFixture fx;
	private LanriVexMain main;
	private LanriVexData data;

	@BeforeEach
	void open() throws Exception {
		fx = new DatasetsFixture();
		main = startMain();
		loginAsTestAccount(main);
		data = fx.openDataTab(main);
	}

	@AfterEach
	void close() throws Exception {
		closeAll();
	}

	/**
	 * Looked up on each call, taking the first JTree in the tab.
	 */
	private JTree tree() throws Exception {
		return onEdt(() -> find(data, JTree.class, t -> true));
	}

	/**
	 * The text of the first text pane in the tab, where the selected node's details appear.
	 */
	private String summary() throws Exception {
		return onEdt(() -> find(data, JTextPane.class, t -> true).getText());
	}

	/**
	 * Null when no node has that text, which tests use to check that a node is gone.
	 */
	private DefaultMutableTreeNode node(String text) throws Exception {
		return GuiTestSupport.node(tree(), text);
	}

	/**
	 * Null once the row is deleted, so waitFor can poll for a deletion.
	 */
	private Object dataset(Object id, String column) throws Exception {
		return query("SELECT " + column + " FROM datasets WHERE datasetID = ?", id);
	}

	@Test
	void treeHangsDatasetsAtTheirDeepestLevelAndSummariesShowEveryLine() throws Exception {
		// experiment > subject > cell > dataset; a cell without subject hangs on the experiment
		assertEquals(fx.name("cell"), node(fx.name("full")).getParent().toString());
		// A cell hangs on its subject, cell2 has no subject and hangs on the experiment, and bare,
		// with neither, hangs on the experiment directly.
		assertEquals(fx.name("mouse"), node(fx.name("cell")).getParent().toString());
		assertEquals(fx.name("exp"), node(fx.name("cell2")).getParent().toString());
		assertEquals(fx.name("cell2"), node(fx.name("cellonly")).getParent().toString());
		assertEquals(fx.name("exp"), node(fx.name("bare")).getParent().toString());

		selectNode(tree(), fx.name("full"));
		String text = summary();
		// Each line has to appear in the summary of full, including the placeholder for a missing
		// comment and both section headings.
		for (String line : new String[]{"Quality: 2", "recording date: 2024-02-03", "file name:", "full.dat",
				"file location:", "/data/", "comment:", "no comment found", "dataset properties:", "recording settings:"})
			assertTrue(text.contains(line), line + " in " + text);
		selectNode(tree(), fx.name("mouse"));
		assertTrue(summary().contains("species: mus musculus"), summary());
		selectNode(tree(), fx.name("exp"));
		assertTrue(summary().contains("setup: " + fx.name("rig")), summary());
	}

	@Test
	void deleteKeyDeletesNothingInViewMode() throws Exception {
		// In view mode a Delete key press is dispatched straight to the tree, and the dataset has
		// to exist afterwards.
		onEdt(() -> { data.setProject(fx.project.toString(), LanriVexData.VIEW_MODE); return null; });
		selectNode(tree(), fx.name("bare"));
		onEdt(() -> {
			JTree t = tree();
			t.dispatchEvent(new java.awt.event.KeyEvent(t, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0,
					java.awt.event.KeyEvent.VK_DELETE, java.awt.event.KeyEvent.CHAR_UNDEFINED));
			return null;
		});
		assertEquals(fx.bare, dataset(fx.bare, "datasetID"));
	}

	@Test
	void projectShownAgainAfterNoProject() throws Exception {
		// "-1" empties the tree; setting the fixture's project again has to bring its nodes back.
		onEdt(() -> { data.setProject("-1", LanriVexData.EDIT_MODE); return null; });
		assertNull(node(fx.name("full")));
		onEdt(() -> { data.setProject(fx.project.toString(), LanriVexData.EDIT_MODE); return null; });
		assertNotNull(node(fx.name("full")));
	}

	@Test
	void renameAndSetDateExperimenterExperimentAndQuality() throws Exception {
		selectNode(tree(), fx.name("bare"));
		click(data, "datasetNameBtn");
		// The new name holds a single quote; the node is found by that name from here on.
		input("Input", "Ann's data " + fx.tag);
		waitFor(() -> ("Ann's data " + fx.tag).equals(dataset(fx.bare, "name")) ? true : null);

		selectNode(tree(), "Ann's data " + fx.tag);
		click(data, "datasetrecDateBtn");
		input("Input", "03.02.2024"); // refused by the date check
		// The refused form leaves the fixture's date as it was.
		assertEquals("2024-02-03", String.valueOf(dataset(fx.bare, "recDate")));
		click(data, "datasetrecDateBtn");
		input("Input", "2025-06-07");
		waitFor(() -> "2025-06-07".equals(String.valueOf(dataset(fx.bare, "recDate"))) ? true : null);

		selectNode(tree(), "Ann's data " + fx.tag);
		click(data, "datasetExperimenterBtn");
		// The experimenter is chosen by the list text "Setup " plus the account name.
		input("Experimenter selection", "Setup " + ACCOUNT);
		waitFor(() -> dataset(fx.bare, "experimenterID"));
		assertEquals(query("SELECT personID FROM persons WHERE userName = ?", ACCOUNT), dataset(fx.bare, "experimenterID"));

		selectNode(tree(), "Ann's data " + fx.tag);
		click(data, "datasetQualityBtn");
		// the quality members are 1..5 in order: the stored value is preselected
		JDialog q = waitForDialog("Select quality");
		assertEquals("2", onEdt(() -> String.valueOf(find(q, javax.swing.JComboBox.class, c -> true).getSelectedItem())));
		input("Select quality", "5");
		waitFor(() -> "5".equals(dataset(fx.bare, "quality")) ? true : null);

		selectNode(tree(), "Ann's data " + fx.tag);
		click(data, "datasetExperimentBtn");
		input("Experiment selection", fx.name("exp2"));
		// Choosing exp2 moves the dataset to fx.otherExperiment.
		waitFor(() -> fx.otherExperiment.equals(dataset(fx.bare, "experimentID")) ? true : null);
	}

	@Test
	void changeFileOfOneAndOfSeveralDatasets() throws Exception {
		File file = File.createTempFile("trace", ".dat");
		file.deleteOnExit();
		selectNode(tree(), fx.name("bare"));
		click(data, "datasetFileNameBtn");
		chooseFile(file);
		waitFor(() -> file.getName().equals(dataset(fx.bare, "filename")) ? true : null);
		// The folder is stored apart from the file name, with a trailing separator.
		assertEquals(file.getParent() + File.separator, dataset(fx.bare, "datafolder"));

		// the folder: the chosen file's own folder, asked once
		File dir = java.nio.file.Files.createTempDirectory("folder").toFile();
		File inDir = new File(dir, "x.dat");
		inDir.createNewFile();
		inDir.deleteOnExit();
		dir.deleteOnExit();
		selectNode(tree(), fx.name("bare"));
		click(data, "datasetFolderBtn");
		chooseFile(inDir);
		// Only the chosen file's folder is stored, and no file chooser may still be showing.
		waitFor(() -> (dir.getPath() + File.separator).equals(dataset(fx.bare, "datafolder")) ? true : null);
		assertFalse(onEdt(() -> java.util.Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w.isShowing()
				&& w instanceof JDialog && find((JDialog) w, javax.swing.JFileChooser.class, c -> true) != null)));
		// The folder is set back so the row left untouched at the end can be checked against the
		// first file.
		execute("UPDATE datasets SET datafolder = ? WHERE datasetID = ?", file.getParent() + File.separator, fx.bare);

		// several: a second dataset next to it, shown after refreshing the tree
		Object twin = fx.dataset("bare2", null, null);
		choosePopupItem(tree(), "refreshTreeItem");
		waitFor(() -> node(fx.name("bare2")));
		// With both datasets selected the file button opens a table of file locations instead of a
		// chooser.
		onEdt(() -> {
			TreePath[] paths = {new TreePath(node(fx.name("bare")).getPath()), new TreePath(node(fx.name("bare2")).getPath())};
			tree().setSelectionPaths(paths);
			return null;
		});
		click(data, "datasetFileNameBtn");
		JDialog d = waitForDialog("change file locations");
		onEdt(() -> {
			JTable t = find(d, JTable.class, x -> true);
			// Row order in that table is not fixed, so the row is found by name in column 0;
			// column 2 is the folder and column 3 the file name.
			int row = fx.name("bare2").equals(t.getValueAt(0, 0)) ? 0 : 1;
			t.setValueAt("/new/", row, 2);
			t.setValueAt("new.dat", row, 3);
			return null;
		});
		click(d, "okBtn");
		waitFor(() -> "new.dat".equals(dataset(twin, "filename")) ? true : null);
		assertEquals("/new/", dataset(twin, "datafolder"));
		// the row left unchanged keeps its file
		assertEquals(file.getName(), dataset(fx.bare, "filename"));
		assertEquals(file.getParent() + File.separator, dataset(fx.bare, "datafolder"));
	}

	@Test
	void setAndRemoveComment() throws Exception {
		selectNode(tree(), fx.name("bare"));
		click(data, "datasetCommentBtn");
		JDialog d = waitForDialog("insert comments");
		onEdt(() -> { find(d, JTextArea.class, t -> true).setText("Ann's note"); return null; });
		click(d, "ok");
		// The text with a single quote is stored as typed and then shown in the summary.
		waitFor(() -> "Ann's note".equals(dataset(fx.bare, "comment")) ? true : null);
		selectNode(tree(), fx.name("bare"));
		assertTrue(summary().contains("Ann's note"));
		click(data, "removeCommentBtn");
		// Confirming with OK sets the comment column back to null.
		answer("Confirm removing!", "OK");
		waitFor(() -> dataset(fx.bare, "comment") == null ? true : null);
	}

	@Test
	void editPropertiesAndRecordingSettings() throws Exception {
		selectNode(tree(), fx.name("full"));
		click(data, "datasetPropsBtn");
		JDialog p = waitForDialog("dataset properties");
		onEdt(() -> {
			JTable t = find(p, JTable.class, x -> true);
			t.setValueAt("temperature", 0, 0);
			t.setValueAt("34", 0, 1);
			t.setValueAt("C", 0, 2);
			return null;
		});
		// saving over a template of that name: a closed question saves nothing
		execute("INSERT INTO propertiesTemplate (description, projectID, names) VALUES (?, ?, 'pH')", fx.name("tpl"), fx.project);
		// Saving asks whether to keep values, then for a name; a name already taken brings the
		// update question, closed here through its window.
		click(p, "saveAsTemplateBtn");
		answer("Save values?", "Yes");
		input("Input", fx.name("tpl"));
		JDialog update = waitForDialog("Update template?");
		onEdt(() -> { update.dispatchEvent(new java.awt.event.WindowEvent(update, java.awt.event.WindowEvent.WINDOW_CLOSING)); return null; });
		sync();
		// Still exactly one template with that description.
		assertEquals(1L, ((Number) query("SELECT COUNT(*) FROM propertiesTemplate WHERE description = ?", fx.name("tpl"))).longValue());
		click(p, "okBtn");
		// The dialog's OK stores the typed temperature for full.
		waitFor(() -> "34".equals(query("SELECT value FROM datasetProperties WHERE name = 'temperature' AND datasetID = ?", fx.full)) ? true : null);

		selectNode(tree(), fx.name("full"));
		click(data, "recSettingsBtn");
		JDialog s = waitForDialog("recording settings");
		onEdt(() -> {
			java.util.List<JTable> tables = findAll(s, JTable.class, x -> true);
			// Rows of the first table get no hardware and rows of the second get fx.hardware, as
			// the checks on bath and gain show.
			tables.get(0).setValueAt("bath", 0, 0);
			tables.get(0).setValueAt("ACSF", 0, 1);
			tables.get(1).setValueAt("gain", 0, 0);
			tables.get(1).setValueAt("10", 0, 1);
			tables.get(1).setValueAt("x", 0, 2);
			return null;
		});
		click(s, "okBtn");
		waitFor(() -> "10".equals(query("SELECT value FROM settings WHERE name = 'gain' AND datasetID = ?", fx.full)) ? true : null);
		assertEquals(fx.hardware, query("SELECT hardwareID FROM settings WHERE name = 'gain' AND datasetID = ?", fx.full));
		assertNull(query("SELECT hardwareID FROM settings WHERE name = 'bath' AND datasetID = ?", fx.full));
		selectNode(tree(), fx.name("full"));
		// A setting shows as name, two tabs, value, a space and the third column's text.
		assertTrue(summary().contains("gain\t\t10 x"), summary());

		// Removing the settings deletes every settings row of the dataset.
		click(data, "removeRecSettingsBtn");
		waitFor(() -> ((Number) query("SELECT COUNT(*) FROM settings WHERE datasetID = ?", fx.full)).intValue() == 0 ? true : null);
	}

	@Test
	void linkNewSubjectAndCellThenUnlink() throws Exception {
		selectNode(tree(), fx.name("bare"));
		click(data, "addSubjectBtn");
		JDialog s = waitForDialog("subject information");
		click(s, "new");
		onEdt(() -> {
			java.util.List<JTextField> f = findAll(s, JTextField.class, x -> true);
			f.get(0).setText("Ann's rat " + fx.tag);
			f.get(1).setText("rattus");
			f.get(2).setText("m");
			return null;
		});
		click(s, "ok");
		Object subject = waitFor(() -> dataset(fx.bare, "subjectID"));
		assertEquals("Ann's rat " + fx.tag, query("SELECT name FROM subjects WHERE subjectID = ?", subject));
		// The new subject is registered in the fixture's project.
		assertEquals(fx.project, query("SELECT projectID FROM subjectRegister WHERE subjectID = ?", subject));

		selectNode(tree(), fx.name("bare"));
		click(data, "addCellBtn");
		JDialog c = waitForDialog("cell information");
		// The cell is linked by choosing cell2 in the selection dialog, after which the dataset's
		// cellID is fx.otherCell.
		click(c, "openCellBtn");
		input("Cell selection", fx.name("cell2"));
		click(c, "ok");
		waitFor(() -> fx.otherCell.equals(dataset(fx.bare, "cellID")) ? true : null);

		selectNode(tree(), fx.name("bare"));
		// Each unlink is confirmed with OK and sets its column to null.
		click(data, "removeCellLinkBtn");
		answer("Confirm removing!", "OK");
		waitFor(() -> dataset(fx.bare, "cellID") == null ? true : null);
		selectNode(tree(), fx.name("bare"));
		click(data, "removeSubjectLinkBtn");
		answer("Confirm removing!", "OK");
		waitFor(() -> dataset(fx.bare, "subjectID") == null ? true : null);
		// the subject no dataset uses any more is deleted
		assertNull(query("SELECT subjectID FROM subjects WHERE subjectID = ?", subject));
	}

	@Test
	void linkingWithNothingChosenLeavesTheDialogsAsTheyWere() throws Exception {
		selectNode(tree(), fx.name("bare"));
		click(data, "addSubjectBtn");
		JDialog s = waitForDialog("subject information");
		click(s, "link to existing");
		click(waitForDialog("Subject selection"), "Cancel");
		// Cancelling the choice of an existing subject leaves the dialog's edit button disabled
		// and links nothing.
		assertFalse(onEdt(() -> find(s, javax.swing.JButton.class, b -> "edit".equals(b.getText())).isEnabled()));
		click(s, "cancel");
		assertNull(dataset(fx.bare, "subjectID"));

		// no cell registered in the project: an empty choice
		execute("DELETE FROM cellRegister WHERE projectID = ?", fx.project);
		// The subject is linked in the database and the tree refreshed through its popup so it
		// shows the link before the cell button is used.
		execute("UPDATE datasets SET subjectID = ? WHERE datasetID = ?", fx.subject, fx.bare);
		choosePopupItem(tree(), "refreshTreeItem");
		selectNode(tree(), fx.name("bare"));
		click(data, "addCellBtn");
		JDialog c = waitForDialog("cell information");
		click(c, "openCellBtn");
		click(waitForDialog("Cell selection"), "Cancel");
		click(c, "cancelBtn");
		assertNull(dataset(fx.bare, "cellID"));
	}

	@Test
	void editAndDeleteSubjectAndCellAndDeleteDataset() throws Exception {
		selectNode(tree(), fx.name("mouse"));
		click(data, "subjectInfoBtn");
		JDialog s = waitForDialog("subject information");
		// The second text field is the species, as the query after the OK reads it; in the cell
		// dialog it is the type.
		onEdt(() -> { findAll(s, JTextField.class, x -> true).get(1).setText("mus spretus"); return null; });
		click(s, "ok");
		waitFor(() -> "mus spretus".equals(query("SELECT species FROM subjects WHERE subjectID = ?", fx.subject)) ? true : null);

		selectNode(tree(), fx.name("cell2"));
		click(data, "cellInfoBtn");
		JDialog c = waitForDialog("cell information");
		onEdt(() -> { findAll(c, JTextField.class, x -> true).get(1).setText("chandelier"); return null; });
		click(c, "ok");
		waitFor(() -> "chandelier".equals(query("SELECT type FROM cells WHERE cellID = ?", fx.otherCell)) ? true : null);

		// properties and settings of the datasets go with them
		for (Object d : new Object[]{fx.cellOnly, fx.full}) {
			// Properties and settings are added to cellonly and full before their owners are
			// deleted.
			execute("INSERT INTO datasetProperties (name, value, datasetID) VALUES ('pH', '7', ?)", d);
			execute("INSERT INTO settings (name, value, datasetID) VALUES ('gain', '10', ?)", d);
		}
		selectNode(tree(), fx.name("cell2"));
		click(data, "deleteCellBtn");
		// Deleting cell2, confirmed with Yes, removes it together with cellonly, the dataset
		// hanging on it.
		answer("Warning!", "Yes");
		waitFor(() -> query("SELECT cellID FROM cells WHERE cellID = ?", fx.otherCell) == null ? true : null);
		assertNull(dataset(fx.cellOnly, "datasetID"));

		selectNode(tree(), fx.name("mouse"));
		click(data, "deleteSubjectBtn");
		// Deleting the subject removes its dataset full and its cell fx.cell as well, and no
		// properties or settings of either dataset remain.
		answer("Warning!", "Yes");
		waitFor(() -> query("SELECT subjectID FROM subjects WHERE subjectID = ?", fx.subject) == null ? true : null);
		assertNull(dataset(fx.full, "datasetID"));
		assertNull(query("SELECT cellID FROM cells WHERE cellID = ?", fx.cell));
		for (String table : new String[]{"datasetProperties", "settings"})
			assertEquals(0L, ((Number) query("SELECT COUNT(*) FROM " + table + " WHERE datasetID IN (?, ?)", fx.cellOnly, fx.full)).longValue());

		selectNode(tree(), fx.name("bare"));
		click(data, "deleteDatasetBtn");
		answer("Confirm removing!", "OK");
		waitFor(() -> dataset(fx.bare, "datasetID") == null ? true : null);
		// Deleting bare removes its node from the tree.
		assertNull(node(fx.name("bare")));
	}

	@Test
	void retrieveFindsExportsAndListsANodesDatasets() throws Exception {
		click(data, "findDataBtn");
		LanriVexRetrieveData r = waitFor(() -> find(main.getContentPane(), LanriVexRetrieveData.class, f -> f.isVisible()));
		// The search text has several words plus the tag; exactly one row, cellonly, has to match,
		// with column 1 the dataset name and column 2 headed "location".
		onEdt(() -> { find(r, JTextField.class, f -> true).setText("cellonly O'Neil " + fx.tag); return null; });
		click(r, "searchBtn");
		JTable t = onEdt(() -> find(r, JTable.class, x -> true));
		waitFor(() -> t.getRowCount() == 1 ? true : null);
		assertEquals(fx.name("cellonly"), onEdt(() -> t.getValueAt(0, 1)));
		assertEquals("location", onEdt(() -> t.getColumnName(2)));
		click(r, "exportBtn");
		JDialog export = waitForDialog("export search results");
		// a dragged header: the include column and the values still come from their own columns
		onEdt(() -> { find(export, JTable.class, x -> true).moveColumn(0, 2); return null; });
		click(export, "exportToFileBtn");
		// The preview still has to carry cellonly's folder and file name.
		assertTrue(onEdt(() -> find(export, JTextPane.class, x -> true).getText()).contains("/data/cellonly.dat"));
		click(export, "saveBtn");
		// The file sits in a folder that does not exist, so saving fails and an error dialog
		// reports it.
		chooseFile(new File(new File(System.getProperty("java.io.tmpdir"), "missing" + fx.tag), "results.txt"));
		assertTrue(answer("Error!", "OK").startsWith("Could not write"));
		click(export, "closeBtn");
		// The search frame is disposed so the next visible one found is the one the popup opens.
		onEdt(() -> { r.dispose(); return null; });

		selectNode(tree(), fx.name("exp"));
		choosePopupItem(tree(), "retrieveDataItem");
		LanriVexRetrieveData q = waitFor(() -> find(main.getContentPane(), LanriVexRetrieveData.class, f -> f.isVisible()));
		JTable qt = onEdt(() -> find(q, JTable.class, x -> true));
		// The experiment's node covers three datasets: full under mouse and its cell, cellonly
		// under cell2, and bare.
		waitFor(() -> qt.getRowCount() == 3 ? true : null);
	}

}
