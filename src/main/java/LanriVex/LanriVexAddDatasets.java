/*
 * Collects dataset records in an editable table and writes them to the database as dataset rows,
 * recording-settings rows and property rows. Each constructor reads the current user and the
 * allowed quality values, then layoutGUI builds a project chooser (only when no project ID was
 * passed), a presets panel and the table. Choosing a project sets projectID and runs
 * refreshColumnEditors, which refills the preset combos and reinstalls the per-column editors.
 * Most queries depend on projectID, which starts as "-1". Submit walks the rows in order, fills
 * empty cells from ticked presets or prompts, inserts or updates each dataset, attaches its
 * settings and properties, then commits and resets the table.
 */
package LanriVex;

import LordeDor.LanriVexCheckBoxCombo;
import LordeDor.LanriVexCheckBoxTextField;
import LordeDor.LanriVexProjectSelection;

import DalneVel.LanriVexCellInfoDialog;
import DalneVel.LanriVexCommentDialog;
import DalneVel.LanriVexDatasetPropertiesDialog;
import DalneVel.LanriVexRecSettingsDialog;
import DalneVel.LanriVexSubjectInfoDialog;

import LanriVexHelperFunctions.LanriVexTextHelpers;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

/**
 * controls dataset creation
 * links datasets to cells, subjects, experiments and properties
 *
 */
public class LanriVexAddDatasets extends JInternalFrame {

    /**
     * Set only by the constructors that take a Connection; the constructors that receive an access
     * object leave it unset.
     */
    private Connection conn;
    /**
     * Every query, insert, update and transaction call in this frame goes through this object,
     * whether it was built here from conn or passed in.
     */
    private LanriVexAccess db;
    private Container cp;
    /**
     * user is the login name reported by db. userID is looked up from it, and userRealName is
     * built as "first last". The experimenter preset selects that name when its checkbox is
     * ticked.
     */
    private String user, userID, userRealName;
    
    // GUI elements
    private String projectID = "-1";
    /**
     * Only the pattern yyyy-MM-dd is used, so a suggested recording date has the same shape the
     * date editor and submit checks accept.
     */
    private SimpleDateFormat dFull;
    /**
     * Null when a constructor received a project ID, because layoutGUI only builds the chooser
     * when no project was preselected.
     */
    private LanriVexProjectSelection projectSelection;
    /**
     * One listener instance handles the table buttons and the submit and close buttons, and tells
     * them apart by action command.
     */
    private LanriVexAddDatasetsActionListener al;
    
    // columns
    private Object[] columns = {"name", "filename", "folder", "experiment", "rec. date","experimenter", "rec. settings", "cell", "subject", "quality", "properties", "comment"};
    /**
     * experiments, experimenters, cells and subjects are filled per project by
     * refreshColumnEditors. quality is filled once in the constructor and holds the same entries
     * as qualities, in array form for the preset combo.
     */
    private Object[] experiments, experimenters, cells, subjects, quality;
    /**
     * The enumeration values for the datasets.quality column, in database order. They feed the
     * quality column editor directly.
     */
    private Vector<String> qualities;

    // Button groups
    private LanriVexCheckBoxTextField datePresetTextField, folderPresetTextField, commentPresetTextField;
    /**
     * Each preset pairs a checkbox with a widget. On submit, a ticked preset supplies the value
     * for a row whose matching cell is null.
     */
    private LanriVexCheckBoxCombo experimentPresetsCombo, experimenterPresetsCombo, subjectPresetsCombo, cellPresetsCombo;
    private LanriVexCheckBoxCombo qualityPresetsCombo;
    private LanriVexCheckBoxCombo recSettingsPresetsCombo;
    private LanriVexCheckBoxCombo propertiesPresetsCombo;
    private JButton importManyBtn;
    private JButton addRowBtn, deleteRowBtn, clearTableBtn;
    /**
     * Each "same" box is enabled only while its matching preset checkbox is ticked. When it is
     * selected, submit copies a value created for one row into the empty cells of the later rows.
     */
    private JCheckBox sameSubjectCheckBox, sameCellCheckBox, samePropertiesCheckBox, sameRecSettingsCheckBox;
    /**
     * Submit reads model cells by index, in the order of the columns array: 0 name, 1 filename, 2
     * folder, 3 experiment, 4 rec. date, 5 experimenter, 6 rec. settings, 7 cell, 8 subject, 9
     * quality, 10 properties, 11 comment.
     */
    private JTable datasetTable;

    private Vector<String[]> newPropValues = null;

    /**
     * constructor
     * activates user interface for dataset creation
     */
    public LanriVexAddDatasets(Connection c) {
        // The booleans make the internal frame resizable, closable, maximizable and iconifiable.
        super("import datasets", true, true, true, true);
        this.dFull = new SimpleDateFormat("yyyy-MM-dd");
        conn = c;
        db = new LanriVexAccess(this,conn);
        cp = this.getContentPane();
        this.cp.setLayout(new BorderLayout());
        al= new LanriVexAddDatasetsActionListener();
        
        // fetch user related stuff
        user = db.getCurrentUser();
        // The person ID found by login name keys the real-name lookup on the next line. Both
        // values are fetched once and are not refreshed while the frame is open.
        userID = db.getColumnValue("persons p", "personID", "userName = '" + user + "'").toString();
        userRealName = db.getColumnValue("persons p", "CONCAT(firstName,' ',lastName)", "p.personID = '" + userID + "'").toString();
        
        // fetch possible quality values
        qualities = db.getEnumerations("datasets", "quality");
        // The vector is copied into an Object array because refreshColumnEditors hands this array
        // to the quality preset combo.
        quality = new Object[qualities.size()];
        for (int i=0; i<qualities.size(); i++) {
        	quality[i]=qualities.get(i);
        }

        // build the gui
        this.layoutGUI(900,500,false);
        
        // The frame shows itself at the end of construction, so a caller only needs to add it to a
        // desktop.
        this.setVisible(true);
    }
    
    /**
     * Works like the Connection constructor but reuses an existing access object. No project is
     * preselected, so the project chooser is built.
     */
    public LanriVexAddDatasets(LanriVexAccess db) {
        super("import datasets", true, true, true, true);
        this.dFull = new SimpleDateFormat("yyyy-MM-dd");
        this.db = db;
        cp = this.getContentPane();
        this.cp.setLayout(new BorderLayout());
        al= new LanriVexAddDatasetsActionListener();
        
        // fetch user related stuff
        user = db.getCurrentUser();
        userID = db.getColumnValue("persons p", "personID", "userName = '" + user + "'").toString();
        userRealName = db.getColumnValue("persons p", "CONCAT(firstName,' ',lastName)", "p.personID = '" + userID + "'").toString();
        
        // fetch possible quality values
        qualities = db.getEnumerations("datasets", "quality");
        quality = new Object[qualities.size()];
        for (int i=0; i<qualities.size(); i++) {
        	quality[i]=qualities.get(i);
        }

        // build the gui
        this.layoutGUI(900,500,false);
        
        this.setVisible(true);
    }
    
    /**
     * alternate constructor
     * takes also a project id for direct prompt to use project
     * @param selectedProjectID
     */
    public LanriVexAddDatasets(Connection c,String selectedProjectID) {
    	// Passing a project ID skips the project chooser and opens the frame ready for input on
    	// that project.
    	super("import datasets", true, true, true, true);
        this.dFull = new SimpleDateFormat("yyyy-MM-dd");
        conn = c;
        db = new LanriVexAccess(this,conn);
        cp = this.getContentPane();
        // projectID must be set before layoutGUI runs, because with a preselected project
        // layoutGUI calls refreshColumnEditors at once, and every list query there filters on
        // projectID.
        this.projectID = selectedProjectID;
        this.cp.setLayout(new BorderLayout());
        al= new LanriVexAddDatasetsActionListener();
        
        // fetch user related stuff
        user = db.getCurrentUser();
        userID = db.getColumnValue("persons p", "personID", "userName = '" + user + "'").toString();
        userRealName = db.getColumnValue("persons p", "CONCAT(firstName,' ',lastName)", "p.personID = '" + userID + "'").toString();
        
        // fetch possible quality values
        qualities = db.getEnumerations("datasets", "quality");
        quality = new Object[qualities.size()];
        for (int i=0; i<qualities.size(); i++) {
        	quality[i]=qualities.get(i);
        }

        // The title shows the project's name, looked up by its ID.
        this.setTitle("import datasets to project: " + db.getColumnValue("projects", "name", "projectID='" + projectID + "'"));
        
        // build the gui
        this.layoutGUI(900,500,true);
        
        this.setVisible(true);
    }
    
    /**
     * Access-object version of the preselected-project constructor. The steps and their order
     * match the Connection version.
     */
    public LanriVexAddDatasets(LanriVexAccess db, String selectedProjectID) {
    	super("import datasets", true, true, true, true);
    	this.dFull = new SimpleDateFormat("yyyy-MM-dd");
    	this.db=db;
    	this.cp = this.getContentPane();
        // As in the other preselecting constructor, projectID has to be in place before layoutGUI
        // queries the project lists.
        this.projectID = selectedProjectID;
        this.cp.setLayout(new BorderLayout());
        al= new LanriVexAddDatasetsActionListener();
        
        // fetch user related stuff
        user = db.getCurrentUser();
        userID = db.getColumnValue("persons p", "personID", "userName = '" + user + "'").toString();
        userRealName = db.getColumnValue("persons p", "CONCAT(firstName,' ',lastName)", "p.personID = '" + userID + "'").toString();
        
        // fetch possible quality values
        qualities = db.getEnumerations("datasets", "quality");
        quality = new Object[qualities.size()];
        for (int i=0; i<qualities.size(); i++) {
        	quality[i]=qualities.get(i);
        }

        this.setTitle("import datasets to project: " + db.getColumnValue("projects", "name", "projectID='" + projectID + "'"));
        
        // build the gui
        this.layoutGUI(900,500,true);
        
        this.setVisible(true);
    }
    
