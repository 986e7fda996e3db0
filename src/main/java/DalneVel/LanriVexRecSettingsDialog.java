/*
 * Shows a modal window for editing the recording settings of a dataset, or of a stored settings
 * template. The window is the separate dialog held in w, not this object. Each constructor records
 * which project, experiment, dataset or template it works on, using "-1" for an unset id. It then
 * calls layoutGUI, and the template-based constructors next reload the tables from a template. The
 * shared field tables is rebuilt by setupTables and read by getValues, the save path and the
 * template writer. The four buttons reach okBtnPressed, cancelBtnPressed, saveAsTemplateBtnPressed
 * and fromTemplateBtnPressed through one listener, and state tells the caller whether save was
 * pressed.
 */
package DalneVel;

import LanriVex.LanriVexAccess;

import LordeDor.LanriVexSettingsTable;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/*
 * dialog for editing the recording settings for a certain dataset.
 */
public class LanriVexRecSettingsDialog extends JDialog{
	// private variables
	private JDialog w;
	/**
	 * Every database read and write in the dialog goes through this access object.
	 */
	private LanriVexAccess db;
	private Container cp;
	/**
	 * Ids are kept as strings, and "-1" marks one that is unset; expID can also become null when
	 * no experiment is chosen or in template mode.
	 */
	private String projectID;
	private String expID;
	private String datasetID;
	private String templateID;
	private JButton okBtn;
	private JButton cancelBtn;
	private JButton saveAsTemplateBtn;
	private JButton fromTemplateBtn;
	/**
	 * One listener instance serves all four buttons, so it must exist before setBtnPanel registers
	 * it.
	 */
	private RecSettingsActionListener al;

	/**
	 * Index 0 always holds the global settings table; the other entries follow the hardware order
	 * of the setup, one per hardware item or alias.
	 */
	private Vector<LanriVexSettingsTable> tables;
	
	// dialog mode
	private int mode;
	/**
	 * The first two constructors never assign mode, so it keeps its default 0 and the dialog runs
	 * in DATASET_MODE.
	 */
	public static int DATASET_MODE = 0;
	public static int TEMPLATE_MODE = 1;
	/**
	 * Set true at the start of okBtnPressed and false by close; the caller reads it after the
	 * modal window returns.
	 */
	public boolean state = false;
	

	// constructor
	public LanriVexRecSettingsDialog(LanriVexAccess db, String projectID, String expID) {
		// create window
		w =  new JDialog();
		
		// set mode DATASET_MODE
		this.db = db; 
		// Integer.valueOf throws NumberFormatException for a non-numeric id; an id below 1
		// disposes the window without showing it. Because datasetID stays "-1", setSettingsPanel
		// treats this as a new dataset and may ask for the experiment.
		if (Integer.valueOf(projectID).intValue() >= 1) {
			this.projectID = projectID;
			this.expID = expID;
			datasetID = "-1";
			templateID = "-1";
			al = new RecSettingsActionListener();

			// Being modal, setVisible(true) blocks until save or close hides the window, so the
			// constructor returns only after the user is done.
			w.setModal(true);
			w.setTitle("recording settings");
			w.setLocation(500, 250);
			w.setSize(500, 500);
			cp = w.getContentPane();

			// layoutGUI needs al and cp set first, since it registers al on the buttons and adds
			// panels to cp.
			layoutGUI();
			w.setVisible(true); 
		} else {
			w.dispose();
		}
	}
	
	// constructor
	public LanriVexRecSettingsDialog(LanriVexAccess db, String datasetID) {
		// create window
		w =  new JDialog();
		
		// set mode DATASET_MODE
		this.db = db; 
		// With only a dataset id, expID stays "-1" until setSettingsPanel looks it up from the
		// dataset row.
		if (Integer.valueOf(datasetID).intValue() >= 1) {
			projectID = "-1";
			expID = "-1";
			this.datasetID = datasetID;
			templateID = "-1";
			al = new RecSettingsActionListener();

			w.setModal(true);
			w.setTitle("recording settings");
			w.setLocation(500, 250);
			w.setSize(500, 500);
			cp = w.getContentPane();

			layoutGUI();
			w.setVisible(true); 
		} else {
			w.dispose();
		}
	}
	
