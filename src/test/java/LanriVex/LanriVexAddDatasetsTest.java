/*
 * Exercises the window for adding datasets. Each test builds a DatasetsFixture, starts the
 * program, logs in as the test account and opens the window from the data tab's add button. It
 * then fills the import table and its presets through GuiTestSupport, touching components inside
 * onEdt. Clicks that may open a modal dialog are posted with invokeLater, so the test thread can
 * go on and answer that dialog. After the submit, results are read back with query, polling
 * through waitFor because the work finishes on the event thread.
 */
package LanriVex;

import static LanriVex.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.io.File;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import LordeDor.LanriVexCheckBoxCombo;
import LordeDor.LanriVexCheckBoxTextField;
import LordeDor.LanriVexData;
import LordeDor.LanriVexProjectSelection;

class LanriVexAddDatasetsTest {

	/**
	 * closeAll first fails on any exception the event thread threw during the test, then disposes
	 * every window, so the next test starts with no dialog left showing.
	 */
	@AfterEach
	void close() throws Exception {
		closeAll();
	}

	/**
	 * Logging in has to finish before the data tab opens; the add button is matched by text or
	 * action command, and the visible import frame is awaited for up to 15 seconds.
	 */
	private static LanriVexAddDatasets openImport(DatasetsFixture fx) throws Exception {
		LanriVexMain main = startMain();
		loginAsTestAccount(main);
		LanriVexData data = fx.openDataTab(main);
		click(data, "addDatasetsBtn");
		return waitFor(() -> find(main.getContentPane(), LanriVexAddDatasets.class, f -> f.isVisible()));
	}

	private static JTable table(LanriVexAddDatasets w) throws Exception {
		// The window also holds a project selection with a table of its own, so tables inside
		// LanriVexProjectSelection are skipped and the first other table in depth-first order is
		// the dataset table.
		return onEdt(() -> find(w, JTable.class, t -> !(SwingUtilities.getAncestorOfClass(LanriVexProjectSelection.class, t) != null)));
	}

	/** the preset whose check box reads label */
	private static Container preset(LanriVexAddDatasets w, String label) throws Exception {
		// A preset is a container pairing a check box with a combo or a text field; the first
		// check box inside it carries the label, and null comes back when no label matches.
		return onEdt(() -> {
			for (Container p : findAll(w, Container.class, c -> c instanceof LanriVexCheckBoxCombo || c instanceof LanriVexCheckBoxTextField))
				if (label.equals(find(p, JCheckBox.class, b -> true).getText())) return p;
			return null;
		});
	}

	/**
	 * The check box is pressed by its text first and the value set afterwards; a combo gets the
	 * value as an item, otherwise the text field gets String.valueOf(value), so choosePreset(w,
	 * "quality", "4") types "4".
	 */
	private static void choosePreset(LanriVexAddDatasets w, String label, Object value) throws Exception {
		Container p = preset(w, label);
		click(p, label);
		onEdt(() -> {
			JComboBox<?> combo = find(p, JComboBox.class, c -> true);
			if (combo != null) combo.setSelectedItem(value);
			else find(p, JTextField.class, t -> true).setText(String.valueOf(value));
			return null;
		});
	}

	/** starts editing a cell whose editor is a button and presses it */
	private static void editCell(JTable t, int row, String column) throws Exception {
		// Row and column are selected before editCellAt so the editor opens on that cell; the cast
		// needs the column's editor to be a button.
		AbstractButton b = onEdt(() -> {
			int col = t.getColumnModel().getColumnIndex(column);
			t.setRowSelectionInterval(row, row);
			t.setColumnSelectionInterval(col, col);
			t.editCellAt(row, col);
			return (AbstractButton) t.getEditorComponent();
		});
		// Posted with invokeLater because the button may open a modal dialog, which would hold an
		// onEdt call and the test thread with it.
		SwingUtilities.invokeLater(() -> b.doClick());
		sync();
	}

	/** starts editing a cell whose editor is a button, without pressing it */
	private static void startEditing(JTable t, int row, String column) throws Exception {
		// Leaves the editor open so a test can submit while a cell is still being edited; the
		// boolean from editCellAt is not checked.
		onEdt(() -> {
			int col = t.getColumnModel().getColumnIndex(column);
			t.setRowSelectionInterval(row, row);
			t.setColumnSelectionInterval(col, col);
			return t.editCellAt(row, col);
		});
	}