    /**
     * initialise user interface
     */
    private void layoutGUI(int width, int height, boolean projectPreselect) {
        this.setSize(width,height);
        
        // Without a preselected project the user picks one in the chooser. Until then the table
        // and presets stay disabled.
        if (!projectPreselect) {
        	this.projectSelection = new LanriVexProjectSelection(this.db,this.userID);
            // No selected row disables the controls and resets lastSelectedProject to -1, so
            // picking any row afterwards, even the same one, counts as a change. A row that
            // differs from the last one refreshes the lists; reselecting the same row only
            // re-enables the controls.
            this.projectSelection.projectTable.getSelectionModel().addListSelectionListener(
                    new ListSelectionListener() {
                        public void valueChanged(ListSelectionEvent e) {
                            if (projectSelection.getSelectedRow() == -1) {
                                disableControls();
                                projectSelection.lastSelectedProject = -1;
                            }							
                            else {
                                enableControls();
                                // Row indices are compared, not project IDs. For example, clicking
                                // row 2 while row 2 is already recorded does not query the
                                // database again.
                                if (projectSelection.getSelectedRow() != projectSelection.lastSelectedProject) 
                                    selectAnotherProjectEntry();
                            }
                        }
                    }
            );
            this.cp.add(projectSelection, BorderLayout.NORTH);	
        }
        
        
        // The presets panel sits above the table inside one center panel. The project chooser,
        // when present, takes the frame's north area.
        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(this.createTablePanel(), BorderLayout.CENTER);
        centerPanel.add(this.createPresetsPanel(), BorderLayout.NORTH);
        this.cp.add(centerPanel,BorderLayout.CENTER);


        // This must follow createPresetsPanel, which creates datePresetTextField. The text is the
        // database's current date, not the local clock.
        datePresetTextField.textFieldSetText(this.db.executeCommand("select curdate();").toString());
        
        // A preselected project never fires the chooser's selection listener, so controls are
        // enabled and lists loaded here instead.
        if (projectPreselect) {
        	this.enableControls();
        	refreshColumnEditors();
        }
        // This runs in both modes. With no project yet, setColumnEditors installs only the editors
        // that do not depend on a project.
        setColumnEditors();
    }
    
    private JPanel createTablePanel() {
    	JPanel panel = new JPanel(new BorderLayout());
    	panel.setBorder(BorderFactory.createTitledBorder("dataset entries"));
    	
    	this.datasetTable = new JTable();
    	// The model starts with a single empty row. Later rows come from the "+" button or the
    	// import-many chooser.
    	DataImportTableModel m = new DataImportTableModel(columns);
    	this.datasetTable.setModel(m);
    	this.datasetTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    	this.datasetTable.setSelectionModel(new DefaultListSelectionModel());
    	this.datasetTable.setFont(new Font("SansSerif", Font.BOLD, 9));
    	// The table stays disabled until enableControls runs, so no cell can be edited before a
    	// project is known.
    	this.datasetTable.setEnabled(false);
    	
    	
    	JScrollPane conditionTableScrollPane = new JScrollPane(datasetTable);
    	conditionTableScrollPane.setAutoscrolls(true);
    	
    	panel.add(conditionTableScrollPane, BorderLayout.CENTER);
    	
    	return panel;
    }
            
    /**
     * set the cell editors to different column elements
     */
    private void setColumnEditors() {
    	// Experiment, cell, subject and experimenter editors need project lists, so they are
    	// installed only once projectID differs from the initial "-1". The cell and subject
    	// editors get addNew, which puts "" and "new" ahead of their entries.
    	if (projectID != "-1") {
    		// experiments
    		this.datasetTable.getColumn("experiment").setCellEditor(new DefaultComboBoxCellEditor(this.experiments, false));
    		// cells
    		this.datasetTable.getColumn("cell").setCellEditor(new CellsCellEditor(this.cells,true));
    		// subjects
    		this.datasetTable.getColumn("subject").setCellEditor(new SubjectCellEditor(this.subjects,true));
    		// experimenters
    		this.datasetTable.getColumn("experimenter").setCellEditor(new DefaultComboBoxCellEditor(this.experimenters, false));

    	}
    	// quality
    	this.datasetTable.getColumn("quality").setCellEditor(new DefaultComboBoxCellEditor(this.qualities, false));
		// comment
		this.datasetTable.getColumn("comment").setCellEditor(new CommentCellEditor());
    	// rec. date
		this.datasetTable.getColumn("rec. date").setCellEditor(new DateCellEditor());
		// rec. settings
		this.datasetTable.getColumn("rec. settings").setCellEditor(new RecSettingsCellEditor());
		// properties
		this.datasetTable.getColumn("properties").setCellEditor(new PropertiesCellEditor(db));
		// filename
		this.datasetTable.getColumn("filename").setCellEditor(new FilenameCellEditor(db));
    }
    