	// constructor
	public LanriVexRecSettingsDialog(LanriVexAccess db, String templateID, int mode) {
		// create window
		w =  new JDialog();
		
		this.db = db;
		this.mode = mode;
		// In template mode setSettingsPanel builds no tables; they come from the
		// fromTemplateBtnPressed call below. A null expID makes that method use the template's own
		// setupID for the hardware list.
		if (mode == TEMPLATE_MODE) {
			projectID = "-1";
			expID = null;
			datasetID = "-1";
			this.templateID = templateID;
			al = new RecSettingsActionListener();

			w.setModal(true);
			w.setTitle("recording settings");
			w.setLocation(500, 250);
			w.setSize(500, 500);
			cp = w.getContentPane();

			layoutGUI();
			// Loading another template is blocked because this window edits the one template it
			// was opened for.
			fromTemplateBtn.setEnabled(false);
			fromTemplateBtnPressed(templateID);
			w.setVisible(true); 
		} else {
			w.dispose();
		}
	}
	
	
	// constructor
	public LanriVexRecSettingsDialog(LanriVexAccess db, String datasetID,String expID, String templateID) {
		// create window
		w =  new JDialog();
		
		this.db = db; 
		// layoutGUI first shows the dataset's stored settings, and then fromTemplateBtnPressed
		// replaces them with the template rows. The passed expID is overwritten in
		// setSettingsPanel by the experiment stored for the dataset.
		if (Integer.valueOf(datasetID).intValue() >= 1) {
			projectID = "-1";
			this.expID = expID;
			this.datasetID = datasetID;
			this.templateID = templateID;
			al = new RecSettingsActionListener();

			w.setModal(true);
			w.setTitle("recording settings");
			w.setLocation(500, 250);
			w.setSize(500, 500);
			cp = w.getContentPane();

			layoutGUI();
			fromTemplateBtnPressed(templateID);
			w.setVisible(true); 
		} else {
			w.dispose();
		}
	}

	
	private void intialize(LanriVexAccess db, String datasetID, String experimentID, String templateID) {
	
	}

	/*
	 * receive the values stored in the GUI
	 */
	public Vector<Vector<Vector<String>>> getValues () {
		
		// Returns one entry per table, in the order of tables, each being that table's row
		// vectors; tables must already be filled by setupTables.
		Vector<Vector<Vector<String>>> values = new Vector<Vector<Vector<String>>>();
		
		for (int i=0; i<tables.size(); i++) {
			values.add(tables.get(i).getValues());
		}
		return values;
	}

	/*
	 * layout the grafic user interface (GUI) of this dialog.
	 */
	private void layoutGUI() {
		// set layout
		cp.setLayout(new BorderLayout());
		// Clearing first lets the buttons go to SOUTH and the settings panel to CENTER on an empty
		// pane.
		cp.removeAll();
		
		// GUI components:
		setBtnPanel();
		setSettingsPanel();
		
	}
	
	/*
	 * sets the btnPanel with options/btns 
	 */
	private void setBtnPanel () {
		// static components
		// settings ok btn
		okBtn = new JButton("save");
		okBtn.setToolTipText("assign entries to dataset and close this window");
		// The action command strings must match the ones the listener compares, ignoring case.
		okBtn.setActionCommand("okBtn");
		okBtn.setPreferredSize(new Dimension(80,25));
		okBtn.addActionListener(al);
		
		//settings cancel btn
		cancelBtn = new JButton("close");
		cancelBtn.setToolTipText("close this window discarding entries");
		cancelBtn.setActionCommand("cancelBtn");
		cancelBtn.setPreferredSize(new Dimension(80,25));
		cancelBtn.addActionListener(al);
		
		//settings save as template btn
		saveAsTemplateBtn = new JButton("save as template");
		saveAsTemplateBtn.setMargin(new Insets(1, 1, 1, 1));
		saveAsTemplateBtn.setToolTipText("save current settings as a template");
		saveAsTemplateBtn.setActionCommand("saveAsTemplateBtn");
		saveAsTemplateBtn.setPreferredSize(new Dimension(100,25));
		saveAsTemplateBtn.addActionListener(al);
		
		//settings from template btn
		fromTemplateBtn = new JButton("new from template");
		fromTemplateBtn.setMargin(new Insets(1,1,1,1));
		fromTemplateBtn.setToolTipText("new recSettings from a template");
		fromTemplateBtn.setActionCommand("fromTemplateBtn");
		fromTemplateBtn.setPreferredSize(new Dimension(100,25));
		fromTemplateBtn.addActionListener(al);
		
		//btn panel
		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnPanel.setPreferredSize(new Dimension(200, 35));
		
		//add components to the panel and to the panel
		btnPanel.add(fromTemplateBtn);
		btnPanel.add(saveAsTemplateBtn);
		btnPanel.add(okBtn);
		btnPanel.add(cancelBtn);
		cp.add(btnPanel, BorderLayout.SOUTH);
	}

