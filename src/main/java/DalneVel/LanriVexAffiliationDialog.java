/*
 * Lets the user add a row to the "departments" table or edit an existing one through a modal
 * window. The window shown is the inner dialog `w`, not this object. The constructor builds and
 * shows it, so it returns only after that window is disposed. In edit mode a combo lists each row
 * as "department,organisation". Choosing an entry calls openAffiliation, which finds the row's id
 * and loads its six columns into the text fields. The ok button writes the six field values back,
 * inserting in new mode or updating the row with dptID in edit mode, then closes the window.
 */
package DalneVel;

import LanriVex.LanriVexAccess;

import LanriVexRenderer.LanriVexComboBoxRenderer;

import java.awt.BorderLayout;
import java.awt.Container;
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

public class LanriVexAffiliationDialog extends JDialog
{
	private JDialog w;
	private LanriVexAccess db;

	private JTextField organisationTF;
	private JTextField departmentTF;
	private JTextField addressTF;
	private JTextField postalCodeTF;
	private JTextField cityTF;
	private JTextField countryTF;

	private JButton okBtn;
	private JButton cancelBtn;

	private JComboBox affilCombo;

	private LanriVexAffiliationActionListener al;

	private int mode; //new or edit affilition
	/**
	 * Only these two values are handled. Any other mode leaves the title unset and makes setGUI
	 * return before the fields and buttons are added.
	 */
	public static int NEW_AFFIL_MODE = 0;
    public static int EDIT_AFFIL_MODE = 1;
	
	/**
	 * Holds "-1" until openAffiliation loads a row. In edit mode, pressing ok before any row is
	 * loaded updates with the condition id '-1'.
	 */
	private String dptID = "-1";

	public LanriVexAffiliationDialog(LanriVexAccess _db, int _mode)
	{
		this.w = new JDialog();
		al = new LanriVexAffiliationActionListener();

        // setVisible on a modal dialog blocks the caller, so setGUI must run before the window is
        // shown.
        this.w.setModal(true);
		this.db = _db;
		this.mode = _mode;

		if(_mode == EDIT_AFFIL_MODE)
			this.w.setTitle("Edit affiliation");
		else if(_mode == NEW_AFFIL_MODE)
			this.w.setTitle("New affiliation");

		this.w.setSize(320,350);
		this.w.setLocation(500,350);

		this.setGUI();

		this.w.setVisible(true);
	}

	private void setGUI()
	{
		Container cp = this.w.getContentPane();
		cp.setLayout(new BorderLayout());

		this.organisationTF = new JTextField();
		this.departmentTF = new JTextField();
		this.addressTF = new JTextField();
		this.postalCodeTF = new JTextField();
		this.cityTF = new JTextField();
		this.countryTF = new JTextField();

		// The fields start read-only. They are enabled either at once in new mode or once a row
		// has been loaded in edit mode.
		this.organisationTF.setEnabled(false);
		this.departmentTF.setEnabled(false);
		this.addressTF.setEnabled(false);
		this.postalCodeTF.setEnabled(false);
		this.cityTF.setEnabled(false);
		this.countryTF.setEnabled(false);

		// Six rows of label/field pairs, two columns each.
		JPanel affilInfo = new JPanel(new GridLayout(6,2,2,2));
		affilInfo.setBorder(BorderFactory.createTitledBorder("affiliation details"));
		affilInfo.add(new JLabel("Organisation"));
		affilInfo.add(this.organisationTF);
		affilInfo.add(new JLabel("Department"));
		affilInfo.add(this.departmentTF);
		affilInfo.add(new JLabel("Address"));
		affilInfo.add(this.addressTF);
		affilInfo.add(new JLabel("Postal code"));
		affilInfo.add(this.postalCodeTF);
		affilInfo.add(new JLabel("City"));
		affilInfo.add(this.cityTF);
		affilInfo.add(new JLabel("Country"));
		affilInfo.add(this.countryTF);

		this.okBtn = new JButton("ok");
		this.okBtn.setToolTipText("save changes and close window");
		this.okBtn.setActionCommand("okBtn");
		this.okBtn.addActionListener(al);
		
		this.cancelBtn = new JButton("cancel");
		this.cancelBtn.setToolTipText("close window discarding changes");
		this.cancelBtn.setActionCommand("cancelBtn");
		this.cancelBtn.addActionListener(al);

		JPanel btnPanel = new JPanel(new GridLayout(1,2,2,2));
		btnPanel.add(this.okBtn);
		btnPanel.add(this.cancelBtn);

		if(this.mode == EDIT_AFFIL_MODE)
		{
			// Each value is the combined "department,organisation" string, which openAffiliation
			// later matches against to find the id.
			Object[] affils =
					 this.db.getColumnValues("departments", "CONCAT(department,',',organisation)");

			// The tooltip texts run in the same order as the combo items and are handed to the
			// renderer.
			String[] tips = new String[affils.length];
			for(int i = 0; i < affils.length; i++)
				tips[i] = affils[i].toString();

			JPanel selectAffilPanel = new JPanel(new GridLayout(1,1,2,2));
			selectAffilPanel.setBorder(BorderFactory.createTitledBorder("known affilitations"));
			this.affilCombo = new JComboBox(affils);
			this.affilCombo.setRenderer(new LanriVexComboBoxRenderer(tips));
			this.affilCombo.setActionCommand("affilCombo");
			this.affilCombo.setFont(new Font("SansSerif", Font.PLAIN,9));
			this.affilCombo.addActionListener(al);
			// With exactly one row it is loaded straight away. With more rows, the fields stay
			// disabled until a selection fires the combo's action event.
			if(affils.length == 1)
				this.openAffiliation(this.affilCombo.getSelectedItem().toString());
			selectAffilPanel.add(this.affilCombo);

			cp.add(selectAffilPanel, BorderLayout.NORTH);
		}
		else if(this.mode == NEW_AFFIL_MODE)
			this.enableTFs();
		else
			return;

		cp.add(affilInfo, BorderLayout.CENTER);
		cp.add(btnPanel, BorderLayout.SOUTH);
	}