    /**
     * build the panel above the table view
     * it contains the table buttons, the presets and the submit / close controls
     */
    private JPanel createPresetsPanel() {
    	// Three panels are built here: table buttons on the west, presets in the center and
    	// submit/close on the east.
    	JPanel panel = new JPanel(new BorderLayout());
    	panel.setMinimumSize(new Dimension(200,800));
    	
    	// All four table buttons start disabled and are switched on by enableControls once a
    	// project is set.
    	this.addRowBtn = new JButton("+");
    	this.addRowBtn.setToolTipText("add a further row to table");
    	this.addRowBtn.setPreferredSize(new Dimension(90,20));
    	this.addRowBtn.setFont(new Font("SansSerif", Font.BOLD, 14));
    	this.addRowBtn.setActionCommand("addRowBtn");
    	this.addRowBtn.addActionListener(al);
    	this.addRowBtn.setEnabled(false);
    	this.addRowBtn.setMargin(new Insets(1,1,1,1));
    	this.clearTableBtn = new JButton("clear");
    	this.clearTableBtn.setToolTipText("clear table");
    	this.clearTableBtn.setPreferredSize(new Dimension(90,20));
    	this.clearTableBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
    	this.clearTableBtn.setMargin(new Insets(1,1,1,1));
    	this.clearTableBtn.setActionCommand("clearTableBtn");
    	this.clearTableBtn.addActionListener(al);
    	this.clearTableBtn.setEnabled(false);
    	this.deleteRowBtn = new JButton("-");
    	this.deleteRowBtn.setToolTipText("delete selected row");
    	this.deleteRowBtn.setPreferredSize(new Dimension(90,20));
    	this.deleteRowBtn.setFont(new Font("SansSerif", Font.BOLD, 14));
    	this.deleteRowBtn.setMargin(new Insets(1,1,1,1));
    	this.deleteRowBtn.setActionCommand("deleteRowBtn");
    	this.deleteRowBtn.addActionListener(al);
    	this.deleteRowBtn.setEnabled(false);
    	this.importManyBtn = new JButton("import many");
    	this.importManyBtn.setToolTipText("import a set of files from hard disc");
    	this.importManyBtn.setPreferredSize(new Dimension(90,20));
    	this.importManyBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
    	this.importManyBtn.setMargin(new Insets(1,1,1,1));
    	this.importManyBtn.setActionCommand("importManyBtn");
    	this.importManyBtn.addActionListener(al);
    	this.importManyBtn.setEnabled(false);
    	
    	
    	// getInsets is overridden to leave a fixed 30-pixel top gap under the titled border, so
    	// the buttons sit below the title.
    	JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,2,0)) {
    		public Insets getInsets() {
    			return new Insets(30,5,1,1);
    		}
    	};
    	btnPanel.setBorder(BorderFactory.createTitledBorder("table buttons"));
    	btnPanel.setPreferredSize(new Dimension(110,115));
    	btnPanel.add(this.addRowBtn);
    	btnPanel.add(this.deleteRowBtn);
    	btnPanel.add(this.clearTableBtn);
    	btnPanel.add(this.importManyBtn);
    	
    	this.folderPresetTextField = new LanriVexCheckBoxTextField("folder");
    	this.folderPresetTextField.setPresetTipText("select a folder that will be stored for all datasets that do not bring their own");
    	
    	// Ticking the experimenter preset selects the current user's real name. Unticking leaves
    	// the combo as it is.
    	this.experimenterPresetsCombo = new LanriVexCheckBoxCombo("experimenter");
    	this.experimenterPresetsCombo.checkboxAddActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			if (experimenterPresetsCombo.checkboxIsSelected()) {
    				experimenterPresetsCombo.comboSetSelectedItem(userRealName);
    			}
 
    		}
    	});
    	
    	this.datePresetTextField = new LanriVexCheckBoxTextField("rec. Date");
    	
    	// Ticking selects the first subject and enables "same subject"; unticking disables it.
    	// sameSubjectCheckBox is created further down this method, which works because the
    	// listener only runs on a later click.
    	this.subjectPresetsCombo = new LanriVexCheckBoxCombo("subject");
    	this.subjectPresetsCombo.checkboxAddActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			if (subjectPresetsCombo.checkboxIsSelected()) {
    				subjectPresetsCombo.comboSetSelectedIndex(0);
    			}
    			sameSubjectCheckBox.setEnabled(subjectPresetsCombo.checkboxIsSelected());
    		}
    	});
    	
    	// Same pattern as the subject preset: the first cell is selected, and "same cell" is
    	// enabled only while this preset is ticked.
    	this.cellPresetsCombo = new LanriVexCheckBoxCombo("cell");
    	this.cellPresetsCombo.checkboxAddActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			if (cellPresetsCombo.checkboxIsSelected()) {
    				cellPresetsCombo.comboSetSelectedIndex(0);
    			}
    			sameCellCheckBox.setEnabled(cellPresetsCombo.checkboxIsSelected());
    		}
    	});

    	// Ticking selects the first settings template and enables "same rec. settings". The list
    	// ends with "new", which makes submit open an empty settings dialog.
    	this.recSettingsPresetsCombo = new LanriVexCheckBoxCombo("rec. Settings");
    	this.recSettingsPresetsCombo.checkboxAddActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			if (recSettingsPresetsCombo.checkboxIsSelected()) {
    				recSettingsPresetsCombo.comboSetSelectedIndex(0);
    			}
    			sameRecSettingsCheckBox.setEnabled(recSettingsPresetsCombo.checkboxIsSelected());
    		}
    	});
    	
    	// Ticking selects the first quality value, so a ticked quality preset always has an item
    	// to submit.
    	this.qualityPresetsCombo = new LanriVexCheckBoxCombo("quality");
    	this.qualityPresetsCombo.checkboxAddActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			if (qualityPresetsCombo.checkboxIsSelected()) {
    				qualityPresetsCombo.comboSetSelectedIndex(0);
    			}
    		}
    	});
    	
    	// The selection is left as it is when ticking. Only the "same property values" box follows
    	// the checkbox state.
    	this.propertiesPresetsCombo = new LanriVexCheckBoxCombo("properties");
    	this.propertiesPresetsCombo.setPresetTipText("select a template dataset to use the property fields");
    	this.propertiesPresetsCombo.checkboxAddActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			samePropertiesCheckBox.setEnabled(propertiesPresetsCombo.checkboxIsSelected());
    		}
    	});
    	
    	// Ticking selects the first project experiment. Submit uses it for rows without an
    	// experiment cell; without it, submit asks for one per row.
    	this.experimentPresetsCombo = new LanriVexCheckBoxCombo("experiment");
    	this.experimentPresetsCombo.setPresetTipText("define an experiment that will be used for all datasets that do define their own");
    	this.experimentPresetsCombo.checkboxAddActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			if (experimentPresetsCombo.checkboxIsSelected()) {
    				experimentPresetsCombo.comboSetSelectedIndex(0);
    			}
    		}
    	});
    	
    	// Ticking opens a comment dialog. The text is copied into the field only when the dialog's
    	// state flag reports a confirmed entry.
    	this.commentPresetTextField = new LanriVexCheckBoxTextField("comment");
    	this.commentPresetTextField.setPresetTipText("predefine a comment text that will be used for all datsets that do not specify themselves");
    	this.commentPresetTextField.checkboxAddActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			if (commentPresetTextField.checkboxIsSelected()) {
    				LanriVexCommentDialog comment = new LanriVexCommentDialog();
    				if (comment.state) {
        				commentPresetTextField.textFieldSetText(comment.getComment());
    				}
    			}
    		}
    	});
    	
    	// Clicking the field reopens the dialog with the current text. Only mouseClicked acts; the
    	// other mouse events are required by the interface and do nothing.
    	this.commentPresetTextField.textFieldAddMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
				LanriVexCommentDialog comment = new LanriVexCommentDialog(commentPresetTextField.textFieldGetText(),db);
				if (comment.state) {
    				commentPresetTextField.textFieldSetText(comment.getComment());
				}
			}
			public void mouseEntered(MouseEvent arg0) {}
			public void mouseExited(MouseEvent arg0) {}
			public void mousePressed(MouseEvent arg0) {}
			public void mouseReleased(MouseEvent arg0) {}
    	});
    	
    	
    	JPanel presetsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,2,1)) {
    		public Insets getInsets() {
    			return new Insets(1,1,1,1);
    		}
    	}; 	
    	
    	presetsPanel.setPreferredSize(new Dimension(200,100));
    	presetsPanel.setToolTipText("these presets will be automatically filled into the according cells (if they are empty) once you press the submit button");
    	presetsPanel.add(this.datePresetTextField);
    	presetsPanel.add(this.experimentPresetsCombo);		
    	presetsPanel.add(this.experimenterPresetsCombo);
    	presetsPanel.add(this.subjectPresetsCombo);
    	presetsPanel.add(this.cellPresetsCombo);
    	presetsPanel.add(this.recSettingsPresetsCombo);
    	presetsPanel.add(this.qualityPresetsCombo);
    	presetsPanel.add(this.propertiesPresetsCombo);
    	presetsPanel.add(this.folderPresetTextField);
    	presetsPanel.add(this.commentPresetTextField);
    	
    	// The four "same" boxes start disabled. The preset listeners above enable them only while
    	// the matching preset is ticked.
    	this.sameSubjectCheckBox = new JCheckBox("same subject", false);
    	this.sameSubjectCheckBox.setToolTipText("if checked program uses the same subject for all datasets except manually defined");
    	this.sameSubjectCheckBox.setEnabled(false);
    	this.sameSubjectCheckBox.setMargin(new Insets(1,1,1,1));
    	
    	this.sameCellCheckBox = new JCheckBox("same cell", false);
    	this.sameCellCheckBox.setToolTipText("if checked program uses the same cell information for all datasets except manually defined");
    	this.sameCellCheckBox.setEnabled(false);
    	

    	this.samePropertiesCheckBox = new JCheckBox("same property values", false);
    	this.samePropertiesCheckBox.setToolTipText("if checked program uses the same propert values for all datasets except manually defined");
    	this.samePropertiesCheckBox.setEnabled(false);
    	
    	this.sameRecSettingsCheckBox = new JCheckBox("same rec. settings", false);
    	this.sameRecSettingsCheckBox.setToolTipText("if checked program uses the same recording settings for all datasets except manually defined");
    	this.sameRecSettingsCheckBox.setEnabled(false);
    	
    	
    	JPanel presetBehavePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,1,1));
    	presetBehavePanel.setPreferredSize(new Dimension(135,90));
    	presetBehavePanel.add(this.sameSubjectCheckBox);
    	presetBehavePanel.add(this.sameCellCheckBox);
    	presetBehavePanel.add(this.samePropertiesCheckBox);
    	presetBehavePanel.add(this.sameRecSettingsCheckBox);
    	
    	// Presets take the center and the "same" boxes the east side. getInsets gives a 15-pixel
    	// top gap below the "presets" title.
    	JPanel bigPresetsPanel = new JPanel(new BorderLayout()) {
    		public Insets getInsets() {
    			return new Insets(15,5,1,1);
    		}
    	};
    	bigPresetsPanel.setBorder(BorderFactory.createTitledBorder("presets"));
    	bigPresetsPanel.setPreferredSize(new Dimension(400,130));
    	bigPresetsPanel.add(presetsPanel,BorderLayout.CENTER);
    	bigPresetsPanel.add(presetBehavePanel,BorderLayout.EAST);
    	
    	      	  	    	
    	// finalisation buttons
    	JButton submitBtn = new JButton("submit");
    	submitBtn.setToolTipText("submit datasets to database");
    	submitBtn.setPreferredSize(new Dimension(90,20));
    	submitBtn.setFont(new Font("SansSerif", Font.BOLD, 10));
    	submitBtn.setActionCommand("submitBtn");
    	// Submit and close use the shared listener, like the table buttons, but are never
    	// disabled.
    	submitBtn.addActionListener(al);
    	
    	JButton closeBtn = new JButton("close");
    	closeBtn.setToolTipText("discard entries and close window");
    	closeBtn.setPreferredSize(new Dimension(90,20));
    	closeBtn.setFont(new Font("SansSerif", Font.BOLD, 10));
    	closeBtn.setActionCommand("closeBtn");
    	closeBtn.addActionListener(al);
    	
    	JPanel submitPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    	((FlowLayout)submitPanel.getLayout()).setVgap(2);
    	submitPanel.setPreferredSize(new Dimension(110,50));
    	submitPanel.setBorder(BorderFactory.createTitledBorder("controls"));
    	submitPanel.add(submitBtn);
    	submitPanel.add(closeBtn);
    	

    	// combine the panels
    	panel.add(btnPanel,BorderLayout.WEST);
    	panel.add(bigPresetsPanel,BorderLayout.CENTER);
    	panel.add(submitPanel,BorderLayout.EAST);
    	
    	return panel;
    }
    
    /**
     * once another project is selected some panels need a data refresh
     * this function triggers these refreshes
     */
    private void selectAnotherProjectEntry() {
        // The row is recorded before the refresh, so the selection listener treats further events
        // for the same row as no change.
        projectSelection.lastSelectedProject = projectSelection.getSelectedRow();
        // Changing projects refills every preset combo and column editor for the new projectID.
        // Rows already in the table keep their values.
        projectID = projectSelection.getSelectedProjectID();
        this.refreshColumnEditors();
    }
   
    /**
     * enable further user input
     * only done when a project is selected
     */
    private void enableControls() {
    	// Only the preset checkboxes are enabled here. The combos and fields they control are left
    	// to the preset widgets themselves.
    	this.datasetTable.setEnabled(true);
    	this.importManyBtn.setEnabled(true);
    	this.addRowBtn.setEnabled(true);
    	this.deleteRowBtn.setEnabled(true);
    	this.clearTableBtn.setEnabled(true);
    	
        // presets
        this.datePresetTextField.checkboxSetEnabled(true);
        this.experimentPresetsCombo.checkboxSetEnabled(true);
        this.experimenterPresetsCombo.checkboxSetEnabled(true);
        this.subjectPresetsCombo.checkboxSetEnabled(true);
        this.cellPresetsCombo.checkboxSetEnabled(true);
        this.recSettingsPresetsCombo.checkboxSetEnabled(true);
        this.propertiesPresetsCombo.checkboxSetEnabled(true);
        this.qualityPresetsCombo.checkboxSetEnabled(true);
        this.folderPresetTextField.checkboxSetEnabled(true);
        this.commentPresetTextField.checkboxSetEnabled(true);
    }
    
    /**
     * disable further user input
     * this is set when there is no project selected
     */
    private void disableControls() {
    	// Mirror of enableControls, called when the chooser has no selected row.
    	this.datasetTable.setEnabled(false);
    	this.importManyBtn.setEnabled(false);
    	this.addRowBtn.setEnabled(false);
    	this.deleteRowBtn.setEnabled(false);
    	this.clearTableBtn.setEnabled(false);
    	
        // presets
        this.datePresetTextField.checkboxSetEnabled(false);
        this.experimentPresetsCombo.checkboxSetEnabled(false);
        this.experimenterPresetsCombo.checkboxSetEnabled(false);
        this.subjectPresetsCombo.checkboxSetEnabled(false);
        this.cellPresetsCombo.checkboxSetEnabled(false);
        this.recSettingsPresetsCombo.checkboxSetEnabled(false);
        this.propertiesPresetsCombo.checkboxSetEnabled(false);
        this.qualityPresetsCombo.checkboxSetEnabled(false);
        this.folderPresetTextField.checkboxSetEnabled(false);
        this.commentPresetTextField.checkboxSetEnabled(false);
    }
    
    /**
     * refresh the comboboxes in the dialog
     * use if displayed information might have changed (been edited)
     */
    private void refreshColumnEditors() {
    	// Each list joins through its register table, so it holds only the experiments, subjects,
    	// cells and people linked to the current project.
    	this.experiments = db.getColumnValues("experiments,experimentRegister", "experiments.name", 
				"experiments.ID = experimentRegister.experimentID AND experimentRegister.projectID ='" + projectID + "'");
    	this.subjects = db.getColumnValues("subjectRegister, subjects", "subjects.name", 
				"subjects.subjectID = subjectRegister.subjectID AND subjectRegister.projectID = '" + projectID + "'");
    	this.cells = db.getColumnValues("cellRegister, cells", "cells.name", 
				"cells.cellID = cellRegister.cellID AND cellRegister.projectID = '" + projectID + "'");
    	this.experimenters = db.getColumnValues("persons p, involvements i", "CONCAT(firstName,' ',lastName)", 
				"i.personID = p.personID AND i.projectID ='" + projectID + "'");
    	
    	// "new" is appended after the templates. For example, 2 templates give an array of 3 with
    	// "new" at index 2. Choosing it makes submit open an empty settings dialog.
    	Object[] temp = db.getColumnValues("settingsTemplate", "description", "projectID='" + projectID + "'");
    	Object[] settingTemplates = new Object[temp.length+1];
    	for (int i =0; i<temp.length;i++) {
    		settingTemplates[i] = temp[i];
    	}
    	settingTemplates[temp.length]="new";

    	// The subject and cell preset combos get "new" appended at the end. The column editors get
    	// the raw lists, and ComboBoxCellEditor puts "" and "new" in front.
    	Object tmpSubjects[] = new Object[this.subjects.length+1];
    	for (int i=0;i<this.subjects.length;i++) {
    		tmpSubjects[i] = this.subjects[i];
    	}
    	tmpSubjects[this.subjects.length] = "new";
    	
    	Object[] tmpCells = new Object[this.cells.length+1];
    	for (int i=0;i<this.cells.length;i++) {
    		tmpCells[i] = this.cells[i];
    	}
    	tmpCells[this.cells.length] = "new";
    	
    	// Property templates for the project, with "new" last. Submit treats "new" or a blank
    	// selection as "no template".
    	Object[] propertiesTemp = db.getColumnValues("propertiesTemplate", "description", "projectID ='" + projectID + "'");
    	Object[] propertiesTemplates = new Object[propertiesTemp.length+1];
    	for (int i =0; i<propertiesTemp.length; i++) {
    		propertiesTemplates[i] = propertiesTemp[i];
    	}
    	propertiesTemplates[propertiesTemp.length]="new";

    	// refill the preset combos while keeping their current selection
    	Object selectedItem;
    	// Each combo's selected item is read before refilling and set again afterwards, so a
    	// preset survives a refresh when the item is still in the new list.
    	selectedItem = this.experimenterPresetsCombo.comboGetSelectedItem(); 
    	this.experimenterPresetsCombo.setSelectValues(this.experimenters);
    	this.experimenterPresetsCombo.comboSetSelectedItem(selectedItem);
    	
    	Object tempValue = this.experimentPresetsCombo.comboGetSelectedItem();
    	this.experimentPresetsCombo.setSelectValues(this.experiments);
    	this.experimentPresetsCombo.comboSetSelectedItem(tempValue);
    	
    	tempValue = this.subjectPresetsCombo.comboGetSelectedItem();
    	this.subjectPresetsCombo.setSelectValues(tmpSubjects);
    	this.subjectPresetsCombo.comboSetSelectedItem(tempValue);
        
        tempValue = this.cellPresetsCombo.comboGetSelectedItem();
    	this.cellPresetsCombo.setSelectValues(tmpCells);
    	this.cellPresetsCombo.comboSetSelectedItem(tempValue);
    	
        if(settingTemplates != null) {
	    	tempValue = this.recSettingsPresetsCombo.comboGetSelectedItem();
        	this.recSettingsPresetsCombo.setSelectValues(settingTemplates);
	    	this.recSettingsPresetsCombo.comboSetSelectedItem(tempValue);
        }

        // Unlike the other combos, the properties preset is refilled without restoring its
        // previous selection.
        this.propertiesPresetsCombo.setSelectValues(propertiesTemplates);
        
    	tempValue = this.qualityPresetsCombo.comboGetSelectedItem();
    	this.qualityPresetsCombo.setSelectValues(this.quality);
    	this.qualityPresetsCombo.comboSetSelectedItem(tempValue);
    	
    	// The editors are rebuilt last so they get the lists just loaded.
    	setColumnEditors();
    }
    
    /**
     * Subject column editor. Choosing "new" creates a subject through a dialog and puts its name
     * in the cell.
     */
    class SubjectCellEditor extends ComboBoxCellEditor {
		
    	public SubjectCellEditor (Object[] values, boolean addNew) {
			super(values, addNew);
		}
    	
		public Object getCellEditorValue() {
			// The table calls this when editing stops, which the combo triggers on each selection.
			// For "new", a subject dialog opens for the project, then the project's subject list
			// is read again into both the frame's field and this editor.
			if (component.getSelectedItem().toString().equals("new")) {
				LanriVexSubjectInfoDialog subjectInfo = new LanriVexSubjectInfoDialog(db,projectID);
				subjects = db.getColumnValues("subjectRegister, subjects", "subjects.name", 
			 					"subjects.subjectID = subjectRegister.subjectID AND subjectRegister.projectID = '" + projectID + "'");
				
				this.setValues(subjects,true);
				// The cell gets the name of the subject the dialog reports, looked up by its ID,
				// not the text "new".
				return db.getColumnValue("subjects", "subjects.name", "subjects.subjectID='" + subjectInfo.getSubjectID() + "'");
			}
			else {
				return component.getSelectedItem();
			}
		}
		
	}
    
    /**
     * Cell column editor, built the same way as the subject editor but using the cell dialog and
     * the cell tables.
     */
    class CellsCellEditor extends ComboBoxCellEditor {
		
    	public CellsCellEditor (Object[] values, boolean addNew) {
			super(values, addNew);
		}
    	
		public Object getCellEditorValue() {
			// Choosing "new" opens a cell dialog. The cell list is then reloaded so later rows can
			// pick the new cell directly.
			if (component.getSelectedItem().toString().equals("new")) {
				LanriVexCellInfoDialog cellInfo = new LanriVexCellInfoDialog(db,projectID);
				cells = db.getColumnValues("cellRegister, cells", "cells.name", 
			 					"cells.cellID = cellRegister.cellID AND cellRegister.projectID = '" + projectID + "'");
			
				this.setValues(cells,true);
				return db.getColumnValue("cells", "cells.name", "cells.cellID='" + cellInfo.getCellID() + "'");
			}
			else {
				return component.getSelectedItem();
			}
		}
		
	}
    
	/**
	 * Used for experiment, experimenter and quality. The selected item is returned unchanged.
	 */
	class DefaultComboBoxCellEditor extends ComboBoxCellEditor {
		
		public DefaultComboBoxCellEditor (Object[] values, boolean addNew) {
			super(values, addNew);
		}
		
		public DefaultComboBoxCellEditor (Vector<String> values, boolean addNew) {
			super(values, addNew);
		}
		
		public DefaultComboBoxCellEditor() {
			super();
		}
		
		public Object getCellEditorValue() {
			return component.getSelectedItem();
		}
		
	}
	
	/**
	 * Shared base for the combo editors. One JComboBox per editor is reused for every cell of its
	 * column.
	 */
	abstract class ComboBoxCellEditor extends AbstractCellEditor implements TableCellEditor {
		protected JComboBox component = new JComboBox();
		
		public ComboBoxCellEditor() {
			// Any combo action stops editing, so picking an item commits it to the cell at once,
			// without an extra click or Enter.
			component.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					fireEditingStopped();
				}
			});
		}
		
		public ComboBoxCellEditor(Object[] values, boolean addNew) {
			component.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					fireEditingStopped();
				}
			});
			setValues(values,addNew);			
		}
		
		public ComboBoxCellEditor(Vector<String> values, boolean addNew) {
			component.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					fireEditingStopped();
				}
			});
			setValues(values,addNew);			
		}
		
		/**
		 * Clears the combo, and with addNew leaves only "" and "new".
		 */
		public void setValues(boolean addNew) {
			DefaultComboBoxModel m = (DefaultComboBoxModel) component.getModel();
			m.removeAllElements();
			if (addNew) {
				m.addElement("");
				m.addElement("new");
			}
		}
		
		/**
		 * With addNew the blank entry comes first and "new" second, before the values. For
		 * example, {"A","B"} gives "", "new", "A", "B".
		 */
		public void setValues(Object[] newValues, boolean addNew) {
			DefaultComboBoxModel m = (DefaultComboBoxModel) component.getModel();
			m.removeAllElements();
			if (addNew) {
				m.addElement("");
				m.addElement("new");
			}
			for (int i=0; i<newValues.length;i++) {
				m.addElement(newValues[i]);
			}
		}
		
		/**
		 * Vector version used for the quality list. The ordering rules match the array version.
		 */
		public void setValues(Vector<String> newValues, boolean addNew) {
			DefaultComboBoxModel m = (DefaultComboBoxModel) component.getModel();
			m.removeAllElements();
			if (addNew) {
				m.addElement("");
				m.addElement("new");
			}
			for (int i=0; i<newValues.size();i++) {
				m.addElement(newValues.get(i));
			}
		}
		
		/**
		 * The shared combo is returned as it is, so it opens showing whichever item it held last.
		 */
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
	    	table.getColumn(table.getColumnName(col));
			return component;
		}
	}

	/**
	 * table model for data set table
	 * it overrides cell editability to ensure that sequentially added rows can only be entered if the 
	 * previous row of the name column holds data
	 *
	 */
	class DataImportTableModel extends DefaultTableModel {
		/**
		 * The model starts with one row and 12 columns, and the columns array supplies the
		 * headers.
		 */
		public DataImportTableModel(Object[] cols) {
			super(1,12);
			this.setColumnIdentifiers(cols);
		}
		/**
		 * Name and filename (columns 0 and 1) are editable in row 0, and in a later row once the
		 * row above holds a name. Other columns need a name in their own row. For example, with
		 * row 0 named, row 1 accepts a filename, but its experiment cell stays locked until row 1
		 * has a name.
		 */
		public boolean isCellEditable(int row, int col) {
			if (row==0) {
				if ((col == 0) || (col == 1)) {
					return true;
				}
				else {
					if ((getValueAt(row,0) != null) && (getValueAt(row,0) != "")) return true;
					else return false;
				}					
			}
			else {
				if ((getValueAt(row-1,0) != null) && (getValueAt(row-1,0) != "")) {
					if ((col == 0) || (col == 1)) {
						return true;
					}
					else {
						if ((getValueAt(row,0) != null) && (getValueAt(row,0) != "")) return true;
						else return false;
					}	
				}
				else {
					return false;
				}
			}
		}
	}
	
	// Cell Editor classes follow
	
	/**
	 * cell editor to enter comments to dataset
	 *
	 */
	class CommentCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
		/**
		 * The dialog is modal, and the table cell shows a button whose text mirrors the confirmed
		 * comment.
		 */
		private JDialog component;
		private Container cp;
		/**
		 * Holds the text from the last "ok". Cancel resets it to "", and getCellEditorValue
		 * returns it.
		 */
		private String comment = "";
		private JTextArea commentText;
		private JButton button;
		/**
		 * true after "ok" and false after "cancel". actionPerformed reads it to choose between
		 * stopping and cancelling the edit.
		 */
		private boolean state = false;
		
		public CommentCellEditor() {
			this.button = new JButton();
			button.setActionCommand("edit");
			button.addActionListener(this);
			
			this.component = new JDialog();
			// Modality makes setVisible(true) in actionPerformed block until ok or cancel hides
			// the dialog. Only then is state read.
			this.component.setModal(true);
			this.component.setTitle("insert comment");
			this.component.setLocation(100,100);
			this.component.setSize(255, 300);
			cp = component.getContentPane();
			cp.setLayout(new BorderLayout());
			
			JPanel inputPanel = setInputPanel();
			JPanel buttonPanel = setControlPanel();
			
			cp.add(inputPanel,BorderLayout.CENTER);
			cp.add(buttonPanel,BorderLayout.SOUTH);
		}
		
		private JPanel setInputPanel() {
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			JPanel centerPanel = new JPanel();
			centerPanel.setBorder(BorderFactory.createTitledBorder("comments"));
			centerPanel.setPreferredSize(new Dimension(250,200));
			centerPanel.setLayout(new BorderLayout());

			this.commentText = new JTextArea();
			commentText.setWrapStyleWord(true);
			commentText.setFont(new Font("SansSerif", Font.PLAIN, 10));
			commentText.setEnabled(true);
			JScrollPane commentScrollPane = new JScrollPane(commentText);
			commentScrollPane.setAutoscrolls(true);
			commentScrollPane.setPreferredSize(new Dimension(300,200));
			centerPanel.add(commentScrollPane, BorderLayout.CENTER);
			
			
			panel.add(centerPanel,BorderLayout.CENTER);

			
			return panel;
		}
		
		private JPanel setControlPanel() {
			JPanel panel = new JPanel();
			panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
			panel.setPreferredSize(new Dimension(255,75));
			
			JButton cancelBtn = new JButton("cancel");
			cancelBtn.setToolTipText("cancel input and return");
			cancelBtn.setPreferredSize(new Dimension(75,25));
			cancelBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
			// Cancel clears the text area, the button and the stored comment, so the next edit
			// starts empty.
			cancelBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					comment = "";
					commentText.setText("");
					button.setText("");
					state = false;
					closeInsertComment();
				}
			});
			
			JButton okBtn = new JButton("ok");
			okBtn.setToolTipText("save entered information (if new) and link data to it");
			okBtn.setPreferredSize(new Dimension(75,25));
			okBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
			// Ok stores the text, shows it on the button and clears the area for the next edit.
			// state becomes true so actionPerformed stops editing.
			okBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					comment = commentText.getText();
					button.setText(comment);
					commentText.setText("");
					state = true;
					closeInsertComment();
				}
			});
			
			panel.add(okBtn);
			panel.add(cancelBtn);
			return panel;
		}
				
		private void closeInsertComment() {
			this.component.setVisible(false);
		}


		/**
		 * The text area is filled from the selected cell, or cleared when that cell is null,
		 * before the dialog opens.
		 */
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equalsIgnoreCase("edit")) {
				if (datasetTable.getValueAt(datasetTable.getSelectedRow(),datasetTable.getSelectedColumn()) != null) {
					this.commentText.setText(datasetTable.getValueAt(datasetTable.getSelectedRow(),datasetTable.getSelectedColumn()).toString());
				}
				else {
					this.commentText.setText("");
				}
				this.component.setVisible(true);
		
				// After the modal dialog closes, ok stops editing (the comment is written to the
				// cell) and cancel leaves the cell as it was.
				if (state) 
					fireEditingStopped();
				else 
					fireEditingCanceled();
			}
		}
		
		public Object getCellEditorValue() {
			return this.comment;
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			return this.button;
		}

		
	}
	
	/**
	 * cell editor to define a date string via an option pane
	 */
	class DateCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
		/**
		 * The in-cell component is a button; clicking it starts the date prompt.
		 */
		private JButton button = new JButton();
		private String date;
		
		public DateCellEditor() {
			button.setActionCommand("edit");
			button.addActionListener(this);
		}
		
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equalsIgnoreCase("edit")) {		
		    	// The prompt is pre-filled with the database's current date. Only the digit shape
		    	// 4-2-2 joined by dashes is checked, and anything else, or cancelling, cancels the
		    	// edit.
		    	String recordingDate = JOptionPane.showInputDialog("Please enter a recording date (yyyy-MM-dd).",
	                    db.executeCommand("select curdate();"));
			    if ((recordingDate != null) && (recordingDate.matches("[0-9]{4}[-]{1}[0-9]{2}[-]{1}[0-9]{2}"))){
			    	this.date = recordingDate;
					fireEditingStopped();
				}
				else {
					fireEditingCanceled();
				}
			}
		}

		/**
		 * Returns the date accepted last. It stays null until a valid date has been entered in
		 * this editor.
		 */
		public Object getCellEditorValue() {
			return this.date;
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			return this.button;
		}
		
	}
	
	/**
	 * cell editor for dataset recording settings
	 * instantiates a settings dialog
	 *
	 */
	class RecSettingsCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
		private JButton button = new JButton();
		private LanriVexRecSettingsDialog dlg;
		
		public RecSettingsCellEditor() {
			button.setActionCommand("edit");
			button.addActionListener(this);
		}
		
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equalsIgnoreCase("edit")) {	
				// The experiment ID comes from the row's experiment cell (column 3), or from the
				// experiment preset when it is ticked, and is "-1" otherwise. Single quotes are
				// doubled so the name can sit inside the quoted where clause.
				int row = datasetTable.getSelectedRow();
				String expID;
				if ((datasetTable.getValueAt(row,3) != null) && (datasetTable.getValueAt(row,3) != "")) {
					expID = db.getColumnValue("experiments", "experiments.ID", "name = '" + datasetTable.getValueAt(row,3).toString().replace("'", "''") + "'").toString();
				}
				else {
					if (experimentPresetsCombo.checkboxIsSelected()) {
						expID = db.getColumnValue("experiments", "experiments.ID", "name = '" + String.valueOf(experimentPresetsCombo.comboGetSelectedItem()).replace("'", "''") + "'").toString();
					}
					else {
						expID="-1";
					}
				}
				if (datasetTable.getValueAt(datasetTable.getSelectedRow(),datasetTable.getSelectedColumn()) != null) {
					//TODO change for possible different column model
					dlg = new LanriVexRecSettingsDialog(db,projectID,expID);
				}
				else {
					dlg = new LanriVexRecSettingsDialog(db,projectID,expID);
				}
				// The dialog's state flag picks between committing its values to column 6 and
				// leaving the cell unchanged.
				if (dlg.state) {
					fireEditingStopped();
				}
				else {
					fireEditingCanceled();
				}
		    }
		}

		/**
		 * Returns the nested vectors from the most recent dialog. Submit casts column 6 back to
		 * this type.
		 */
		public Object getCellEditorValue() {
			return this.dlg.getValues();
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			return this.button;
		}
		
	}
	
	/**
	 * cell editor for dataset properties
	 * instantiates a properties dialog to handle input
	 *
	 */
	class PropertiesCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
		private JButton button = new JButton();
		private LanriVexDatasetPropertiesDialog properties;
		private Object value; // the cell's value, kept when editing stops before the dialog was opened
		
		public PropertiesCellEditor(LanriVexAccess db) {
			button.setActionCommand("edit");
			button.addActionListener(this);
		}
		
		public void actionPerformed(ActionEvent e) {
			// Nothing happens without a selected row, since the cell value and the target cell
			// both come from the selection.
			if (e.getActionCommand().equalsIgnoreCase("edit") && datasetTable.getSelectedRow()!= -1) {
				if (datasetTable.getValueAt(datasetTable.getSelectedRow(),datasetTable.getSelectedColumn()) != null) {
					// An existing property list in the cell, a Vector of String arrays, is
					// reopened in the dialog for editing.
					properties = new LanriVexDatasetPropertiesDialog(db,(Vector<String[]>) datasetTable.getValueAt(datasetTable.getSelectedRow(),datasetTable.getSelectedColumn()));
				}
				else {
					if (propertiesPresetsCombo.checkboxIsSelected()) {
						// With the preset ticked, the template ID is looked up by the selected
						// description and the dialog opens in template mode. Otherwise a blank
						// dialog opens for the project.
						String templateID = db.getColumnValue("propertiesTemplate", "id", "description = '" + String.valueOf(propertiesPresetsCombo.comboGetSelectedItem()).replace("'", "''") + "'").toString();
						properties= new LanriVexDatasetPropertiesDialog(db,LanriVexDatasetPropertiesDialog.TEMPLATE_MODE,templateID, "dataset properties");
					}
					else {
						properties = new LanriVexDatasetPropertiesDialog(db,projectID);
					}
				}
				// State true writes the dialog's values into column 10 through getCellEditorValue.
				// Otherwise the edit is cancelled.
				if (properties.state) {
					fireEditingStopped();
				}
				else {
					fireEditingCanceled();
				}
		    }
		}

		public Object getCellEditorValue() {
			// properties is reset to null at the start of each edit, so values from a dialog
			// opened for another cell are never returned. The original cell value is returned
			// instead.
			return this.properties == null ? this.value : this.properties.getValues();
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			this.value = value;
			this.properties = null;
			return this.button;
		}
		
	}

	/**
	 * cell editor for dataset filenames.
	 * opens a file dialog to select a given file
	 *
	 */
	class FilenameCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
		private JButton button = new JButton();
		private JFileChooser fileChooser;
		private File file;
		/**
		 * Holds the chooser result. It is reset to CANCEL_OPTION for every edit, so
		 * getCellEditorValue falls back to the old cell value unless a file was approved.
		 */
		private int state;
		private Object value; // the cell's value, kept when editing stops before a file was chosen
		
		public FilenameCellEditor(LanriVexAccess db) {
			button.setActionCommand("edit");
			button.addActionListener(this);
		}
		
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equalsIgnoreCase("edit")) {	
				fileChooser = new JFileChooser();
	            // The chooser opens in the project's rootFolder and allows one file.
	            File initialDir = new File(db.getColumnValue("projects", "rootFolder", "projectID = '"+ projectID + "'").toString());
	            fileChooser.setCurrentDirectory(initialDir);
				fileChooser.setMultiSelectionEnabled(false);
				fileChooser.setAcceptAllFileFilterUsed(true);				
				
				state = fileChooser.showOpenDialog(null);
				
				file = fileChooser.getSelectedFile();
				
				// A null file or any result other than approve cancels the edit and leaves the row
				// untouched.
				if ((file == null) || (state != JFileChooser.APPROVE_OPTION)) {
					fireEditingCanceled();
				}
				else {
					// The folder goes into the column right of the edited one (column 2 when
					// editing filename, column 1). For example, a file /data/run/a.dat gives
					// "/data/run/" with the platform separator added.
					datasetTable.setValueAt(file.getParent() + System.getProperty("file.separator"), datasetTable.getSelectedRow(),datasetTable.getSelectedColumn()+1);
					// Name and recording date are filled only where they are null, so values typed
					// earlier are kept.
					if (datasetTable.getValueAt(datasetTable.getSelectedRow(), 0) == null) {
						datasetTable.setValueAt(file.getName(), datasetTable.getSelectedRow(), 0);
					}
					if (datasetTable.getValueAt(datasetTable.getSelectedRow(), 4) == null) {
						// The file's last-modified time is used as the suggested date, in
						// yyyy-MM-dd form.
						String suggestedDate = dFull.format(file.lastModified());
						datasetTable.setValueAt(suggestedDate, datasetTable.getSelectedRow(), 4);
					}
					// Stopping editing makes the table call getCellEditorValue, which stores the
					// bare file name in the filename cell.
					fireEditingStopped();
				}
			}
		}

		public Object getCellEditorValue() {
			if (state==JFileChooser.APPROVE_OPTION)
				return file.getName();
			else
				return value;
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			this.value = value;
			state = JFileChooser.CANCEL_OPTION;
			return this.button;
		}
		
	}
	
	/**
	 * create database entries for all sets in table
	 * missing names and experiments are prompted for, empty fields are filled from the selected presets
	 *
	 */
	private void submitBtnPressed() {		
		Vector<String> 	values = new Vector<String>();
		Vector<String> propValues = new Vector<String>();
		// The order of values built below must match these names: name, filename, folder, cellID,
		// subjectID, quality, comment, recDate, experimentID, experimenterID (indices 0 to 9). The
		// uniqueness check and the settings template code read indices 0, 7 and 8.
		String[] datsetColumns	= {"name", "filename", "datafolder", "cellID", "subjectID", "quality", "comment", "recDate", "experimentID", "experimenterID"};
		// Property rows store each entry's name, value and unit, plus the owning dataset ID.
		String[] propColumns = {"name", "value", "unit", "datasetID"};
		DefaultTableModel m = (DefaultTableModel) this.datasetTable.getModel();
		// Set by the name step of each row. false means the row is rolled back instead of written.
		boolean ok = false;
		boolean updateFlag = false;
		
		// leave active table cell
		if (this.datasetTable.getSelectedRow() != -1) {
			// A cell still being edited has not written its value to the model. Stopping it first
			// makes sure the loop reads it.
			if (this.datasetTable.getCellEditor(this.datasetTable.getSelectedRow(),this.datasetTable.getSelectedColumn()) != null) {
				this.datasetTable.getCellEditor(this.datasetTable.getSelectedRow(),this.datasetTable.getSelectedColumn()).stopCellEditing();
			}
		}
		
		// remove empty last row
		if (m.getValueAt(m.getRowCount()-1, 0) != null) { 
			// The trailing row is dropped when its name is null or empty. For example, 3 rows
			// where the last is still blank leave 2 rows to submit.
			if (m.getValueAt(m.getRowCount()-1, 0).toString().isEmpty()) {
				m.removeRow(m.getRowCount()-1);
			}
		}
		else {
			m.removeRow(m.getRowCount()-1);
		}
		
		// handle rows
		for (int i=0; i<this.datasetTable.getRowCount(); i++) { 
			// The update flag is per row. Only a row matching an existing dataset sets it.
			updateFlag = false;
			// Selecting the row makes the row that prompts refer to visible, and lets the cell
			// editors that read the selection work on it.
			this.datasetTable.setRowSelectionInterval(i, i);
			// A transaction is begun for each row. Any early return rolls back and leaves the
			// whole submit, including the table reset and the commit, which run only after the
			// loop.
			this.db.setTransactionBegin();
			String datasetID = "";
			// values is reused across rows, so it is cleared before the ten entries for this row
			// are added.
			values.removeAllElements();
			
			// dataset name
			if (m.getValueAt(i, 0) != null) {
				values.add(m.getValueAt(i, 0).toString());
				ok = true;
			}
			else {
		    	// A missing name is asked for. Cancelling sets ok to false, so this row is rolled
		    	// back at the end of the loop body while the rows after it are still handled.
		    	String name = JOptionPane.showInputDialog(this, "Please enter a (unique) name for this dataset.","");
				if (name != null) {
		        	values.add(name);
		        	ok = true;
				}
				else {
					ok=false;
				}
			}
			
			// filename
			if (m.getValueAt(i, 1) != null) {
				values.add(m.getValueAt(i, 1).toString());
			}
			else {
				values.add("");
			}
			
			// folder
			if (m.getValueAt(i, 2) != null) {
				String tmpPath = m.getValueAt(i, 2).toString();
				// Each backslash is doubled. For example, a\b\ becomes a\\b\\.
				tmpPath = tmpPath.replace("\\", "\\\\");
				values.add(tmpPath);
			}
			else {
				if (this.folderPresetTextField.checkboxIsSelected()) {
					String tmpPath = this.folderPresetTextField.textFieldGetText();
					tmpPath = tmpPath.replace("\\", "\\\\");
					values.add(tmpPath);
				}
				else {
					values.add("");
				}
			}
			
			// cell
			if (m.getValueAt(i, 7) != null) {
				// The cell is resolved by name alone, without a project filter, and its ID goes to
				// values index 3.
				values.add(this.db.getColumnValue("cells", "cellID", "name ='" + m.getValueAt(i, 7).toString().replace("'", "''") + "'").toString());
			}
			else {
				Object cellName = null;
				if (this.cellPresetsCombo.checkboxIsSelected()) {
					if (this.cellPresetsCombo.comboGetSelectedItem().toString().equals("new")) {
						// The "new" preset creates a cell for this row through a dialog.
						// Cancelling it rolls back and ends the submit.
						LanriVexCellInfoDialog cellInfo = new LanriVexCellInfoDialog(db,projectID);
						
						if (!cellInfo.state) {
							db.setTransactionRollback();
							return;
						}
						values.add(cellInfo.getCellID());
						if (sameCellCheckBox.isSelected())
						{
							// With "same cell", the new cell's name fills the empty cell column of
							// every later row. Those rows then take the name branch and reuse this
							// cell instead of creating another.
							for (int j=i+1; j< m.getRowCount(); j++) {
								if (m.getValueAt(j, 7) == null) {
									m.setValueAt(db.getColumnValue("cells", "name", "cellID ='" + cellInfo.getCellID() + "'").toString(), j, 7);
								}
							}
						}
					}
					else {
						cellName = this.cellPresetsCombo.comboGetSelectedItem();
						// A ticked preset with nothing selected contributes an empty cell ID.
						if (cellName != null)
							values.add(this.db.getColumnValue("cells", "cellID", "name ='" + cellName.toString().replace("'", "''") + "'").toString());
						else
							values.add("");
					}
				}
				else {
					values.add("");
				}
			}
			
			// subject
			if (m.getValueAt(i, 8) != null) {
				// Subject by name, without a project filter. Its ID goes to values index 4.
				values.add(this.db.getColumnValue("subjects", "subjectID", "name ='" + m.getValueAt(i, 8).toString().replace("'", "''") + "'").toString());
			}
			else {
				Object subjectName = null;
				if (this.subjectPresetsCombo.checkboxIsSelected()) {
					if (this.subjectPresetsCombo.comboGetSelectedItem().toString().equals("new")) {
						// The "new" subject preset behaves like the cell one: a dialog creates the
						// subject, and cancelling rolls back and ends the submit.
						LanriVexSubjectInfoDialog subjectInfo = new LanriVexSubjectInfoDialog(db,projectID);
						
						if (!subjectInfo.state) {
							db.setTransactionRollback();
							return;
						}
						values.add(subjectInfo.getSubjectID());
						if (sameSubjectCheckBox.isSelected())
						{
							// "same subject" writes the new subject's name into later rows whose
							// subject cell is empty.
							for (int j=i+1; j< m.getRowCount(); j++) {
								if (m.getValueAt(j, 8) == null) {
									m.setValueAt(db.getColumnValue("subjects", "name", "subjectID ='" + subjectInfo.getSubjectID() + "'").toString(), j, 8);
								}
							}
						}
					}
					else {
						subjectName = this.subjectPresetsCombo.comboGetSelectedItem();
						if (subjectName != null) {
							values.add(this.db.getColumnValue("subjects", "subjectID", "name ='" + subjectName.toString().replace("'", "''") + "'").toString());
						}
						else {
							// In this branch (preset ticked, nothing selected) a row that names a
							// cell must also name a subject. Otherwise an error is shown and the
							// submit ends.
							if (m.getValueAt(i, 7) != null) {
								JOptionPane.showMessageDialog(this, "If you specify a cell there must also be a subject!", "Specify a subject!", JOptionPane.ERROR_MESSAGE);
								db.setTransactionRollback();
								return;
							}
							values.add("");
						}
					}
				}
				else {
					values.add("");
				}
			}
			
			// quality
			if (m.getValueAt(i, 9) != null) {
				values.add(m.getValueAt(i, 9).toString());
			}
			else {
				if (this.qualityPresetsCombo.checkboxIsSelected()) {
					// A ticked quality preset always has an item, because ticking selects index 0.
					values.add(this.qualityPresetsCombo.comboGetSelectedItem().toString());
				}
				else {
					values.add("");
				}
			}
			
			// comments
			if (m.getValueAt(i, 11) != null) {
				// The comment cell text is passed through textSanitiser before storing.
				values.add(LanriVexTextHelpers.textSanitiser(m.getValueAt(i, 11).toString()));
			}
			else {
				if (this.commentPresetTextField.checkboxIsSelected()) {
					values.add(this.commentPresetTextField.textFieldGetText());
				}
				else {
					values.add("");
				}
			}
			
			// recording date
			if (m.getValueAt(i, 4) != null) {
				// A date from the cell is also passed through textSanitiser.
				values.add(LanriVexTextHelpers.textSanitiser(m.getValueAt(i, 4).toString()));
			}
			else {
				if (this.datePresetTextField.checkboxIsSelected()) {
					// A preset date that does not match the yyyy-MM-dd digit shape leads to a
					// prompt. Cancelling it or giving another bad value rolls back and ends the
					// submit.
					if (this.datePresetTextField.textFieldGetText().matches("[0-9]{4}[-]{1}[0-9]{2}[-]{1}[0-9]{2}")) {
						values.add(this.datePresetTextField.textFieldGetText());
					}
					else {
						String newDate = JOptionPane.showInputDialog("Please enter a valid recording date (yyyy-MM-dd).", 
											this.db.executeCommand("select curdate();"));
						if ((newDate != null) && (newDate.matches("[0-9]{4}[-]{1}[0-9]{2}[-]{1}[0-9]{2}"))){
							values.add(newDate);
						}
						else {
							db.setTransactionRollback();
							return;
						}
					}
				}
				else {
					values.add("");
				}
			}
			
			// experiment
			if (m.getValueAt(i, 3) != null) {
				// Unlike cell and subject, the experiment is resolved within the current project
				// through experimentRegister. Its ID goes to values index 8.
				values.add(this.db.getColumnValue("experiments e, experimentRegister er", "ID", "e.name ='" + m.getValueAt(i, 3).toString().replace("'", "''") + "' AND e.id = er.experimentID AND er.projectID = '" + projectID + "'").toString());
			}
			else {
				Object experimentName;
				if (this.experimentPresetsCombo.checkboxIsSelected()) {
					experimentName = this.experimentPresetsCombo.comboGetSelectedItem();					
				}
				else {
					// Without a preset, the user picks from the project's experiments, with the
					// first one preselected when the list is not empty. Cancelling returns null,
					// which ends the submit below.
					experimentName = JOptionPane.showInputDialog(this, 
							"please select an experiment for dataset "+values.get(0)+".", 
							"experiment must be defined", 
							JOptionPane.WARNING_MESSAGE, null, experiments, experiments.length > 0 ? experiments[0] : null);
				}
				if (experimentName == null) {
					db.setTransactionRollback();
					return;
				}
				else
					values.add(this.db.getColumnValue("experiments e, experimentRegister er", "ID", "e.name ='" + experimentName.toString().replace("'", "''") + "' AND e.id = er.experimentID AND er.projectID = '" + projectID + "'").toString());
			}
			
			// experimenter
			if (m.getValueAt(i, 5) != null) {
				// The experimenter is matched on the full "first last" name, the same form the
				// experimenter lists show.
				String experimenterID = this.db.getColumnValue("persons", "personID", "CONCAT(firstName,' ',lastName) ='" + m.getValueAt(i, 5).toString().replace("'", "''") + "'").toString();
				values.add(experimenterID);
			}		
			else {
				Object experimenterName = null;
				if (this.experimenterPresetsCombo.checkboxIsSelected()) {
					experimenterName = this.experimenterPresetsCombo.comboGetSelectedItem();
				}
				// A null name, whether the preset is not ticked or has no selection, stores an
				// empty experimenter ID.
				if (experimenterName != null)
					values.add(this.db.getColumnValue("persons", "personID", "CONCAT(firstName,' ',lastName)='" + experimenterName.toString().replace("'", "''") + "'").toString());
				else 
					values.add("");
			}
			
			
						
			// Only rows with a name reach the database.
			if (ok) {
				String[] existsTestColumns = {"name", "experimentID", "recDate"};
				// Name, experiment ID and recording date (values 0, 8 and 7) together decide
				// whether the dataset already exists.
				String[] existsTestValues = {values.get(0), values.get(8), values.get(7)};
				
				if (this.db.existsEntryInTable("datasets", existsTestColumns, existsTestValues, new String[]{"AND", "AND"})) {
					int ans = JOptionPane.showConfirmDialog(this, "An entry with this name (and other characteristics) already exists. " +
			      			"Do you want to update the existing entry?", "not unique dataset.", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					
					// Only NO aborts, rolling back and ending the submit. YES, and closing the
					// dialog, update the existing row.
					if (ans==JOptionPane.NO_OPTION) {
						this.db.setTransactionRollback();
						return;
					}
					else {
						updateFlag = true;
						// The existing row's ID is read with a parameterized query on the same
						// three values, taking the first column of the first result row. updateRow
						// then overwrites all ten columns.
						datasetID = this.db.getRows("SELECT datasetID FROM datasets WHERE name=? AND experimentID=? AND recDate=?", (Object[]) existsTestValues)[0][0].toString();
						this.db.updateRow("datasets", values, datsetColumns, "datasetID='" + datasetID + "'");
					}
				}
				else {	
					// The new dataset's ID comes from the insert. Settings and properties below
					// are attached to it.
					datasetID = Integer.toString(this.db.insertNewRow("datasets", values, datsetColumns));
				}
				
				// handling of settings and properties must follow after the dataset has been inserted
				// otherwise there is no dataset id to associate them to
				
				
				// recording settings
				if (m.getValueAt(i,6) != null) {
					// Column 6 holds the nested vectors from the settings editor, or vectors
					// copied from an earlier row by "same rec. settings".
					Vector<Vector<Vector<String>>> settings = (Vector<Vector<Vector<String>>>) m.getValueAt(i,6);
					this.saveRecSettings(settings,datasetID);					
				}
				else {
					if (this.recSettingsPresetsCombo.checkboxIsSelected()) {
						if (this.recSettingsPresetsCombo.comboGetSelectedItem().toString().equals("new")){ 	
							// The "new" settings preset opens an empty settings dialog for this
							// dataset ID.
							LanriVexRecSettingsDialog dlg = new LanriVexRecSettingsDialog(db, datasetID);
							if (dlg.state) {
								Vector<Vector<Vector<String>>> settings = dlg.getValues();
								if (sameRecSettingsCheckBox.isSelected())
								{
									// Later rows with an empty settings cell get the values, so
									// when the loop reaches them they take the stored-settings
									// branch above and go through saveRecSettings.
									for (int j=i+1; j< m.getRowCount(); j++) {
										if (m.getValueAt(j, 6) == null) {
											m.setValueAt(settings, j, 6);
										}
									}
								}
							}
						}
						else {
							// The template is found by description, and the dialog gets this row's
							// dataset ID and experiment ID plus the template ID.
							String templateID = this.db.getColumnValue("settingsTemplate", "id", "description ='" + this.recSettingsPresetsCombo.comboGetSelectedItem().toString().replace("'", "''") + "'").toString();
							// values holds the experiment ID at index 8
							String expID = values.get(8);
							LanriVexRecSettingsDialog dlg = new LanriVexRecSettingsDialog(db,datasetID,expID,templateID);
							if (dlg.state) {
								Vector<Vector<Vector<String>>> settings = dlg.getValues();
								if (sameRecSettingsCheckBox.isSelected())
								{
									for (int j=i+1; j< m.getRowCount(); j++) {
										if (m.getValueAt(j, 6) == null) {
											m.setValueAt(settings, j, 6);
										}
									}
								}
							}
						}
					}
				}
				
				// dataset properties
				Vector<String[]> props=null;
				// For an updated dataset, properties are edited in edit mode by ID, and nothing is
				// added to datasetProperties in this method.
				if (updateFlag) {
					new LanriVexDatasetPropertiesDialog(db,LanriVexDatasetPropertiesDialog.EDIT_MODE,datasetID,"properties for dataset: " + values.get(0));
					System.out.println("proptertyEditor in edit mode");
					props=null;
				}
				else {
					if (m.getValueAt(i,10) == null) {
						if (this.propertiesPresetsCombo.checkboxIsSelected()) {
							LanriVexDatasetPropertiesDialog properties;
							// A real template name opens the dialog in template mode. "new" or a
							// blank choice opens an empty dialog for the project.
							if (!this.propertiesPresetsCombo.comboGetSelectedItem().toString().equalsIgnoreCase("new") && !this.propertiesPresetsCombo.comboGetSelectedItem().toString().isEmpty()) {
								String propsTemplateDatasetID = this.db.getColumnValue("propertiesTemplate", "ID", "description like'" + this.propertiesPresetsCombo.comboGetSelectedItem().toString().replace("'", "''") + "'").toString();
								System.out.println("property Editor in template mode");
								properties = new LanriVexDatasetPropertiesDialog(db,LanriVexDatasetPropertiesDialog.TEMPLATE_MODE,propsTemplateDatasetID,"properties for dataset: " + values.get(0));
							}
							else {
								System.out.println("activate properties editor without dataset ID");
								properties = new LanriVexDatasetPropertiesDialog(db,projectID);
							}
							props=properties.getValues();
							if (samePropertiesCheckBox.isSelected())
							{
								// Copying starts at the current row, so this row's empty
								// properties cell and those of all later rows receive the same
								// list.
								for (int j=i; j< m.getRowCount(); j++) {
									if (m.getValueAt(j, 10) == null) {
										m.setValueAt(props, j, 10);
									}
								}
							}
						}
					}
					else {
						// Properties entered through the cell editor are used as they are.
						props = (Vector<String[]>)m.getValueAt(i,10);
					}
				}
				if (props!= null) {
					// Each entry is a String array of name, value and unit (indices 0 to 2). The
					// dataset ID is added as a fourth value to match propColumns.
					for (int j=0; j<props.size(); j++) {
						propValues.removeAllElements();
						propValues.add(props.get(j)[0]);
						propValues.add(props.get(j)[1]);
						propValues.add(props.get(j)[2]);
						propValues.add(datasetID);
						this.db.insertNewRow("datasetProperties", propValues, propColumns);
					}
				}
			}
			else {
				// Reached when the name prompt was cancelled. This row's transaction is rolled
				// back and the loop moves on.
				this.db.setTransactionRollback();
			}
		}		
		// A fresh one-row model clears the table. Replacing the model rebuilds the table columns
		// and drops their editors, so setColumnEditors must follow.
		this.datasetTable.setModel(new DataImportTableModel(columns));
		this.setColumnEditors();
		// The commit runs once after the loop, then the lists are reloaded so subjects and cells
		// created during the submit appear in the presets and editors.
		this.db.setTransactionCommit();
		this.refreshColumnEditors();
	}
	
	/**
	 * Each inner Vector<String> is a settings row of name, value, unit, hardwareID and
	 * hardwareAlias (indices 0 to 4). The outer vector groups these rows. Returns false when a
	 * group is refused or an insert fails.
	 */
	private boolean saveRecSettings(Vector<Vector<Vector<String>>> settings, String datasetID) {
		String[] columns = {"name", "value", "unit", "hardwareID", "hardwareAlias", "datasetID"};
		// Existing settings for this dataset are deleted first, so saving replaces them rather
		// than adding to them.
		this.db.removeEntryFromTable("settings", "datasetID ='" + datasetID + "'");
		for (int j=0; j<settings.size();j++) {
			Vector<Vector<String>> tempSettings = settings.get(j);
			if (tempSettings != null) {	
				if (tempSettings.size() > 0) {		
					Vector<String> tempCheck = tempSettings.get(0);
					// After that delete, a match can only come from a group inserted earlier in
					// this same call. The first row of each group is checked for a repeated
					// hardwareID and alias, and a repeat stops the save.
					if (this.db.existsEntryInTable("settings", new String[]{"datasetID", "hardwareID", "hardwareAlias"}, new String[]{datasetID, tempCheck.get(3), tempCheck.get(4)}, new String[]{"AND", "AND"})) {
		    			JOptionPane.showConfirmDialog(this, 
		    			"Similar items must not have the same alias, please check the recording settings!",
		    			"Error!", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
				for (int k=0; k<tempSettings.size();k++) {
					Vector<String> temp = tempSettings.get(k);
					// The dataset ID goes into index 5 and shifts any extra fields right. A
					// five-element row gets it appended as its sixth. The row vectors are changed
					// in place.
					if (temp.size() > 5) {
						temp.insertElementAt(datasetID, 5);
					}
					else {
						temp.add(datasetID);
					}
					// A result of -2 from insertNewRow stops the save and returns false, leaving
					// rows already inserted in this call.
					if (this.db.insertNewRow("settings", temp, columns) == -2) {
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * close the dataset import tool
	 */
	private void closeBtnPressed() {
    	// Closes through the frame's configured default close operation. Table rows that were not
    	// submitted are not saved.
    	this.doDefaultCloseAction();
    }
	
	/**
	 * handling the "+" button to add another row to table
	 */
	private void addRowBtnPressed() {
		DefaultTableModel m = (DefaultTableModel) this.datasetTable.getModel();
		// Appends a row of 12 nulls at the end. Per the model's editability rule, its name can be
		// typed only once the row above has a name.
		m.insertRow(this.datasetTable.getRowCount(), new Object[this.columns.length]);

	}
	
	/**
	 * handling the "-" button to delete selected row
	 */
	private void deleteRowBtnPressed() {
		// Without a selection the button does nothing.
		if (this.datasetTable.getSelectedRow() != -1){
			DefaultTableModel m = (DefaultTableModel) this.datasetTable.getModel();
			m.removeRow(this.datasetTable.getSelectedRow());
		}
	}
	
	/**
	 * handling the "clear" button to simply reset the data table
	 */
	private void clearTableBtnPressed() {
		// A fresh model replaces all rows with one empty row, and the editors are reinstalled
		// because the model swap drops them.
		this.datasetTable.setModel(new DataImportTableModel(columns));
    	this.setColumnEditors();
	}
	
	/**
	 * Imports many files from hard disk into the dataset table view
	 * The file dialog starts in the root folder of the selected project
	 */
	private void importManyBtnPressed() {
		JFileChooser chooser = new JFileChooser();
		
        // The chooser opens in the project's rootFolder and accepts several files at once.
        File initialDir = new File(db.getColumnValue("projects", "rootFolder", "projectID = '"+ projectID + "'").toString());
        chooser.setCurrentDirectory(initialDir);
		chooser.setMultiSelectionEnabled(true);
		chooser.setAcceptAllFileFilterUsed(false);	
		
        int state = chooser.showOpenDialog(null);
		if(state == JFileChooser.APPROVE_OPTION) {
        	File[] files = chooser.getSelectedFiles();
        	for (int i=0; i< files.length; i++) {
        		// The last row is reused when both its name and filename are null, and a new row
        		// is appended otherwise. For example, on a fresh table three files fill rows 0, 1
        		// and 2.
        		if ((this.datasetTable.getValueAt(this.datasetTable.getRowCount() - 1, 0) != null) || (this.datasetTable.getValueAt(this.datasetTable.getRowCount()-1, 1) != null)) {
        			this.addRowBtnPressed();
        		}
        		int row = this.datasetTable.getRowCount()-1;
        		// The file name is used as both dataset name and filename. Writing through the
        		// table's setValueAt does not consult the model's editability rule.
        		this.datasetTable.setValueAt(files[i].getName(), row, 0);
        		this.datasetTable.setValueAt(files[i].getName(), row, 1);
        		// The folder is the parent directory with a trailing separator, and the date comes
        		// from the file's last-modified time, as in the filename editor.
        		this.datasetTable.setValueAt(files[i].getParent() + System.getProperty("file.separator"), row, 2);
        		String suggestedDate = dFull.format(files[i].lastModified());
        		this.datasetTable.setValueAt(suggestedDate, row, 4);    		
        	}
        }
	}
	
	/**
	 * action listener class
	 * channels all button pushes
	 *
	 */
	class LanriVexAddDatasetsActionListener implements ActionListener {
		/**
		 * handle button Press
		 */
		public void actionPerformed(ActionEvent e) {
			// Action commands are compared ignoring case. An unknown command does nothing.
			if (e.getActionCommand().equalsIgnoreCase("submitBtn")) {
				submitBtnPressed();
			} else if (e.getActionCommand().equalsIgnoreCase("closeBtn")) {
				closeBtnPressed();
			} else if (e.getActionCommand().equalsIgnoreCase("addRowBtn")) {
				addRowBtnPressed();
			} else if (e.getActionCommand().equalsIgnoreCase("deleteRowBtn")) {
				deleteRowBtnPressed();
			} else if (e.getActionCommand().equalsIgnoreCase("clearTableBtn")) {
				clearTableBtnPressed();
			} else if (e.getActionCommand().equalsIgnoreCase("importManyBtn")) {
				importManyBtnPressed();
			} 
		}
	}
}
