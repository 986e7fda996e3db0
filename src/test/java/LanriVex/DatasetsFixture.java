package LanriVex;

import static LanriVex.GuiTestSupport.*;

import java.sql.Connection;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import LordeDor.LanriVexData;

/**
 * A project of the test account, entered in SQL, with two experiments (the first on a setup with
 * one amplifier), a subject, two cells and three datasets: with subject and cell, with a cell
 * only, and with neither. Names carry a tag of their own so that runs do not meet.
 */
class DatasetsFixture {

	/**
	 * Up to nine digits of nanoTime, so the names of one run differ from those of another.
	 */
	final String tag = Long.toString(System.nanoTime() % 1000000000L);
	Object project, experiment, otherExperiment, hardware, subject, cell, otherCell;
	Object full, cellOnly, bare;

	DatasetsFixture() throws Exception {
		Object me = query("SELECT personID FROM persons WHERE userName = ?", ACCOUNT);
		project = insert("INSERT INTO projects (name, RI, status, rootFolder) VALUES (?, ?, 'yes', '/tmp')", name("project"), me);
		execute("INSERT INTO involvements (personID, projectID) VALUES (?, ?)", me, project);
		hardware = insert("INSERT INTO hardware (name, category) VALUES (?, 'amplifier')", name("amp"));
		Object setup = insert("INSERT INTO setups (name) VALUES (?)", name("rig"));
		execute("INSERT INTO hardwareRegister (setupID, hardwareID) VALUES (?, ?)", setup, hardware);
		// Only the first experiment has a setup and a date.
		experiment = insert("INSERT INTO experiments (name, authorID, originalProjectID, type, date, setupID) VALUES (?, ?, ?, 'other', '2024-01-01', ?)", name("exp"), me, project, setup);
		otherExperiment = insert("INSERT INTO experiments (name, authorID, originalProjectID, type) VALUES (?, ?, ?, 'other')", name("exp2"), me, project);
		// Values follow the table's column order: experiment, then project.
		execute("INSERT INTO experimentRegister VALUES (?, ?), (?, ?)", experiment, project, otherExperiment, project);
		subject = insert("INSERT INTO subjects (name, gender, species) VALUES (?, 'f', 'mus musculus')", name("mouse"));
		execute("INSERT INTO subjectRegister VALUES (?, ?)", subject, project);
		cell = insert("INSERT INTO cells (name, type, identified) VALUES (?, 'pyramidal', 'dye')", name("cell"));
		otherCell = insert("INSERT INTO cells (name, type, identified) VALUES (?, 'basket', 'dye')", name("cell2"));
		execute("INSERT INTO cellRegister VALUES (?, ?), (?, ?)", cell, project, otherCell, project);
		full = dataset("full", subject, cell);
		cellOnly = dataset("cellonly", null, otherCell);
		bare = dataset("bare", null, null);
	}

	String name(String what) {
		// E.g. name("exp") gives "DS exp O'Neil 123456789"; the apostrophe puts a quote into every
		// stored name.
		return "DS " + what + " O'Neil " + tag;
	}

	Object dataset(String what, Object subjectID, Object cellID) throws Exception {
		// Every dataset belongs to the first experiment, so otherExperiment has none.
		return insert("INSERT INTO datasets (name, filename, datafolder, experimentID, subjectID, cellID, recDate, quality) VALUES (?, ?, '/data/', ?, ?, ?, '2024-02-03', '2')", name(what), what + ".dat", experiment, subjectID, cellID);
	}

	static Object insert(String sql, Object... params) throws Exception {
		// Each insert opens its own connection; LAST_INSERT_ID is kept per connection, so it must
		// be read on the same one.
		try (Connection c = jdbc(ACCOUNT, PASSWORD)) {
			prepare(c, sql, params).execute();
			var rs = c.createStatement().executeQuery("SELECT LAST_INSERT_ID()");
			rs.next();
			// The ID is returned as an Integer, whatever numeric type the driver gives.
			return ((Number) rs.getObject(1)).intValue();
		}
	}

	/** builds the data tab as the Journal builds it, on the program's desktop, showing the project in edit mode */
	LanriVexData openDataTab(LanriVexMain main) throws Exception {
		// The connection is opened before the Swing work moves to the event thread.
		Connection c = jdbc(ACCOUNT, PASSWORD);
		return onEdt(() -> {
			JInternalFrame frame = new JInternalFrame("data", true, true, true, true);
			// The program's content pane is its desktop pane, as set in LanriVexMain.
			LanriVexData data = new LanriVexData(new LanriVexAccess(frame, c), (JDesktopPane) main.getContentPane(),
					new ImageIcon(LanriVexMain.class.getResource("images/blank.png")));
			data.setProject(project.toString(), LanriVexData.EDIT_MODE);
			frame.add(data);
			frame.setSize(900, 700);
			frame.setVisible(true);
			main.getContentPane().add(frame);
			return data;
		});
	}
}