	/**
	 * Returns null while no dataset has that name, so waitFor on it polls until the submit has
	 * stored the row; the column name goes into the SQL text, the dataset name is bound as a
	 * parameter.
	 */
	private static Object dataset(String name, String column) throws Exception {
		return query("SELECT " + column + " FROM datasets WHERE name = ?", name);
	}

	@Test
	void submitFillsEmptyCellsFromPresets() throws Exception {
		DatasetsFixture fx = new DatasetsFixture();
		LanriVexAddDatasets w = openImport(fx);
		JTable t = table(w);
		String name = fx.name("imported");
		// Only the name cell is filled, so every other value of the row has to come from the
		// presets.
		onEdt(() -> { t.setValueAt(name, 0, 0); return null; });
		choosePreset(w, "experiment", fx.name("exp"));
		choosePreset(w, "quality", "4");
		choosePreset(w, "folder", "/presets/");
		choosePreset(w, "rec. Date", "2024-05-06");
		// The experimenter preset is ticked with no value; the last assertion expects the person
		// of the logged-in test account.
		click(preset(w, "experimenter"), "experimenter");
		click(preset(w, "comment"), "comment");
		JDialog c = waitForDialog("insert comments");
		onEdt(() -> { find(c, JTextArea.class, a -> true).setText("Ann's preset"); return null; });
		click(c, "ok");
		click(w, "submitBtn");
		// Polls until the row has an ID, meaning the submit has written it.
		waitFor(() -> dataset(name, "datasetID"));
		assertEquals(fx.experiment, dataset(name, "experimentID"));
		assertEquals("4", dataset(name, "quality"));
		assertEquals("/presets/", dataset(name, "datafolder"));
		// recDate may come back as a date object, so it is compared through its string form.
		assertEquals("2024-05-06", String.valueOf(dataset(name, "recDate")));
		assertEquals("Ann's preset", dataset(name, "comment"));
		assertEquals(query("SELECT personID FROM persons WHERE userName = ?", ACCOUNT), dataset(name, "experimenterID"));
		// the table is cleared
		JTable after = table(w);
		assertEquals(1, (int) onEdt(() -> after.getRowCount()));
		assertNull(onEdt(() -> after.getValueAt(0, 0)));
	}

	@Test
	void importManyAddDeleteRowsAndPickAFile() throws Exception {
		DatasetsFixture fx = new DatasetsFixture();
		// Three empty files: a and b are imported together, p is picked later for a row of its
		// own.
		File dir = java.nio.file.Files.createTempDirectory("import").toFile();
		File a = new File(dir, "a" + fx.tag + ".dat"), b = new File(dir, "b" + fx.tag + ".dat"), p = new File(dir, "p" + fx.tag + ".dat");
		for (File f : new File[]{a, b, p}) { f.createNewFile(); f.deleteOnExit(); }
		LanriVexAddDatasets w = openImport(fx);
		click(w, "importManyBtn");
		// Two files go through setSelectedFiles and give one row each; column 2 holds their folder
		// with a trailing separator.
		chooseFile(a, b);
		JTable t = table(w);
		waitFor(() -> t.getRowCount() == 2 ? true : null);
		assertEquals(dir.getPath() + File.separator, onEdt(() -> t.getValueAt(0, 2)));

		// a third row, given its file by the filename cell, then the second row deleted
		click(w, "addRowBtn");
		// The added row is row 2; pressing its filename cell opens a file chooser, and column 1
		// then shows the chosen file's name.
		onEdt(() -> { t.setValueAt(fx.name("picked"), 2, 0); return null; });
		editCell(t, 2, "filename");
		chooseFile(p);
		waitFor(() -> p.getName().equals(t.getValueAt(2, 1)) ? true : null);
		// Row 1 holds file b; deleting it leaves two rows, a and the picked one.
		onEdt(() -> { t.setRowSelectionInterval(1, 1); return null; });
		click(w, "deleteRowBtn");
		waitFor(() -> t.getRowCount() == 2 ? true : null);

		choosePreset(w, "experiment", fx.name("exp2"));
		click(w, "submitBtn");
		waitFor(() -> dataset(fx.name("picked"), "datasetID"));
		// Rows imported from files are named after the file, so a is looked up by its file name,
		// while b, deleted before the submit, must have no row.
		assertEquals(dir.getPath() + File.separator, dataset(a.getName(), "datafolder"));
		assertEquals(a.getName(), dataset(a.getName(), "filename"));
		assertEquals(p.getName(), dataset(fx.name("picked"), "filename"));
		assertNull(dataset(b.getName(), "datasetID"));
	}

