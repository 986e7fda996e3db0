package LanriVex;

import DalneVel.LanriVexAffiliationDialog;
import DalneVel.LanriVexEditPersonDialog;
import DalneVel.LanriVexUserRegistrationDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LanriVexPersons
	extends JInternalFrame {

	private Connection		     conn;

	private LanriVexAccess		  db;

	private String			  tableName;

	private Container	  cp;

	private JList			  personList;

	private JTextArea	personalDetails;

	/**
	 * Each entry lines up by index with allAliases. Both arrays are passed together to
	 * LanriVexEditPersonDialog.
	 */
	private String[]		  allColumns	   = { "firstName", "lastName", "title",
			"position", "room", "departmentID", "phoneOffice", "phonePrivate",
			"phoneMobile", "email", "birthday", "joinedDpt", "leftDpt" };

	/**
	 * Each entry lines up by index with alias, so columns[i] is shown with the label alias[i].
	 * Both arrays must stay the same length and in the same order.
	 */
	private String[]		  columns		   = { "title", "position",
			"CONCAT(d.department,'\\n \\t',d.organisation,'\\n \\t',d.address,'\\n \\t',d.postalCode, ' ', d.city,'\\n \\t',d.country)",
			"room", "phoneOffice", "phonePrivate", "phoneMobile", "email", "birthday",
			"joinedDpt", "leftDpt" };

	private String[]		  allAliases	   = { "First name: ", "Last name: ", "Title: ",
			"Position: ", "Room: ", "Affiliation: ", "Phone office: ", "Phone home: ",
			"Phone mobile: ", "E-mail:", "Birthday", "Joined dept.: ", "Left dept.:" };

	private String[]		  alias			 = { "Title: ", "Position: ",
			"Affiliation: ", "Room: ", "Phone office: ", "Phone home: ",
			"Phone mobile: ", "E-mail:", "Birthday", "Joined dept.: ", "Left dept.:" };

	private Object[]		  persons;

	private Object[]		  personIDs;

	private String			  user;
	private String			  userID;

	private LanriVexPersonsActionListener	al;
	/********************************************************
	 * default constructor
	 * @param c	connection to a database
	 */
	public LanriVexPersons(Connection c) {

		super("People", true, true, true, true);

		tableName = "persons";

		conn = c;
		db = new LanriVexAccess(this, conn);

		user = db.getCurrentUser();

		al = new LanriVexPersonsActionListener();

		// The database user "root" has no row in persons, so it gets the sentinel ID "-1". Later
		// permission checks treat that ID as "Head of Department" without querying the database.
		if (user.equals("root")) {
			userID = "-1";
		}
		else {
			// Every other user must have a persons row whose userName matches. The result is
			// converted to text straight away, so it must not be null.
			userID = db.getColumnValue("persons", "personID",
					"userName = '" + user + "'").toString();
		}

		setGUI(700, 400);

		setVisible(true);

	}

	/********************************************************
	 * setup GUIs elements:
	 * 1. tool panel
	 * 2. center panel
	 * @param width
	 * 		the width of the frame
	 * @param height
	 * 		the height of the frame
	 */
	public void setGUI(int width, int height) {

		//set the size manually
		this.setSize(width, height);

		// get container
		cp = this.getContentPane();

		// set layout of container
		cp.setLayout(new BorderLayout());

		cp.add(setToolPanel(), BorderLayout.EAST);

		cp.add(setCenterPanel(), BorderLayout.CENTER);

		refreshCenterPanel();

	}

	/********************************************************
	 * setup a button panel for button tools
	 * new entry, remove entry, edit entry, register user,
	 * new affiliation, edit affiliation, close
	 * @return a JPanel holding the tool buttons
	 */
	private JPanel setToolPanel() {

		// The grid has 10 rows but only 7 buttons are added, so the last three rows stay empty.
		JPanel panel = new JPanel(new GridLayout(10, 1));
		panel.setBorder(BorderFactory.createTitledBorder("tools"));

		JButton newPersonBtn = new JButton("new entry");
		newPersonBtn.setToolTipText("register a new person");
		newPersonBtn.setActionCommand("newPersonBtn");
		newPersonBtn.addActionListener(al);

		JButton removeEntryBtn = new JButton("remove entry");
		removeEntryBtn.setToolTipText("remove entry from database (restricted usage)");
		removeEntryBtn.setActionCommand("removeEntryBtn");
		removeEntryBtn.addActionListener(al);

		JButton editEntryBtn = new JButton("edit entry");
		editEntryBtn.setToolTipText("edit personal information (restricted usage)");
		editEntryBtn.setActionCommand("editEntryBtn");
		editEntryBtn.addActionListener(al);

		JButton registerUserBtn = new JButton("register user");
		registerUserBtn.setToolTipText("register user on the server");
		registerUserBtn.setActionCommand("registerUserBtn");
		registerUserBtn.addActionListener(al);

		JButton closeFormBtn = new JButton("close");
		closeFormBtn.setToolTipText("close this window");
		closeFormBtn.setActionCommand("closeFormBtn");
		closeFormBtn.addActionListener(al);
		
		JButton editAffilBtn = new JButton("edit affiliation");
		editAffilBtn.setToolTipText("edit an affiliation");
		editAffilBtn.setActionCommand("editAffilBtn");
		editAffilBtn.addActionListener(al);
		
		JButton newAffilBtn = new JButton("new affilitation");
		newAffilBtn.setActionCommand("newAffilBtn");
		newAffilBtn.setToolTipText("cancel and close window");
		newAffilBtn.addActionListener(al);

		panel.add(newPersonBtn);
		panel.add(removeEntryBtn);
		panel.add(editEntryBtn);
		panel.add(registerUserBtn);
		panel.add(newAffilBtn);
		panel.add(editAffilBtn);
		panel.add(closeFormBtn);

		return panel;
	}

	/********************************************************
	 * setup main panel for this form
	 * 1. list of persons
	 * 2. details of the selected person
	 * @return a JPanel for this form
	 */
	private JPanel setCenterPanel() {

		personList = new JList();
		personList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		personList.addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {

				// An index of -1 means nothing is selected. The check stops getPersonDetails from
				// indexing personIDs with -1.
				if (personList.getSelectedIndex() != -1) {
					personalDetails.setText(getPersonDetails());
				}

			}

		});

		JScrollPane personsScrollPane = new JScrollPane(personList);
		personsScrollPane.setAutoscrolls(true);
		personsScrollPane.setPreferredSize(new Dimension(200, 300));

		personalDetails = new JTextArea();
		personalDetails.setPreferredSize(new Dimension(250, 300));
		personalDetails.setFont(new Font("SansSerif", Font.BOLD, 10));
		// Disabling the text area keeps the details from being edited.
		personalDetails.setEnabled(false);
		// Each tab is widened by 3 columns so the values line up to the right of the longest
		// labels.
		personalDetails.setTabSize(personalDetails.getTabSize() + 3);

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.add(personsScrollPane);
		splitPane.add(personalDetails);

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder("persons"));
		panel.add(splitPane, BorderLayout.CENTER);

		return panel;
	}

	/********************************************************
	 * refresh the container
	 */
	private void refreshCenterPanel() {

		// Both queries use the same filter and ORDER BY lastName, personID, so persons[i] and
		// personIDs[i] describe the same row, also for persons with the same last name.
		persons = db.getColumnValues("persons",
				"CONCAT(lastName,', ',firstName)", "personID >0 ORDER BY lastName, personID");
		// Rows with personID 0 or below are left out of the list.
		personIDs = db.getColumnValues("persons", "personID", "personID >0 ORDER BY lastName, personID");
		personList.setListData(persons);
		// Selecting index 0 fires the selection listener, which fills the details area. If the
		// list is empty, nothing gets selected.
		personList.setSelectedIndex(0);

	}

	/********************************************************
	 * collect personal details of the person selected in the person list
	 *
	 * @return	the details of the selected person, one line per field
	 */
	private String getPersonDetails() {

		String text = "";
		Object[] details = new Object[columns.length];

		for (int i = 0; i < columns.length; i++) {
			// The affiliation column is a CONCAT over departments, so only that query joins
			// persons to departments on departmentID. The other columns are read from persons alone.
			if (alias[i].equalsIgnoreCase("affiliation: ")) {

				details[i] = db.getColumnValue("persons p, departments d", columns[i], "p.personID='"
						+ personIDs[personList.getSelectedIndex()] + "' "
						+ "AND p.departmentID = d.ID");

			}
			else {
				details[i] = db.getColumnValue("persons p", columns[i],
						"p.personID='" + personIDs[personList.getSelectedIndex()] + "'");
			}

			// Each field becomes one line: the alias, a tab, then the value. The CONCAT for the
			// affiliation adds its own line breaks and tabs, so the address lines sit under the
			// value column.
			text += alias[i] + "\t" + details[i] + "\n";

		}

		return text;

	}

	/********************************************************
	 * open a new LanriVexEditPersonDialog to edit the selected person
	 */
	private void editEntryBtnPressed() {
		// This runs on the current selection; with nothing selected there is nothing to edit.
		if (personList.getSelectedIndex() == -1) return;
		int id = Integer.valueOf(personIDs[personList.getSelectedIndex()].toString());
		String userPosition;
		if (userID.equals("-1")) {
			userPosition = "Head of Department";
		}
		else {
			userPosition = db.getColumnValue("persons", "position", "personID ='" + userID + "'")
					.toString();
		}
		// Editing is allowed for a "Head of Department", for a "subgroup PI", or when the selected
		// person is the user's own record. The position check is case-insensitive, and all three
		// conditions must fail before the edit is refused.
		if (!userPosition.equalsIgnoreCase("Head of Department")
				&& !userPosition.equalsIgnoreCase("subgroup PI")
				&& Integer.valueOf(userID).intValue() != id) {
			JOptionPane.showMessageDialog(this, "You are not allowed to edit this entry!", "Error!",
					JOptionPane.ERROR_MESSAGE);
		}
		else {
			new LanriVexEditPersonDialog(db, "persons", allColumns, allAliases, id, userID);
		}

		// Reloading the list resets the selection to the first entry.
		refreshCenterPanel();
	}

	/********************************************************
	 * close this window
	 */
	protected void closeBtnPressed() {
		this.dispose();
	}
	
	/**
	 * open the affiliation dialog to edit an affiliation
	 */
	private void editAffilBtnPressed() {
		new LanriVexAffiliationDialog(db, LanriVexAffiliationDialog.EDIT_AFFIL_MODE);
	}
	
	/**
	 * open the affiliation dialog to create a new affiliation
	 */
	private void newAffilBtnPressed() {
		new LanriVexAffiliationDialog(db, LanriVexAffiliationDialog.NEW_AFFIL_MODE);
	}

	/********************************************************
	 * remove personal entry from database
	 */
	protected void removeEntryBtnPressed() {

		if (personList.getSelectedIndex() == -1) return;
		int id = Integer.valueOf(personIDs[personList.getSelectedIndex()].toString());
		String userPosition;
		if (userID.equals("-1")) {
			userPosition = "Head of Department";
		}
		else {
			userPosition = db.getColumnValue("persons", "position", "personID ='" + userID + "'")
					.toString();
		}
		// Uses the same permission rule as editing. A user who is neither "Head of Department" nor
		// "subgroup PI" may still remove their own entry, because the last condition compares the
		// selected ID with their own.
		if (!userPosition.equalsIgnoreCase("Head of Department")
				&& !userPosition.equalsIgnoreCase("subgroup PI")
				&& Integer.valueOf(userID).intValue() != id) {
			JOptionPane.showMessageDialog(this, "You are not allowed to remove this entry!",
					"Error!", JOptionPane.ERROR_MESSAGE);

		}
		else {
			db.removeEntryFromTable("persons", "personID ='"
					+ personIDs[personList.getSelectedIndex()] + "'");

		}
		refreshCenterPanel();

	}

	/********************************************************
	 * register a user on the database-server, call the registration dialog to insert 
	 * user details
	 */
	protected void registerUserBtnPressed() {

		// The person's ID is passed so the registration dialog can link the server account to that
		// persons row.
		if (personList.getSelectedIndex() == -1) return;
		new LanriVexUserRegistrationDialog(conn, Integer.valueOf(personIDs[personList.getSelectedIndex()].toString()));

	}

	/**
	 * This listener is shared by all tool buttons. It chooses the action by matching the button's
	 * action command, ignoring case.
	 */
	class LanriVexPersonsActionListener
		implements ActionListener {

		/********************************************************
		 * performs actions depending on the command of the boutton 
		 * that was pressed
		 */
		public void actionPerformed(ActionEvent e) {

			if (e.getActionCommand().equalsIgnoreCase("newPersonBtn")) {

				// The list is refreshed straight after the dialog is created. The new person only
				// appears at that point if the dialog blocks until it is closed.
				new LanriVexEditPersonDialog(db, "persons", allColumns, allAliases);
				refreshCenterPanel();

			}
			else
				if (e.getActionCommand().equalsIgnoreCase("editEntryBtn")) {

					editEntryBtnPressed();

				}
				else
					if (e.getActionCommand().equalsIgnoreCase("registerUserBtn")) {

						registerUserBtnPressed();

					}
					else
						if (e.getActionCommand().equalsIgnoreCase("closeFormBtn")) {

							closeBtnPressed();

						}
						else
							if (e.getActionCommand().equalsIgnoreCase("removeEntryBtn")) {

								removeEntryBtnPressed();
								// removeEntryBtnPressed already refreshes the list itself, so
								// after a removal the list is reloaded twice.
								refreshCenterPanel();

							}
							else
								if (e.getActionCommand().equalsIgnoreCase("newAffilBtn")) {

									newAffilBtnPressed();

								}
								else
									if (e.getActionCommand().equalsIgnoreCase("editAffilBtn")) {

										editAffilBtnPressed();

									}

		}

	}

}
