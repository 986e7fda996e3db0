/*
 * Builds a modal form for one person row, with one label and one input per column, and on submit
 * writes the inputs back by updating or inserting the row. Department foreign keys get a list of
 * "department,organisation" texts, enum columns get a list of their enum values, and other columns
 * get a text field. In edit mode the inputs are filled from the stored row; in new mode they are
 * filled from column defaults or left unselected. Each constructor fills the form through setGUI
 * and then blocks on the modal window w until submit or cancel disposes it.
 */
package DalneVel;

import LanriVex.LanriVexAccess;

import LanriVexHelperFunctions.LanriVexTextHelpers;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LanriVexEditPersonDialog extends JDialog {
	private String tableName;
	private String[] aliasNames;
	private String[] columnNames;
	private String[] allColumns;
	private Object[] formerContent;
	/**
	 * The window that is actually shown; the constructors, the buttons and submitBtnClicked all
	 * work on it rather than on this dialog.
	 */
	private JDialog w;
	/**
	 * Inputs are added in the order of columnNames, and submitBtnClicked reads textFieldVector
	 * back by the same index i.
	 */
	private Vector<Object> labelVector = new Vector<Object>();
	private Vector<Object> textFieldVector = new Vector<Object>();
	private int personID;
	/**
	 * "-1" means there is no acting user; setGUI then lets the position list start at "Head of
	 * Department".
	 */
	private String userID = "-1";
	private LanriVexAccess db;

	/**
	 * Mode flags passed to setGUI to choose between stored values and defaults or empty
	 * selections.
	 */
	private static int NEW_ENTRY_MODE = 0;
	private static int EDIT_ENTRY_MODE = 1;

	public LanriVexEditPersonDialog(LanriVexAccess db, String table, String[] columns, String[] alias, int personID, String userID) {
		w = new JDialog();
		w.setModal(true);
		w.setTitle("Edit Person");
		this.db = db;
		this.tableName = table;
		this.aliasNames = alias;
		this.columnNames = columns;
		this.personID = personID;
		this.userID = userID;

		// setGUI must run before setVisible, because the modal window blocks here until it is
		// disposed.
		setGUI(500, 400, LanriVexEditPersonDialog.EDIT_ENTRY_MODE);
		w.setVisible(true);

	}

	public LanriVexEditPersonDialog(LanriVexAccess db, String table, String[] columns, String[] alias) {
		w = new JDialog();
		w.setModal(true);
		w.setTitle("New Person");
		this.db = db;
		this.tableName = table;
		this.aliasNames = alias;
		this.columnNames = columns;
		this.allColumns = columns;

		setGUI(500, 400, LanriVexEditPersonDialog.NEW_ENTRY_MODE);
		w.setVisible(true);

	}

	private void setGUI(int width, int height, int mode) {
		w.setBounds(100, 100, width, height);
		Container cp = w.getContentPane();
		cp.setLayout(new BorderLayout());

		// One grid row per column, so each label sits to the left of its input.
		JPanel entryPanel = new JPanel(new GridLayout(this.columnNames.length, 2, 2, 2));
		entryPanel.setBorder(BorderFactory.createTitledBorder("entries"));

		for (int i = 0; i < this.columnNames.length; i++) {
			labelVector.add(new JLabel(aliasNames[i] + "\t"));

			if (db.isColumnForeignKey(this.tableName, this.columnNames[i])) {
				if (this.columnNames[i].equalsIgnoreCase("departmentID")) {

					// Each item is the text "department,organisation"; submitBtnClicked maps the
					// chosen text back to its id with the same CONCAT expression.
					Object[] departments = db.getColumnValues("departments", "CONCAT(department,',',organisation)");

					JComboBox combo = new JComboBox(departments);

					if (mode == LanriVexEditPersonDialog.EDIT_ENTRY_MODE) {
						// The selection is cleared first so the box stays empty if the stored
						// department text is not among the items.
						combo.setSelectedIndex(-1);
						combo.setSelectedItem(db.getColumnValue("persons p, departments d", "CONCAT(d.department,',',d.organisation)",
								"p.departmentID = d.id" +
										" AND p.personID ='" + this.personID + "'"));
					} else if (mode == LanriVexEditPersonDialog.NEW_ENTRY_MODE) {
						combo.setSelectedIndex(-1);
					}
					textFieldVector.add(combo);
				}

			} else if (db.getColumnType(this.tableName, this.columnNames[i]).contains("enum")) {
				Vector<String> enums = db.getEnumerations(this.tableName, this.columnNames[i]);
				if (this.columnNames[i].equalsIgnoreCase("position")) {
					String userPosition;
					if (userID.equals("-1")) {
						userPosition = "Head of Department";
					} else {
						// Looks up the acting user's own position in the same table by userID.
						userPosition = db.getColumnValue(this.tableName, "position", "personID = '" + this.userID + "'").toString();
					}

					// Drops enum values from the front until the first one equals userPosition,
					// ignoring case, so only that position and the ones listed after it remain.
					// For example, [A, B, C] with user position B becomes [B, C]; if nothing
					// matches, the list ends up empty.
					while (enums.size() != 0 && (!enums.get(0).equalsIgnoreCase(userPosition))) {
						enums.remove(0);
					}

				}
				JComboBox combo = new JComboBox(enums);
				if (mode == LanriVexEditPersonDialog.EDIT_ENTRY_MODE) {

					// Edit mode preselects the value stored for this person.
					combo.setSelectedItem(db.getColumnValue(this.tableName, columnNames[i], "personID= '" + this.personID + "'"));
				} else if (mode == LanriVexEditPersonDialog.NEW_ENTRY_MODE) {

					combo.setSelectedIndex(-1);
				}
				textFieldVector.add(combo);
			} else {

				JTextField tf = new JTextField("");
				if (mode == LanriVexEditPersonDialog.EDIT_ENTRY_MODE) {

					tf.setText(db.getColumnValue(this.tableName, columnNames[i], "personID= '" + this.personID + "'").toString());
				} else if (mode == LanriVexEditPersonDialog.NEW_ENTRY_MODE) {

					// New mode pre-fills the field with the column's default.
					tf.setText(db.getColumnDefault(this.tableName, this.columnNames[i]));
				}
				textFieldVector.add(tf);
			}
			// The label and its input are added in turn so the two-column grid pairs them.
			entryPanel.add((JLabel) labelVector.get(i));
			entryPanel.add((Component) textFieldVector.get(i));
		}

		JPanel controlPanel = new JPanel();
		controlPanel.setPreferredSize(new Dimension(150, 300));
		controlPanel.setLayout(new FlowLayout());

		JButton okBtn = new JButton("submit changes");
		okBtn.setToolTipText("send changes to database and close window");
		okBtn.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 10));
		okBtn.setPreferredSize(new Dimension(120, 25));
		okBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				submitBtnClicked();
			}
		});

		JButton cancelBtn = new JButton("cancel");
		cancelBtn.setToolTipText("cancel and close window");
		cancelBtn.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 10));
		cancelBtn.setPreferredSize(new Dimension(120, 25));
		cancelBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Cancel closes the window without writing anything.
				w.dispose();
			}
		});

		controlPanel.add(okBtn);
		controlPanel.add(cancelBtn);
		cp.add(entryPanel, BorderLayout.CENTER);
		cp.add(controlPanel, BorderLayout.EAST);
	}

	public void submitBtnClicked() {
		Vector<String> newValues = new Vector<String>();
		for (int i = 0; i < this.columnNames.length; i++) {

			// Compares exact classes, so an input of a subclass of either type adds no value.
			if (textFieldVector.elementAt(i).getClass() == JTextField.class) {
				JTextField field = (JTextField) textFieldVector.elementAt(i);
				// Text is trimmed and then passed through the sanitiser before it is stored.
				newValues.add(LanriVexTextHelpers.textSanitiser(field.getText().trim()));

			} else if (textFieldVector.elementAt(i).getClass() == JComboBox.class) {
				JComboBox field = (JComboBox) textFieldVector.elementAt(i);
				if (this.columnNames[i].equalsIgnoreCase("departmentID")) {
					// An unselected department is sent as an empty string.
					if (field.getSelectedIndex() == -1) {
						newValues.add("");
					} else {
						// Single quotes in the chosen text are doubled before it goes inside the
						// quoted condition, and the id of the matching department is added.
						newValues.add(db.getColumnValue("departments", "id", "CONCAT(department,',',organisation) ='" + field.getSelectedItem().toString().replace("'", "''") + "'").toString());
					}

				} else if (this.columnNames[i].equalsIgnoreCase("position")) {
					if (field.getSelectedIndex() == -1) {
						// An unselected position falls back to "project RI" before it is read.
						field.setSelectedItem("project RI");
					}
					newValues.add(field.getSelectedItem().toString());
				} else {
					// an unchosen value is left to the column's default
					newValues.add(field.getSelectedIndex() == -1 ? "" : field.getSelectedItem().toString());
				}
			}
		}

		// The new-entry constructor leaves personID at 0, so only the edit constructor with a
		// positive id updates; otherwise a new row is inserted.
		if (personID > 0) {
			db.updateRow("persons", newValues, this.columnNames, "personID='" + personID + "'");
		} else {

			db.insertNewRow("persons", newValues, this.columnNames);
		}


		w.dispose();

	}
}
