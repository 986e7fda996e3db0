/*
 * Shows a modal Swing window for editing a three-column table of dataset properties (property,
 * value, unit) and hands the result back through getValues() and state. Each constructor builds
 * the window, fills the table in its own way and then blocks in setVisible(true) until ok or close
 * hides the window. The ok button turns named rows that have a value into String[3] entries; in
 * edit mode it also replaces the dataset's rows in datasetProperties. Templates are rows of
 * propertiesTemplate that hold the names, values and units as ';'-joined strings, keyed by
 * description plus project ID.
 */
package DalneVel;

import LanriVex.LanriVexAccess;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class LanriVexDatasetPropertiesDialog extends JDialog implements ActionListener {


	/**
	 * The window that is actually shown; this object is used only as parent of the option panes
	 * and as listener for the buttons.
	 */
	private JDialog w;
	private LanriVexAccess db;

	private Container cp;
	private JTable table;

	/**
	 * Filled by okBtnPressed and emptied by cancelBtnPressed; the caller reads it through
	 * getValues() once the modal window has closed.
	 */
	private Vector<String[]> values = new Vector<String[]>();
	/**
	 * True only in EDIT_MODE, where okBtnPressed writes the properties to the database itself
	 * instead of leaving that to the caller.
	 */
	private boolean existingEntry = false;
	/**
	 * "-1" stands for no dataset and no project here; the template lookups check for it to decide
	 * where the project ID comes from.
	 */
	private String datasetID;
	private String projectID;
	private String templateID;
	/**
	 * Modes for the four-argument constructor; any other value, DEFAULT_MODE included, leaves the
	 * table with the single empty row from setGUI.
	 */
	public static final int DEFAULT_MODE = 0;
	public static final int EDIT_MODE = 1;
	public static final int TEMPLATE_MODE = 2;
	public static final int DATASETTEMPLATE_MODE = 3;

	/**
	 * True after ok and false after close, so the caller can tell the two apart after the
	 * constructor returns.
	 */
	public boolean state = false;

	/**
	 * opens a modal dialog for entering the properties of a new dataset
	 * 
	 * @param db database access
	 */
	public LanriVexDatasetPropertiesDialog(LanriVexAccess db){

		// A separate JDialog is created and shown, while this instance only serves as listener and
		// parent.
		w = new JDialog();

		this.db = db;

		w.setModal(true);

		w.setTitle("dataset properties");
		w.setLocation(500,250);

		cp = w.getContentPane();

		// used for displaying existing properties
		existingEntry = false;
		datasetID = "-1";
		projectID ="-1";

		setGUI(255,440);

		// The window is modal, so this call blocks until closeWindow hides it, and the constructor
		// returns only when the user is done.
		w.setVisible(true);
	}

	/**
	 * Same as the new-dataset dialog, but with a project ID so that "new from template" offers
	 * that project's templates.
	 */
	public LanriVexDatasetPropertiesDialog(LanriVexAccess db,String projectID){

		w = new JDialog();

		this.db = db;

		w.setModal(true);

		w.setTitle("dataset properties");
		w.setLocation(500,250);

		cp = w.getContentPane();

		// used for displaying existing properties
		existingEntry = false;
		datasetID = "-1";
		this.projectID =projectID;
		templateID= null;

		setGUI(255,440);

		w.setVisible(true);
	}


	/**
	 * Shows a new-dataset dialog already filled with earlier entries, each a {name, value, unit}
	 * array.
	 */
	public LanriVexDatasetPropertiesDialog(LanriVexAccess db, Vector<String[]> oldValues){

		w = new JDialog();

		this.db = db;

		w.setModal(true);

		w.setTitle("dataset properties");
		w.setLocation(500,250);

		cp = w.getContentPane();

		// used for displaying existing properties
		existingEntry = false;
		datasetID = "-1";
		projectID ="-1";
		templateID= null;

		setGUI(255,440);
		// Needs the table model built by setGUI, and must run before setVisible, because that call
		// blocks.
		setProperties(oldValues);

		w.setVisible(true);
	}


	// entry with the given ID will be edited, or a template will be created.
	public LanriVexDatasetPropertiesDialog(LanriVexAccess db,int mode, String ID, String title){

		w = new JDialog();

		this.db = db;

		w.setModal(true);

		w.setTitle(title);
		w.setLocation(500,250);

		cp = w.getContentPane();

		// EDIT_MODE: ID is a dataset ID, and existingEntry makes ok rewrite that dataset's stored
		// properties.
		if(mode == EDIT_MODE){
			existingEntry = true;
			datasetID= ID;
			projectID = "-1";
		}
		// TEMPLATE_MODE: ID is a template ID; the project is read from that template's row.
		if(mode == TEMPLATE_MODE){
			datasetID= "-1";
			templateID = ID;
			projectID = db.getColumnValue("propertiesTemplate", "projectID", "id ='"+escapeSql(templateID)+"'").toString();
		}
		// DATASETTEMPLATE_MODE: ID is a dataset ID whose property names are copied without values,
		// and ok does not write to the database.
		if(mode == DATASETTEMPLATE_MODE){
			datasetID= ID;
			templateID=null;
			projectID = "-1";
		}

		setGUI(255,440);
		openProperties(mode);
		w.setVisible(true);
	}




	/**
	 * Builds a table that starts with one empty row, plus six buttons whose action commands are
	 * the strings matched in actionPerformed.
	 */
	private void setGUI(int width, int height){
		cp.setLayout(new BorderLayout());
		w.setSize(width,height);

		JPanel tablePanel = new JPanel(new BorderLayout());
		table = new JTable();
		PropertiesTableModel m = new PropertiesTableModel();
		table.setModel(m);

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setSelectionModel(new DefaultListSelectionModel());

		JScrollPane tableScrollPane=new JScrollPane(table);
		tableScrollPane.setAutoscrolls(true);
		tablePanel.add(tableScrollPane,BorderLayout.CENTER);

		JButton okBtn = new JButton("ok");
		okBtn.setToolTipText("acept entries for a dataset and close this window");
		okBtn.setActionCommand("okBtn");
		okBtn.addActionListener(this);

		JButton cancelBtn = new JButton("close");
		cancelBtn.setToolTipText("close this window discarding entries");
		cancelBtn.setActionCommand("cancelBtn");
		cancelBtn.addActionListener(this);

		JButton addRowBtn = new JButton("add");
		addRowBtn.setToolTipText("add an additional property");
		addRowBtn.setActionCommand("addRowBtn");
		addRowBtn.addActionListener(this);

		JButton deleteRowBtn = new JButton("delete");
		deleteRowBtn.setToolTipText("delete slected property");
		deleteRowBtn.setActionCommand("deleteRowBtn");
		deleteRowBtn.addActionListener(this);

		JButton saveAsTemplateBtn = new JButton("save as template");
		saveAsTemplateBtn.setToolTipText("saves settings as a template");
		saveAsTemplateBtn.setActionCommand("saveAsTemplateBtn");
		saveAsTemplateBtn.addActionListener(this);

		JButton newFromTemplateBtn = new JButton("new from template");
		newFromTemplateBtn.setToolTipText("new settings as defined in a template");
		newFromTemplateBtn.setActionCommand("newFromTemplateBtn");
		newFromTemplateBtn.addActionListener(this);

		// GridLayout fills row by row, so the buttons appear in pairs: add/delete, save/new
		// template, ok/close.
		JPanel buttonPanel = new JPanel(new GridLayout(3,2));

		buttonPanel.add(addRowBtn);
		buttonPanel.add(deleteRowBtn);
		buttonPanel.add(saveAsTemplateBtn);
		buttonPanel.add(newFromTemplateBtn);
		buttonPanel.add(okBtn);
		buttonPanel.add(cancelBtn);
		cp.add(buttonPanel,BorderLayout.SOUTH);

		cp.add(tablePanel,BorderLayout.CENTER);

	}

	// doubles single quotes so that a value can be placed inside a quoted SQL literal
	private static String escapeSql(Object value){
		// String.valueOf turns a null argument into the text "null" rather than throwing.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Appends three null cells at the end; per isCellEditable the new row can be edited only once
	 * the row above it has a name.
	 */
	private void addRowBtnPressed(){
		((DefaultTableModel)table.getModel()).insertRow(table.getRowCount(), new Object[3]);

	}

	private void deleteRowBtnPressed(){
		// getSelectedRow() returns -1 when nothing is selected, and then nothing is removed.
		if(table.getSelectedRow()!=-1){
			((DefaultTableModel)table.getModel()).removeRow(table.getSelectedRow());
		}
	}

	private void openProperties(int mode){

		DefaultTableModel m = (DefaultTableModel) table.getModel();
		if(mode == EDIT_MODE){

			// The three queries use the same filter and ORDER BY name, so index i of each array
			// refers to the same property.
			Object[] propNames = db.getColumnValues("datasetProperties", "name", "datasetID ='" + escapeSql(datasetID) +"' ORDER BY name");
			Object[] propValues = db.getColumnValues("datasetProperties", "value", "datasetID ='" + escapeSql(datasetID) +"' ORDER BY name");
			Object[] propUnits = db.getColumnValues("datasetProperties", "unit", "datasetID ='" + escapeSql(datasetID) +"' ORDER BY name");

			// No stored properties leaves the single empty row in place.
			if(propNames == null || propNames.length==0){
				return;
			}

			// Index 0 overwrites the initial empty row and the rest are appended; e.g. three
			// properties give row 0 set and rows 1 and 2 inserted.
			for(int i = 0; i < propValues.length; i++){
				if(i < m.getRowCount()){
					m.setValueAt(propNames[i], i, 0);
					m.setValueAt(propValues[i],i,1);
					m.setValueAt(propUnits[i],i,2);
				}else{
					m.insertRow(i, new Object[]{propNames[i],propValues[i],propUnits[i]});
				}
			}					
		}else if(mode == TEMPLATE_MODE){
			newFromTemplateBtnPressed(templateID);
		}else if(mode == DATASETTEMPLATE_MODE){
			// Only the names are fetched through the join with datasets, so values and units stay
			// empty.
			Object[] tmpPropNames = db.getColumnValues("datasetProperties dp, datasets d", "dp.name",
					"dp.datasetID = d.datasetID AND d.datasetID ='" + escapeSql(datasetID) +"' ORDER BY dp.name");

			if(tmpPropNames == null || tmpPropNames.length==0){
				return;
			}
			// Removing the initial empty row leaves zero rows, so every name in the loop below is
			// inserted as a new row.
			m.removeRow(0);
			for(int i = 0; i < tmpPropNames.length; i++){
				if(i < m.getRowCount()){
					m.setValueAt(tmpPropNames[i], i, 0);
				}else{
					m.insertRow(i, new Object[]{tmpPropNames[i], null});
				}
			}

		}

	}

	/**
	 * Each entry of oldValues must hold at least three elements: name, value and unit.
	 */
	private void setProperties(Vector<String[]> oldValues){
		DefaultTableModel m = (DefaultTableModel) table.getModel();

		// Dropping the initial empty row means an empty oldValues leaves the table with no rows at
		// all.
		m.removeRow(0);
		for(int i = 0; i < oldValues.size(); i++){
			if(i < m.getRowCount()){
				m.setValueAt(oldValues.get(i)[0], i, 0);
				m.setValueAt(oldValues.get(i)[1],i,1);
				m.setValueAt(oldValues.get(i)[2],i,2);
			}else{
				m.insertRow(i, new Object[]{oldValues.get(i)[0],oldValues.get(i)[1],oldValues.get(i)[2]});
			}
		}
	}

	private void setProperties(Object[][] oldValues){
		DefaultTableModel m = (DefaultTableModel) table.getModel();

		// Overwrites existing rows by index and appends the rest. Rows beyond oldValues.length are
		// dropped, as they belong to the properties shown before.
		for(int i = 0; i < oldValues.length; i++){
			if(i < m.getRowCount()){
				m.setValueAt(oldValues[i][0], i, 0);
				m.setValueAt(oldValues[i][1],i,1);
				m.setValueAt(oldValues[i][2],i,2);
			}else{
				m.insertRow(i, new Object[]{oldValues[i][0],oldValues[i][1],oldValues[i][2]});
			}
		}
		if(m.getRowCount() > oldValues.length) m.setRowCount(oldValues.length);
	}



	/**
	 * Returns the field itself, not a copy, so it is the same Vector that ok fills and close
	 * empties.
	 */
	public Vector<String[]> getValues(){
		return values;
	}

	private void okBtnPressed(){
		// Ends any cell edit in progress so the text being typed reaches the model before the rows
		// are read.
		if(table.getSelectedRow() != -1 && table.getSelectedColumn()!= -1 && table.getCellEditor() != null){
			table.getCellEditor(table.getSelectedRow(), table.getSelectedColumn()).stopCellEditing();
		}

		if(values != null){
			values.removeAllElements();
		}

		DefaultTableModel m = (DefaultTableModel) table.getModel();
		for(int i = 0; i < m.getRowCount(); i++){
			// A row is kept only if it has both name and value, and a missing unit becomes "":
			// ("pH", 7, null) gives {"pH","7",""}, while ("temp", null, "K") is dropped.
			if(m.getValueAt(i, 1)!= null && m.getValueAt(i, 0)!=null){
				String[] property = new String[3];
				property[0] = m.getValueAt(i, 0).toString();
				property[1] = m.getValueAt(i, 1).toString();
				if(m.getValueAt(i, 2)!= null){
					property[2] = m.getValueAt(i, 2).toString();
				}else{
					property[2] = "";
				}
				values.add(property);

			}
		}

		// if it is a new entry, the properties a simply returned and later stored in the DB with the dataset
		// otherwise they have to be updated separately here.
		if(existingEntry){
			// Deletes all stored rows of the dataset and then inserts the current list, so removed
			// table rows also disappear from the database.
			db.removeEntryFromTable("datasetProperties", "datasetID ='" + escapeSql(datasetID) +"'");
			saveProperties();
		}

		state = true;

		closeWindow();

	}

	/**
	 * Inserts one datasetProperties row per entry of values, in the column order name, value,
	 * unit, datasetID.
	 */
	private void saveProperties(){
		Vector<String> propValues = new Vector<String>();
		String[] propColumns = {"name", "value", "unit", "datasetID"};
		if(values != null){
			for(int j = 0; j < values.size(); j++){
				// The same Vector is reused for each row, so it is cleared before the next four
				// values are added.
				propValues.removeAllElements();
				propValues.add(values.get(j)[0]);
				propValues.add(values.get(j)[1]);
				propValues.add(values.get(j)[2]);
				propValues.add(datasetID);
				db.insertNewRow("datasetProperties", propValues, propColumns);
			}
		}
	}

	/**
	 * The answer to the first question only decides whether values are stored; cancelling the name
	 * prompt aborts the save.
	 */
	private void saveAsTemplateBtnPressed(){
		if(table.getSelectedRow() != -1 && table.getSelectedColumn()!= -1 && table.getCellEditor() != null){
			table.getCellEditor(table.getSelectedRow(), table.getSelectedColumn()).stopCellEditing();
		}
		//get remaining info and project ID
		Object[] projectIDs; 
		int ans = JOptionPane.showConfirmDialog(this, "Do you want to save also the values?","Save values?",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);		
		String description = JOptionPane.showInputDialog(this,"please give a descriptive name for this template (up to 500 characters).", "give a name");
		if(description == null){
			return;
		}
		String tempProjectID = "-1";
		// Without a given project, the project is found through the experiments the dataset
		// belongs to.
		if(projectID == "-1"){
			projectIDs = db.getColumnValues("datasets d, experimentRegister er","er.projectID","er.experimentID = d.experimentID AND d.datasetID ='"+escapeSql(datasetID)+"'");
			// With more than one linked project the user picks a name, which is then turned back
			// into a project ID.
			if(projectIDs.length > 1){
				Object[] projectNames = db.getColumnValues("datasets d, experimentRegister er, projects p","p.name","er.experimentID = d.experimentID AND p.projectID = er.projectID AND d.datasetID ='"+escapeSql(datasetID)+"'");
				Object project = JOptionPane.showInputDialog(this,"The project is not unambiguous, please select.","Select project",JOptionPane.QUESTION_MESSAGE,null,projectNames,projectNames[0]);
				if(project == null){
					return;
				}
				tempProjectID = db.getColumnValue("projects", "projectID", "name = '"+escapeSql(project)+"'").toString();
			}else{
				tempProjectID = db.getColumnValue("datasets d, experimentRegister er","er.projectID","er.experimentID = d.experimentID AND d.datasetID ='"+escapeSql(datasetID)+"'").toString();
			}
		}else{
			tempProjectID = projectID;
		}
		// Stays -1 unless a template with the same key exists and the user agrees to update it; -1
		// leads to an insert.
		int update = -1;
		// A template is identified by its description together with its project. Any answer but
		// YES, a closed question too, aborts the save; YES updates in place further down.
		if(db.existsEntryInTable("propertiesTemplate pt", new String[]{"pt.description","pt.projectID"}, new String[]{description,tempProjectID}, new String[]{"AND"})){
			update = JOptionPane.showConfirmDialog(this, "There already exists such a template. Update? (no will interupt submission)", "Update template?",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
			if(update != JOptionPane.YES_OPTION){
				return;
			}
		}
		String[] settings = getSettingStrings(ans);
		// This local Vector hides the field of the same name, so the result returned to the caller
		// is not touched.
		Vector<String> values = new Vector<String>();
		values.add(description);
		values.add(tempProjectID);
		values.add(settings[0]);
		values.add(settings[1]);
		values.add(settings[2]);
		if(update == JOptionPane.YES_OPTION){
			String[] columns = {"pt.description","pt.projectID","pt.names","pt.values","pt.units"};
			db.updateRow("propertiesTemplate pt", values, columns, "pt.description='"+escapeSql(description)+"' AND pt.projectID ='"+escapeSql(tempProjectID)+"'");			
		}else{
			String[] columns = {"description","projectID","names","values","units"};
			db.insertNewRow("propertiesTemplate", values, columns);			
		}
	}

	/**
	 * Joins columns 0 to 2 of all rows with ';'; rows without a name after the first are skipped.
	 * E.g. rows (a,1,m), (b,null,s), (null,…), (c,3,null) with YES give "a;b;c", "1;;3", "m;s;".
	 */
	private String[] getSettingStrings(int ans){
		// Only the first three of the five slots are filled and used by the caller.
		String[] values = {"","","","",""};
		for(int j = 0; j < table.getRowCount(); j++){
			if(j == 0){
						// A first row without a name ends the scan with all strings empty.
						if(table.getValueAt(j, 0)==null){
							return values;
						}
						values[0] += table.getValueAt(j, 0).toString();
						if(ans == JOptionPane.YES_OPTION && table.getValueAt(j, 1)!=null){
							values[1] += table.getValueAt(j, 1).toString();
						}
						if(table.getValueAt(j, 2)!=null){
							values[2] += table.getValueAt(j, 2).toString();
						}
					}else{
						if(table.getValueAt(j, 0)!=null){
							values[0] += ";"+table.getValueAt(j, 0).toString();
							// Without YES each later row still adds a ';', so values keep their
							// positions; e.g. three rows give ";;".
							if(ans == JOptionPane.YES_OPTION){
								if(table.getValueAt(j, 1)!=null){
									values[1] += ";"+table.getValueAt(j, 1).toString();
								}else{
									values[1] += ";";
								}
							}else{
								values[1] += ";";
							}
							if(table.getValueAt(j, 2)!=null){
								values[2] += ";"+table.getValueAt(j, 2).toString();
							}else{
								values[2] += ";";
							}
						}
					}
		}
		return values;
	}


	/**
	 * templID is null when the button is used; TEMPLATE_MODE passes a template ID, which skips the
	 * project lookup and selection.
	 */
	private void newFromTemplateBtnPressed(String templID){
		String[] columns = {"pt.description","pt.projectID","pt.names","pt.values","pt.units"};
		Object[] settings = null;
		String tempProjectID="-1"; 
		// tempProjectID stays "-1" when neither a dataset nor a project is known, and the template
		// query then uses that value.
		if(templID == null){
			if(datasetID != "-1"){
				Object[] projectIDs = db.getColumnValues("datasets d, experimentRegister er","er.projectID","er.experimentID = d.experimentID AND d.datasetID ='"+escapeSql(datasetID)+"'");
				if(projectIDs.length > 1){
					Object[] projectNames = db.getColumnValues("datasets d, experimentRegister er, projects p","p.name","er.experimentID = d.experimentID AND p.projectID = er.projectID AND d.datasetID ='"+escapeSql(datasetID)+"'");
					Object project = JOptionPane.showInputDialog(this,"The project is not unambiguous, please select.","Select project",JOptionPane.QUESTION_MESSAGE,null,projectNames,projectNames[0]);
					if(project == null){
						return;
					}
					tempProjectID = db.getColumnValue("projects", "projectID", "name = '"+escapeSql(project)+"'").toString();
				}else{
					tempProjectID = db.getColumnValue("datasets d, experimentRegister er","er.projectID","er.experimentID = d.experimentID AND d.datasetID ='"+escapeSql(datasetID)+"'").toString();
				}
			}else if(!projectID.equals("-1")){
				tempProjectID = projectID;
			}
			
			Object[] templates = db.getColumnValues("propertiesTemplate","description","projectID ='"+escapeSql(tempProjectID)+"'");
			// A null result shows a message; an empty array returns silently in the branch below.
			if(templates == null){
				JOptionPane.showConfirmDialog(this, "Sorry, no template could be found for this project.");
				return;
			}
			Object template = null;
			// With several templates the user chooses by description; a single one is used without
			// asking.
			if(templates.length > 1){
				template = JOptionPane.showInputDialog(this,"please select the template you want to use.","select template.",JOptionPane.QUESTION_MESSAGE,null,templates,templates[0]);
			}else if(templates.length == 1){
				template = templates[0];
			}else{
				return;
			}
			settings = db.getSingleRowValues("propertiesTemplate pt", columns, "pt.description = '"+escapeSql(template)+"' AND pt.projectID ='"+escapeSql(tempProjectID)+"'");
			
		}else{
			// Also sets the projectID field from the template row, which a later save as template
			// then uses.
			settings = db.getSingleRowValues("propertiesTemplate pt", columns, "pt.ID = '"+escapeSql(templID)+"'");
			projectID = settings[1].toString();
		}
		String remainingNames = settings[2].toString();
		// number of properties is the number of ';' separated names
		int count = 0;
		if(!remainingNames.isEmpty()){
			count = 1;
		}
		while(remainingNames.contains(";")){
			remainingNames = remainingNames.substring(remainingNames.indexOf(";")+1);
			count += 1;
		}
		String names = settings[2].toString();
		String values = settings[3].toString();
		String units = settings[4].toString();
		Object[][] frmtSettings = new Object[count][3];
		int index = 0;
		// Each column is split on its own, taking one token per row; when a column has no ';'
		// left, its remaining text is used for every further row, e.g. units "m;s" for three names
		// give m, s, s.
		for(int i = 0; i < count; i++){
			
			index = names.indexOf(";");
			// An index of 0 (a leading ';' in names) is an empty name; its separator is consumed
			// as for values and units, so later rows keep their names.
			if(index > 0){
				frmtSettings[i][0] = names.substring(0, index);
				names = names.substring(names.indexOf(";")+1);
			}else if(index == -1){
				frmtSettings[i][0] = names;
			}else if(index == 0){
				frmtSettings[i][0] = "";
				names = names.substring(names.indexOf(";")+1);
			}
			index = values.indexOf(";");
			
			if(index > 0){
				frmtSettings[i][1] = values.substring(0, index);
				values = values.substring(values.indexOf(";")+1);
			}else if(index == -1){
				frmtSettings[i][1] = values;
			}else if(index == 0){
				frmtSettings[i][1] = "";
				values = values.substring(values.indexOf(";")+1);
			}
			index = units.indexOf(";");
			if(index > 0){
				frmtSettings[i][2] = units.substring(0, index);
				units = units.substring(units.indexOf(";")+1);
			}else if(index == -1){
				frmtSettings[i][2] = units;
			}else if(index == 0){
				frmtSettings[i][2] = "";
				units = units.substring(units.indexOf(";")+1);
			}
			
			
		}

		
		// Replaces the table contents with the template rows and cuts off any extra rows.
		setProperties(frmtSettings);
		
		
	}

	/**
	 * Emptying values and clearing state lets the caller see that nothing was accepted.
	 */
	private void cancelBtnPressed(){
		if(values != null){
			values.removeAllElements();
		}
		state = false;
		closeWindow();

	}

	/**
	 * Only hides the window, which ends the blocking setVisible call in the constructor.
	 */
	private void closeWindow(){
		w.setVisible(false);
	}

	// to react on events in the GUI
	public void actionPerformed(ActionEvent e){

		
		// Commands are compared ignoring case; "editTemplateBtn" and "selectTemplateBtn" fall
		// through with no action.
		if(e.getActionCommand().equalsIgnoreCase("okBtn")){
			okBtnPressed();
		}else if(e.getActionCommand().equalsIgnoreCase("cancelBtn")){
			cancelBtnPressed();
		}else if(!e.getActionCommand().equalsIgnoreCase("editTemplateBtn")
				&& !e.getActionCommand().equalsIgnoreCase("selectTemplateBtn")){
			if(e.getActionCommand().equalsIgnoreCase("addRowBtn")){
				addRowBtnPressed();
			}else if(e.getActionCommand().equalsIgnoreCase("deleteRowBtn")){
				deleteRowBtnPressed();
			}else if(e.getActionCommand().equalsIgnoreCase("newFromTemplateBtn")){
				newFromTemplateBtnPressed(null);
			}else if(e.getActionCommand().equalsIgnoreCase("saveAsTemplateBtn")){
				saveAsTemplateBtnPressed();
			}
		}

	}


	/**
	 * Table model with the columns property, value and unit; its cell editability depends on the
	 * row above.
	 */
	class PropertiesTableModel extends DefaultTableModel{


		public PropertiesTableModel(){
			// One empty row with three columns, so the table has a first row ready for input.
			super(1,3);
			setColumnIdentifiers(new Object[]{"property","value","unit"});

		}

		/**
		 * Builds one row per element, with the element in the property column and the other two
		 * cells empty.
		 */
		public PropertiesTableModel(Object[] rows){
			super(rows.length,3);
			setColumnIdentifiers(new Object[]{"property","value","unit"});
			for(int i = 0; i < rows.length; i++){
				setValueAt(rows[i], i, 0);
			}
		}

		/**
		 * Reads through the outer table, so a row becomes editable only once the row above has a
		 * name; e.g. with row 0 empty, row 1 is locked.
		 */
		public boolean isCellEditable(int row,int col){
			if(row == 0){
				return true;
			}else if(table.getValueAt(row-1, 0)!= null){
				return true;
			}else{
				return false;
			}
		}
		
		/**
		 * Returns null for a row without a name; a missing value or unit becomes "".
		 */
		public Vector<Object> getRowAsVector(int row){
			Vector<Object> rowValues = new Vector<Object>();
			if(getValueAt(row, 0)==null){
				return null;
			}
			rowValues.add(getValueAt(row, 0));
			if(getValueAt(row, 1)!= null ){
				rowValues.add(getValueAt(row, 1));
			}else{
				rowValues.add("");
			}
			if(getValueAt(row, 2)!= null ){
				rowValues.add(getValueAt(row, 2));
			}else{
				rowValues.add("");
			}
			return rowValues;
		}




	}

}