	@Test
	void recordingSettingsPropertiesAndNewSubjectOfARow() throws Exception {
		DatasetsFixture fx = new DatasetsFixture();
		// Names, values and units are lists split by semicolons: temperature is 34 with unit C, pH
		// is 7.4 with an empty unit.
		execute("INSERT INTO propertiesTemplate (description, projectID, names, `values`, units) VALUES (?, ?, 'temperature;pH', '34;7.4', 'C;')", fx.name("template"), fx.project);
		LanriVexAddDatasets w = openImport(fx);
		JTable t = table(w);
		String name = fx.name("settings");
		onEdt(() -> { t.setValueAt(name, 0, 0); t.setValueAt(fx.name("exp"), 0, 3); return null; });

		// no dataset yet: the settings are kept by the cell until the submit
		editCell(t, 0, "rec. settings");
		JDialog s = waitForDialog("recording settings");
		onEdt(() -> {
			List<JTable> tables = findAll(s, JTable.class, x -> true);
			// The dialog's second table takes hardware settings: the gain row is expected below
			// with fx.hardware as its hardwareID.
			tables.get(1).setValueAt("gain", 0, 0);
			tables.get(1).setValueAt("10", 0, 1);
			return null;
		});
		click(s, "okBtn");
		// Column 6 stays null until the dialog hands its settings to the cell.
		waitFor(() -> t.getValueAt(0, 6));

		// the properties preset chooses the template the cell starts from
		choosePreset(w, "properties", fx.name("template"));
		editCell(t, 0, "properties");
		JDialog p = waitForDialog("dataset properties");
		// The dialog starts from the template chosen in the preset, so its first row reads
		// temperature.
		assertEquals("temperature", onEdt(() -> find(p, JTable.class, x -> true).getValueAt(0, 0)));
		click(p, "okBtn");
		waitFor(() -> t.getValueAt(0, 10));

		// With "new" as the subject preset, the submit opens the subject dialog before the dataset
		// is stored.
		choosePreset(w, "subject", "new");
		click(w, "submitBtn");
		JDialog subject = waitForDialog("subject information");
		click(subject, "new");
		onEdt(() -> {
			List<JTextField> f = findAll(subject, JTextField.class, x -> true);
			f.get(0).setText(fx.name("new rat"));
			f.get(1).setText("rattus");
			f.get(2).setText("m");
			return null;
		});
		click(subject, "ok");
		Object id = waitFor(() -> dataset(name, "datasetID"));
		// The gain setting, the template's pH value and the new subject all belong to the one
		// stored dataset.
		assertEquals(fx.hardware, query("SELECT hardwareID FROM settings WHERE name = 'gain' AND datasetID = ?", id));
		assertEquals("7.4", query("SELECT value FROM datasetProperties WHERE name = 'pH' AND datasetID = ?", id));
		assertEquals(fx.name("new rat"), query("SELECT s.name FROM subjects s, datasets d WHERE d.subjectID = s.subjectID AND d.datasetID = ?", id));
	}

	@Test
	void submitUpdatesAnExistingDatasetAndKeepsAFileCellLeftUnopened() throws Exception {
		// The name of fx.full already exists, so this row refers to that dataset.
		DatasetsFixture fx = new DatasetsFixture();
		LanriVexAddDatasets w = openImport(fx);
		JTable t = table(w);
		onEdt(() -> {
			t.setValueAt(fx.name("full"), 0, 0);
			t.setValueAt("renamed.dat", 0, 1);
			t.setValueAt(fx.name("exp"), 0, 3);
			t.setValueAt("2024-02-03", 0, 4);
			return null;
		});
		// The filename cell is left in editing with no file chosen; the typed "renamed.dat" has to
		// survive the submit.
		startEditing(t, 0, "filename");
		click(w, "submitBtn");
		// Answering Yes to the duplicate name updates the existing dataset, whose properties
		// dialog then opens and is confirmed.
		answer("not unique dataset.", "Yes");
		click(waitForDialog("properties for dataset: " + fx.name("full")), "okBtn");
		waitFor(() -> "renamed.dat".equals(dataset(fx.name("full"), "filename")) ? true : null);
		// The ID is still fx.full, so no second dataset was inserted.
		assertEquals(fx.full, dataset(fx.name("full"), "datasetID"));
	}

