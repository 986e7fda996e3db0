/*
 * Lets the user list, preview, create, edit and delete two kinds of per-project templates, dataset
 * properties and recording settings, each on its own tab with a template list on the left and a
 * read-only preview on the right. setProject must be called before the templates become useful: it
 * loads each list's descriptions and IDs from the database into parallel arrays, and the preview
 * methods use the selected index to look up the ID in those arrays. Each preview loads one
 * template row, splits its semicolon-joined fields into rows, and shows them either in a reused
 * table model or in a stack of settings tables built per hardware item. The button handlers go
 * through one action listener, call the database or a dialog, then reload the list and preview.
 */
package LordeDor;

import LanriVex.LanriVexAccess;

import DalneVel.LanriVexDatasetPropertiesDialog;
import DalneVel.LanriVexRecSettingsDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class LanriVexManageTemplatesPanel extends JPanel{
	/**
	 * Database access used for every query and delete; it is handed in once by the constructor and
	 * never replaced.
	 */
	private LanriVexAccess db;
	/**
	 * "-1" marks that no project is chosen: the refresh methods then show empty lists and
	 * setProject disables both "new" buttons.
	 */
	private String projectID = "-1";
	/**
	 * Template descriptions shown in the properties list; index i matches propTemplateIDs[i]
	 * because both arrays come from the same filter ordered by id.
	 */
	private Object[] propTemplates;
	private Object[] propTemplateIDs;
	/**
	 * Settings template descriptions, kept index-aligned with settingsTemplateIDs in the same way
	 * as the properties arrays.
	 */
	private Object[] settingsTemplates;
	private Object[] settingsTemplateIDs;
	private JList propertiesTemplateList;
	private JList settingsTemplateList;
	private JTabbedPane tabPane;
	private ManageTemplateActionListener al;
	private JTable propertiesTable;
	/**
	 * Preview container of the settings tab only; its CENTER slot is swapped on each settings
	 * refresh, while the properties tab keeps its own local panel.
	 */
	private JPanel previewPanel;
	private JButton newPropsBtn;
	private JButton newSettingsBtn;
	
	
	/**
	 * The action listener is created before setGUI because the button setup inside setGUI
	 * registers it on every button.
	 */
	public LanriVexManageTemplatesPanel(LanriVexAccess db){
		super(new BorderLayout());
		this.db = db;
		setBackground(Color.white);
		
		al = new ManageTemplateActionListener();
		setGUI();
		setVisible(true);
	}
	
	
	
	
	/**
	 * Reloads both template lists for the given project and clears their selections, so callers
	 * pass "-1" to blank the panel.
	 */
	public void setProject(String projectID){
		this.projectID = projectID;
		refreshPropsPanel();
		refreshSettingsPanel();
		// With no project there is nothing to attach a new template to, so creation is switched
		// off; edit and delete stay off until a list item is selected.
		if(projectID.equals("-1")){
			newSettingsBtn.setEnabled(false);
			newPropsBtn.setEnabled(false);
		} else {
			newSettingsBtn.setEnabled(true);
			newPropsBtn.setEnabled(true);
		}
	}
	
	
	/**
	 * Builds the two tabs with the tabs placed on the left, properties first and recording
	 * settings second.
	 */
	private void setGUI(){
		tabPane = new JTabbedPane();
		tabPane.setBackground(Color.white);
		tabPane.setTabPlacement(JTabbedPane.LEFT);
		tabPane.setFont(new Font("SansSerif", Font.PLAIN, 11));
		tabPane.add("properties",layoutPropertiesPanel());
		tabPane.add("rec. settings",layoutSettingsPanel());
		add(tabPane);
	}
	
	
	/**
	 * Builds the properties tab; edit and delete are final locals so the list listener below can
	 * enable them only while an item is selected.
	 */
	private JPanel layoutPropertiesPanel(){
		newPropsBtn = new JButton("new");
		newPropsBtn.setActionCommand("newPropTemplateBtn");
		newPropsBtn.setToolTipText("create a new properties template");
		newPropsBtn.addActionListener(al);
		newPropsBtn.setEnabled(false);
		final JButton editBtn = new JButton("edit");
		editBtn.setActionCommand("editPropTemplateBtn");
		editBtn.setToolTipText("edit the selected template");
		editBtn.addActionListener(al);
		editBtn.setEnabled(false);
		final JButton deleteBtn = new JButton("delete");
		deleteBtn.setActionCommand("deletePropTemplateBtn");
		deleteBtn.setToolTipText("delete the selected template");
		deleteBtn.addActionListener(al);
		deleteBtn.setEnabled(false);
		
		
		JPanel btnPanel = new JPanel(new GridLayout(2,2));
		btnPanel.setBackground(Color.white);
		btnPanel.add(newPropsBtn);
		btnPanel.add(editBtn);
		btnPanel.add(deleteBtn);

		
		// Single selection keeps getSelectedIndex a single index into propTemplateIDs.
		propertiesTemplateList = new JList();
		propertiesTemplateList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Every selection change, including clearing it, redraws the preview, so a deleted or
		// unselected template never leaves stale rows in the table.
		propertiesTemplateList.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
		public void valueChanged(ListSelectionEvent e) {
		if(propertiesTemplateList.getSelectedIndex() > -1){
			editBtn.setEnabled(true);
			deleteBtn.setEnabled(true);
			refreshPropsPreview();
		} else{
			editBtn.setEnabled(false);
			deleteBtn.setEnabled(false);
			refreshPropsPreview();
		}
		}});
		JScrollPane listPane = new JScrollPane(propertiesTemplateList);
		listPane.setBackground(Color.white);
		
		JPanel listPanel = new JPanel(new BorderLayout());
		listPanel.setBorder(BorderFactory.createTitledBorder("existing templates"));
		listPanel.setBackground(Color.white);
		listPanel.add(listPane,BorderLayout.CENTER);
		listPanel.add(btnPanel,BorderLayout.SOUTH);
		
		// Local panel that wraps the preview table; the settings tab uses the previewPanel field
		// instead.
		JPanel previewPanel = new JPanel(new BorderLayout());
		previewPanel.setBackground(Color.white);
		previewPanel.add(setupPropsTable());
		
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.add(listPanel);
		splitPane.add(previewPanel);
		splitPane.setDividerLocation(250);
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(Color.white);
		panel.setBorder(BorderFactory.createTitledBorder("templates for dataset properties"));
		panel.add(splitPane,BorderLayout.CENTER);
		
		return panel;
	}
	

	
	
	/**
	 * Creates the preview table with a PropertiesTableModel that starts with one empty row;
	 * refreshPropsPreview later overwrites, adds or trims rows in this model.
	 */
	private JPanel setupPropsTable(){
		propertiesTable = new JTable();
		PropertiesTableModel m = this.new PropertiesTableModel();
		propertiesTable.setModel(m);
		propertiesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		propertiesTable.setSelectionModel(new  DefaultListSelectionModel());
		
		JScrollPane tableScrollPane = new JScrollPane(propertiesTable);
		tableScrollPane.setBackground(Color.white);
		tableScrollPane.setAutoscrolls(true);
		
		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.setBorder(BorderFactory.createTitledBorder("preview"));
		tablePanel.setBackground(Color.white);
		tablePanel.add(tableScrollPane,BorderLayout.CENTER);
	
		return tablePanel;
	}



	/**
	 * Replaces the list model rather than editing it, so after any reload the list has no
	 * selection and edit and delete are disabled again.
	 */
	private void refreshPropsPanel() {
		if(!projectID.equals("-1")){
			DefaultListModel m = new DefaultListModel();
			
			// Descriptions and IDs are read by two separate queries with the same filter and ORDER
			// BY id, which keeps both arrays in the same row order.
			propTemplates = db.getColumnValues("propertiesTemplate","description", "projectID = '" + projectID + "' ORDER BY id");
			propTemplateIDs = db.getColumnValues("propertiesTemplate","id", "projectID = '" + projectID + "' ORDER BY id");
			
			for(int i = 0; i < propTemplates.length; i++){
				m.addElement(propTemplates[i]);
			}
			
			propertiesTemplateList.setModel(m);
			// Clearing the selection means callers that follow with refreshPropsPreview see index
			// -1 and reset the table.
			propertiesTemplateList.setSelectedIndex(-1);
		} else{
			propertiesTemplateList.setModel(new DefaultListModel());
			propertiesTemplateList.setSelectedIndex(-1);
		}
	}
	
	
	/**
	 * Loads the selected template and shows one row per property; the names, values and units
	 * columns are each one string with entries separated by ";".
	 */
	private void refreshPropsPreview(){
		if(propertiesTemplateList.getSelectedIndex() != -1){
			String[] columns = {"pt.description","pt.projectID","pt.names","pt.values","pt.units"};
			// The list index selects the ID from the parallel array, so the list model and
			// propTemplateIDs must come from the same reload.
			String templID = propTemplateIDs[propertiesTemplateList.getSelectedIndex()].toString();
			Object[] settings = db.getSingleRowValues("propertiesTemplate pt",columns,"pt.ID = '" + templID + "'");
			
			// Row count is the number of ";" plus one for non-empty names, and zero for an empty
			// string; for "a;b;c" it is 3, and for "a;" it is 2, the last name being empty.
			String remainingNames = settings[2].toString();
			int count = 0;
			if(remainingNames.isEmpty()){
				count = 0;
			} else{
				count = 1;
			}
			
			while(remainingNames.contains(";")){
				remainingNames = remainingNames.substring(remainingNames.indexOf(";")+1);
				count++;
			}
			
			String names = settings[2].toString();
			String values = settings[3].toString();
			String units = settings[4].toString();
			
			// Each row holds a name, a value and a unit taken at the same position from the three
			// strings.
			Object[][] frmtSettings = new Object[count][3];
			
			// Per field: a separator after text takes that text and cuts past the separator, a
			// leading separator gives "" and cuts past it, and no separator takes the whole
			// remainder; values "5;;mm" give "5", "" and "mm".
			int index = 0;
			for(int i = 0; i < count; i++){
				index = names.indexOf(";");
				if(index > 0){
					frmtSettings[i][0] = names.substring(0, index);
					names =names.substring(names.indexOf(";")+1);
				} else if (index == -1){
					frmtSettings[i][0] = names;
				} else if (index == 0){
					frmtSettings[i][0] = "";
					names = names.substring(names.indexOf(";")+1);
				}
				
				
				index = values.indexOf(";");
				if(index > 0){
					frmtSettings[i][1] = values.substring(0, index);
					values =values.substring(values.indexOf(";")+1);
				} else if(index == -1){
					frmtSettings[i][1] = values;
				} else if(index == 0) {
					frmtSettings[i][1] = "";
					values =values.substring(values.indexOf(";")+1);
				}
				
				index = units.indexOf(";");
				if(index > 0){
					frmtSettings[i][2] = units.substring(0, index);
					units =units.substring(units.indexOf(";")+1);
				} else if(index == -1){
					frmtSettings[i][2] = units;
				} else if(index == 0) {
					frmtSettings[i][2] = "";
					units =units.substring(units.indexOf(";")+1);
				}
			}
			
			
			// The existing model is reused: rows already present are overwritten in place and only
			// extra rows are inserted.
			PropertiesTableModel m = (PropertiesTableModel)propertiesTable.getModel();
			for(int i = 0; i < frmtSettings.length; i++){
				if(i< m.getRowCount()){
					m.setValueAt(frmtSettings[i][0], i, 0);
					m.setValueAt(frmtSettings[i][1], i, 1);
					m.setValueAt(frmtSettings[i][2], i, 2);
				}
				else {
					m.insertRow(i,new Object[]{frmtSettings[i][0],frmtSettings[i][1],frmtSettings[i][2]});
				}
			}
			// drop rows left over from a previously shown, longer template
			if(m.getRowCount() > frmtSettings.length){
				m.setRowCount(frmtSettings.length);
			}

		} else{
			// With nothing selected a fresh model shows one blank row instead of the last
			// template.
			propertiesTable.setModel(new PropertiesTableModel());
		}
		
	}


	/**
	 * Opens the dataset-properties dialog for the current project, then reloads the list and
	 * resets the preview once the dialog call returns.
	 */
	private void newPropsTemplateBtnPressed(){
		new LanriVexDatasetPropertiesDialog(db, projectID);
		refreshPropsPanel();
		refreshPropsPreview();
	}
	
	
	/**
	 * Opens the dialog in template mode for the selected ID; the reload afterwards clears the
	 * selection, so the preview falls back to its blank row.
	 */
	private void editPropsTemplateBtnPressed(){
		new LanriVexDatasetPropertiesDialog(db, LanriVexDatasetPropertiesDialog.TEMPLATE_MODE,propTemplateIDs[propertiesTemplateList.getSelectedIndex()].toString(), "edit properties template");
		refreshPropsPanel();
		refreshPropsPreview();
	}
	
	
	/**
	 * Deletes the selected template by its ID, then reloads the list, which clears the selection
	 * and blanks the preview.
	 */
	private void deletePropsTemplateBtnPressed(){
		db.removeEntryFromTable("propertiesTemplate", "id ='" + propTemplateIDs[propertiesTemplateList.getSelectedIndex()] + "'");
		refreshPropsPanel();
		refreshPropsPreview();
	}
	
	
	
	

	/**
	 * Builds the settings tab with the same list, button and preview layout as the properties tab,
	 * but its preview is a panel of tables rebuilt on each selection.
	 */
	private JPanel layoutSettingsPanel(){
		newSettingsBtn = new JButton("new");
		newSettingsBtn.setActionCommand("newSettingsTemplateBtn");
		newSettingsBtn.setToolTipText("create a new recording settings template, to edit also use this button and use 'new from template' in the dialog");
		newSettingsBtn.addActionListener(al);
		newSettingsBtn.setEnabled(false);
		final JButton editBtn = new JButton("edit");
		editBtn.setActionCommand("editSettingsTemplateBtn");
		editBtn.setToolTipText("edit the selected template");
		editBtn.addActionListener(al);
		editBtn.setEnabled(false);
		final JButton deleteBtn = new JButton("delete");
		deleteBtn.setActionCommand("deleteSettingsTemplateBtn");
		deleteBtn.setToolTipText("delete the selected template");
		deleteBtn.addActionListener(al);
		deleteBtn.setEnabled(false);
		
		JPanel btnPanel = new JPanel(new GridLayout(1,3));
		btnPanel.setBackground(Color.white);
		btnPanel.add(newSettingsBtn);
		btnPanel.add(editBtn);
		btnPanel.add(deleteBtn);

		settingsTemplateList = new JList();
		settingsTemplateList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane listPane = new JScrollPane(settingsTemplateList);
		// Unlike the properties list, clearing the selection here only disables the buttons; the
		// preview is blanked by the explicit refreshSettingsPreview calls in the handlers.
		settingsTemplateList.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e) {
			if(settingsTemplateList.getSelectedIndex() > -1){
				editBtn.setEnabled(true);
				deleteBtn.setEnabled(true);
				refreshSettingsPreview();
			} else{
				editBtn.setEnabled(false);
				deleteBtn.setEnabled(false);
			}
		}});
		listPane.setBackground(Color.white);

		JPanel listPanel = new JPanel(new BorderLayout());
		listPanel.setBorder(BorderFactory.createTitledBorder("existing templates"));
		listPanel.setBackground(Color.white);
		listPanel.add(listPane,BorderLayout.CENTER);
		listPanel.add(btnPanel,BorderLayout.SOUTH);
		
		
		// Starts empty; setupSettingsTables or refreshSettingsPreview fill its CENTER slot later.
		previewPanel = new JPanel(new BorderLayout());
		previewPanel.setBorder(BorderFactory.createTitledBorder("preview"));
		previewPanel.setBackground(Color.white);
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.add(listPanel);
		splitPane.add(previewPanel);
		splitPane.setDividerLocation(250);
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(Color.white);
		panel.setBorder(BorderFactory.createTitledBorder("templates for the recording settings"));
		panel.add(splitPane,BorderLayout.CENTER);
		
		return panel;
	}

	
	
	
	/**
	 * Builds the preview tables from the hardware items of the setup (ID, name, count) and from
	 * the parsed setting rows (name, value, unit, hardware ID, alias), then puts them into
	 * previewPanel.
	 */
	private void setupSettingsTables(Object[][] items, Object[][] settings) {
		Vector<LanriVexSettingsTable> tables = new Vector<LanriVexSettingsTable>();
		// The first table always collects the global settings, which are the rows whose hardware
		// ID is empty.
		tables.add(new LanriVexSettingsTable("global settings","",Color.white));
		
		if(settings != null){
			for(int i = 0; i < settings.length; i++){
				// Only the first three columns (name, value, unit) are copied into a table row;
				// the hardware ID and alias only decide which table the row goes to.
				if(settings[i][3].toString().isEmpty()){
					Object[] objects = settings[i];
					Object[] row = new Object[3];
					for(int j = 0; j < 3; j++){
						row[j] = objects[j];
					}
					tables.get(0).setRow(row);
				}
			}
		}
		
		if(items != null){
			for(int i = 0; i< items.length; i++){
				// Hardware present more than once gets one table per unit, named by the aliases
				// found in the settings and then by generated names for units that have no alias.
				if(Integer.valueOf(items[i][2].toString())!=1){ //if amount != 1
					int unaliasedCount = Integer.valueOf(items[i][2].toString());
					Vector<Object> aliasVector = new Vector<Object>();
					if(settings != null){
			
						// Each distinct alias used by this hardware's settings fills one unit, so
						// a hardware with count 3 and settings using "left" and "right" keeps
						// unaliasedCount 1.
						for(int j = 0; j < settings.length; j++){
							if(settings[j][3].toString().equals(items[i][0].toString())){
								if(!aliasVector.contains(settings[j][4])){
									aliasVector.add(settings[j][4]);
									unaliasedCount--;
								}
							}
						}
					}
					// One table per alias, filled with the rows that match both this hardware ID
					// and that alias.
					for(int j = 0; j< aliasVector.size(); j++){
						LanriVexSettingsTable aliasTable = new LanriVexSettingsTable(aliasVector.get(j).toString(),items[i][0].toString(),aliasVector.get(j).toString(),Color.white);
						if(settings != null){
							for(int k = 0; k < settings.length; k++){
								if(settings[k][3].toString().equals(items[i][0].toString()) && settings[k][4].toString().equals(aliasVector.get(j).toString())){
									Object[] objects = settings[k];
									Object[] row = new Object[3];
									for(int l = 0; l < 3; l++){
										row[l] = objects[l];
									}
									aliasTable.setRow(row);
								}
							}
						}
						tables.add(aliasTable);
					}
					// Units left without an alias still get an empty table, so the preview always
					// shows as many tables as the setup holds of that hardware.
					if(unaliasedCount > 0){
						for(; unaliasedCount>0; unaliasedCount--){
							// Generated aliases are name_index; with name "cam", count 3 and one
							// alias already used, unaliasedCount is 2 and the aliases are "cam_1" and
							// "cam_2".
							String alias = items[i][1].toString()+"_"+(Integer.valueOf(items[i][2].toString()) - unaliasedCount);
							tables.add(new LanriVexSettingsTable(alias,items[i][0].toString(),alias,Color.white));
						}
					}
				}
				else{ //if amount = 1
					// A single unit gets one table named after the hardware, holding every row
					// with its hardware ID whatever the alias.
					LanriVexSettingsTable hardwareTable = new LanriVexSettingsTable(items[i][1].toString(),items[i][0].toString(),getBackground());
					if(settings != null){
						for(int j = 0; j < settings.length; j++){
							if(settings[j][3].toString().equals(items[i][0].toString())){
								Object[] objects = settings[j];
								Object[] row = new Object[3];
								for(int k = 0; k < 3; k++){
									row[k] = objects[k];
								}		
								hardwareTable.setRow(row);
								// A non-empty alias on a matching row renames the table; with
								// several such rows the last one read sets the title.
								if(objects[4] != null && !objects[4].toString().isEmpty()){
									hardwareTable.changeTitle(objects[4].toString());
								}
							}
						}
					}
					tables.add(hardwareTable);
				}
			}
		}
		
		JPanel tablesPanel = new JPanel();
		tablesPanel.setBackground(Color.white);
		// One grid row per table plus a spare one; the tables are disabled so the preview stays
		// read-only.
		tablesPanel.setLayout(new GridLayout(tables.size()+1,1));
		for(int i = 0; i < tables.size(); i++){
			tables.get(i).setEnabled(false);
			tablesPanel.add(tables.get(i));
		}
		
		// The previous preview is removed from CENTER before the new one is added, so repeated
		// selections replace the view instead of stacking panels.
		if(((BorderLayout)previewPanel.getLayout()).getLayoutComponent(BorderLayout.CENTER)!=null){
			previewPanel.remove(((BorderLayout)previewPanel.getLayout()).getLayoutComponent(BorderLayout.CENTER));
		}
		
		JScrollPane tableScrollPane = new JScrollPane(tablesPanel);
		tableScrollPane.setBackground(Color.white);
		tableScrollPane.setAutoscrolls(true);
		previewPanel.add(tableScrollPane,BorderLayout.CENTER);
		previewPanel.revalidate();
		this.revalidate();
	}



	/**
	 * Loads the selected settings template, splits its fields into rows, loads the hardware of its
	 * setup, and hands both to setupSettingsTables.
	 */
	private void refreshSettingsPreview(){
		//nothing selected: show an empty preview
		if(settingsTemplateList.getSelectedIndex() == -1){
			if(((BorderLayout)previewPanel.getLayout()).getLayoutComponent(BorderLayout.CENTER)!=null){
				previewPanel.remove(((BorderLayout)previewPanel.getLayout()).getLayoutComponent(BorderLayout.CENTER));
			}
			
			JScrollPane tableScrollPane = new JScrollPane();
			tableScrollPane.setBackground(Color.white);
			tableScrollPane.setAutoscrolls(true);
			previewPanel.add(tableScrollPane,BorderLayout.CENTER);
			previewPanel.revalidate();
			this.revalidate();
			return;
		}
		
		// Indices used below: 2 is the setup ID, 3 to 7 are the semicolon-joined names, values,
		// units, hardware IDs and aliases.
		String[] columns = {"st.description","st.projectID","st.setupID","st.names","st.values","st.units","st.hardwareIDs","st.alias"};
		Object[] settings =null;

		//template to load the settings from
		String templateID = settingsTemplateIDs[settingsTemplateList.getSelectedIndex()].toString();
		
		settings = db.getSingleRowValues("settingsTemplate st",columns,"st.id = '" + templateID + "'");
		
		// Rows are counted from names alone in the same way as the properties preview: ";" count
		// plus one, or zero when names is empty.
		String remainingNames = settings[3].toString();
		int count = 0;
		if(remainingNames.isEmpty()){
			count = 0;
		} else{
			count = 1;
		}
		
		while(remainingNames.contains(";")){
			remainingNames = remainingNames.substring(remainingNames.indexOf(";")+1);
			count++;
		}
		
		String names = settings[3].toString();
		String values = settings[4].toString();
		String units = settings[5].toString();
		String ids = settings[6].toString();
		String alias = settings[7].toString();
		
		
		// Each row holds name, value, unit, hardware ID and alias in slots 0 to 4, split by the
		// same separator rules as the properties preview.
		Object[][] frmtSettings = new Object[count][6];
		int index = 0;
		for(int i = 0; i < count; i++){
			index = names.indexOf(";");
			if(index > 0){
				frmtSettings[i][0] = names.substring(0, index);
				names = names.substring(names.indexOf(";")+1);
			} else if (index == -1){
				frmtSettings[i][0] = names;
			} else if (index == 0){
				frmtSettings[i][0] = "";
				names = names.substring(names.indexOf(";")+1);
			}
			
			
			index = values.indexOf(";");
			if(index > 0){
				frmtSettings[i][1] = values.substring(0, index);
				values = values.substring(values.indexOf(";")+1);
			} else if(index == -1){
				frmtSettings[i][1] = values;
			} else if(index == 0) {
				frmtSettings[i][1] = "";
				values = values.substring(values.indexOf(";")+1);
			}
			
			index = units.indexOf(";");
			if(index > 0){
				frmtSettings[i][2] = units.substring(0, index);
				units = units.substring(units.indexOf(";")+1);
			} else if(index == -1){
				frmtSettings[i][2] = units;
			} else if(index == 0) {
				frmtSettings[i][2] = "";
				units = units.substring(units.indexOf(";")+1);
			}
			
			index = ids.indexOf(";");
			if(index > 0){
				frmtSettings[i][3] = ids.substring(0, index);
				ids = ids.substring(ids.indexOf(";")+1);
			}else if(index == -1){
				frmtSettings[i][3] = ids;
			} else if(index == 0) {
				frmtSettings[i][3] = "";
				ids = ids.substring(ids.indexOf(";")+1);
			}
			
			index = alias.indexOf(";");
			if(index > 0){
				frmtSettings[i][4] = alias.substring(0, index);
				alias = alias.substring(alias.indexOf(";")+1);
			} else if(index == -1){
				frmtSettings[i][4] = alias;
			} else if(index == 0) {
				frmtSettings[i][4] = "";
				alias = alias.substring(alias.indexOf(";")+1);
			}
		}
		
		// One row per hardware ID registered to the template's setup, with its name and how many
		// times it is registered there, ordered by hardware ID.
		Object[][] items = db.getColumnValues("hardwareRegister hr, hardware h", new String[]{"hr.hardwareID","h.name","count(hr.hardwareID)"}, "hr.setupID = '" + settings[2] + "' AND h.hardwareID = hr.hardwareID GROUP BY hr.hardwareID ORDER BY hr.hardwareID");
		
		setupSettingsTables(items,frmtSettings);
		
	}

	
	/**
	 * Reloads the settings descriptions and IDs with the same ordering, so the index-to-ID rule
	 * used by the preview and handlers holds again.
	 */
	private void refreshSettingsPanel() {
		if(!projectID.equals("-1")){
			DefaultListModel m = new DefaultListModel();
			
			settingsTemplates = db.getColumnValues("settingsTemplate","description", "projectID = '" + projectID + "' ORDER BY id");
			settingsTemplateIDs = db.getColumnValues("settingsTemplate","id", "projectID = '" + projectID + "' ORDER BY id");
			
			for(int i = 0; i < settingsTemplates.length; i++){
				m.addElement(settingsTemplates[i]);
			}
			
			settingsTemplateList.setModel(m);
			settingsTemplateList.setSelectedIndex(-1);
		} else{
			settingsTemplateList.setModel(new DefaultListModel());
			settingsTemplateList.setSelectedIndex(-1);
		}
	}
	
	
	/**
	 * A new settings template needs an experiment, so the user picks one from the project's
	 * experiments before the dialog opens.
	 */
	private void newSettingTemplateBtnPressed(){
		// Each row is (experiment ID, experiment name) for experiments registered to the current
		// project.
		Object[][] experimentRows = db.getColumnValues("experiments e, experimentRegister er", new String[]{"e.id","e.name"}, "e.id = er.experimentID AND er.projectID ='" + projectID + "'");
		String expID = null;
		if(experimentRows != null){
			Object[] experiments = new Object[experimentRows.length];
			for(int i = 0; i < experimentRows.length; i++){
				experiments[i] = experimentRows[i][1];
			}
			// The choice list shows names only, with the first name preselected; cancelling
			// returns null.
			Object exp = JOptionPane.showInputDialog(this, "Select an experiment", "experiment not specified", JOptionPane.QUESTION_MESSAGE, null, experiments, experiments[0]);
			
			if(exp != null){
				for(int i = 0; i < experiments.length; i++){
					// The chosen name is mapped back to its ID by position; with two experiments
					// of the same name the first one is used.
					if(exp.equals(experiments[i])){
						expID = experimentRows[i][0].toString();
						break;
					}
				}
			} else{
				expID = null;
			}
		}
		
		// No ID when the query gave nothing or the user cancelled, and then no dialog opens and
		// nothing is refreshed.
		if(expID == null){
			return;
		}
			
		new LanriVexRecSettingsDialog(db, projectID,expID);
		
		refreshSettingsPanel();
		refreshSettingsPreview();
	}
	
	
	/**
	 * Opens the recording-settings dialog in template mode for the selected ID, then reloads the
	 * list and tries to keep the same template selected.
	 */
	private void editSettingsTemplateBtnPressed(){
		new LanriVexRecSettingsDialog(db, settingsTemplateIDs[settingsTemplateList.getSelectedIndex()].toString(), LanriVexRecSettingsDialog.TEMPLATE_MODE);
		// The description is kept before the reload, since reloading clears the selection and
		// replaces the ID array.
		Object item = settingsTemplateList.getSelectedValue();
		refreshSettingsPanel();
		// Reselecting by description matches the first equal entry and scrolls to it; the
		// selection listener then redraws the preview from the reloaded data.
		settingsTemplateList.setSelectedValue(item, true);
	}


	/**
	 * Deletes the selected template by ID; the reload clears the selection, so the following
	 * preview call shows an empty pane.
	 */
	private void deleteSettingsTemplateBtnPressed(){
		db.removeEntryFromTable("settingsTemplate", "id = '" + settingsTemplateIDs[settingsTemplateList.getSelectedIndex()] + "'");
		refreshSettingsPanel();
		refreshSettingsPreview();
	}







	/**
	 * Sends every button of both tabs to its handler by action command, compared without regard to
	 * case; unknown commands are ignored.
	 */
	class ManageTemplateActionListener implements ActionListener{

		@Override
		public void actionPerformed(ActionEvent e) {
			if(e.getActionCommand().equalsIgnoreCase("newPropTemplateBtn")){
				newPropsTemplateBtnPressed();
			}
			else if(e.getActionCommand().equalsIgnoreCase("editPropTemplateBtn")){
				editPropsTemplateBtnPressed();
			}
			else if(e.getActionCommand().equalsIgnoreCase("deletePropTemplateBtn")){
				deletePropsTemplateBtnPressed();
			}
			else if(e.getActionCommand().equalsIgnoreCase("newSettingsTemplateBtn")){
				newSettingTemplateBtnPressed();
			}
			else if(e.getActionCommand().equalsIgnoreCase("editSettingsTemplateBtn")){
				editSettingsTemplateBtnPressed();
			}
			else if(e.getActionCommand().equalsIgnoreCase("deleteSettingsTemplateBtn")){
				deleteSettingsTemplateBtnPressed();
			}
			
		}

	}
	
	
	/**
	 * Read-only three-column model (property, value, unit) used by the properties preview.
	 */
	class PropertiesTableModel extends DefaultTableModel{
		/**
		 * Starts with one empty row, which is the blank preview shown when nothing is selected.
		 */
		public PropertiesTableModel(){
			super(1,3);
			setColumnIdentifiers(new Object[]{"property","value","unit"});
		}

		/**
		 * One row per element, with each element placed in the property column and the value and
		 * unit left empty.
		 */
		public PropertiesTableModel(Object[] rows){
			super(rows.length,3);
			setColumnIdentifiers(new Object[]{"property","value","unit"});
			for(int i =0 ; i < rows.length; i++){
				setValueAt(rows[i],i,0);
			}
		}

		/**
		 * Every cell is locked so the preview cannot be edited in place; changes go through the
		 * edit dialog.
		 */
		public boolean isCellEditable(int row, int col) {
			return false;
		}
	}
	
	
}
