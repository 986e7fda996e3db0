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

	final String tag = Long.toString(System.nanoTime() % 1000000000L);
	Object project, experiment, otherExperiment, hardware, subject, cell, otherCell;
	Object full, cellOnly, bare;

	DatasetsFixture() throws Exception {
		Object me = query("SELECT personID FROM persons WHERE userName = '" + ACCOUNT + "'");
		project = insert("INSERT INTO projects (name, RI, status, rootFolder) VALUES ('" + name("project") + "', " + me + ", 'yes', '/tmp')");
		execute("INSERT INTO involvements (personID, projectID) VALUES (" + me + ", " + project + ")");
		hardware = insert("INSERT INTO hardware (name, category) VALUES ('" + name("amp") + "', 'amplifier')");
		Object setup = insert("INSERT INTO setups (name) VALUES ('" + name("rig") + "')");
		execute("INSERT INTO hardwareRegister (setupID, hardwareID) VALUES (" + setup + ", " + hardware + ")");
		experiment = insert("INSERT INTO experiments (name, authorID, originalProjectID, type, date, setupID) VALUES ('"
				+ name("exp") + "', " + me + ", " + project + ", 'other', '2024-01-01', " + setup + ")");
		otherExperiment = insert("INSERT INTO experiments (name, originalProjectID, type) VALUES ('" + name("exp2") + "', " + project + ", 'other')");
		execute("INSERT INTO experimentRegister VALUES (" + experiment + ", " + project + "), (" + otherExperiment + ", " + project + ")");
		subject = insert("INSERT INTO subjects (name, gender, species) VALUES ('" + name("mouse") + "', 'f', 'mus musculus')");
		execute("INSERT INTO subjectRegister VALUES (" + subject + ", " + project + ")");
		cell = insert("INSERT INTO cells (name, type, identified) VALUES ('" + name("cell") + "', 'pyramidal', 'dye')");
		otherCell = insert("INSERT INTO cells (name, type, identified) VALUES ('" + name("cell2") + "', 'basket', 'dye')");
		execute("INSERT INTO cellRegister VALUES (" + cell + ", " + project + "), (" + otherCell + ", " + project + ")");
		full = dataset("full", subject, cell);
		cellOnly = dataset("cellonly", null, otherCell);
		bare = dataset("bare", null, null);
	}

	String name(String what) {
		return "DS " + what + " " + tag;
	}

	Object dataset(String what, Object subjectID, Object cellID) throws Exception {
		return insert("INSERT INTO datasets (name, filename, datafolder, experimentID, subjectID, cellID, recDate, quality) VALUES ('"
				+ name(what) + "', '" + what + ".dat', '/data/', " + experiment + ", " + subjectID + ", " + cellID + ", '2024-02-03', '2')");
	}

	static Object insert(String sql) throws Exception {
		try (Connection c = jdbc(ACCOUNT, PASSWORD); var s = c.createStatement()) {
			s.execute(sql);
			var rs = s.executeQuery("SELECT LAST_INSERT_ID()");
			rs.next();
			return ((Number) rs.getObject(1)).intValue();
		}
	}

	/** builds the data tab as the Journal builds it, on the program's desktop, showing the project in edit mode */
	LanriVexData openDataTab(LanriVexMain main) throws Exception {
		Connection c = jdbc(ACCOUNT, PASSWORD);
		return onEdt(() -> {
			JInternalFrame frame = new JInternalFrame("data", true, true, true, true);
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
