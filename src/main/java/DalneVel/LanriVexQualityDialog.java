package DalneVel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import sun.swing.table.DefaultTableCellHeaderRenderer;

/**
 * 
 * LanriVexQualityDialog
 * 
 * Provides dialog for entering the quality of the datasets to be
 * inserted into the database
 * 
 *         This dialog comprises of a list of all datasets and corresponding
 *         quality column. By default the entries are set to the given default
 *         quality but can be changed to a value from 1 to 5
 * */
public class LanriVexQualityDialog extends JDialog {
	/**
	 * All components are shown in this separate dialog, not in this object itself.
	 */
	private JDialog w;
	private Container cp;
	private JTable qualityTable;
	private String[] qualities;
	private JButton cancelBtn;
	private String defaultQuality;

	/**
	 * Constructor
	 * 
	 * @param files
	 *            an array of {@link File} for which qualities need to be entered
	 * @param dflt
	 *            default quality for all files
	 */
	public LanriVexQualityDialog(File[] files, String dflt) {
		this.defaultQuality = dflt;
		// One entry per file, in the same order as files. Entries stay null if the window is
		// closed with its frame, because only ok and cancel fill them.
		this.qualities = new String[files.length];
		this.setMultiFilesGUI(files);
	}

	// ------------------- GUI stuff ---------------------//

	/**
	 * Setup the GUI
	 * 
	 * @param files
	 *            array of handled files (datasets)
	 */
	private void setMultiFilesGUI(File[] files) {

		this.w = new JDialog();
		this.w.setModal(true);
		this.w.setTitle("insert comments");
		this.w.setLocation(100, 100);

		this.cp = this.w.getContentPane();

		// ---------- set size of the window and setup basic layout -------//
		this.w.setSize(255, 470);
		this.cp.setLayout(new BorderLayout());

		// ---------- set GUI components -----------//
		this.cp.add(this.setInputPanel(files), BorderLayout.CENTER);
		this.cp.add(this.setControlPanel(), BorderLayout.SOUTH);

		// The dialog is modal, so this blocks until the dialog is hidden. getQualities is meant to
		// be read afterwards.
		this.w.setVisible(true);
	}

	/**
	 * Sets the control panel, i.e. add the buttons (ok and cancel)
	 * 
	 * @return JPanel containing all the control buttons
	 */
	private JPanel setControlPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		panel.setPreferredSize(new java.awt.Dimension(255, 75));

