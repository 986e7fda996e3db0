/*
 * Builds a plain-text report of one project from several SQL queries run through
 * LanriVexAccess.getRows and shows it in a read-only, scrollable text area. setProject assembles
 * the whole report in one StringBuilder: a header from the project's own row, then one titled
 * section per kind of related record, each written by section, and only then replaces the text
 * area's contents.
 */
package LanriVex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The Journal's report tab: a read-only report of one project, its details, the persons involved,
 * and its documents, experiments, analyses and stimuli with their number of datasets.
 */
public class LanriVexProjectReport extends JPanel {

	private LanriVexAccess db;
	private JTextArea reportArea;

	public LanriVexProjectReport(LanriVexAccess db) {
		super(new BorderLayout());
		this.db = db;
		setBackground(Color.white);
		reportArea = new JTextArea();
		reportArea.setEditable(false);
		reportArea.setFont(new Font("SansSerif", Font.PLAIN, 12));
		reportArea.setTabSize(4);
		JScrollPane reportScrollPane = new JScrollPane(reportArea);
		reportScrollPane.setBorder(BorderFactory.createTitledBorder("report"));
		add(reportScrollPane, BorderLayout.CENTER);
	}

	/**
	 * Shows the report of a project; "-1" empties it.
	 */
	public void setProject(String projectID) {
		if (projectID.equals("-1")) {
			reportArea.setText("");
			return;
		}
		StringBuilder report = new StringBuilder();
		// The LEFT JOIN keeps the project row even when its RI matches no person. If no project
		// matches the ID, the loop appends nothing and the report begins directly with the first
		// section.
		for (Object[] p : db.getRows("SELECT p.name, p.status, p.description, CONCAT(r.firstName,' ',r.lastName) "
				+ "FROM projects p LEFT JOIN persons r ON r.personID = p.RI WHERE p.projectID = ?", projectID)) {
			report.append("Project: ").append(p[0]).append(" (ID: ").append(projectID).append(")\t Status: ").append(p[1]).append("\n");
			report.append("projectRI: ").append(p[3]).append("\n\n");
			report.append("description:\n").append(p[2]).append("\n\n");
		}
		section(report, "involved persons:", db.getRows("SELECT CONCAT(p.firstName,' ',p.lastName) FROM persons p, involvements i "
				+ "WHERE p.personID = i.personID AND i.projectID = ? ORDER BY p.lastName", projectID));
		section(report, "documents:", db.getRows("SELECT CONCAT(type,': ',name) FROM documents WHERE projectID = ? ORDER BY type, name", projectID));
		// The correlated subquery counts datasets per experiment, so an experiment without
		// datasets still appears, with (0).
		section(report, "experiments (datasets):", db.getRows("SELECT e.name, (SELECT COUNT(*) FROM datasets d WHERE d.experimentID = e.ID) "
				+ "FROM experiments e, experimentRegister er WHERE e.ID = er.experimentID AND er.projectID = ? ORDER BY e.name", projectID));
		// An analysis is listed when it is registered to the project or originated in it;
		// projectID is passed twice because the query has two placeholders. The count covers the
		// datasets of every experiment the analysis draws on through analysisDataBase.
		section(report, "analyses (datasets):", db.getRows("SELECT a.name, (SELECT COUNT(*) FROM datasets d, analysisDataBase ad "
				+ "WHERE d.experimentID = ad.experimentID AND ad.analysisID = a.ID) FROM analyses a "
				+ "WHERE a.ID IN (SELECT analysisID FROM analysisRegister WHERE projectID = ?) OR a.originalProjectID = ? ORDER BY a.name",
				projectID, projectID));
		// Stimuli reach the project only through the experiments registered to it, or through
		// their own originalProjectID.
		section(report, "stimuli (datasets):", db.getRows("SELECT s.name, (SELECT COUNT(*) FROM datasets d, stimulusRegister sr "
				+ "WHERE d.experimentID = sr.experimentID AND sr.stimulusID = s.ID) FROM stimuli s "
				+ "WHERE s.ID IN (SELECT sr.stimulusID FROM stimulusRegister sr, experimentRegister er "
				+ "WHERE sr.experimentID = er.experimentID AND er.projectID = ?) OR s.originalProjectID = ? ORDER BY s.name",
				projectID, projectID));
		reportArea.setText(report.toString());
		// Moving the caret back to 0 makes the scroll pane show the head of the report after the
		// text is replaced.
		reportArea.setCaretPosition(0);
	}

	/** one line per row: its first column, and the second in brackets when there is one */
	private void section(StringBuilder report, String title, Object[][] rows) {
		report.append(title).append("\n");
		// Example: the row {"exp A", 3} is written as a tab, then "exp A (3)"; one-column rows,
		// such as the person names, get no brackets. A section with no rows still prints its title
		// and a blank line.
		for (Object[] row : rows) {
			report.append("\t").append(row[0]);
			if (row.length > 1) report.append(" (").append(row[1]).append(")");
			report.append("\n");
		}
		report.append("\n");
	}
}