	private void enableTFs()
	{
		this.organisationTF.setEnabled(true);
		this.departmentTF.setEnabled(true);
		this.addressTF.setEnabled(true);
		this.postalCodeTF.setEnabled(true);
		this.cityTF.setEnabled(true);
		this.countryTF.setEnabled(true);
	}

	/**
	 * Resolves the combined string back to an id, for example "Physics,Science Faculty" to its id.
	 * It then issues one lookup per column by that id and fills each field from the result's
	 * toString.
	 */
	private void openAffiliation(String affiliation)
	{
		// quotes in the affiliation text are doubled so they stay inside the SQL literal
		dptID = this.db.getColumnValue("departments", "id",
				"CONCAT(department,',',organisation) ='"+affiliation.replace("'", "''")+"'").toString();

		this.organisationTF.setText(this.db.getColumnValue("departments", "organisation",
				"id = '"+dptID+"'").toString());
		this.departmentTF.setText(this.db.getColumnValue("departments", "department",
				"id = '"+dptID+"'").toString());
		this.addressTF.setText(this.db.getColumnValue("departments", "address",
				"id = '"+dptID+"'").toString());
		this.postalCodeTF.setText(this.db.getColumnValue("departments", "postalCode",
				"id = '"+dptID+"'").toString());
		this.cityTF.setText(this.db.getColumnValue("departments", "city",
				"id = '"+dptID+"'").toString());
		this.countryTF.setText(this.db.getColumnValue("departments", "country",
				"id = '"+dptID+"'").toString());

		// Editing is allowed only after all six fields are filled.
		this.enableTFs();
	}

	/**
	 * Values are added in the same order as the column names, so value i is written to column i.
	 */
	private void okBtnPressed()
	{
		String[] columns =
				{"organisation", "department", "address", "postalCode", "city", "country"};
		Vector<String> values = new Vector<String>();
		values.add(this.organisationTF.getText());
		values.add(this.departmentTF.getText());
		values.add(this.addressTF.getText());
		values.add(this.postalCodeTF.getText());
		values.add(this.cityTF.getText());
		values.add(this.countryTF.getText());

		// Every mode other than new takes the update path, keyed by dptID.
		if(this.mode == NEW_AFFIL_MODE)
			this.db.insertNewRow("departments", values, columns);
		else
			this.db.updateRow("departments", values, columns, "id ='"+dptID+"'");
		this.w.dispose();
	}

	private void cancelBtnPressed()
	{
		this.w.dispose();
	}

	class LanriVexAffiliationActionListener implements ActionListener
	{
		/**
		 * Dispatches on the action command, ignoring case. The combo's command reloads the fields
		 * from the currently selected entry.
		 */
		public void actionPerformed(ActionEvent e)
		{
			if(e.getActionCommand().equalsIgnoreCase("okBtn"))
				okBtnPressed();
			else if(e.getActionCommand().equalsIgnoreCase("cancelBtn"))
				cancelBtnPressed();
			else if(e.getActionCommand().equalsIgnoreCase("affilCombo"))
				openAffiliation(affilCombo.getSelectedItem().toString());
		}
	}
}