		// cancel button
		this.cancelBtn = new JButton("cancel");
		this.cancelBtn.setToolTipText("canel input and return without saving");
		this.cancelBtn.setPreferredSize(new java.awt.Dimension(75, 25));
		this.cancelBtn.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 9));
		this.cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelBtnPressed();
			}
		});

		// save button
		JButton okBtn = new JButton("ok");
		okBtn.setToolTipText("save entered information (if new) and link data to it");
		okBtn.setPreferredSize(new java.awt.Dimension(75, 25));
		okBtn.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 9));
		okBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				okBtnPressed();
			}
		});

		// add buttons
		panel.add(okBtn);
		panel.add(this.cancelBtn);

		return panel;
	}

	/**
	 * Adds user interface components for entering the dataset qualities
	 * 
	 * @param files
	 *            an array of {@link File} that will be associated to the
	 *            qualities entered here
	 * @return JPanel with required user interface components
	 */
	private JPanel setInputPanel(File[] files) {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		JPanel centerPanel = new JPanel();
		centerPanel.setBorder(BorderFactory.createTitledBorder("Dataset Quality"));
		centerPanel.setPreferredSize(new java.awt.Dimension(250, 200));
		centerPanel.setLayout(new BorderLayout());

		this.qualityTable = new JTable();
		this.qualityTable.setModel(new DefaultTableModel());
		this.qualityTable.setRowSelectionAllowed(true);
		this.qualityTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.qualityTable.validate();

		Object[] names = new Object[files.length];
		Object[] quality = new Object[files.length];

		for (int i = 0; i < files.length; i++) {
			names[i] = files[i].getName();
			// Every row starts with the given default, even one that is not among 1 to 5.
			quality[i] = this.defaultQuality;
		}
		// text, as the default quality and the cell values are
		Object[] selections = new Object[] { "1", "2", "3", "4", "5" };

		DefaultTableModel qualityModel = new DefaultTableModel();
		qualityModel.addColumn("dataset name", names);
		qualityModel.addColumn("quality", quality);

		this.qualityTable.setModel(qualityModel);

		TableColumn tc = qualityTable.getColumn("dataset name");
		tc.setHeaderRenderer(new DefaultTableCellHeaderRenderer());

		tc = qualityTable.getColumn("quality");
		tc.setHeaderRenderer(new DefaultTableCellHeaderRenderer());
		tc.setMaxWidth(80);
		tc.setCellRenderer(new DefaultTableCellRenderer());
		// One combobox editor serves every row of the quality column. It is reset to each cell's
		// value when editing starts.
		tc.setCellEditor(new ComboBoxRenderer(selections, this.defaultQuality));
		this.qualityTable.doLayout();

		JScrollPane tablePane = new JScrollPane(this.qualityTable);
		tablePane.setPreferredSize(new java.awt.Dimension(300, 200));

		tablePane.setAutoscrolls(true);
		centerPanel.add(tablePane, BorderLayout.CENTER);

		// Put the whole together
		panel.add(centerPanel, BorderLayout.CENTER);

		return panel;
	}

	/**
	 * Runs after ok button is pressed; gathers the data input in the dialog and
	 * closes it.
	 * 
	 */
	private void okBtnPressed() {

		DefaultTableModel model = (DefaultTableModel) this.qualityTable.getModel();
		// a choice still in its cell editor is taken into the table first
		if (this.qualityTable.isEditing()) {
			this.qualityTable.getCellEditor().stopCellEditing();
		}

		for (int i = 0; i < model.getRowCount(); i++) {
			// Column 1 holds the quality: the default, or the value written back by the editor.
			this.qualities[i] = model.getValueAt(i, 1).toString();
		}

		this.closeQualityJudgment();
	}

	/**
	 * Runs after cancel button is pressed; clears all qualities and closes the
	 * dialog
	 */
	private void cancelBtnPressed() {
		// Cancel yields "" for every file, which tells it apart from ok.
		for (int i = 0; i < this.qualities.length; i++) {
			this.qualities[i] = "";
		}
		this.closeQualityJudgment();
	}

	/**
	 * provides quality strings for the files assigned
	 * 
	 * @return array of String containing dataset qualities
	 */
	public String[] getQualities() {
		return this.qualities;
	}

	// ----- closing method -------//
	/**
	 * quick function to close this dialog
	 */
	private void closeQualityJudgment() {
		// The window is hidden, not disposed, so the dialog object stays usable for getQualities.
		this.w.setVisible(false);
	}

	// ----------- ComboBoxRenderer in a table cell to provide quality choice
	// ----------//
	/**
	 *         Will provide choice of quality to display in the {@link JTable}
	 *         used for multiple file input
	 */
	class ComboBoxRenderer extends AbstractCellEditor implements TableCellEditor {

		private JComboBox component;

		/**
		 * Generate a {@link JComboBox} as this components editor
		 * 
		 * @param values
		 *            Object[] values to select from
		 * @param preselect
		 *            String value to preselect when create
		 */
		public ComboBoxRenderer(Object[] values, String preselect) {
			this.component = new JComboBox(values);
			this.component.setPreferredSize(new java.awt.Dimension(100, 45));
			// Only the initial selection; it is overwritten when editing of each cell begins.
			this.component.setSelectedItem(preselect);
		}


		/**
		 * Will return component
		 */
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
			// A value not in the list leaves the previous selection in place. Cell values are
			// strings because the selections are strings.
			this.component.setSelectedItem(value);
			return this.component;
		}

		@Override
		/**
		 * Will return user selected object
		 */
		public Object getCellEditorValue() {
			// This item is written into the cell when editing stops.
			return this.component.getSelectedItem();
		}
	}

}