	@Test
	void samePropertiesFillOnlyRowsWithoutTheirOwn() throws Exception {
		DatasetsFixture fx = new DatasetsFixture();
		execute("INSERT INTO propertiesTemplate (description, projectID, names, `values`, units) VALUES (?, ?, 'temperature', '34', 'C')", fx.name("template"), fx.project);
		LanriVexAddDatasets w = openImport(fx);
		JTable t = table(w);
		// A cell's properties are a vector of name, value and unit triples, the form put into
		// column 10 of row 1 below.
		java.util.Vector<String[]> own = new java.util.Vector<String[]>();
		own.add(new String[]{"pH", "7.2", ""});
		click(w, "addRowBtn");
		choosePreset(w, "experiment", fx.name("exp"));
		choosePreset(w, "properties", fx.name("template"));
		click(w, "same property values");
		onEdt(() -> { t.setValueAt(fx.name("first"), 0, 0); t.setValueAt(fx.name("second"), 1, 0); t.setValueAt(own, 1, 10); return null; });
		// The second row's properties cell stays in editing during the submit; only the first
		// row's properties dialog is expected.
		startEditing(t, 1, "properties");
		click(w, "submitBtn");
		click(waitForDialog("properties for dataset: " + fx.name("first")), "okBtn");
		Object second = waitFor(() -> dataset(fx.name("second"), "datasetID"));
		// The second row keeps its own pH and gets no temperature, while the first gets the
		// template's 34.
		assertEquals("7.2", query("SELECT value FROM datasetProperties WHERE name = 'pH' AND datasetID = ?", second));
		assertNull(query("SELECT value FROM datasetProperties WHERE name = 'temperature' AND datasetID = ?", second));
		assertEquals("34", query("SELECT value FROM datasetProperties WHERE name = 'temperature' AND datasetID = ?", dataset(fx.name("first"), "datasetID")));
	}

	@Test
	void submitInAProjectWithoutExperimentsCanBeCancelled() throws Exception {
		DatasetsFixture fx = new DatasetsFixture();
		// With no experiment registered for the project, the submit asks for one; Cancel has to
		// store nothing.
		execute("DELETE FROM experimentRegister WHERE projectID = ?", fx.project);
		LanriVexAddDatasets w = openImport(fx);
		JTable t = table(w);
		onEdt(() -> { t.setValueAt(fx.name("lonely"), 0, 0); return null; });
		click(w, "submitBtn");
		click(waitForDialog("experiment must be defined"), "Cancel");
		assertNull(dataset(fx.name("lonely"), "datasetID"));
	}

	@Test
	void newSubjectDialogClosedByItsWindowLeavesTheCellWithoutSubject() throws Exception {
		DatasetsFixture fx = new DatasetsFixture();
		LanriVexAddDatasets w = openImport(fx);
		JTable t = table(w);
		javax.swing.JComboBox<?> subjects = onEdt(() -> {
			t.setValueAt(fx.name("unnamed subject"), 0, 0);
			t.editCellAt(0, t.getColumnModel().getColumnIndex("subject"));
			return (javax.swing.JComboBox<?>) t.getEditorComponent();
		});
		// Posted with invokeLater since choosing "new" in the subject combo opens the modal
		// subject dialog.
		SwingUtilities.invokeLater(() -> subjects.setSelectedItem("new"));
		JDialog d = waitForDialog("subject information");
		// Closed through the window's close event rather than a button; the event thread must not
		// throw and the cell must leave editing.
		onEdt(() -> { d.dispatchEvent(new java.awt.event.WindowEvent(d, java.awt.event.WindowEvent.WINDOW_CLOSING)); return null; });
		assertNoEdtError();
		assertFalse(onEdt(() -> t.isEditing()));
	}

