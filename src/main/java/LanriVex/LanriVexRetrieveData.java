/*
 * Runs dataset queries on a LanriVexAccess connection and shows the rows in a JTable backed by one
 * DefaultTableModel. The search field and all buttons share one listener that dispatches on the
 * action command. A search builds a LIKE query on DATASETS, and pushCommand runs a SELECT handed
 * over by another window. Both feed showResult, which rebuilds the columns from the result's
 * metadata. Export passes the current model to LanriVexSearchExport.
 */
package LanriVex;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Shows datasets found in the database: those of a query pushed by another window, or those
 * matching a search text. The result can be exported.
 */
public class LanriVexRetrieveData extends JInternalFrame {

	/**
	 * The base query already ends in a WHERE clause, so callers extend it with conditions that
	 * begin with AND. The location column joins folder and filename.
	 */
	private static final String DATASETS = "SELECT d.datasetID,d.name,concat(d.datafolder,d.filename) as location,"
			+ "e.name as experiment,recDate,d.subjectID,d.cellID,d.quality FROM datasets d, experiments e WHERE d.experimentID = e.id";

	private LanriVexAccess db;
	private JTextField searchTF;
	private DefaultTableModel model = new DefaultTableModel();
	/**
	 * Pressing Enter in the search field sends "searchBtn", the same command as the search button,
	 * so both run the same search.
	 */
	private LanriVexRetrieveDataActionListener al = new LanriVexRetrieveDataActionListener();

	public LanriVexRetrieveData(LanriVexAccess db) {
		super("retrieve data", true, true, true, true);
		this.db = db;
		setGUI(750, 400);
		setVisible(true);
	}

	public LanriVexRetrieveData(Connection c) {
		super("retrieve data", true, true, true, true);
		// Wraps the raw connection in a LanriVexAccess that belongs to this frame.
		this.db = new LanriVexAccess(this, c);
		setGUI(750, 400);
		setVisible(true);
	}

	private void setGUI(int width, int height) {
		setSize(width, height);
		searchTF = new JTextField(25);
		searchTF.setToolTipText("text found in a dataset's name, file, folder, experiment or comment");
		searchTF.setActionCommand("searchBtn");
		searchTF.addActionListener(al);

		JPanel searchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		searchPanel.setBorder(BorderFactory.createTitledBorder("search all datasets"));
		searchPanel.add(new JLabel("text:"));
		searchPanel.add(searchTF);
		searchPanel.add(button("search", "searchBtn", "find the datasets containing the text"));
		searchPanel.add(button("export", "exportBtn", "export the datasets found"));
		searchPanel.add(button("close", "closeBtn", "close this window"));

		JScrollPane resultPane = new JScrollPane(new JTable(model));
		resultPane.setBorder(BorderFactory.createTitledBorder("datasets"));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(searchPanel, BorderLayout.NORTH);
		getContentPane().add(resultPane, BorderLayout.CENTER);
	}

	private JButton button(String text, String command, String tip) {
		JButton btn = new JButton(text);
		btn.setActionCommand(command);
		btn.setToolTipText(tip);
		btn.addActionListener(al);
		return btn;
	}

	/**
	 * Runs a SELECT and shows its rows under the labels of its columns.
	 */
	public void pushCommand(String select) {
		try {
			// The SELECT is run as given, without parameters. If preparing or executing it fails,
			// showResult is never reached and the table keeps its previous rows.
			PreparedStatement prepStatement = db.getConnection().prepareStatement(select);
			showResult(prepStatement.executeQuery());
			prepStatement.close();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "SQLException: " + e.getMessage(), "SQL Exception in pushCommand", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void searchBtnPressed() {
		try {
			PreparedStatement prepStatement = db.getConnection().prepareStatement(
					DATASETS + " AND CONCAT_WS(' ',d.name,d.datafolder,d.filename,e.name,d.comment) LIKE ?");
			// Example: "rat" becomes "%rat%" and finds any dataset whose name, folder, file,
			// experiment or comment contains "rat". Empty text gives "%%", which matches every
			// dataset. A % or _ typed by the user acts as a wildcard.
			prepStatement.setString(1, "%" + searchTF.getText() + "%");
			showResult(prepStatement.executeQuery());
			prepStatement.close();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "SQLException: " + e.getMessage(), "SQL Exception in search", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void showResult(ResultSet rs) throws Exception {
		ResultSetMetaData meta = rs.getMetaData();
		// Rows and columns are both cleared so the new result's layout replaces the old one.
		// Columns take their labels, not their names, so aliases such as location and experiment
		// become the headers.
		model.setRowCount(0);
		model.setColumnCount(0);
		for (int i = 1; i <= meta.getColumnCount(); i++)
			model.addColumn(meta.getColumnLabel(i));
		while (rs.next()) {
			Object[] row = new Object[meta.getColumnCount()];
			for (int i = 0; i < row.length; i++)
				row[i] = rs.getObject(i + 1);
			model.addRow(row);
		}
		rs.close();
	}

	class LanriVexRetrieveDataActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Export receives the live model, so it exports whatever the last search or pushed
			// query showed.
			if (e.getActionCommand().equalsIgnoreCase("searchBtn"))
				searchBtnPressed();
			else if (e.getActionCommand().equalsIgnoreCase("exportBtn"))
				new LanriVexSearchExport(model);
			else if (e.getActionCommand().equalsIgnoreCase("closeBtn"))
				dispose();
		}
	}
}
