/*
 * Shows project records in a Swing internal frame: a selection table on top, a details panel with
 * text fields, combos and a description area in the middle, and action buttons below. Each detail
 * is read with its own single-column query through db, and the new, edit, delete, submit and close
 * buttons all go through one inner listener. The flags edited and newEntry record unsaved work;
 * switching rows or closing asks whether to submit it first. submitChanges either updates the
 * selected row or inserts a new one, then rebuilds that project's involvements rows. Editing and
 * deleting need an involvements row linking the current user to the project.
 */
package LanriVex;

import LordeDor.LanriVexProjectSelection;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LanriVexProjectsView extends JInternalFrame
{



	private Container			cp;
	private Connection			conn;
	private JPanel				infoPanel;
	/**
	 * Only the length of this array is used in the code shown: it sets the row count of the
	 * details grid.
	 */
	private String[]			columns			=
												{
													"name",
													"RI",
													"description",
													"funding",
													"subgroup",
													"rootFolder",
													"backupLocation",
													"start",
													"status" };
	/**
	 * Every read and write to the database goes through this object, using the connection passed
	 * to the constructor.
	 */
	private LanriVexAccess			db;

	private LanriVexProjectSelection		projectSelection;

	private JTextArea	projectText;
	private JTextField	projectNameTF;
	private JTextField	projectFundingTF;
	private JTextField	projectStartTF;
	private JTextField	projectFolderTF;
	private JTextField	projectBackupTF;
	private JComboBox	projectRICombo;
	private JComboBox	projectStatusCombo;
	private JComboBox	projectSubgroupCombo;

	private JButton	submitBtn;

	private String				user;
	/**
	 * Holds the personID of the logged-in user; edit and delete compare it against the
	 * involvements table.
	 */
	private String				userID;
	/**
	 * Set while an existing project is being edited; submitChanges uses it to choose between an
	 * update and an insert.
	 */
	private boolean				edited			= false;
	/**
	 * Set while a new project is being filled in; the prompts on close and on row change check it
	 * together with edited.
	 */
	private boolean				newEntry		= false;
	/**
	 * Holds the table row that was selected before the latest selection change, so
	 * selectAnotherEntry can return to it when submitting.
	 */
	private int					lastSelectedEntry	= -1;

	private LanriVexProjectsActionListener	al;

	public LanriVexProjectsView(Connection c)
	{
		super("PROJECTS", true, true, true, true);

		this.conn = c;
		db = new LanriVexAccess(this, conn);

		// Must exist before setGUI runs, because the buttons register this listener while they are
		// built.
		al = new LanriVexProjectsActionListener();

		user = db.getCurrentUser();
		// Finds the personID by matching the login name against persons.userName; the name is
		// escaped before it goes into the condition.
		userID = (db.getColumnValue("persons", "personID", "userName = '" + textSanitiser(user) + "'")).toString();

		cp = this.getContentPane();
		cp.setLayout(new BorderLayout());

		setGUI(700, 550);

		this.setVisible(true);

	}

	/**
	 * handles closing the window
	 * if new entries are made / changes to existing entries, the user is asked whether to save them to the database before closing
	 */
	
	public void closeBtnPressed()
	{
		// The bitwise or evaluates both flags, so the prompt appears if either an edit or a new
		// entry is pending.
		if (edited | newEntry)
		{
			Object[] options =
			{ "Yes", "No" };
			int n = JOptionPane.showOptionDialog(this, "Changes have been made! Do you want to submit them to the database?\n(No will discard changes)", "Changes have been made?",
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);

			// Closing the dialog without choosing returns neither option, so nothing is submitted
			// and the flags stay set, but the window still closes below.
			switch (n)
			{
				case JOptionPane.YES_OPTION:
					submitChanges();
					break;
				case JOptionPane.NO_OPTION:
					edited = false;
					newEntry = false;
					break;
			}
		}
		// Runs after every path, so the window closes even when the user chose to discard or
		// submit.
		doDefaultCloseAction();
	}

	/**
	 * this creates the graphical interface
	 * 
	 */
	
	private void setGUI(int width, int height)
	{
		// The size is set first because the panel builders read getWidth(); at 700 by 550 the
		// details grid asks for 350 pixels and the text pane for 330.
		this.setSize(width, height);
		infoPanel = createInfoPanel();
		
		System.out.println(userID);

		projectSelection = new LanriVexProjectSelection(db);

		projectSelection.setPreferredSize(new Dimension(this.getWidth(), 175));
		
		projectSelection.projectTable.getSelectionModel().addListSelectionListener( 
				new ListSelectionListener() {

					public void valueChanged(ListSelectionEvent e) {
						// Reacts only to a real row change; a cleared selection (-1) or a repeat
						// of the same row is ignored, so the prompt does not appear twice for one
						// click.
						if (projectSelection.getSelectedRow() != -1 && projectSelection.getSelectedRow() != projectSelection.lastSelectedProject) {
							lastSelectedEntry = projectSelection.lastSelectedProject;
							selectAnotherEntry();
							projectSelection.lastSelectedProject = projectSelection.getSelectedRow();
						}
					}
				});

		/*
		 * project selection table on top, the info panel in the center and the buttons at the bottom.
		 */
		cp.add(projectSelection, BorderLayout.NORTH);
		// The table goes in the north region at a fixed preferred height of 175, and the details
		// panel takes the remaining center space.
		cp.add(infoPanel, BorderLayout.CENTER);
		cp.add(createButtonPanel(), BorderLayout.SOUTH);
		
	    cp.validate();

		// Loads the table and then fills the details panel if a row is already selected.
		updateAll();
	}
	
	// this creates the info panel
	private JPanel createInfoPanel() {
		JPanel detailsPanel = new JPanel();
		// Nine rows of two cells give 18 slots; eight label and field pairs plus the submit button
		// fill 17 of them.
		detailsPanel.setLayout(new GridLayout(columns.length, 2, 2, 2));
		// getWidth() is already 700 here because setGUI sized the frame first, so the grid asks
		// for half of that.
		detailsPanel.setPreferredSize(new Dimension(getWidth() / 2, 250));
		
		// project name
		detailsPanel.add(new JLabel("project name:"));
		projectNameTF = new JTextField("");
		detailsPanel.add(projectNameTF);
		
		// responsible investigator
		detailsPanel.add(new JLabel("responsible investigator:"));
		projectRICombo = new JComboBox();
		detailsPanel.add(projectRICombo);
		
		// project subgroup
		detailsPanel.add(new JLabel("subgroup:"));
		projectSubgroupCombo = new JComboBox();
		detailsPanel.add(projectSubgroupCombo);
		
		// project folder
		detailsPanel.add(new JLabel("root folder:"));
		projectFolderTF = new JTextField("");
		projectFolderTF.setToolTipText("root folder for project data");
		detailsPanel.add(projectFolderTF);
		
		// project backup
		detailsPanel.add(new JLabel("backup location:"));
		projectBackupTF = new JTextField("");
		projectBackupTF.setToolTipText("location of the backup (e.g. the DVD-name and where to find it)");
		detailsPanel.add(projectBackupTF);

		// project funding
		detailsPanel.add(new JLabel("funding:"));
		projectFundingTF = new JTextField("");
		detailsPanel.add(projectFundingTF);

		// project start date
		detailsPanel.add(new JLabel("start date:"));
		projectStartTF = new JTextField("");
		detailsPanel.add(projectStartTF);
		
		// project status
		detailsPanel.add(new JLabel("project active:"));
		projectStatusCombo = new JComboBox();
		detailsPanel.add(projectStatusCombo);
		
		
		
		// submit button
		submitBtn = new JButton("submit");
		// The submit button sits inside the details grid rather than the button bar; it stays
		// disabled until edit or new mode turns it on.
		submitBtn.setPreferredSize(new Dimension(100,20));
		submitBtn.setToolTipText("submit changes to database");
		submitBtn.setActionCommand("submitBtn");
		submitBtn.addActionListener(al);
		submitBtn.setEnabled(false);
		detailsPanel.add(submitBtn);
		
		
				
		projectText = new JTextArea("");
		projectText.setLineWrap(true);
		projectText.setWrapStyleWord(true);
		projectText.setEditable(true);
		JScrollPane textPane = new JScrollPane(projectText);
		// The text pane is 20 pixels narrower than the grid, which gives the panel border some
		// room.
		textPane.setPreferredSize(new Dimension(getWidth() / 2 - 20, 225));
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		// The details grid goes west and the description area takes the center, so extra width
		// goes to the text.
		panel.setPreferredSize(new Dimension(this.getWidth(), 300));
		panel.setBorder(BorderFactory.createTitledBorder("project information"));
		panel.add(detailsPanel, BorderLayout.WEST);
		panel.add(textPane, BorderLayout.CENTER);
		return panel;
	}

	// create the button panel 
	private JPanel createButtonPanel() {
		FlowLayout fl = new FlowLayout();
		fl.setAlignment(FlowLayout.RIGHT);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(fl);
		buttonPanel.setPreferredSize(new Dimension(this.getWidth(), 30));

		// new button
		JButton newProjectBtn = new JButton("new");
		// Each action command string must match one of the strings tested in
		// LanriVexProjectsActionListener, which compares them ignoring case.
		newProjectBtn.setActionCommand("newBtn");
		newProjectBtn.setToolTipText("register a new project");
		newProjectBtn.setPreferredSize(new Dimension(80, 20));
		newProjectBtn.addActionListener(al);

		// delete button
		JButton delProjectBtn = new JButton("delete");
		delProjectBtn.setToolTipText("remove project from database");
		delProjectBtn.setActionCommand("deleteBtn");
		delProjectBtn.setPreferredSize(new Dimension(80, 20));
		delProjectBtn.addActionListener(al);

		// edit button
		JButton editProjectBtn = new JButton("edit");
		editProjectBtn.setPreferredSize(new Dimension(80, 20));
		editProjectBtn.setToolTipText("edit the project entries");
		editProjectBtn.setActionCommand("editBtn");
		editProjectBtn.addActionListener(al);

		// close button
		JButton closeBtn = new JButton("close");
		closeBtn.setPreferredSize(new Dimension(80, 20));
		
		closeBtn.setActionCommand("closeBtn");
		closeBtn.setToolTipText("close this window");
		closeBtn.addActionListener(al);
		
		buttonPanel.add(newProjectBtn);
		buttonPanel.add(delProjectBtn);
		buttonPanel.add(editProjectBtn);
		buttonPanel.add(closeBtn);
		return buttonPanel;
	}

	// updates main table and info panel
	private void updateAll() {
		projectSelection.refreshTable();
		refreshInfoPanel();
	}
	
	/**
	 * Does nothing when no row is selected, so the fields keep whatever they last showed.
	 */
	private void refreshInfoPanel()
	{
		if(projectSelection.getSelectedRow() != -1)
		{
			projectNameTF.setText(projectSelection.getSelectedProjectName());
			projectNameTF.setCaretPosition(0);
			projectNameTF.setToolTipText(projectNameTF.getText());
			// The name is escaped once and reused for every lookup below, because each detail
			// comes from its own query keyed on the project name.
			String projectName = textSanitiser(projectSelection.getSelectedProjectName());
			projectFundingTF.setText((String)db.getColumnValue("projects", "funding", "name='" + projectName + "'"));
			projectFolderTF.setText((String)db.getColumnValue("projects", "rootFolder", "name='" + projectName + "'"));
			projectFolderTF.setCaretPosition(0);
			projectFolderTF.setToolTipText(projectFolderTF.getText());
			projectBackupTF.setText((String)db.getColumnValue("projects", "backupLocation", "name='" + projectName + "'"));		
			projectBackupTF.setCaretPosition(0);
			projectBackupTF.setToolTipText(projectBackupTF.getText());
			projectStartTF.setText(db.getColumnValue("projects", "start", "name='" + projectName + "'").toString());
			projectRICombo.removeAllItems();
			// In view mode each combo holds just the stored value; the full choice lists are
			// loaded only when editing or creating.
			projectRICombo.addItem(db.getColumnValue("persons", "CONCAT(firstName,' ',lastName)", "persons.personID = (SELECT RI FROM projects WHERE projects.name = '" + projectName + "')"));
			projectSubgroupCombo.removeAllItems();
			projectSubgroupCombo.addItem(db.getColumnValue("subgroups", "subgroupName", "subgroupID =(SELECT subgroup FROM projects WHERE name = '" + projectName + "')"));
			projectStatusCombo.removeAllItems();
			projectStatusCombo.addItem(db.getColumnValue("projects","status","name = '" + projectName + "'"));

			// This is placed in a text area, which wraps long descriptions by word.
			projectText.setText(db.getColumnValue("projects", "description", "name = '" + projectName + "'").toString());

			// Returns every field to read-only and disables the submit button, so any refresh also
			// ends an edit or new-entry session on screen.
			projectText.setEditable(false);
			submitBtn.setEnabled(false);
			projectNameTF.setEditable(false);
			projectFundingTF.setEditable(false);
			projectBackupTF.setEditable(false);
			projectFolderTF.setEditable(false);
			projectStartTF.setEditable(false);
			projectStatusCombo.setEnabled(false);
			projectRICombo.setEnabled(false);
			projectSubgroupCombo.setEnabled(false);
			
		}
	}

	private void editBtnPressed()
	{

		// only persons involved in the project may edit it
		Object tmp = db.getColumnValue("involvements","ID","projectID  ='" + projectSelection.getSelectedProjectID() + "' AND personID = '" + userID + "'");
		// The involvements lookup uses the selected projectID and the logged-in user's ID; only
		// when a row is found do the fields become editable.
		if(tmp != "")
		{
						
			edited 				= true;
			submitBtn.setEnabled(true);
			projectNameTF.setEditable(true);
			projectFundingTF.setEditable(true);
			projectBackupTF.setEditable(true);
			projectFolderTF.setEditable(true);
			projectStartTF.setEditable(true);
			projectStatusCombo.setEnabled(true);
			projectRICombo.setEnabled(true);
			projectSubgroupCombo.setEnabled(true);
			
			projectText.setEditable(true);
			
			// The current RI is remembered before the list is replaced by all persons and then
			// selected again, so the edit starts from the stored value; the subgroup below works
			// the same way.
			Object tmpRI = projectRICombo.getSelectedItem();
			
			projectRICombo.removeAllItems();

			Object projectRIs[] = db.getColumnValues("persons", "CONCAT(firstName,' ',lastName)");
			for(int i = 0; i < projectRIs.length; i++)
			{
				projectRICombo.addItem(projectRIs[i]);
			}
			
			projectRICombo.setSelectedItem(tmpRI);
			
			Object tmpSubgroup = projectSubgroupCombo.getSelectedItem();
			
			projectSubgroupCombo.removeAllItems();

			Object projectSubgroups [] = db.getColumnValues("subgroups", "subgroupName");
			for(int i = 0; i < projectSubgroups.length; i++)
			{
				projectSubgroupCombo.addItem(projectSubgroups[i]);
			}
			
			projectSubgroupCombo.setSelectedItem(tmpSubgroup);
			
			projectStatusCombo.removeAllItems();

			Vector<String> tmpStatus = db.getEnumerations("projects", "status");
			for(int i = 0; i < tmpStatus.size(); i++)
			{
				projectStatusCombo.addItem(tmpStatus.get(i));
			}
			
			// The status is set from a fresh query by projectID rather than from the combo's old
			// single item.
			projectStatusCombo.setSelectedItem(db.getColumnValue("projects","status","projectID ='" + projectSelection.getSelectedProjectID() + "'"));
			
			// The table is disabled so the project cannot change while it is being edited;
			// submitChanges enables it again.
			projectSelection.setEnabled(false);
		}
		else
		{
			JOptionPane.showMessageDialog(this, "Sorry, you don't have the rights to edit this project!", 
					"Access-Violation", JOptionPane.ERROR_MESSAGE);
		}
		
	}

	// this opens up a dialog to ask the user if the edited / new entries should be submitted to the database.
	private void selectAnotherEntry()
	{
		if(edited | newEntry)
		{
			Object[] options = { "Yes", "No" };
			int n = JOptionPane.showOptionDialog(this, 
					"Changes have been made!" + "\n" + " Do you want to submit them to the database?" + "\n" + "'No will discard changes'" , "Changes have been made?",
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
			switch (n)
			{
				case JOptionPane.YES_OPTION:
					// The row being left is added to the selection again before submitting, so the
					// changes are written while that row is selected.
					projectSelection.projectTable.addRowSelectionInterval(lastSelectedEntry, lastSelectedEntry);
					submitChanges();
					break;
				case JOptionPane.NO_OPTION:
					// Discarding reloads the panel from the database for the newly selected row,
					// which also makes the fields read-only again.
					refreshInfoPanel();
					edited = false;
					newEntry = false;
					break;

			}
		}
		else
		{
			refreshInfoPanel();
		}
	}
	
	/**
	 * Writes the contents of the info panel back to the database, either updating the selected project
	 * or inserting a new one. If the RI or subgroup changed, the involvements are rewritten.
	 */
	private void submitChanges()
	{
		
		// Both flags stay false for a new project, so the involvements warning can only appear
		// after an update.
		boolean subgroupChanged = false;
		boolean riChanged = false;
		
		// Disabled straight away so a second click cannot submit the same values again while the
		// database work runs.
		submitBtn.setEnabled(false);

		String projectColumnNames[] = { 
			"name",
			"RI", 
			"subgroup", 
			"rootFolder", 
			"backupLocation", 
			"funding", 
			"start", 
			"status", 
			"description" };
		
		// The values must be added in the same order as projectColumnNames, because updateRow and
		// insertNewRow receive the two lists side by side.
		Vector<String> newValues = new Vector<String>();

		newValues.add(textSanitiser(projectNameTF.getText()));
		// The RI and subgroup combos show names, so their personID and subgroupID are looked up
		// and stored in place of the names.
		newValues.add((db.getColumnValue("persons", "personID", "CONCAT(firstName,' ',lastName) ='"+ textSanitiser(projectRICombo.getSelectedItem().toString()) + "'")).toString());
		newValues.add((db.getColumnValue("subgroups", "subgroupID", "subgroupName ='" + textSanitiser(projectSubgroupCombo.getSelectedItem().toString()) + "'")).toString());
		newValues.add(textSanitiser(projectFolderTF.getText()));
		newValues.add(textSanitiser(projectBackupTF.getText()));
		newValues.add(textSanitiser(projectFundingTF.getText()));
		// A start date that is not in NNNN-NN-NN form is stored as an empty string.
		newValues.add(dateCheck(projectStartTF.getText()));
		newValues.add(projectStatusCombo.getSelectedItem().toString());
		newValues.add(textSanitiser(projectText.getText()));
		
		if (edited)
		{
			// Both change checks read the stored RI and subgroup before updateRow runs; once the
			// row is updated they would always match the new values.
			riChanged = !((db.getColumnValue("persons","personID","CONCAT(firstName,' ',lastName) ='"+ textSanitiser(projectRICombo.getSelectedItem().toString()) + "'")).toString().equalsIgnoreCase(db.getColumnValue("projects","RI","projectID ='" + projectSelection.getSelectedProjectID() + "'").toString()));
			subgroupChanged =!( (db.getColumnValue("projects","subgroup","projectID ='" + projectSelection.getSelectedProjectID() + "'").toString()).equals(db.getColumnValue("subgroups","subgroupID","subgroupName ='"+ textSanitiser(projectSubgroupCombo.getSelectedItem().toString()) + "'").toString()));
			db.updateRow("projects", newValues, projectColumnNames, "projectID = '" + projectSelection.getSelectedProjectID() + "'");
			edited = false;
			if(subgroupChanged || riChanged)
			{

				// The project's involvements are deleted and then rebuilt from the new RI and
				// subgroup, so any hand-added involvements for it are dropped too.
				db.removeEntryFromTable("involvements", "projectID ='" + projectSelection.getSelectedProjectID() + "'");
				writeInvolvements();

				JOptionPane.showMessageDialog(this, "Your changes might have affected the project involvements table. Please check the involvements.", "Warning",
						JOptionPane.WARNING_MESSAGE);

			}
		}
		else
		{
			// The project row is inserted before writeInvolvements, which looks the project's ID
			// up by its name.
			db.insertNewRow("projects", newValues, projectColumnNames);
			writeInvolvements();
			newEntry = false;

		}
		
		// Reloading the table and panel shows the stored values, and the lines below lock the
		// fields in case no row is selected.
		updateAll();
		
		submitBtn.setEnabled(false);
		projectNameTF.setEditable(false);
		projectFundingTF.setEditable(false);
		projectStartTF.setEditable(false);
		projectBackupTF.setEditable(false);
		projectFolderTF.setEditable(false);
		projectStatusCombo.setEnabled(false);
		projectRICombo.setEnabled(false);
		projectSubgroupCombo.setEnabled(false);
		projectText.setEditable(false);
		projectSelection.setEnabled(true);
		
		
	}
		
	// writes the heads of department, the subgroup PIs and the RI as involved persons of the project
	private void writeInvolvements()
	{
		// Collects the IDs of everyone to involve, without duplicates: heads of department first,
		// then the subgroup's PIs, then the RI.
		Vector<String> invPersonIDs = new Vector<String>();

		Object[] hod	= db.getColumnValues("persons",		"personID",		"position = 'Head of Department'");
		Object[] PI		= db.getColumnValues("subgroups",	"subgroupPI",	"subgroupName='"+textSanitiser(projectSubgroupCombo.getSelectedItem().toString())+"'");
		// This local variable hides the userID field; it holds the chosen RI's personID, not the
		// logged-in user's.
		String userID	= (db.getColumnValue("persons", "personID", "CONCAT(firstName,' ',lastName) ='"+textSanitiser(projectRICombo.getSelectedItem().toString()) + "'")).toString();

		for (int i = 0; i < hod.length; i++)
		{
			if(!invPersonIDs.contains(hod[i]))
			{
				invPersonIDs.add(hod[i].toString());
			}
		}
		
		for (int i = 0; i < PI.length; i++)
		{
			if(!invPersonIDs.contains(PI[i]))
			{
				invPersonIDs.add(PI[i].toString());
			}
		}
		
		// The RI is added whenever not already present, so the list always has at least one entry
		// and get(0) below cannot fail.
		if(!invPersonIDs.contains(userID))
		{
			invPersonIDs.add(userID.toString());
		}

		String invColumns[] =
		{ "personID", "projectID" };
		Vector<String> newValues = new Vector<String>();

		// first involved person together with the project's ID
		newValues.add(0, invPersonIDs.get(0));
		// The projectID comes from the project name in the text field, so the project row must
		// already be written with that name.
		newValues.add(Integer.toString(db.getThisEntryID("projects", "name", "projectID", projectNameTF.getText())));
		db.insertNewRow("involvements", newValues, invColumns);

		// writing more involved persons of this project
		for (int i = 1; i < invPersonIDs.size(); i++)
		{
			// The same two-value list is reused: position 0 is swapped to the next person while
			// position 1 keeps the projectID.
			newValues.remove(0);
			newValues.add(0, invPersonIDs.get(i));
			db.insertNewRow("involvements", newValues, invColumns);
		}
	}
	
	// backslashes and single quotes in free text are escaped with a backslash for use in SQL statements.
	private String textSanitiser(String text)
	{
		// Backslashes are doubled before quotes are escaped; in the other order, the backslash
		// added for a quote would be doubled too. For example a\'b becomes a\\'b, then a\\\'b.
		text = text.replace("\\", "\\\\");
		text = text.replace("'", "\\'");
		return text;
	}
	
	/**
	 * This method will check if the entered value fits the format NNNN-NN-NN (digits). If not, an empty string is returned.
	 */
	private String dateCheck(String text)
	{
		// Only the shape is checked, four digits, a dash, two digits, a dash, two digits; a
		// one-digit month or day fails, while digit ranges are not checked.
		if(text.matches("[0-9]{4}[-]{1}[0-9]{2}[-]{1}[0-9]{2}"))
		{	
			return text;
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * this clears and enables the fields of the info panel to enable the user to create a new entry.
	 */
	public void newEntryBtnPressed()
	{
		// Setting newEntry makes a later submit insert a new row instead of updating the selected
		// one.
		newEntry				= true;
		submitBtn.setEnabled(true);
		projectNameTF.setEditable(true);
		projectFundingTF.setEditable(true);
		projectStartTF.setEditable(true);
		projectBackupTF.setEditable(true);
		projectFolderTF.setEditable(true);
		projectStatusCombo.setEnabled(true);
		projectRICombo.setEnabled(true);
		projectSubgroupCombo.setEnabled(true);
		
		projectText.setEditable(true);
		
		// The old values are cleared so the fields start blank; the combos below get their full
		// choice lists.
		projectNameTF.setText("");
		projectFundingTF.setText("");
		projectStartTF.setText("");
		projectText.setText("");
		projectBackupTF.setText("");
		projectFolderTF.setText("");
		
		projectRICombo.removeAllItems();
		Object projectRIs[] = db.getColumnValues("persons", "CONCAT(firstName,' ',lastName)");
		// When items are added to an empty JComboBox the first one becomes selected, so the RI and
		// subgroup always start with a choice.
		for(int i = 0; i < projectRIs.length; i++){projectRICombo.addItem(projectRIs[i]);}
		
		projectSubgroupCombo.removeAllItems();
		Object projectSubgroups [] = db.getColumnValues("subgroups", "subgroupName");
		for(int i = 0; i < projectSubgroups.length; i++){projectSubgroupCombo.addItem(projectSubgroups[i]);}
			
		projectStatusCombo.removeAllItems();
		Vector<String> tmpStatus = db.getEnumerations("projects", "status");
		for(int i = 0; i < tmpStatus.size(); i++){projectStatusCombo.addItem(tmpStatus.get(i));}
		// Status starts at the first enumeration value; this needs the enumeration to have at
		// least one value, since setSelectedIndex(0) throws on an empty combo.
		projectStatusCombo.setSelectedIndex(0);		
	}
	
	/**
	 * This method will put up a dialog window asking whether the selected project should really be removed.
	 * As soon as you say "yes", the project and its involvements are deleted.
	 */
	public void delEntryBtnPressed()
	{
		// only persons involved in the project may delete it, as for editing
		if(db.getColumnValue("involvements","ID","projectID  ='" + projectSelection.getSelectedProjectID() + "' AND personID = '" + userID + "'") == "")
		{
			JOptionPane.showMessageDialog(this, "Sorry, you don't have the rights to delete this project!", 
					"Access-Violation", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// "No" is the default option here, unlike the submit prompts, so pressing Enter keeps the
		// project.
		Object[] options =
		{ "Yes", "No" };

		int n = JOptionPane.showOptionDialog(this, 
				"Do you really want to delete this entry?", "Remove entry from database?",
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
		switch (n)
		{
			case JOptionPane.YES_OPTION:
				// The project's involvements rows are deleted before the project row itself, then
				// the table and panel are reloaded.
				db.removeEntryFromTable("involvements", "projectID = '" + projectSelection.getSelectedProjectID() + "'");
				db.removeEntryFromTable("projects", "projectID = '" + projectSelection.getSelectedProjectID() + "'");
				updateAll();
				break;
		}

	}
	
	
	/** 
	 * Handles the events of the buttons.
	 *
	 */
	class LanriVexProjectsActionListener implements ActionListener
	{

		/**
		 * Dispatches on the action command, ignoring case; a command that matches no branch does
		 * nothing.
		 */
		public void actionPerformed(ActionEvent e)
		{
			if (e.getActionCommand().equalsIgnoreCase("closeBtn"))
			{
				closeBtnPressed();
				return;
			}
			if (e.getActionCommand().equalsIgnoreCase("editBtn"))
			{
				editBtnPressed();
				return;
			}
			if (e.getActionCommand().equalsIgnoreCase("deleteBtn"))
			{
				delEntryBtnPressed();
				return;
			}
			if (e.getActionCommand().equalsIgnoreCase("newBtn"))
			{
				newEntryBtnPressed();
				return;
			}
			if (e.getActionCommand().equalsIgnoreCase("submitBtn"))
			{
				submitChanges();
				return;
			}
		}
	}
}