	@Test
	void recordingDateCellRefusesOtherForms() throws Exception {
		DatasetsFixture fx = new DatasetsFixture();
		LanriVexAddDatasets w = openImport(fx);
		JTable t = table(w);
		onEdt(() -> { t.setValueAt(fx.name("dated"), 0, 0); return null; });
		// The rec. date editor is a button that opens an input dialog titled "Input"; the dotted
		// day-first form leaves column 4 null, the ISO form is stored.
		editCell(t, 0, "rec. date");
		input("Input", "06.05.2024");
		assertNull(onEdt(() -> t.getValueAt(0, 4)));
		editCell(t, 0, "rec. date");
		input("Input", "2024-05-06");
		waitFor(() -> "2024-05-06".equals(t.getValueAt(0, 4)) ? true : null);
	}

	@Test
	void projectChosenAgainAfterTheListIsSorted() throws Exception {
		// Projects left over with a name starting "zz " or "aa " get the prefix "DS old ", so only
		// the two new projects start that way, one sorting to each end by name.
		execute("UPDATE projects SET name = CONCAT('DS old ', name) WHERE name LIKE 'zz %' OR name LIKE 'aa %'");
		DatasetsFixture first = new DatasetsFixture(), second = new DatasetsFixture();
		execute("UPDATE projects SET name = ? WHERE projectID = ?", "zz " + first.tag, first.project);
		execute("UPDATE projects SET name = ? WHERE projectID = ?", "aa " + second.tag, second.project);
		LanriVexMain main = startMain();
		loginAsTestAccount(main);
		LanriVexData data = first.openDataTab(main);
		// "-1" shows no project, so the import window opens with its project selection to choose
		// from.
		onEdt(() -> { data.setProject("-1", LanriVexData.EDIT_MODE); return null; });
		click(data, "addDatasetsBtn");
		LanriVexAddDatasets w = waitFor(() -> find(main.getContentPane(), LanriVexAddDatasets.class, f -> f.isVisible()));
		LanriVexProjectSelection selection = onEdt(() -> find(w, LanriVexProjectSelection.class, x -> true));
		JTable projects = selection.projectTable;
		int row = onEdt(() -> {
			for (int i = 0; i < projects.getRowCount(); i++)
				if (projects.getValueAt(i, 0).equals("zz " + first.tag)) return i;
			return -1;
		});
		onEdt(() -> { projects.setRowSelectionInterval(row, row); return null; });
		// Choosing a project enables the dataset table.
		assertTrue(onEdt(() -> table(w).isEnabled()));

		// sorting by name builds a new model: the row now holds another project
		onEdt(() -> {
			// A synthetic click at x 5, passed straight to the header's listeners, lands in column
			// 0, which holds the project names.
			java.awt.event.MouseEvent e = new java.awt.event.MouseEvent(projects.getTableHeader(), java.awt.event.MouseEvent.MOUSE_CLICKED,
					0, 0, 5, 5, 1, false);
			for (java.awt.event.MouseListener l : projects.getTableHeader().getMouseListeners()) l.mouseClicked(e);
			return null;
		});
		assertFalse(onEdt(() -> table(w).isEnabled()));
		// The same row index now shows another project, since the two fixture projects sit at
		// opposite ends of the sorted list.
		onEdt(() -> { projects.setRowSelectionInterval(row, row); return null; });
		Object shown = onEdt(() -> selection.getSelectedProjectID());
		assertNotEquals(first.project.toString(), shown.toString());
		Object[] experiments = onEdt(() -> {
			JComboBox<?> c = find(preset(w, "experiment"), JComboBox.class, x -> true);
			Object[] items = new Object[c.getItemCount()];
			for (int i = 0; i < items.length; i++) items[i] = c.getItemAt(i);
			return items;
		});
		// The experiment preset has to list exactly the experiments of the project now selected,
		// checked by count and one by one.
		assertEquals(((Number) query("SELECT COUNT(*) FROM experimentRegister WHERE projectID = ?", shown)).intValue(), experiments.length);
		for (Object e : experiments)
			assertEquals(shown.toString(), String.valueOf(query("SELECT projectID FROM experimentRegister er, experiments e WHERE e.ID = er.experimentID AND e.name = ?", e)));
	}
}