	/*
	 * sets a Panel with tables for the settings, where name/value and unit are written.
	 */
	private void setSettingsPanel () {
		// get setupID by the expID
		Object setupID = null;

		// Template mode only reads the template's setupID here; in dataset mode the experiment is
		// resolved first and then the tables are built.
		if (mode == TEMPLATE_MODE) {
			//get setupID from existing template
			setupID = db.getColumnValue("settingsTemplate", "setupID", "id='" + templateID + "'");
			
		} else {
			//mode == DATASET_MOD
			
			//if settings are inserted when a new dataset is added but no experimentID is passed.
			if (datasetID.equals("-1")) {
				// if experiment is not unambigous, let the user select to which experiment the dataset belongs.
				if (expID.equals("-1")) {
					// Lists the names of the experiments registered for the project through the
					// experimentRegister join.
					Object[] experiments = db.getColumnValues("experiments e, experimentRegister er","e.name",
												"e.id = er.experimentID AND er.projectID ='" + projectID + "'");
					// select only when experiments exist for Project.
					if (experiments != null) {

						// The first experiment is preselected; if the user cancels, expID becomes
						// null and only the global table can be shown.
						Object exp = JOptionPane.showInputDialog(this, "Select an experiment", "experiment not specified",
								JOptionPane.QUESTION_MESSAGE, null, experiments, experiments[0]);
						if (exp!= null) {
							// The chosen name is mapped back to an id, with each single quote
							// doubled to stay inside the SQL string literal.
							expID = db.getColumnValue("experiments", "id", "name ='" + exp.toString().replace("'", "''") + "'").toString();
						} else {
							expID =null;
						}
					}
				}
			} 
			//settings are changed for an existing dataset. expID is fetched from db by datasetID
			else if (!datasetID.equals("-1")){
				expID = db.getColumnValue("datasets", "experimentID", "datasetID ='" + datasetID + "'").toString();
			}
			
			
			//fetch hardware-set and settings based on expID.
			Object[][] items = null;
			// Each item row holds the hardwareID, the hardware name and the number of times that
			// hardware is registered in the setup. For example, two cameras of one type give one
			// row with count 2.
			if (expID !=  null) {
				setupID = db.getColumnValue("experiments", "setupID", "id ='" +expID+"'");
				if (setupID != null) {
					items = db.getColumnValues("hardwareRegister hr, hardware h", 
								new String[]{"hr.hardwareID", "h.name", "count(hr.hardwareID)"}, 
								"hr.setupID = '" + setupID + "' AND h.hardwareID = hr.hardwareID " +
								"GROUP BY hr.hardwareID " +
								"ORDER BY hr.hardwareID");
				}
			}
			// The column order matters: setupTables reads name, value and unit from positions 0 to
			// 2, the hardwareID from 3 and the alias from 4.
			String[] columns = new String[]{"name", "value", "unit", "hardwareID", "hardwareAlias", "datasetID"};
			Object[][] settings = db.getColumnValues("settings", columns,"datasetID ='" + datasetID+"' " +
																			"ORDER BY hardwareID");
			
			setupTables (items, settings);
		}
	}

