package LordeDor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * A titled table of recording settings (name, value, unit) for one hardware unit of a setup, or
 * for the global settings when the hardwareID is empty. An empty last row takes new input.
 */
public class LanriVexSettingsTable extends JPanel {

	private String hardwareID;
	private String alias;
	private TitledBorder border;
	private JTable table;
	private DefaultTableModel model;

	public LanriVexSettingsTable(String title, String hardwareID, Color background) {
		this(title, hardwareID, "", background);
	}

	public LanriVexSettingsTable(String title, String hardwareID, String alias, Color background) {
		super(new BorderLayout());
		this.hardwareID = hardwareID;
		this.alias = alias;
		this.border = BorderFactory.createTitledBorder(title);
		setBorder(border);
		setBackground(background);

		// Starts with the one empty row that takes input.
		model = new DefaultTableModel(new Object[]{"name", "value", "unit"}, 1);
		model.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				// keep an empty row at the end for new input
				if (!isEmptyRow(model.getRowCount() - 1))
					model.addRow(new Object[3]);
			}
		});
		table = new JTable(model);
		JScrollPane tableScrollPane = new JScrollPane(table);
		tableScrollPane.setPreferredSize(new Dimension(400, 90));
		add(tableScrollPane, BorderLayout.CENTER);
	}

	private String cell(int row, int col) {
		Object value = model.getValueAt(row, col);
		return value == null ? "" : value.toString();
	}

	private boolean isEmptyRow(int row) {
		return cell(row, 0).isEmpty() && cell(row, 1).isEmpty() && cell(row, 2).isEmpty();
	}

	/**
	 * @param row name, value and unit of one setting
	 */
	public void setRow(Object[] row) {
		// Inserted above the empty input row, which stays last.
		model.insertRow(model.getRowCount() - 1, row);
	}

	/**
	 * @param alias the alias of the hardware unit, shown as the title
	 */
	public void changeTitle(String alias) {
		this.alias = alias;
		border.setTitle(alias);
		// Changing the title on the border does not repaint it.
		repaint();
	}

	/**
	 * @return one vector per filled row: name, value, unit, hardwareID, alias
	 */
	public Vector<Vector<String>> getValues() {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		Vector<Vector<String>> values = new Vector<Vector<String>>();
		for (int row = 0; row < model.getRowCount(); row++) {
			// Empty rows are skipped wherever they are; a row holding only spaces counts as
			// filled.
			if (isEmptyRow(row)) continue;
			Vector<String> setting = new Vector<String>();
			setting.add(cell(row, 0));
			setting.add(cell(row, 1));
			setting.add(cell(row, 2));
			// The hardwareID and the alias are repeated on every row.
			setting.add(hardwareID);
			setting.add(alias);
			values.add(setting);
		}
		return values;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		table.setEnabled(enabled);
	}
}