	/**
	 * Rebuilds tables from scratch and swaps the new panel into the window. Settings rows with an
	 * empty hardwareID go to the global table. A hardware item with count 1 gets one table holding
	 * all of its rows. A count above 1 gets one table per distinct stored alias, and the remaining
	 * slots get generated titles.
	 */
	private void setupTables (Object[][] items, Object[][] settings) {
		// the tables
		tables = new Vector<LanriVexSettingsTable>();
		tables.add(new LanriVexSettingsTable("global settings", "", this.getBackground()));
		//setup correct row if global settings or no hardware for this setup exist
		if (settings != null) {
			for (int i = 0; i < settings.length; i++) {
				// Rows with an empty hardwareID are global settings and are added to the global
				// table.
				if (settings[i][3].toString().isEmpty()) {
					Object[] objects = settings[i];
					// Only name, value and unit are copied into the displayed row; the hardwareID
					// and alias are carried by the table itself.
					Object[] row = new Object[3];
					for (int j = 0; j < 3; j++ ) {
						row[j] = objects[j];
					}
					tables.get(0).setRow(row);
				}
			}
		}
		//get alias and setup tables
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				
				
				if (Integer.valueOf(items[i][2].toString()).intValue() != 1) {
					
					// This starts at the registered count and drops by one for each distinct alias
					// found, leaving how many copies still need a generated title.
					int unaliasedCount = Integer.valueOf(items[i][2].toString());
					
					Vector<Object>aliasVector = new Vector<Object>();
					
					if (settings != null ) {
						for (int j = 0; j < settings.length; j++) {
							// aliasVector collects distinct aliases for this hardware in
							// first-seen order, so two rows with the same alias share one table.
							if (settings[j][3].toString().equals(items[i][0].toString())&&
									!aliasVector.contains(settings[j][4])) {
								
								aliasVector.add(settings[j][4]);
								unaliasedCount--;
							}
						}
					}
					
					//create tables for items available as alias.
					for (int j = 0; j < aliasVector.size(); j++) {
						// The alias becomes both the title and the stored alias of the table;
						// every row with this hardwareID and alias is added to it.
						LanriVexSettingsTable aliasTable = 	new LanriVexSettingsTable((aliasVector.get(j).toString()), 
																items[i][0].toString(), aliasVector.get(j).toString(), this.getBackground());
						//add values for these items
						if (settings != null ) {
							for (int k = 0; k < settings.length; k++) {
								if (settings[k][3].toString().equals(items[i][0].toString())&&
										settings[k][4].toString().equals(aliasVector.get(j).toString())) {
									Object[] objects = settings[k];
									Object[] row = new Object[3];
									for (int l = 0; l < 3; l++ ) {
										row[l] = objects[l];
									}
									aliasTable.setRow(row);
								}
							}
						}
						
						tables.add(aliasTable);
					}
					
					//create tables for items that are only available as hardware and not as alias and set title to hardwarename_1 and so on.
					if ( unaliasedCount > 0) {
						// Titles are the name plus the slot index. For name cam, count 3 and
						// aliases left and right, the count drops from 3 to 1 and gives cam_2.
						// With no aliases it gives cam_0, cam_1 and cam_2. When there are more
						// aliases than the count, no titles are generated.
						while (unaliasedCount > 0) {
							String alias = items[i][1].toString() + "_" +
											(Integer.valueOf(items[i][2].toString()).intValue() -  unaliasedCount);
							tables.add(new LanriVexSettingsTable(alias, 
																items[i][0].toString(), alias, this.getBackground()));
							unaliasedCount--;
						}
					}
					
				} else { 
					// A single copy uses the hardware name as its title, and this constructor is
					// given no alias.
					LanriVexSettingsTable hardwareTable = new LanriVexSettingsTable(items[i][1].toString(), 
																		items[i][0].toString(), this.getBackground());
					if (settings != null ) {
						for (int j = 0; j < settings.length; j++) {
							if (settings[j][3].toString().equals(items[i][0].toString())) {
								Object[] objects = settings[j];
								Object[] row = new Object[3];
								for (int k = 0; k < 3; k++ ) {
									row[k] = objects[k];
								}

								hardwareTable.setRow(row);
								// A non-empty alias on any of the hardware's rows replaces the
								// title; with several rows, the last such row wins.
								if (objects[4] != null && !objects[4].toString().isEmpty()){
									hardwareTable.changeTitle(objects[4].toString());
								}
							}
						}
					}
					tables.add(hardwareTable);
				}
			}
		}
		//make this visible
		JPanel tablesPanel = new JPanel();
		// The grid gets one row more than there are tables, which leaves an empty cell after the
		// last table.
		tablesPanel.setLayout(new GridLayout(tables.size()+1, 1));
		
		for (int i = 0; i < tables.size(); i++) {
			tablesPanel.add(tables.get(i));
		}
		
		JScrollPane settingsScroll = new JScrollPane(tablesPanel);
		JPanel settingsPanel = new JPanel(new BorderLayout());
		settingsPanel.add(settingsScroll, BorderLayout.CENTER);
		
		// Removing the old CENTER panel keeps a reload from a template from stacking a second
		// panel; validate then lays out the new one.
		if (((BorderLayout)cp.getLayout()).getLayoutComponent(BorderLayout.CENTER) != null) {
			cp.remove(((BorderLayout)cp.getLayout()).getLayoutComponent(BorderLayout.CENTER));
		}
		cp.add(settingsPanel, BorderLayout.CENTER);
		
		w.validate();
		
	}
	
	/**
	 * Rows are written only for an existing dataset; for a new one ("-1") the window just hides
	 * and the caller collects getValues. The write runs in one transaction: the dataset's old
	 * settings are deleted and each table's rows are inserted.
	 */
	private void okBtnPressed() {
		
		state = true;
		if (!datasetID.equals("-1")) {
			Vector<Vector<String>> values = new Vector<Vector<String>>();
			String[] columns = new String[]{"name", "value", "unit", "hardwareID", "hardwareAlias", "datasetID"};
			db.setTransactionBegin ();
			db.removeEntryFromTable("settings", "datasetID ='" + datasetID+"'");
			for (int i = 0; i < tables.size(); i++) {
				values = tables.get(i).getValues();
				if (values != null) {
					if (values.size() > 0) {
						// Each row's positions 3 and 4 are the hardwareID and alias. If the first
						// row's pair is already in the dataset's settings within this transaction,
						// an earlier table used the same alias for the same hardware.
						Vector<String> firstRow = values.get(0);
						if (db.existsEntryInTable("settings", 
								new String[]{"datasetID", "hardwareID", "hardwareAlias"}, 
								new String[]{datasetID, firstRow.get(3), firstRow.get(4)}, 
								new String[]{"AND", "AND"})) {
							// The user's answer is not read. After the rollback the window stays
							// open so the alias can be changed.
							JOptionPane.showConfirmDialog(this, 
									"Similar items must not have the same alias, please check!", 
									"Error!", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
							db.setTransactionRollback();
							return;
						}
					}
					for (int j = 0; j < values.size(); j++) {
						Vector<String> row = values.get(j);
						// Appending the datasetID makes the row match the six columns; a return
						// value of -2 from insertNewRow rolls back everything written so far.
						row.add(datasetID);
						if ( db.insertNewRow("settings", row, columns) == -2) {
							db.setTransactionRollback();
							return;
						}
					}
					
				}
			}
			db.setTransactionCommit();
		}
		// Hiding the window ends the modal block in the constructor that opened it.
		w.setVisible(false);
	
	}
	// write the settings as a template to the database
	private void saveAsTemplateBtnPressed() {
		//ask if values should also be stored.
		int ans = JOptionPane.showConfirmDialog(this, "Do you want to save also the values?", 
										"Save values?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	    // enter a description for the template and save as template.
		Object initialMessage = "give a name";
		// In template mode the prompt is prefilled with the template's current description;
		// cancelling the prompt aborts the save.
		if (mode == TEMPLATE_MODE) {
			initialMessage = db.getColumnValue("settingsTemplate", "description", "id='" + templateID + "'");
		}
		String description = JOptionPane.showInputDialog(this, 	
						"Please give a descriptive name "+
						"for this template (up to 500 characters).", initialMessage);
		if (description == null){
			return;
		}
		// fetch project by datasetID
		String tempProjectID = "-1";
		String setupID = "-1";
		int update = -1;
		// Outside template mode the project comes from the dataset's experiment registrations, or
		// else from projectID. If it stays "-1", nothing is saved.
		if (mode != TEMPLATE_MODE) {
			// get projectID by the given datasetID
			if (datasetID != "-1") {
				Object[] projectIDs = db.getColumnValues("datasets d, experimentRegister er", "er.projectID",
						"er.experimentID = d.experimentID AND d.datasetID ='" + datasetID + "'");
				//check if projectID is unambigous
				if (projectIDs.length > 1) {
					// If the dataset's experiment belongs to several projects, the user picks one
					// by name, and the name is mapped back to its id.
					Object[] projectNames = db.getColumnValues("datasets d, experimentRegister er, projects p",
							"p.name", "er.experimentID = d.experimentID AND p.projectID = er.projectID " +
									"AND d.datasetID ='" + datasetID + "'");
					//ask the user which project the template should concern
					Object project = JOptionPane.showInputDialog(this, "The project is not unambiguous, please select.",
							"Select project", JOptionPane.QUESTION_MESSAGE, null, projectNames, projectNames[0]);
					if(project == null) {
						return;
					}
					tempProjectID = db.getColumnValue("projects", "projectID", "name = '" + project.toString().replace("'", "''") + "'").toString();
				} else if (projectIDs.length == 1) {
					// get projectID by dataset if only one project exist for dataset.
					tempProjectID = db.getColumnValue("datasets d, experimentRegister er", "er.projectID",
							"er.experimentID = d.experimentID AND d.datasetID ='" + datasetID + "'").toString();
				}
			} else if (projectID != "-1") {
				tempProjectID = projectID;
			} 
			if (tempProjectID == "-1") {
				return;
			}
			
			//get setupID by experimentID
			setupID = db.getColumnValue("experiments", "setupID", "id = '" + expID + "'").toString();
			
			// A template with the same description in the same project already exists; any answer
			// other than yes, including closing the question, aborts.
			if (db.existsEntryInTable("settingsTemplate st", 
					new String[]{"st.description", "st.projectID"},
					new String[]{description, tempProjectID}, new String[]{"AND"})){
				update = JOptionPane.showConfirmDialog(this, 
						"There already exists such a template. Update? (no will interupt submission)", 
						"Update template?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				// a closed question aborts as no does
				if (update != JOptionPane.YES_OPTION) {
					
					return;
				}
			}
		} else if (mode == TEMPLATE_MODE) {
			setupID = db.getColumnValue("settingsTemplate", "setupID", "id='" + templateID + "'").toString();
			tempProjectID = db.getColumnValue("settingsTemplate", "projectID", "id='" + templateID + "'").toString();
		}
		//convert settings in a String
		String[] settings = getSettingStrings (ans);
	
		// The order here must match the column lists below: description, project, setup, then the
		// names, values, units, hardware ids and aliases strings.
		Vector<String> values = new Vector<String>();
		values.add(description);
		values.add(tempProjectID);
		values.add(setupID);
		values.add(settings[0]);
		values.add(settings[1]);
		values.add(settings[2]);
		values.add(settings[3]);
		values.add(settings[4]);
		//write values to db
		if (update == JOptionPane.YES_OPTION && mode != TEMPLATE_MODE) {
			//  update
			String[] columns = new String[]{"st.description", "st.projectID", "st.setupID", "st.names", "st.values", 
					"st.units", "st.hardwareIDs", "st.alias"};
			// The row to update is found by description within the project; if none matches,
			// nothing is written.
			Object existingID = findTemplateID(tempProjectID, description);
			if (existingID != null) {
				db.updateRow("settingsTemplate st", values, columns, 
						"st.id='" + existingID + "'");
			}
			
		} else if (mode == TEMPLATE_MODE) {
			// update 
			String[] columns = new String[]{"st.description", "st.projectID", "st.setupID", "st.names", "st.values", 
					"st.units", "st.hardwareIDs", "st.alias"};
			// Template mode always overwrites the template the window was opened for, whether or
			// not the description changed.
			db.updateRow("settingsTemplate st", values, columns, 
					 "st.id='" + templateID + "'");
		} else {
			// insert new  
			String[] columns = new String[]{"description", "projectID", "setupID", "names", "values", 
											"units", "hardwareIDs", "alias"};
			db.insertNewRow("settingsTemplate", values, columns);
		}
	}
	
	// look up the id of the template with the given description within a project
	private Object findTemplateID(String projectKey, Object description) {
		// Returns the id of the first template in the project whose description equals the given
		// one as a string, or null when there are no rows, the description is null or nothing
		// matches.
		Object[][] rows = db.getColumnValues("settingsTemplate", new String[]{"id", "description"},
				"projectID ='" + projectKey + "'");
		if (rows != null && description != null) {
			for (Object[] row : rows) {
				if (row[1] != null && row[1].toString().equals(description.toString())) {
					return row[0];
				}
			}
		}
		return null;
	}
	
	/**
	 * Joins all rows of all tables, in table order, into five strings: names, values, units,
	 * hardwareIDs and aliases. The first row, and any row while the names string is still empty,
	 * is added without a leading ";". For example, rows (gain,5,dB,"","") and (exp,10,ms,3,cam_0)
	 * give "gain;exp", "5;10", "dB;ms", ";3" and ";cam_0". When ans is not YES, the values string
	 * stays ";".
	 */
	private String[] getSettingStrings (int ans) {

		String[] values = {"", "", "", "", ""};
		for (int i = 0; i < tables.size(); i++) {
			Vector<Vector<String>> tableValues = tables.get(i).getValues();
			for (int j = 0; j < tableValues.size(); j++) {
				Vector<String> row = tableValues.get(j);
				if ((i == 0 && j == 0) || values[0].isEmpty() ) {
					values[0] += row.get(0);
					if (ans == JOptionPane.YES_OPTION) {
						values[1] += row.get(1);
					}
					values[2] += row.get(2);
					values[3] += row.get(3);
					values[4] += row.get(4);
				} else {
					values[0] += ";" + row.get(0);
					if (ans == JOptionPane.YES_OPTION) {
						values[1] += ";" + row.get(1);
					} else {
						values[1] += ";";
					}
					values[2] += ";" + row.get(2);
					values[3] += ";" + row.get(3);
					values[4] += ";" + row.get(4);
				}
			}
		}
		return values;
	}
	
	// load settings from a selected template.
	private void fromTemplateBtnPressed (String templateID) {
		
		//get the right settings template.
		String[] columns = new String[]{"st.description", "st.projectID", "st.setupID", "st.names", "st.values", 
				"st.units", "st.hardwareIDs", "st.alias"};
		Object[] settings = null;
		// A null templateID comes from the button, so the user picks a template from the project.
		// A given id is loaded directly. If no project can be resolved, the method returns without
		// changing the tables.
		if (templateID == null) {
			//get projectID
			String tempProjectID = "-1";
			if (projectID != "-1") {
				tempProjectID = projectID;
			} else if (datasetID != "-1") {
				// get experimentID to fetch project
				Object[] projectIDs = db.getColumnValues("datasets d, experimentRegister er", "er.projectID",
						"er.experimentID = d.experimentID AND d.datasetID ='" + datasetID + "'");
				// if more than one project exist, select project, else check if experiment is available for a project.
				if(projectIDs.length > 1) {
					//get projectNames for corresponding IDs
					Object[] projectNames = db.getColumnValues("datasets d, experimentRegister er, projects p",
												"p.name", "er.experimentID = d.experimentID AND p.projectID = er.projectID " +
														"AND d.datasetID ='" + datasetID + "'");
					//select project 
					Object project = JOptionPane.showInputDialog(this, "The project is not unambiguous, please select.",
							"Select project", JOptionPane.QUESTION_MESSAGE, null, projectNames, projectNames[0]);
					//cancel = true
					if (project == null) {
						return;
					} 
					tempProjectID = db.getColumnValue("projects", "projectID", "name = '" + project.toString().replace("'", "''") + "'").toString();	
					
				} else {
					tempProjectID = db.getColumnValue("datasets d, experimentRegister er", "er.projectID",
							"er.experimentID = d.experimentID AND d.datasetID ='" + datasetID + "'").toString();
				}
			} else {
				return;
			}	
			//select template by description and projectID
			Object[] templates = db.getColumnValues("settingsTemplate", "description", "projectID ='" + tempProjectID + "'");
			// A null result from the lookup means the project has no templates, and a message is
			// shown.
			if (templates == null) {
				JOptionPane.showConfirmDialog(this, "Sorry, no template could be found for this project.");
				return;
			} else 	{
				//if no templates available, return
				Object template = null;
				if (templates.length > 1) {
					template = JOptionPane.showInputDialog(this, "please select the template you want to use.", "select template.", 
							JOptionPane.QUESTION_MESSAGE, null, templates, templates[0]);
					if (template == null) {
						return;
					}
				} else if (templates.length == 1) {
					template = templates[0];
				} else {
					return;
				}
				// The description chosen from the list is turned back into an id within the same
				// project.
				Object selectedID = findTemplateID(tempProjectID, template);
				settings = db.getSingleRowValues("settingsTemplate st", columns, "st.id = '" + selectedID + "'");
			}
		} else {
			settings = db.getSingleRowValues("settingsTemplate st", columns, "st.id = '" + templateID + "'");
		}
		
		
		//get sections by ; symbol in descriptions
		String remainingNames = settings[3].toString();
		// The number of rows is the number of ";" in the names string plus one, or 0 when it is
		// empty. For "gain;;exp" the count is 3.
		int count = 0;
		if (!remainingNames.isEmpty()) {
			count = 1;
		}
		while (remainingNames.contains(";")) {
			remainingNames = remainingNames.substring(remainingNames.indexOf(";") + 1);
			count ++;
		}
		
	
		//create frmtSettings to be displayed.
		
			String names = settings[3].toString();
			String values = settings[4].toString();
			String units = settings[5].toString();
			String ids = settings[6].toString();
			String alias = settings[7].toString();
			Object[][] frmtSettings = new Object[count][6];
			int index = 0;
			// Each pass cuts one piece off the front of each string. Index 0 gives an empty field,
			// and -1 means the last piece is taken whole. For "gain;;exp" the pieces are gain, an
			// empty string and exp. The other four strings are expected to have as many pieces as
			// names, and column 5 stays null because setupTables never reads it.
			for (int i = 0; i < count; i++) {
				index = names.indexOf(";");
				if (index > 0){
					frmtSettings[i][0] = names.substring(0, index);
					names = names.substring(names.indexOf(";") + 1);
				} else if (index == -1) {
					frmtSettings[i][0] = names;
				} else if (index == 0) {
					frmtSettings[i][0] = "";
					names = names.substring(names.indexOf(";") + 1);
				}
			
				index = values.indexOf(";");
				if (index > 0){
					frmtSettings[i][1] = values.substring(0, index);
					values = values.substring(values.indexOf(";") + 1);
				} else if (index == -1) {
					frmtSettings[i][1] = values;
				} else if (index == 0) {
					frmtSettings[i][1] = "";
					values = values.substring(values.indexOf(";") + 1);
				}
			
				index = units.indexOf(";");
				if (index > 0){
					frmtSettings[i][2] = units.substring(0, index);
					units = units.substring(units.indexOf(";") + 1);
				} else if (index == -1) {
					frmtSettings[i][2] = units;
				} else if (index == 0) {
					frmtSettings[i][2] = "";
					units = units.substring(units.indexOf(";") + 1);
				}
			
				index = ids.indexOf(";");
				if (index > 0){
					frmtSettings[i][3] = ids.substring(0, index);
					ids = ids.substring(ids.indexOf(";") + 1);
				} else if (index == -1) {
					frmtSettings[i][3] = ids;
				} else if (index == 0) {
					frmtSettings[i][3] = "";
					ids = ids.substring(ids.indexOf(";") + 1);
				}
			
				index = alias.indexOf(";");
				if (index > 0){
					frmtSettings[i][4] = alias.substring(0, index);
					alias = alias.substring(alias.indexOf(";") + 1);
				} else if (index == -1) {
					frmtSettings[i][4] = alias;
				}else if (index == 0) {
					frmtSettings[i][4] = "";
					alias = alias.substring(alias.indexOf(";") + 1);
				}
			}
		
		
		
		//get hardware by setupID.
		Object[][] items = null;
		// When an experiment is known, its setup is compared with the template's. Only an explicit
		// No aborts, and closing the warning proceeds. Without any hardware items, only template
		// rows with an empty hardwareID are shown.
		if (expID !=  null) {
			Object setupID = db.getColumnValue("experiments", "setupID", "id ='" +expID+"'");
			if (!setupID.toString().equals(settings[2].toString())) {
				if (JOptionPane.showConfirmDialog(this, "This template was designed for another setup. Proceed?", 
											"Warning!", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.NO_OPTION) {
					return;
				}
			}
			if (setupID != null) {
				items = db.getColumnValues("hardwareRegister hr, hardware h", 
						new String[]{"hr.hardwareID", "h.name", "count(hr.hardwareID)"}, 
						"hr.setupID = '" + setupID + "' AND h.hardwareID = hr.hardwareID " +
						"GROUP BY hr.hardwareID " +
						"ORDER BY hr.hardwareID");
			}
		}
		if (mode == TEMPLATE_MODE) {
			// In template mode the hardware list comes from the setup stored with the template
			// itself.
			Object setupID = db.getColumnValue("settingsTemplate", "setupID", "id='" + templateID + "'");
			if (setupID != null) {
				items = db.getColumnValues("hardwareRegister hr, hardware h", 
						new String[]{"hr.hardwareID", "h.name", "count(hr.hardwareID)"}, 
						"hr.setupID = '" + setupID + "' AND h.hardwareID = hr.hardwareID " +
						"GROUP BY hr.hardwareID " +
						"ORDER BY hr.hardwareID");
			}
		}
		// set values to tables
		setupTables (items, frmtSettings);
	}

	// close without saving changes
	private void cancelBtnPressed( ) {
		// Nothing is written; any edits stay only in the hidden window's tables.
		state = false;
		w.setVisible(false);
	}

	
	/**
	 * Dispatches on the action command, ignoring case. The from-template button passes null so
	 * that the user chooses the template.
	 */
	class RecSettingsActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equalsIgnoreCase("okBtn")) {
				okBtnPressed();
			} else if (e.getActionCommand().equalsIgnoreCase("cancelBtn")) {
				cancelBtnPressed();
			} else if(e.getActionCommand().equalsIgnoreCase("saveAsTemplateBtn")) {
				saveAsTemplateBtnPressed();
			} else if (e.getActionCommand().equalsIgnoreCase("fromTemplateBtn")) {
				fromTemplateBtnPressed(null);
			}
		}
	}
}
