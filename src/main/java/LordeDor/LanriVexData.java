/*
 * Swing panel that shows one project's data as a tree of experiments, subjects, cells and
 * datasets, with a styled text summary of the selected node beside it and groups of edit buttons
 * above. setProject loads the project's header details and calls refreshTree, which replaces the
 * tree model with one that createModel builds from database rows. Selecting a node writes its
 * summary and turns buttons and popup items on or off by node type and by VIEW_MODE or EDIT_MODE.
 * Every button and popup item goes through one ActionListener, which dispatches on the action
 * command to a handler that reads the current selection, prompts the user, writes through
 * LanriVexAccess and usually rebuilds the tree. Deleting a dataset, subject or cell runs in a
 * database transaction and also removes related records that no dataset references any more; a
 * custom selection model keeps multi-selection to dataset nodes.
 */
package LordeDor;

import LanriVex.LanriVexAccess;
import LanriVex.LanriVexAddDatasets;
import LanriVex.LanriVexRetrieveData;

import DalneVel.LanriVexCellInfoDialog;
import DalneVel.LanriVexCommentDialog;
import DalneVel.LanriVexDatasetPropertiesDialog;
import DalneVel.LanriVexFilenameChangeDialog;
import DalneVel.LanriVexRecSettingsDialog;
import DalneVel.LanriVexSubjectInfoDialog;

import LanriVexHelperFunctions.LanriVexTextHelpers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class LanriVexData extends JPanel {
	
	/**
	 * Database access used by every handler and summary writer; each query passes its WHERE clause
	 * as a string built from IDs held in the tree nodes or in projectID.
	 */
	private LanriVexAccess db;
	/**
	 * Desktop pane that receives the internal frames for entering and retrieving datasets; its
	 * component count sets the cascade offset of each new frame.
	 */
	private JDesktopPane pane;
	
	/**
	 * "-1" means no project is loaded. lastProjectID is the project the tree was last built for:
	 * setProject compares against it to skip a reload, and refreshTree compares against it to
	 * decide whether to keep the expanded rows.
	 */
	private String projectID = "-1", lastProjectID ="-1";
	private String projectName = "";
	private String projectStatus = "";
	private String projectRI = ""; 
	private JButton datasetCommentBtn, datasetPropsBtn,datasetQualityBtn, subjectInfoBtn, 
		cellInfoBtn, datasetRecSettingsBtn, datasetNameBtn, datasetFileNameBtn, datasetFolderBtn,
		datasetRecDateBtn, datasetExperimenterBtn, datasetExperimentBtn, datasetDeleteBtn,
		cellDeleteBtn, subjectDeleteBtn, removeSubjectLinkBtn, removeCellLinkBtn, removeCommentBtn,
		removeRecSettingsBtn, addSubjectBtn, addCellBtn;
	/**
	 * Read-only pane that shows the summary of the selected node; its document is doc, whose
	 * styles live in sc.
	 */
	private JTextPane textPane;
	private ImageIcon datasetLeafIcon;

	private DefaultStyledDocument doc;
	private JTree tree;
	private StyleContext sc;
	/**
	 * Popup items whose enabled state the tree selection listener sets per node type; the refresh
	 * item is always enabled and so is not kept as a field.
	 */
	private JMenuItem retrieveDataItem, deleteItem;
	private LanriVexDataActionListener al;
	
	/**
	 * Holds VIEW_MODE or EDIT_MODE; it is read each time the selection changes or the Delete key
	 * is pressed, so editing features depend on the value set by the last setProject call.
	 */
	private int mode;
	public static final int VIEW_MODE = 0;
	public static final int EDIT_MODE = 1;

	/**
	 * Builds the whole panel at once; the tree stays empty, showing only a "Data Summary" root,
	 * until setProject supplies a project ID.
	 */
	public LanriVexData(LanriVexAccess db, JDesktopPane pane, ImageIcon datasetIcon) {
		super(new BorderLayout());

		this.db = db;
		this.pane = pane;
		this.datasetLeafIcon = datasetIcon;
		
		// Created before setGUI because every button and popup item built there registers this
		// same listener instance.
		this.al = new LanriVexDataActionListener();

		setGUI(800, 610);

		setVisible(true);
	}

	/**
	 * Loads a project and rebuilds its tree. The mode is stored before the early return, so asking
	 * again for the loaded project changes only the mode, without a query or rebuild; the buttons
	 * follow the new mode at the next selection change.
	 */
	public void setProject(String projectID, int mode) {
		this.mode = mode;
		if(!projectID.equals("-1")) {
			if(this.lastProjectID.equals(projectID)) {
				return;
			}
			this.projectID = projectID;
			// Name, status and the RI's full name are cached here because writeProjectSummary
			// prints them without querying again; the RI comes from joining projects.RI to
			// persons.personID.
			this.projectName = db.getColumnValue("projects", "name", "projectID='"+projectID+"'").toString();
			this.projectStatus = db.getColumnValue("projects", "status", "projectID='"+projectID+"'").toString();
			this.projectRI = db.getColumnValue("projects pr, persons p", "CONCAT(p.firstName, ' ',p.lastName)", "pr.projectID='"+projectID+"' AND p.personID = pr.RI").toString();
			refreshTree();
			this.lastProjectID = projectID;
		} else {
			this.projectID = projectID;
			refreshTree();
			this.lastProjectID = projectID;
		}
	}
	
	/**
	 * Sets the panel size twice, then stacks the button area over the split data area.
	 * createPopupMenu must run after dataPanel, because dataPanel calls configTree, which creates
	 * the tree that the popup listener is attached to.
	 */
	private void setGUI(int width, int height) {
		
		this.setSize(new Dimension(width,height));
		this.setBackground(Color.white);
		this.setSize(width, height);
		JPanel centerPanel = new JPanel(new BorderLayout());

		centerPanel.add(buttonPanel(), BorderLayout.NORTH);
		centerPanel.add(dataPanel(), BorderLayout.CENTER);
		this.add(centerPanel, BorderLayout.CENTER);

		createPopupMenu();	
	}
	
	/**
	 * Builds the four titled button groups (data, edit dataset, edit subject, edit cell) and
	 * places them side by side with a GridBagLayout. Only the two data buttons start enabled; the
	 * tree selection listener enables the others.
	 */
	private JPanel buttonPanel() {

		JButton addDatasetsBtn = new JButton("enter");
		addDatasetsBtn.setMargin(new Insets(2,2,2,2));
		addDatasetsBtn.setToolTipText("import datasets into database");
		addDatasetsBtn.setActionCommand("addDatasetsBtn");
		addDatasetsBtn.addActionListener(al);

		JButton findDataBtn = new JButton("retrieve");
		findDataBtn.setMargin(new Insets(2,2,2,2));
		findDataBtn.setToolTipText("find existing data (search on all datasets stored)");
		findDataBtn.setEnabled(true);
		findDataBtn.setActionCommand("findDataBtn");
		findDataBtn.addActionListener(al);

		JPanel toolBtnsPanel = new JPanel(new GridLayout(2,1,5,5));
		toolBtnsPanel.setBackground(Color.white);
		toolBtnsPanel.setBorder(BorderFactory.createTitledBorder("data"));
		toolBtnsPanel.add(addDatasetsBtn);
		toolBtnsPanel.add(findDataBtn);
		
		datasetNameBtn = new JButton("name");
		datasetNameBtn.setMargin(new Insets(1,1,1,1));
		datasetNameBtn.setToolTipText("edit dataset name");
		datasetNameBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
		datasetNameBtn.setEnabled(false);
		datasetNameBtn.setActionCommand("datasetNameBtn");
		datasetNameBtn.addActionListener(al);
		
		datasetFileNameBtn = new JButton("file");
		datasetFileNameBtn.setMargin(new Insets(1,1,1,1));
		datasetFileNameBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
		datasetFileNameBtn.setToolTipText("add or edit the file belonging to this dataset");
		datasetFileNameBtn.setEnabled(false);
		datasetFileNameBtn.setActionCommand("datasetFileNameBtn");
		datasetFileNameBtn.addActionListener(al);

		datasetFolderBtn = new JButton("folder");
		datasetFolderBtn.setMargin(new Insets(1,1,1,1));
		datasetFolderBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
		datasetFolderBtn.setToolTipText("edit the folder in which the linked file can be found");
		datasetFolderBtn.setEnabled(false);
		datasetFolderBtn.setActionCommand("datasetFolderBtn");
		datasetFolderBtn.addActionListener(al);
		
		datasetRecDateBtn = new JButton("rec. date");
		datasetRecDateBtn.setMargin(new Insets(1,1,1,1));
		datasetRecDateBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
		datasetRecDateBtn.setToolTipText("add or edit the recording date");
		datasetRecDateBtn.setEnabled(false);
		// The command's lower-case r does not match "datasetRecDateBtn" exactly; the listener
		// still routes it because that branch compares with equalsIgnoreCase.
		datasetRecDateBtn.setActionCommand("datasetrecDateBtn");
		datasetRecDateBtn.addActionListener(al);
		
		datasetExperimentBtn = new JButton("experiment");
		datasetExperimentBtn.setMargin(new Insets(1,1,1,1));
		datasetExperimentBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
		datasetExperimentBtn.setToolTipText("link this dataset to another experiment");
		datasetExperimentBtn.setEnabled(false);
		datasetExperimentBtn.setActionCommand("datasetExperimentBtn");
		datasetExperimentBtn.addActionListener(al);
			
		datasetExperimenterBtn = new JButton("experimenter");
		datasetExperimenterBtn.setMargin(new Insets(1,1,1,1));
		datasetExperimenterBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
		datasetExperimenterBtn.setToolTipText("edit the experimenter entry");
		datasetExperimenterBtn.setEnabled(false);
		datasetExperimenterBtn.setActionCommand("datasetExperimenterBtn");
		datasetExperimenterBtn.addActionListener(al);
		
		datasetCommentBtn = new JButton("comment");
		datasetCommentBtn.setMargin(new Insets(1,1,1,1));
		datasetCommentBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
		datasetCommentBtn.setToolTipText("add or edit dataset comment");
		datasetCommentBtn.setEnabled(false);
		datasetCommentBtn.setActionCommand("datasetCommentBtn");
		datasetCommentBtn.addActionListener(al);
		
		datasetQualityBtn = new JButton("quality");
		datasetQualityBtn.setMargin(new Insets(1,1,1,1));
		datasetQualityBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
		datasetQualityBtn.setToolTipText("add or edit dataset quality");
		datasetQualityBtn.setEnabled(false);
		datasetQualityBtn.setActionCommand("datasetQualityBtn");
		datasetQualityBtn.addActionListener(al);
		
		datasetPropsBtn = new JButton("properties");
		datasetPropsBtn.setMargin(new Insets(1,1,1,1));
		datasetPropsBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
		datasetPropsBtn.setToolTipText("add or edit properties related to this dataset");
		datasetPropsBtn.setEnabled(false);
		datasetPropsBtn.setActionCommand("datasetPropsBtn");
		datasetPropsBtn.addActionListener(al);
		
		datasetRecSettingsBtn = new JButton("rec. settings");
		datasetRecSettingsBtn.setMargin(new Insets(1,1,1,1));
		datasetRecSettingsBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
		datasetRecSettingsBtn.setToolTipText("add or edit recordings settings, i.e. the hardware settings used for this dataset.");
		datasetRecSettingsBtn.setEnabled(false);
		// The command names differ from the field names here ("recSettingsBtn", and
		// "deleteDatasetBtn" below); the listener matches these exact strings.
		datasetRecSettingsBtn.setActionCommand("recSettingsBtn");
		datasetRecSettingsBtn.addActionListener(al);
		
		datasetDeleteBtn = new JButton("delete");
		datasetDeleteBtn.setMargin(new Insets(1,1,1,1));
		datasetDeleteBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
		datasetDeleteBtn.setToolTipText("remove dataset from database");
		datasetDeleteBtn.setEnabled(false);
		datasetDeleteBtn.setActionCommand("deleteDatasetBtn");
		datasetDeleteBtn.addActionListener(al);
		
		addSubjectBtn = new JButton("add subject");
		addSubjectBtn.setMargin(new Insets(1,1,1,1));
		addSubjectBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
		addSubjectBtn.setToolTipText("add subject information to the selected dataset");
		addSubjectBtn.setEnabled(false);
		addSubjectBtn.setActionCommand("addSubjectBtn");
		addSubjectBtn.addActionListener(al);
		
		removeSubjectLinkBtn = new JButton("rem. subject");
		removeSubjectLinkBtn.setMargin(new Insets(1,1,1,1));
		removeSubjectLinkBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
		removeSubjectLinkBtn.setToolTipText("remove subject information from selected dataset (deletes the subject if there are no more references to it)");
		removeSubjectLinkBtn.setEnabled(false);
		removeSubjectLinkBtn.setActionCommand("removeSubjectLinkBtn");
		removeSubjectLinkBtn.addActionListener(al);
		
		addCellBtn = new JButton("add cell");
		addCellBtn.setMargin(new Insets(1,1,1,1));
		addCellBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
		addCellBtn.setToolTipText("add cell information to the selected dataset");
		addCellBtn.setEnabled(false);
		addCellBtn.setActionCommand("addCellBtn");
		addCellBtn.addActionListener(al);
		
		removeCellLinkBtn = new JButton("rem. cell");
		removeCellLinkBtn.setMargin(new Insets(1,1,1,1));
		removeCellLinkBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
		removeCellLinkBtn.setToolTipText("remove cell information from selected dataset (deletes the cell if there are no more references to it)");
		removeCellLinkBtn.setEnabled(false);
		removeCellLinkBtn.setActionCommand("removeCellLinkBtn");
		removeCellLinkBtn.addActionListener(al);
		
		removeCommentBtn = new JButton("rem. comment");
		removeCommentBtn.setMargin(new Insets(1,1,1,1));
		removeCommentBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
		removeCommentBtn.setToolTipText("remove the comment from selected dataset");
		removeCommentBtn.setEnabled(false);
		removeCommentBtn.setActionCommand("removeCommentBtn");
		removeCommentBtn.addActionListener(al);
		
		removeRecSettingsBtn = new JButton("rem. rec. settings");
		removeRecSettingsBtn.setMargin(new Insets(1,1,1,1));
		removeRecSettingsBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
		removeRecSettingsBtn.setToolTipText("remove recording settings from selected dataset (deletes the recordings settings if they are left unused)");
		removeRecSettingsBtn.setEnabled(false);
		removeRecSettingsBtn.setActionCommand("removeRecSettingsBtn");
		removeRecSettingsBtn.addActionListener(al);
		
		// A 4 by 5 grid holds the 17 dataset buttons in the order they are added, row by row, so
		// the last row has three empty cells.
		JPanel datasetBtnsPanel = new JPanel(new GridLayout(4,5, 0, 0));
		datasetBtnsPanel.setBackground(Color.white);
		datasetBtnsPanel.setBorder(BorderFactory.createTitledBorder("edit dataset"));
		datasetBtnsPanel.add(datasetNameBtn);
		datasetBtnsPanel.add(datasetFileNameBtn);
		datasetBtnsPanel.add(datasetFolderBtn);
		datasetBtnsPanel.add(datasetRecDateBtn);
		datasetBtnsPanel.add(datasetExperimenterBtn);
		datasetBtnsPanel.add(datasetExperimentBtn);
		datasetBtnsPanel.add(datasetCommentBtn);
		datasetBtnsPanel.add(removeCommentBtn);
		datasetBtnsPanel.add(datasetQualityBtn);
		datasetBtnsPanel.add(datasetPropsBtn);
		datasetBtnsPanel.add(datasetRecSettingsBtn);
		datasetBtnsPanel.add(removeRecSettingsBtn);
		datasetBtnsPanel.add(removeSubjectLinkBtn);
		datasetBtnsPanel.add(addSubjectBtn);
		datasetBtnsPanel.add(removeCellLinkBtn);
		datasetBtnsPanel.add(addCellBtn);
		datasetBtnsPanel.add(datasetDeleteBtn);
		
		
		subjectInfoBtn = new JButton("edit");
		subjectInfoBtn.setMargin(new Insets(2,2,2,2));
		subjectInfoBtn.setToolTipText("add or edit subject information");
		subjectInfoBtn.setEnabled(false);
		subjectInfoBtn.setActionCommand("subjectInfoBtn");
		subjectInfoBtn.addActionListener(al);

		subjectDeleteBtn = new JButton("delete");
		subjectDeleteBtn.setMargin(new Insets(2,2,2,2));
		subjectDeleteBtn.setToolTipText("remove subject from database (beware! deleting a subject may affect many datasets!)");
		subjectDeleteBtn.setEnabled(false);
		subjectDeleteBtn.setActionCommand("deleteSubjectBtn");
		subjectDeleteBtn.addActionListener(al);
		
		JPanel subjectBtnsPanel = new JPanel(new GridLayout(2,1,5,5));
		subjectBtnsPanel.setBackground(Color.white);
		subjectBtnsPanel.setBorder(BorderFactory.createTitledBorder("edit subject"));
		subjectBtnsPanel.add(subjectInfoBtn);
		subjectBtnsPanel.add(subjectDeleteBtn);
		
		cellInfoBtn = new JButton("edit");
		cellInfoBtn.setMargin(new Insets(2,2,2,2));
		cellInfoBtn.setToolTipText("add or edit cell information");
		cellInfoBtn.setEnabled(false);
		cellInfoBtn.setActionCommand("cellInfoBtn");
		cellInfoBtn.addActionListener(al);
		
		cellDeleteBtn = new JButton("delete");
		cellDeleteBtn.setMargin(new Insets(2,2,2,2));
		cellDeleteBtn.setToolTipText("remove cell from database (beware! deleting a cell may affect many datasets!)");
		cellDeleteBtn.setEnabled(false);
		cellDeleteBtn.setActionCommand("deleteCellBtn");
		cellDeleteBtn.addActionListener(al);

		JPanel cellBtnsPanel = new JPanel(new GridLayout(2,1,5,5));
		cellBtnsPanel.setBackground(Color.white);
		cellBtnsPanel.setBorder(BorderFactory.createTitledBorder("edit cell"));
		cellBtnsPanel.add(cellInfoBtn);
		cellBtnsPanel.add(cellDeleteBtn);
		
	
		JPanel panel = new JPanel();
		panel.setBackground(Color.white);
		GridBagLayout gbl = new GridBagLayout();
		panel.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		// These opening constraints are overwritten for each group below; only the cross-group
		// values that are not reset, such as fill, carry over.
		gbc.gridheight = 0;
		// Horizontal weights 0.125, 0.625, 0.125 and 0.125 add up to 1.0, so extra width goes to
		// the four groups in that ratio: of 400 spare pixels, the dataset group gets 250 and each
		// other group 50.
		gbc.weightx = 0.125;
		gbc.weighty = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.BOTH;
		
		gbc.gridx = 0; gbc.gridy = 0;
		gbc.gridwidth = 1; gbc.gridheight = 3;
		gbl.setConstraints(toolBtnsPanel, gbc);
		
		// The dataset group spans grid columns 1 to 3, which is why the subject group starts at
		// column 4 and the cell group at 5.
		gbc.gridx = 1; gbc.gridy = 0;
		gbc.gridwidth = 3; gbc.gridheight = 3;
		gbc.weightx = 0.625; gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(datasetBtnsPanel, gbc);
		
		gbc.gridx = 4; gbc.gridy = 0;
		gbc.gridwidth = 1; gbc.gridheight = 3;
		gbc.weightx = 0.125; gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(subjectBtnsPanel, gbc);
		
		gbc.gridx = 5; gbc.gridy = 0;
		gbc.gridwidth = 1; gbc.gridheight = 3;
		gbc.weightx = 0.125; gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(cellBtnsPanel, gbc);

		
		panel.add(toolBtnsPanel);
		panel.add(datasetBtnsPanel);
		panel.add(subjectBtnsPanel);
		panel.add(cellBtnsPanel);
		
		panel.revalidate();
		
		return panel;
		
	}
	
	/**
	 * Builds the horizontal split: the tree in a scroll pane on the left and the styled summary
	 * pane on the right.
	 */
	private JPanel dataPanel(){
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(Color.white);
		panel.setPreferredSize(new Dimension(600, 500));

		// The false argument turns off continuous layout, so the panes are laid out again only
		// when the divider is released.
		JSplitPane dataPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false);

		configTree();   
		JScrollPane treePane = new JScrollPane(tree); 
		treePane.setBackground(Color.white);
		treePane.setBorder(BorderFactory.createTitledBorder("datasets")); 
		dataPane.add(treePane, 0);
		// The tree side starts 220 pixels wide; the summary takes the rest of the width.
		dataPane.setDividerLocation(220);

		textPane = new JTextPane();
		textPane.setCaretPosition(0);
		textPane.setEditable(false); 
		sc = new StyleContext();
		doc = new DefaultStyledDocument(sc);
	    textPane.setDocument(doc);

		Style defaultStyle = sc.getStyle(StyleContext.DEFAULT_STYLE);

		// Three named styles are registered in sc and fetched by name in the write*Summary
		// methods: Content with a 10-point indent at 12 points, Title bold at 14 points, and
		// FieldName bold at 12 points with no left indent.
		Style contentStyle = sc.addStyle("Content", defaultStyle);
	    StyleConstants.setLeftIndent(contentStyle,10f);
	    StyleConstants.setFirstLineIndent(contentStyle,10f);
	    StyleConstants.setFontFamily(contentStyle, "SansSerif");
	    StyleConstants.setFontSize(contentStyle, 12);
	    
	    // Title and FieldName have no parent style, so they do not inherit the indents of Content.
	    Style titleStyle = sc.addStyle("Title", null);
	    StyleConstants.setFontFamily(titleStyle, "SansSerif");
	    StyleConstants.setBold(titleStyle, true);
		StyleConstants.setFontSize(titleStyle, 14);

	    Style fieldStyle = sc.addStyle("FieldName", null);
	    StyleConstants.setFontSize(fieldStyle, 12); 
	    StyleConstants.setFontFamily(fieldStyle, "SansSerif");
	    StyleConstants.setBold(fieldStyle, true);
	    StyleConstants.setLeftIndent(fieldStyle,0f);

	    // Makes Content the logical paragraph style from offset 0, so text inserted with null
	    // attributes still gets the indent and font.
	    doc.setLogicalStyle(0, contentStyle);

		JScrollPane reportScrollPane = new JScrollPane(textPane);
		reportScrollPane.setBackground(Color.white);
		reportScrollPane.setBorder(BorderFactory.createTitledBorder("summary"));

		JPanel reportPanel = new JPanel(new BorderLayout());
		reportPanel.setBackground(Color.white);
		reportPanel.add(reportScrollPane, BorderLayout.CENTER);
		dataPane.add(reportPanel, 1);
		
		panel.add(dataPane);

		return panel;
	}
	
	/**
	 * Builds the tree's right-click menu. Delete starts enabled and retrieve starts disabled; both
	 * are set again by the tree selection listener.
	 */
	public void createPopupMenu() {

		this.retrieveDataItem = new JMenuItem("retrieve datasets");
		retrieveDataItem.setActionCommand("retrieveDataItem");
		retrieveDataItem.setToolTipText("retrieve the datasets that belong to the selected item");
		retrieveDataItem.addActionListener(al);
		retrieveDataItem.setEnabled(false);
		
		this.deleteItem = new JMenuItem("delete");
		deleteItem.setActionCommand("deleteItem");
		deleteItem.setToolTipText("delete the selected item");
		deleteItem.addActionListener(al);
		
		JMenuItem refreshTreeItem = new JMenuItem("refresh tree");
		refreshTreeItem.setToolTipText("refresh the tree content");
		refreshTreeItem.setActionCommand("refreshTreeItem");
		refreshTreeItem.addActionListener(al);
		
		JPopupMenu popup = new JPopupMenu();
		popup.add(deleteItem);
		popup.addSeparator();
		popup.add(retrieveDataItem);
		popup.addSeparator();
		popup.add(refreshTreeItem);

		MouseListener popupListener = new PopupListener(popup);
		tree.addMouseListener(popupListener);	
	}
	
	/**
	 * Turns off only the retrieve item; each selection branch then sets deleteItem itself.
	 */
	private void disablePopupItems() {
		this.retrieveDataItem.setEnabled(false);
	}
	
	/**
	 * Creates the tree, its renderer, its selection model and the listeners for selection and the
	 * Delete key.
	 */
	private void configTree() {
		tree = new JTree();
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		// Leaves are shown with the dataset icon. Because refreshTree sets asksAllowsChildren, a
		// node counts as a leaf only when it does not allow children, so only dataset nodes get
		// this icon and an experiment without children still shows as a folder.
		renderer.setLeafIcon(datasetLeafIcon);
		tree.setCellRenderer(renderer);

		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Data Summary");
		tree.setModel(new DefaultTreeModel(root));
		// Installs the selection model that keeps multi-selection to dataset nodes; contiguous
		// mode limits a multi-selection to one unbroken range of rows.
		tree.setSelectionModel(new RestrictedTreeSelectionModel());
		tree.getSelectionModel().setSelectionMode (TreeSelectionModel.CONTIGUOUS_TREE_SELECTION);
		
		tree.addTreeSelectionListener( new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// Without a project the root holds a plain String, so the casts to
				// ProjectSummaryNodeInfo below would fail; this check keeps them from running.
				if(!projectID.equals("-1")) {
					if(tree.getSelectionCount() == 1) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
						if (node == null) return;
						// Each branch first writes the summary, then turns every button off and
						// sets only the ones that suit the node type and mode, so no button stays
						// on from the earlier selection.
						ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
						switch (nodeInfo.getType()) {
							case ProjectSummaryNodeInfo.PROJECT_NODE:
								writeProjectSummary(nodeInfo);
								disableAllBtns();
								// Project and experiment nodes allow retrieving their datasets in
								// both modes but are never deletable from the tree.
								disablePopupItems();		
								retrieveDataItem.setEnabled(true);
								deleteItem.setEnabled(false);
								break;
							case ProjectSummaryNodeInfo.EXPERIMENT_NODE:
								writeExperimentSummary(nodeInfo);
								disableAllBtns();
								disablePopupItems();
								retrieveDataItem.setEnabled(true);
								deleteItem.setEnabled(false);
								break;
							case ProjectSummaryNodeInfo.SUBJECT_NODE:
								writeSubjectSummary(nodeInfo);
								disableAllBtns();
								disablePopupItems();
								// In EDIT_MODE a subject can be edited, deleted and have its
								// datasets retrieved; in VIEW_MODE all of these stay off.
								if(mode == EDIT_MODE ) {
									retrieveDataItem.setEnabled(true);
									deleteItem.setEnabled(true);
									subjectInfoBtn.setEnabled(true);
									subjectDeleteBtn.setEnabled(true);
								} else if(mode == VIEW_MODE) {
									retrieveDataItem.setEnabled(false);
									deleteItem.setEnabled(false);
									subjectInfoBtn.setEnabled(false);
									subjectDeleteBtn.setEnabled(false);		
								}
								break;
							case ProjectSummaryNodeInfo.CELL_NODE:
								writeCellSummary(nodeInfo);
								disableAllBtns();
								disablePopupItems();
								if(mode == EDIT_MODE ) {
									cellInfoBtn.setEnabled(true);
									cellDeleteBtn.setEnabled(true);
									retrieveDataItem.setEnabled(true);
									deleteItem.setEnabled(true);
								} else if (mode == VIEW_MODE) {
									cellInfoBtn.setEnabled(false);
									cellDeleteBtn.setEnabled(false);
									retrieveDataItem.setEnabled(false);
									deleteItem.setEnabled(false);
								}
								break;
							case ProjectSummaryNodeInfo.DATASET_NODE:
								writeDatasetSummary(nodeInfo);
								disableAllBtns();
								disablePopupItems();
								if(mode == EDIT_MODE ) {
									// For one dataset, retrieve stays off because
									// disablePopupItems ran and nothing turns it on again;
									// quickRetrieveItemPressed has no query for dataset nodes.
									enableDatasetBtns();
									deleteItem.setEnabled(true);
								} else if (mode == VIEW_MODE) {
									//do not allow any editing features
									deleteItem.setEnabled(false);
								}
								break;
							default:
								break;
						}
					} else { // more than one path is selected
						
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
						if (node == null) return;
						ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
						switch(nodeInfo.getType()) {
							case ProjectSummaryNodeInfo.DATASET_NODE:
								writeDatasetSummary(nodeInfo);
								
								if(mode == EDIT_MODE ) {
									enableDatasetBtns();
									// Properties and recording settings are turned off for several
									// datasets because their handlers act only on the last
									// selected node.
									datasetPropsBtn.setEnabled(false);
									datasetRecSettingsBtn.setEnabled(false);
								} else if (mode == VIEW_MODE) {
									//do not allow any editing features
									disableAllBtns();
								}
								break;
							// Any other node type as the last of several selected paths clears the
							// summary text.
							default:
								disableAllBtns();
								enableDatasetBtns();
								disablePopupItems();
								textPane.setText("");
								break;
						}
					}
				} else { //projectID is set to -1
					deleteItem.setEnabled(false);
				}
			}
		});

		tree.addKeyListener(new KeyListener() {

			// The Delete key acts on the last selected node only, and in EDIT_MODE only, as the
			// delete buttons. Deleting a subject or cell asks for confirmation; deleting a dataset
			// does not.
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_DELETE && mode == EDIT_MODE) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
					if(node == null)
						return;
					// The exact-class check stops the casts below when the node holds the String
					// root used when no project is loaded.
					if(node.getUserObject().getClass() != ProjectSummaryNodeInfo.class)
						return;
					if(((ProjectSummaryNodeInfo) node.getUserObject()).getType() == ProjectSummaryNodeInfo.DATASET_NODE) {
						deleteDataset(((ProjectSummaryNodeInfo) node.getUserObject()).nodeID);
					} else if(((ProjectSummaryNodeInfo) node.getUserObject()).getType() == ProjectSummaryNodeInfo.SUBJECT_NODE) {
						deleteSubject(((ProjectSummaryNodeInfo) node.getUserObject()).nodeID);
						return ;
					} else if(((ProjectSummaryNodeInfo) node.getUserObject()).getType() == ProjectSummaryNodeInfo.CELL_NODE) {
						deleteCell(((ProjectSummaryNodeInfo) node.getUserObject()).nodeID);
						return;
					} else if(((ProjectSummaryNodeInfo) node.getUserObject()).getType() == ProjectSummaryNodeInfo.PROJECT_NODE) {
						// projects cannot be deleted from the tree
						return;
					} else if(((ProjectSummaryNodeInfo) node.getUserObject()).getType() == ProjectSummaryNodeInfo.EXPERIMENT_NODE) {
						// experiments cannot be deleted from the tree
						return;
					}
				}
			}

			public void keyReleased(KeyEvent e) {}

			public void keyTyped(KeyEvent e) {}
			
		});
	}
	
	/**
	 * Builds the tree model for the current project: a project root, one node per experiment, then
	 * subject, cell and dataset nodes nested by the IDs stored on each dataset row. Without a
	 * project it returns a model holding only the plain "Data Summary" root.
	 */
	private TreeModel createModel() {
		
		if(!projectID.equals("-1")){ 
			DefaultMutableTreeNode root = new DefaultMutableTreeNode(new ProjectSummaryNodeInfo(this.projectName,this.projectID,ProjectSummaryNodeInfo.PROJECT_NODE));
			// Maps subject IDs to names for every subject used by a dataset, so subject nodes can
			// be labelled without a query per row; cellHash below does the same for cells.
			Object[][] subjects = db.getColumnValues("experimentRegister er, datasets d, subjects s", new String[]{"DISTINCT s.subjectID", "s.name"}, "d.subjectID is not null AND d.subjectID = s.subjectID AND er.projectID = '"+projectID+"'");
			Hashtable<String,String> subjectHash = new Hashtable<String, String>();
			if(subjects != null)
				for(int i = 0; i < subjects.length; i++) {
					subjectHash.put(subjects[i][0].toString(), subjects[i][1].toString());
				}
			Object[][] cells = db.getColumnValues("experimentRegister er, datasets d, cells c", new String[]{"DISTINCT c.cellID", "c.name"}, "d.cellID is not null AND d.cellId = c.cellID AND er.projectID = '"+projectID+"'");
			Hashtable<String,String> cellHash = new Hashtable<String, String>();
			if(cells != null)
				for(int i = 0; i < cells.length; i++) {
					cellHash.put(cells[i][0].toString(), cells[i][1].toString());
				}
			
			String[] cols = {"d.datasetID","d.name","d.subjectID","d.cellID", "d.experimentID","e.name"};
			// The ORDER BY on experiment, subject, cell and name puts rows that share a parent
			// next to each other; the loop depends on this, since it starts a new parent node only
			// when an ID changes from the previous row.
			Object[][] values = db.getColumnValues("datasets d, experimentRegister er, experiments e", cols, "d.experimentID = er.experimentID AND er.projectID ='"+projectID+"' AND e.id = d.experimentID " +
					"ORDER BY d.experimentID,d.subjectID,d.cellID,d.name");
			
			if(values != null) {
				// IDs of the parents built most recently; an empty string means no node of that
				// level exists yet in the current experiment.
				String expID = "";
				String cellID = "";
				String subjectID = "";
				
				DefaultMutableTreeNode expNode = null, subjectNode = null, cellNode = null;
				for(int i = 0; i < values.length; i++) {
					Object[] row = values[i];
					
					// Experiment node
					if(expID.isEmpty() || !expID.equals(row[4].toString())) {
						expNode = new DefaultMutableTreeNode();
						expNode.setUserObject(new ProjectSummaryNodeInfo(row[5].toString(), row[4].toString(),ProjectSummaryNodeInfo.EXPERIMENT_NODE));
						expNode.setAllowsChildren(true);
						root.add(expNode);
						expID = row[4].toString();
						subjectID = ""; cellID = "";
					}
					
					
					// Subject node
					if(subjectID.isEmpty() || !subjectID.equals(row[2].toString())) {	
						if(!row[2].toString().isEmpty()) {
							subjectNode = new DefaultMutableTreeNode();
							subjectNode.setUserObject(new ProjectSummaryNodeInfo(subjectHash.get(row[2].toString()),row[2].toString(),ProjectSummaryNodeInfo.SUBJECT_NODE));
							subjectNode.setAllowsChildren(true);
							expNode.add(subjectNode);
							subjectID = row[2].toString();
						} else {
							subjectNode = null;
						}
					}
					
					
					//Cell node
					if(cellID.isEmpty() || !cellID.equals(row[3].toString())) {						
						// The new cell node is added under subjectNode, or under the experiment
						// node when the dataset has a cell but no subject.
						if(!row[3].toString().isEmpty()) {
							cellNode = new DefaultMutableTreeNode();
							cellNode.setUserObject(new ProjectSummaryNodeInfo(cellHash.get(row[3].toString()),row[3].toString(),ProjectSummaryNodeInfo.CELL_NODE));
							cellNode.setAllowsChildren(true);
							(subjectNode != null ? subjectNode : expNode).add(cellNode);
				
							cellID = row[3].toString();
						} else {
							cellNode = null;
						}
					}
					// A dataset goes under the deepest parent that exists. Example rows
					// (E1,S1,C1,a), (E1,S1,C1,b), (E2,"","",c) give E1 > S1 > C1 > {a, b} and then
					// E2 > c, because the third row starts a new experiment, finds both IDs empty
					// and leaves subjectNode and cellNode null.
					DefaultMutableTreeNode dataSetNode = new DefaultMutableTreeNode();
					dataSetNode.setUserObject(new ProjectSummaryNodeInfo(row[1].toString(),row[0].toString(),ProjectSummaryNodeInfo.DATASET_NODE));
					dataSetNode.setAllowsChildren(false);
					if(cellNode != null)
						cellNode.add(dataSetNode);
					else if(subjectNode != null) 
						subjectNode.add(dataSetNode);
					else
						expNode.add(dataSetNode);
				}
			} else {
				// With no dataset rows the project still lists its registered experiments, as
				// nodes without children.
				Object[][] experiments = db.getColumnValues("experiments e, experimentRegister er", new String[]{"e.id", "e.name"}, "e.ID = er.experimentID AND er.projectID ='"+projectID+"'");
				if(experiments != null) {
					DefaultMutableTreeNode[] experimentNodes = new DefaultMutableTreeNode[experiments.length];
					for(int i = 0; i < experiments.length; i++) {
						Object[] row = experiments[i];
						experimentNodes[i] = new DefaultMutableTreeNode();
						experimentNodes[i].setUserObject(new ProjectSummaryNodeInfo(row[1].toString(), row[0].toString(),ProjectSummaryNodeInfo.EXPERIMENT_NODE));
						root.add(experimentNodes[i]);
					}
				}
			}
			return new DefaultTreeModel(root);
		} else {
			// A new root is made here rather than reusing the tree's old one, so no node from the
			// previous project stays in the model.
			return new DefaultTreeModel(new DefaultMutableTreeNode("Data Summary"));
		}
	}
	
	/**
	 * Replaces the tree model with a fresh one from createModel and clears the summary text. When
	 * the same project is being rebuilt, the expanded rows are captured first and passed to
	 * LanriVexTextHelpers.expandTree afterwards; a project switch, or calling from setProject
	 * before lastProjectID is updated, starts collapsed.
	 */
	private void refreshTree() {

		Enumeration<TreePath> expanded = null;
		// Must run before setModel, since getExpandedDescendants reads the old model's expansion
		// state and row 0 is its root.
		if(this.lastProjectID.equals(this.projectID))
			expanded = tree.getExpandedDescendants(tree.getPathForRow(0));

		DefaultTreeModel model = (DefaultTreeModel) createModel();
		// Set on every rebuild because createModel returns a new model each time; this gives the
		// folder and leaf look described at configTree.
		model.setAsksAllowsChildren(true);
		tree.setModel(model);
		
		if(this.lastProjectID.equals(this.projectID) && !this.projectID.equals("-1"))
			LanriVexTextHelpers.expandTree(tree, expanded);

		// The old summary text is cleared because the tree and its selection were just replaced.
		textPane.setText("");
	}
	
	/**
	 * Turns off every dataset, subject and cell button; selection handlers call it before turning
	 * on the buttons that suit the new node.
	 */
	private void disableAllBtns() {
		datasetNameBtn.setEnabled(false); 
		datasetFileNameBtn.setEnabled(false); 
		datasetFolderBtn.setEnabled(false);
		datasetRecDateBtn.setEnabled(false);
		datasetCommentBtn.setEnabled(false); 
		datasetQualityBtn.setEnabled(false); 
		datasetPropsBtn.setEnabled(false);
		subjectInfoBtn.setEnabled(false);
		cellInfoBtn.setEnabled(false);
		cellDeleteBtn.setEnabled(false);
		datasetDeleteBtn.setEnabled(false);
		subjectDeleteBtn.setEnabled(false);
		datasetRecSettingsBtn.setEnabled(false);
		datasetExperimentBtn.setEnabled(false);
		datasetExperimenterBtn.setEnabled(false);
		removeSubjectLinkBtn.setEnabled(false);
		removeCellLinkBtn.setEnabled(false);
		removeCommentBtn.setEnabled(false);
		removeRecSettingsBtn.setEnabled(false);
		addCellBtn.setEnabled(false);
		addSubjectBtn.setEnabled(false);
	}

	/**
	 * Turns on the dataset edit buttons for the last selected node and decides the four link
	 * buttons from the stored subjectID and cellID, where an empty string counts as unset. It
	 * never turns a button off, so callers run disableAllBtns first.
	 */
	private void enableDatasetBtns() {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		if (node == null) return;
		ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
		
		datasetCommentBtn.setEnabled(true); 
		datasetQualityBtn.setEnabled(true); 
		datasetPropsBtn.setEnabled(true);
		datasetRecSettingsBtn.setEnabled(true);
		datasetDeleteBtn.setEnabled(true);
		datasetNameBtn.setEnabled(true); 
		datasetFileNameBtn.setEnabled(true);
		datasetFolderBtn.setEnabled(true);
		datasetRecDateBtn.setEnabled(true);
		datasetExperimentBtn.setEnabled(true);
		datasetExperimenterBtn.setEnabled(true);
		removeCommentBtn.setEnabled(true);
		removeRecSettingsBtn.setEnabled(true);
		
		if(!db.getColumnValue("datasets", "subjectID", "datasetID = '"+nodeInfo.getID()+"'").toString().isEmpty() && db.getColumnValue("datasets", "cellID", "datasetID = '"+nodeInfo.getID()+"'").toString().isEmpty()) 
			addCellBtn.setEnabled(true); //only true if subjectID is set BUT cellID not
		
		if(db.getColumnValue("datasets", "subjectID", "datasetID = '"+nodeInfo.getID()+"'").toString().isEmpty()) 
			addSubjectBtn.setEnabled(true); //only true if subjectID is not set
		
		if(!db.getColumnValue("datasets", "subjectID", "datasetID = '"+nodeInfo.getID()+"'").toString().isEmpty() && db.getColumnValue("datasets", "cellID", "datasetID = '"+nodeInfo.getID()+"'").toString().isEmpty()) 
			removeSubjectLinkBtn.setEnabled(true); //only true if subjectID is set BUT cellID not
		
		if(!db.getColumnValue("datasets", "cellID", "datasetID = '"+nodeInfo.getID()+"'").toString().isEmpty()) 
			removeCellLinkBtn.setEnabled(true); //active if cellID not empty
		
	}
	
	/**
	 * Opens the dataset import frame, tied to the current project when one is loaded, and brings
	 * it to the front of the desktop pane.
	 */
	private void addDatasetsBtnPressed() {
		LanriVexAddDatasets dataIF = null;
		if(!this.projectID.equals("-1"))
			dataIF = new LanriVexAddDatasets(this.db, this.projectID);
		else
			dataIF = new LanriVexAddDatasets(this.db);
		this.pane.add(dataIF);
		// The new frame is already counted, so the offset is 30 times the number of earlier
		// components: with two frames open before, the new one lands at (60, 60).
		dataIF.setLocation((this.pane.getComponentCount()-1)*30, (this.pane.getComponentCount()-1)*30);
		dataIF.moveToFront();
		this.pane.revalidate();
	}
	
	/**
	 * Opens an empty retrieval frame over all datasets, cascaded like the import frame.
	 */
	private void findDataBtnPressed() {			
		LanriVexRetrieveData fd = new LanriVexRetrieveData(this.db);
		this.pane.add(fd);
		fd.setLocation((this.pane.getComponentCount()-1)*30, (this.pane.getComponentCount()-1)*30);
		fd.moveToFront();
		this.pane.revalidate();
		
	}
	
	/**
	 * Sets the quality of the selected datasets, choosing from the enumeration values that the
	 * database reports for datasets.quality. With several selected, Yes writes one choice to all
	 * and No asks for each dataset in turn.
	 */
	private void datasetQualityBtnPressed() {
		TreePath[] paths = tree.getSelectionPaths();

		Object[] qualityOptions = this.db.getEnumerations("datasets", "quality").toArray();
		if(paths.length > 1) {
			Object[] options = {"Yes","No", "Cancel"};
			int ans = JOptionPane.showOptionDialog(this, "Set the same quality value for whole selection?", "Same for all?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			if(ans == JOptionPane.CANCEL_OPTION) return;
			if(ans == JOptionPane.YES_OPTION) {
				// The shared choice starts on the last enumeration value.
				Object quality = JOptionPane.showInputDialog(this, "Select a quality value for all selected datasets", "Select quality", JOptionPane.QUESTION_MESSAGE, null, qualityOptions, qualityOptions[qualityOptions.length-1]);
				if(quality == null) return;
				for(int i = 0; i < paths.length;i++) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
					if (node == null) return;
					ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
					Vector<String> newQuality = new Vector<String>(); newQuality.add(quality.toString());
					this.db.updateRow("datasets", newQuality, new String[] {"quality"}, "datasetID = '"+nodeInfo.nodeID+"'");
				}
			} else {
				for(int i = 0; i < paths.length;i++) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
					if (node == null) return;
					ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
					String oldQuality = this.db.getColumnValue("datasets", "quality", "datasetID = '"+nodeInfo.nodeID+"'").toString();
					// The stored quality is read as a 1-based index into the options: a stored "3"
					// preselects qualityOptions[2].
					Object quality = JOptionPane.showInputDialog(this, "Select a quality value for dataset: " + nodeInfo.getName(), "Select quality", JOptionPane.QUESTION_MESSAGE,null, qualityOptions, qualityOptions[Integer.valueOf(oldQuality).intValue()-1]);
					Vector<String> newQuality = new Vector<String>();
					// Cancelling one prompt ends the whole loop; datasets already updated keep
					// their new value.
					if(quality == null) return;
					newQuality.add(quality.toString());
					this.db.updateRow("datasets",newQuality,new String[] {"quality"},"datasetID = '"+nodeInfo.nodeID+"'");
				}
			}
		} else if(paths.length == 1){
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[0].getLastPathComponent();
			if (node == null) return;
			ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
			String oldQuality = this.db.getColumnValue("datasets", "quality", "datasetID = '"+nodeInfo.nodeID+"'").toString();
			Object quality = JOptionPane.showInputDialog(this, "Select a quality value for dataset: " + nodeInfo.getName(), "Select quality", JOptionPane.QUESTION_MESSAGE,null, qualityOptions, qualityOptions[Integer.valueOf(oldQuality).intValue()-1]);
			Vector<String> newQuality = new Vector<String>();
			if(quality == null) return;
			newQuality.add(quality.toString());
			this.db.updateRow("datasets",newQuality,new String[] {"quality"},"datasetID = '"+nodeInfo.nodeID+"'");		
		}
	}
	
	/**
	 * Links a subject to the selected datasets through LanriVexSubjectInfoDialog, once for all or
	 * once per dataset. When the dialog's state flag is false the method returns without writing
	 * more, and the tree is not rebuilt.
	 */
	private void addSubjectBtnPressed() {
		TreePath[] paths = tree.getSelectionPaths();
		boolean sameForAll = false;
		if(paths.length > 1) {
			Object[] options = {"Yes","No", "Cancel"};
			int ans = JOptionPane.showOptionDialog(this, "Add the same subject to whole selection?", "Same for all?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			if(ans == JOptionPane.CANCEL_OPTION) return;
			if(ans == JOptionPane.YES_OPTION)
				sameForAll = true;
			else
				sameForAll = false;
		}
		Vector<String> newSubject = new Vector<String>();
		if(sameForAll) {
			LanriVexSubjectInfoDialog subjectInfo = new LanriVexSubjectInfoDialog(this.db,this.projectID);
			if(!subjectInfo.state) return;
			newSubject.add(subjectInfo.getSubjectID());
		}
		for(int i = 0; i < paths.length;i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
			if (node == null) return;
			ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
			if(!sameForAll) {
				newSubject.clear();
				LanriVexSubjectInfoDialog subjectInfo = new LanriVexSubjectInfoDialog(this.db,this.projectID);
				if(!subjectInfo.state) 
					return;
				newSubject.add(subjectInfo.getSubjectID());
				this.db.updateRow("datasets", newSubject, new String[] {"subjectID"},"datasetID = '"+nodeInfo.nodeID+"'");
			} else {
				this.db.updateRow("datasets", newSubject, new String[] {"subjectID"},"datasetID = '"+nodeInfo.nodeID+"'");
			}
		}
		// Rebuilt because a subject link moves datasets to a different place in the tree.
		refreshTree();
	}
	
	/**
	 * Same flow as addSubjectBtnPressed for the cellID column, using LanriVexCellInfoDialog; a
	 * false state flag ends the method before the tree rebuild.
	 */
	private void addCellBtnPressed() {
		TreePath[] paths = tree.getSelectionPaths();
		boolean sameForAll = false;
		if(paths.length > 1) {
			Object[] options = {"Yes","No", "Cancel"};
			int ans = JOptionPane.showOptionDialog(this, "Add the same cell to whole selection?", "Same for all?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			if(ans == JOptionPane.CANCEL_OPTION) return;
			if(ans == JOptionPane.YES_OPTION)
				sameForAll = true;
			else
				sameForAll = false;
		}
		Vector<String> newCell = new Vector<String>();
		if(sameForAll) {
			LanriVexCellInfoDialog cellInfo = new LanriVexCellInfoDialog(this.db,this.projectID);
			if(!cellInfo.state) return;
			newCell.add(cellInfo.getCellID());
		}
			for(int i = 0; i < paths.length;i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				if (node == null) return;
				ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
				if(!sameForAll) {
					newCell.clear();
					LanriVexCellInfoDialog cellInfo = new LanriVexCellInfoDialog(this.db,this.projectID);
					if(!cellInfo.state) return;
					newCell.add(cellInfo.getCellID());
					this.db.updateRow("datasets", newCell, new String[] {"cellID"},"datasetID = '"+nodeInfo.nodeID+"'");
				} else {				
					this.db.updateRow("datasets", newCell, new String[] {"cellID"},"datasetID = '"+nodeInfo.nodeID+"'");
				}
		}
		refreshTree();
	}
	
	private void sessionCommentBtnPressed() {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		if (node == null) return;
		ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
		String sessionID = this.db.getColumnValue("datasets", "sessionID", "datasetID = '"+nodeInfo.nodeID+"'").toString();
		String oldComment = this.db.getColumnValue("sessions", "comment", "sessionID = '"+sessionID+"'").toString();
		LanriVexCommentDialog comment = new LanriVexCommentDialog(oldComment ,this.db);
		Vector<String> newComment = new Vector<String>();
		newComment.add(comment.getComment());
		if(!newComment.get(0).equals(""))
			this.db.updateRow("sessions", newComment, new String[] {"comment"},"sessionID = '"+sessionID+"'");
	}
	
	/**
	 * Opens the properties dialog in its edit mode for the last selected dataset, then rebuilds
	 * the tree so that a later selection shows the result.
	 */
	private void datasetPropsBtnPressed() {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		if (node == null) return;
		ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
		new LanriVexDatasetPropertiesDialog(this.db, LanriVexDatasetPropertiesDialog.EDIT_MODE, nodeInfo.getID(), "dataset properties");
		refreshTree();
	}
	
	/**
	 * Opens the recording settings dialog for the last selected dataset only; the tree is not
	 * rebuilt afterwards.
	 */
	private void recSettingsBtnPressed() {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		if (node == null) return;
		ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
		new LanriVexRecSettingsDialog(this.db, nodeInfo.getID());
	}

	/**
	 * Asks for a new name for each selected dataset in turn and rebuilds after each one. Later
	 * iterations still work, because the paths array holds the old node objects and their IDs;
	 * cancelling one prompt stops the rest.
	 */
	private void editDatasetNameBtnPressed() {
		TreePath[] paths = tree.getSelectionPaths();
		for(int i = 0; i < paths.length;i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
			if (node == null) return;
			ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
			String oldname = nodeInfo.getName();
		
			String newName = JOptionPane.showInputDialog(this, "please enter the new name", oldname);
			if(newName == null) return;
			Vector<String> value = new Vector<String>();
			value.add(newName);
			this.db.updateRow("datasets", value, new String[] {"name"},"datasetID = '"+nodeInfo.getID()+"'");
			refreshTree();
		}
	}
	
	/**
	 * One dataset uses a file chooser. Several datasets use LanriVexFilenameChangeDialog, which
	 * returns new names and folders in the same order as the selection.
	 */
	private void editDatasetFileNameBtnPressed() {
		TreePath[] paths = tree.getSelectionPaths();
		if(paths.length == 1) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[0].getLastPathComponent();
			if (node == null) return;
			ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
			editDatasetFileName(nodeInfo);
			refreshTree();
		} else if(paths.length > 1) {
			String[] oldPaths = new String[paths.length];
			String[] names = new String[paths.length];
			for(int i = 0; i < paths.length;i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				if (node == null) return;
				ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
				// CONCAT gives each dataset's current full path, folder followed by file name, for
				// the dialog to show next to its name.
				oldPaths[i] = this.db.getColumnValue("datasets", "CONCAT(datafolder,filename)", "datasetID='"+nodeInfo.nodeID+"'").toString();
				names[i]  = nodeInfo.nodeName;
			}
			// The dialog starts in the project's root folder.
			File initialDir = new File(db.getColumnValue("projects", "rootFolder", "projectID = '"+this.projectID+"'").toString());
			LanriVexFilenameChangeDialog fileChangeDlg = new LanriVexFilenameChangeDialog(names, oldPaths, initialDir);
			String[] newPaths = fileChangeDlg.getNewPaths();
			String[] newNames = fileChangeDlg.getNewFileNames();
			// The results are read before dispose; a null path array means nothing is written, but
			// the tree is also not rebuilt.
			fileChangeDlg.dispose();

			if(newPaths == null) return;
			for(int i = 0; i < paths.length;i++) {
				// rows left unchanged in the dialog keep their file
				if(newPaths[i].isEmpty() && newNames[i].isEmpty()) continue;
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				if (node == null) return;
				ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
				Vector<String> values = new Vector<String>();
				values.add(LanriVexTextHelpers.textSanitiser(newNames[i]));
				values.add(LanriVexTextHelpers.textSanitiser(newPaths[i]));
				this.db.updateRow("datasets", values, new String[] {"filename","datafolder"},"datasetID = '"+nodeInfo.getID()+"'");
			}
			refreshTree();
		} else refreshTree();
	}
	
	/**
	 * Lets the user pick the single file for one dataset; the row changes only when the chooser
	 * returns APPROVE_OPTION with a file selected.
	 */
	private void editDatasetFileName(ProjectSummaryNodeInfo nodeInfo) {
		JFileChooser fileChooser = new JFileChooser();
		File initialDir = new File(db.getColumnValue("projects", "rootFolder", "projectID = '"+this.projectID+"'").toString());
		fileChooser.setCurrentDirectory(initialDir);
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setAcceptAllFileFilterUsed(true); 

		int state = fileChooser.showOpenDialog(null);
		File file = fileChooser.getSelectedFile();
		if (file != null && state == JFileChooser.APPROVE_OPTION) {
			String newFile = file.getName();
			// The file is split into a name and a folder with a trailing separator: choosing
			// /data/run1/a.dat stores "a.dat" and "/data/run1/" (the folder after sanitising).
			String newPath = file.getParent() + System.getProperty("file.separator");

			Vector<String> values = new Vector<String>();
			values.add(newFile); values.add(LanriVexTextHelpers.textSanitiser(newPath));
			this.db.updateRow("datasets", values, new String[] {"filename","datafolder"},"datasetID = '"+nodeInfo.getID()+"'");
		}
	}
	
	/**
	 * Changes the stored data folder. The value written is the chooser's current directory after
	 * approval, with a trailing separator, sanitised first.
	 */
	private void editFolderBtnPressed() {
		TreePath[] paths = tree.getSelectionPaths();
		JFileChooser fileChooser = new JFileChooser();
		// For several datasets, Yes opens one chooser at the first dataset's folder and writes its
		// result to all; No opens the same chooser once per dataset at that dataset's own folder.
		if(paths.length > 1) {
			Object[] options = {"Yes","No", "Cancel"};
			int ans = JOptionPane.showOptionDialog(this, "Set the same folder value for whole selection?", "Same for all?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			if(ans == JOptionPane.CANCEL_OPTION) return;
			if(ans == JOptionPane.YES_OPTION) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[0].getLastPathComponent();
				if (node == null) return;
				ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
				String oldDir = this.db.getColumnValue("datasets", "datafolder", "datasetID = '"+nodeInfo.nodeID+"'").toString();
				fileChooser.setCurrentDirectory(new File(oldDir));
				fileChooser.setMultiSelectionEnabled(false);
				fileChooser.setAcceptAllFileFilterUsed(true); 
				int state = fileChooser.showOpenDialog(null);
				// cancel or error return without writing
				if( state != JFileChooser.APPROVE_OPTION) return;
				
				// Example: approving a file while the chooser shows /data/y gives "/data/y/" plus
				// the separator handling above, before sanitising.
				String newDir = fileChooser.getCurrentDirectory().getPath() + System.getProperty("file.separator");	
				Vector<String> values = new Vector<String>();
				values.add(LanriVexTextHelpers.textSanitiser(newDir));
				for(int i = 0; i < paths.length;i++) {
					node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
					if (node == null) 
						return;
					nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
					this.db.updateRow("datasets", values, new String[] {"datafolder"},"datasetID = '"+nodeInfo.getID()+"'");
				}
			} else {
				// The chooser object is reused, so each prompt is moved to that dataset's stored
				// folder first; cancelling any prompt stops the remaining datasets.
				for(int i = 0; i < paths.length;i++) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
					if (node == null) return;
					ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
					String oldDir = this.db.getColumnValue("datasets", "datafolder", "datasetID = '"+nodeInfo.nodeID+"'").toString();
					fileChooser.setCurrentDirectory(new File(oldDir));
					fileChooser.setMultiSelectionEnabled(false);
					fileChooser.setAcceptAllFileFilterUsed(true); 
					int state = fileChooser.showOpenDialog(null);
					if( state != JFileChooser.APPROVE_OPTION) return;
		
					String newDir = fileChooser.getCurrentDirectory().getPath() + System.getProperty("file.separator");
					Vector<String> values = new Vector<String>();
					values.add(LanriVexTextHelpers.textSanitiser(newDir));
					this.db.updateRow("datasets", values, new String[] {"datafolder"},"datasetID = '"+nodeInfo.getID()+"'");
				}
			}
			return;
		} else if(paths.length == 1) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[0].getLastPathComponent();
			if (node == null) return;
			ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
			String oldDir = this.db.getColumnValue("datasets", "datafolder", "datasetID = '"+nodeInfo.nodeID+"'").toString();
			fileChooser.setCurrentDirectory(new File(oldDir));
			fileChooser.setMultiSelectionEnabled(false);
			fileChooser.setAcceptAllFileFilterUsed(true); 
			int state = fileChooser.showOpenDialog(null);
			if( state != JFileChooser.APPROVE_OPTION) return;

			String newDir = fileChooser.getCurrentDirectory().getPath() + System.getProperty("file.separator");
			Vector<String> values = new Vector<String>();
			values.add(LanriVexTextHelpers.textSanitiser(newDir));
			this.db.updateRow("datasets", values, new String[] {"datafolder"},"datasetID = '"+nodeInfo.getID()+"'");
			return;
		}
				
		// Reached only when neither branch above ran: the chooser is shown for the last selected
		// dataset.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		if (node == null) return;
		ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
		String oldDir = this.db.getColumnValue("datasets", "datafolder", "datasetID = '"+nodeInfo.nodeID+"'").toString();
		fileChooser.setCurrentDirectory(new File(oldDir));
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setAcceptAllFileFilterUsed(true); 
		int state = fileChooser.showOpenDialog(null);
		if( state != JFileChooser.APPROVE_OPTION) return;

		String newDir = fileChooser.getCurrentDirectory().getPath() + System.getProperty("file.separator");
		Vector<String> values = new Vector<String>();
		values.add(LanriVexTextHelpers.textSanitiser(newDir));
		this.db.updateRow("datasets", values, new String[] {"datafolder"},"datasetID = '"+nodeInfo.getID()+"'");

	}
	
	/**
	 * Sets the comment of the selected datasets through LanriVexCommentDialog, once for all or
	 * once per dataset. An empty result ends the method, so clearing a comment goes through
	 * removeCommentBtnPressed instead.
	 */
	private void datasetCommentBtnPressed() {
		TreePath[] paths = tree.getSelectionPaths();
		boolean sameForAll = false;
		if(paths.length > 1) {
			Object[] options = {"Yes","No", "Cancel"};
			int ans = JOptionPane.showOptionDialog(this, "Set the same comment for whole selection?", "Same for all?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			if(ans == JOptionPane.CANCEL_OPTION) return;
			if(ans == JOptionPane.YES_OPTION)
				sameForAll = true;
			else
				sameForAll = false;
		}
		Vector<String> newComment = new Vector<String>();
		if(sameForAll) {
			// The shared dialog starts blank, while the per-dataset dialog below starts with that
			// dataset's current comment.
			LanriVexCommentDialog comment = new LanriVexCommentDialog("",this.db);
			if(comment.getComment().isEmpty()) return;
			newComment.add(comment.getComment());
		}
		for(int i = 0; i < paths.length;i++) {

			DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
			if (node == null) return;
			ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
			if(!sameForAll) {			
				String oldComment = this.db.getColumnValue("datasets", "comment", "datasetID = '"+nodeInfo.nodeID+"'").toString();
				LanriVexCommentDialog comment = new LanriVexCommentDialog(oldComment ,this.db);
				if(comment.getComment().isEmpty()) return;
				newComment.add(comment.getComment());
				this.db.updateRow("datasets", newComment, new String[] {"comment"},"datasetID = '"+nodeInfo.nodeID+"'");
				comment.dispose();
				// Cleared so that the next dataset's update carries only its own comment as the
				// single value.
				newComment.clear();
			} else {
				this.db.updateRow("datasets", newComment, new String[] {"comment"},"datasetID = '"+nodeInfo.nodeID+"'");
			}
		}
		refreshTree();
	}
	
	/**
	 * Writes an empty comment to every selected dataset after confirmation; closing the dialog
	 * returns neither OK nor CANCEL, so nothing is written then either.
	 */
	private void removeCommentBtnPressed() {
		int ans = JOptionPane.showConfirmDialog(this, "Remove the comment from all selected files?", "Confirm removing!", JOptionPane.OK_CANCEL_OPTION);
		if (ans == JOptionPane.CANCEL_OPTION) return;
		if(ans == JOptionPane.OK_OPTION) {
			TreePath[] paths = tree.getSelectionPaths();
			for(int i = 0; i < paths.length;i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				if (node == null) return;
				ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
				Vector<String> values = new Vector<String>();
				values.add("");
				this.db.updateRow("datasets", values, new String[] {"comment"},"datasetID = '"+nodeInfo.getID()+"'");
			}
			refreshTree();
		}
	}
	
	/**
	 * Deletes the settings rows of the last selected dataset only, without asking and without
	 * rebuilding the tree.
	 */
	private void removeRecSettingsBtnPressed() {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		if (node == null) return;
		ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
		this.db.removeEntryFromTable("settings", "datasetID='"+nodeInfo.nodeID+"'");
	}
	
	/**
	 * Sets the recording date of the selected datasets, once for all (prefilled with the first
	 * dataset's date) or once per dataset.
	 */
	private void editRecDateBtnPressed() {
		TreePath[] paths = tree.getSelectionPaths();
		boolean sameForAll = false;
		if(paths.length > 1) {
			Object[] options = {"Yes","No", "Cancel"};
			int ans = JOptionPane.showOptionDialog(this, "Set the same date for whole selection?", "Same for all?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			if(ans == JOptionPane.CANCEL_OPTION) return;
			if(ans == JOptionPane.YES_OPTION)
				sameForAll = true;
			else
				sameForAll = false;
		}
		Vector<String> date = new Vector<String>();
		if(sameForAll) {			
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[0].getLastPathComponent();
			if (node == null) return;
			ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
			String oldDate = this.db.getColumnValue("datasets", "recDate", "datasetID = '"+nodeInfo.nodeID+"'").toString();
			String newDate =  JOptionPane.showInputDialog("Please enter a recording date (yyyy-MM-dd).",oldDate);
			// The pattern checks only the shape: four digits, dash, two digits, dash, two digits.
			// A one-digit month fails, but a month of 13 passes; an invalid entry or cancel ends
			// the method.
			if( newDate == null || !newDate.matches("[0-9]{4}[-]{1}[0-9]{2}[-]{1}[0-9]{2}")) return;
			date.add(newDate);
		}
			for(int i = 0; i < paths.length;i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				if(node == null) return;
				ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
				if(!sameForAll) {
					String oldDate = this.db.getColumnValue("datasets", "recDate", "datasetID = '"+nodeInfo.nodeID+"'").toString();
					String newDate =  JOptionPane.showInputDialog("Please enter a recording date (yyyy-MM-dd).",oldDate);
					date.clear();
					if( newDate == null || !newDate.matches("[0-9]{4}[-]{1}[0-9]{2}[-]{1}[0-9]{2}")) return;
					date.add(newDate);
					this.db.updateRow("datasets",date ,new String[] {"recDate"},"datasetID = '"+nodeInfo.nodeID+"'");
				} else {				
					this.db.updateRow("datasets",date ,new String[] {"recDate"},"datasetID = '"+nodeInfo.nodeID+"'");
				}
			}
			refreshTree();		
	}
	
	/**
	 * Clears cellID on each selected dataset after confirmation. The ID is read before clearing so
	 * that, when no dataset refers to that cell any more, its cellRegister and cells rows can be
	 * deleted too.
	 */
	private void removeCellLinkBtnPressed() {
		int ans = JOptionPane.showConfirmDialog(this, "Remove the cell link from all selected files?", "Confirm removing!", JOptionPane.OK_CANCEL_OPTION);
		if (ans == JOptionPane.CANCEL_OPTION) return;
		if(ans == JOptionPane.OK_OPTION) {
			TreePath[] paths = tree.getSelectionPaths();
			for(int i = 0; i < paths.length;i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				if (node == null) return;
				ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
				Object cellID = this.db.getColumnValue("datasets", "cellID", "datasetID = '"+nodeInfo.getID()+"'");
				if(cellID != null) {
					Vector<String> values = new Vector<String>();
					values.add("");
					this.db.updateRow("datasets", values, new String[] {"cellID"},"datasetID = '"+nodeInfo.getID()+"'");
					if(!this.db.existsEntryInTable("datasets", "cellID", cellID.toString())) {
						this.db.removeEntryFromTable("cellRegister", "cellID = '"+cellID+"'");
						this.db.removeEntryFromTable("cells", "cellID='"+cellID+"'");
					}
				}
			}
		}	
		refreshTree();	
	}
	
	/**
	 * Same flow as removeCellLinkBtnPressed for subjectID, deleting the subjectRegister and
	 * subjects rows once no dataset refers to the subject.
	 */
	private void removeSubjectLinkBtnPressed() {
		int ans = JOptionPane.showConfirmDialog(this, "Remove the subject link from all selected files?", "Confirm removing!", JOptionPane.OK_CANCEL_OPTION);
		if (ans == JOptionPane.CANCEL_OPTION) return;
		if(ans == JOptionPane.OK_OPTION) {
			TreePath[] paths = tree.getSelectionPaths();
			for(int i = 0; i < paths.length;i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				if (node == null) return;
				ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
				Object subjectID = this.db.getColumnValue("datasets", "subjectID", "datasetID = '"+nodeInfo.getID()+"'");
				if(subjectID != null) {	
					Vector<String> values = new Vector<String>();
					values.add("");			
					this.db.updateRow("datasets", values, new String[] {"subjectID"},"datasetID = '"+nodeInfo.getID()+"'");
					if(!this.db.existsEntryInTable("datasets", "subjectID", subjectID.toString())) {
						this.db.removeEntryFromTable("subjectRegister", "subjectID = '"+subjectID+"'");
						this.db.removeEntryFromTable("subjects", "subjectID='"+subjectID+"'");
					}
				}
			}
		}
		refreshTree();		
	}
	
	/**
	 * Prepares a value for a single-quoted SQL literal by doubling backslashes and single quotes:
	 * O'Neil becomes O''Neil. The backslashes are doubled first so the added quote characters are
	 * not affected.
	 */
	private static String escapeSqlLiteral(Object value) {
		return value.toString().replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * Sets experimenterID on the selected datasets. The prompt lists full names from persons, and
	 * the chosen name is turned back into a personID by matching the same CONCAT expression.
	 */
	private void editDatasetExperimenterBtnPressed() {
		TreePath[] paths = tree.getSelectionPaths();
		boolean sameForAll = false;
		if(paths.length > 1) {
			Object[] options = {"Yes","No", "Cancel"};
			int ans = JOptionPane.showOptionDialog(this, "Set the same experimenter for whole selection?", "Same for all?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			if(ans == JOptionPane.CANCEL_OPTION) return;
			if(ans == JOptionPane.YES_OPTION)
				sameForAll = true;
			else
				sameForAll = false;
		}
		Vector<String> newExperimenter = new Vector<String>();
		Object[] experimenters = db.getColumnValues("persons", "CONCAT(firstName,' ',lastName)");
		if(sameForAll) {
			Object experimenter = JOptionPane.showInputDialog(this, "Select an experimenter:","Experimenter selection",JOptionPane.QUESTION_MESSAGE,null,experimenters,experimenters[0]);
			if(experimenter == null) return;
			newExperimenter.add(db.getColumnValue("persons", "personID", "CONCAT(firstName,' ',lastName) ='"+escapeSqlLiteral(experimenter)+"'").toString());
		}
		for(int i = 0; i < paths.length;i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
			if (node == null) return;
			ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
			if(!sameForAll) {
					Object experimenter = JOptionPane.showInputDialog(this, "Select an experimenter:","Experimenter selection",JOptionPane.QUESTION_MESSAGE,null,experimenters,experimenters[0]);
					// Cancelling the prompt for one dataset skips only that dataset; the loop goes
					// on to the next one.
					if(experimenter != null) {
						newExperimenter.clear();
						newExperimenter.add(db.getColumnValue("persons", "personID", "CONCAT(firstName,' ',lastName) ='"+escapeSqlLiteral(experimenter)+"'").toString());	
						this.db.updateRow("datasets", newExperimenter, new String[] {"experimenterID"},"datasetID = '"+nodeInfo.nodeID+"'");
					}
			} else {
				this.db.updateRow("datasets", newExperimenter, new String[] {"experimenterID"},"datasetID = '"+nodeInfo.nodeID+"'");
				
			}
		}
		refreshTree();
	}
	
	/**
	 * Moves the selected datasets to another experiment. The choices are the names of experiments
	 * registered for this project, and the chosen name is mapped back to an id by an exact name
	 * match.
	 */
	private void editDatasetExperimentBtnPressed() {
		TreePath[] paths = tree.getSelectionPaths();
		boolean sameForAll = false;
		if(paths.length > 1) {
			Object[] options = {"Yes","No", "Cancel"};
			int ans = JOptionPane.showOptionDialog(this, "Set the same experiment for whole selection?", "Same for all?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			if(ans == JOptionPane.CANCEL_OPTION) return;
			if(ans == JOptionPane.YES_OPTION)
				sameForAll = true;
			else
				sameForAll = false;
		}
		Vector<String> newExperiment = new Vector<String>();
		Object[] experiments = db.getColumnValues("experiments,experimentRegister", "experiments.name", "experiments.ID = experimentRegister.experimentID AND experimentRegister.projectID ='"+this.projectID+"'");
		if(sameForAll) {
			Object experiment = JOptionPane.showInputDialog(this, "Select an experiment:","Experiment selection",JOptionPane.QUESTION_MESSAGE,null,experiments,experiments[0]);
			if(experiment == null) return;
			newExperiment.add(db.getColumnValue("experiments", "id", "name = '"+escapeSqlLiteral(experiment)+"'").toString());
		}
		for(int i = 0; i < paths.length;i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
			if (node == null) return;
			ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
			if(!sameForAll) {
					newExperiment.clear();
					Object experiment = JOptionPane.showInputDialog(this, "Select an experiment:","Experiment selection",JOptionPane.QUESTION_MESSAGE,null,experiments,experiments[0]);
					// Here cancelling stops the loop for the remaining datasets, but the tree is
					// still rebuilt below.
					if(experiment == null) break;
					newExperiment.add(db.getColumnValue("experiments", "id", "name = '"+escapeSqlLiteral(experiment)+"'").toString());	
					this.db.updateRow("datasets", newExperiment, new String[] {"experimentID"},"datasetID = '"+nodeInfo.nodeID+"'");
			} else {
				this.db.updateRow("datasets", newExperiment, new String[] {"experimentID"},"datasetID = '"+nodeInfo.nodeID+"'");
			}
		}
		refreshTree();
	}
	
	/**
	 * Deletes every selected dataset after one confirmation; each deleteDataset call runs its own
	 * transaction and rebuild, and the paths are read before the first rebuild.
	 */
	private void deleteDatasetBtnPressed() {
			int ans = JOptionPane.showConfirmDialog(this, "Remove selected datasets?", "Confirm removing!", JOptionPane.OK_CANCEL_OPTION);
			if (ans == JOptionPane.CANCEL_OPTION) return;
			if(ans == JOptionPane.OK_OPTION) {
				TreePath[] paths = tree.getSelectionPaths();
				for(int i = 0; i < paths.length;i++) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
					if (node == null) return;
					ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
					deleteDataset(nodeInfo.getID());
				}
				refreshTree();
			}
	}
	
	/**
	 * Deletes one dataset with its properties and settings in one transaction, then removes the
	 * cell, subject and recording settings that were attached to it when no other dataset refers
	 * to them. Any failed removal rolls back and returns before the tree is rebuilt.
	 */
	private void deleteDataset(String datasetID) {
		// The linked IDs are read before the dataset row is deleted, because they can no longer be
		// read from it afterwards.
		Object cellID = this.db.getColumnValue("datasets", "cellID", "datasetID = '"+datasetID+"'");
		Object subjectID = this.db.getColumnValue("datasets", "subjectID", "datasetID = '"+datasetID+"'");
		Object recSettingsID = this.db.getColumnValue("datasets", "recSettingsID", "datasetID = '"+datasetID+"'");
		
		// The dependent rows come before the datasets row. The existence checks below run after
		// that removal, so the deleted dataset no longer counts as a reference.
		this.db.setTransactionBegin();
		if(!this.db.removeEntryFromTable("datasetProperties", "datasetID='"+datasetID+"'")) {
			this.db.setTransactionRollback();
			return;
		}
		if(!this.db.removeEntryFromTable("settings", "datasetID='"+datasetID+"'")) {
			this.db.setTransactionRollback();
			return;
		}
		if(!this.db.removeEntryFromTable("datasets", "datasetID ='"+datasetID+"'")) {
			this.db.setTransactionRollback();
			return;
		}
		
		if(cellID != "" && !this.db.existsEntryInTable("datasets", "cellID", cellID.toString())) {	
			if(!this.db.removeEntryFromTable("cellRegister", "cellID='"+cellID+"'") || !this.db.removeEntryFromTable("cells", "cellID ='"+cellID+"'")) {
				this.db.setTransactionRollback();
				return;
			}
		}
		
		if(subjectID != "" && !this.db.existsEntryInTable("datasets", "subjectID", subjectID.toString())) {
			if(!this.db.removeEntryFromTable("subjectRegister", "subjectID='"+subjectID+"'") || !this.db.removeEntryFromTable("subjects", "subjectID ='"+subjectID+"'")) {
				this.db.setTransactionRollback();
				return;
			}
		}
		
		if(recSettingsID != "" && !this.db.existsEntryInTable("datasets", "recSettingsID", recSettingsID.toString()))	
			if(!this.db.removeEntryFromTable("recSettings", "ID='"+recSettingsID+"'")) {
				this.db.setTransactionRollback();
				return;
			}
	
		this.db.setTransactionCommit();
		refreshTree();
	}
	
	/**
	 * Opens the subject dialog for the selected subject's ID and rebuilds the tree, since the
	 * subject's name may have changed.
	 */
	private void subjectInfoBtnPressed() {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		if (node == null) return;
		ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
		new LanriVexSubjectInfoDialog(this.db, this.projectID,nodeInfo.getID());
		refreshTree();	
	}
	
	private void deleteSubjectBtnPressed() {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		if (node == null) return;
		ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
		deleteSubject(nodeInfo.getID());
	}
	
	/**
	 * Deletes a subject in one transaction. When datasets or cells use it, the user must confirm,
	 * and then its datasets (with properties and settings), sessions and recording settings left
	 * unused, its cells and finally the subject itself are removed.
	 */
	private void deleteSubject(String subjectID) {
		Object[] datasets = this.db.getDistinctColumnValues("datasets", "datasetID", "subjectID ='"+subjectID+"'");
		Object[] cells = this.db.getDistinctColumnValues("datasets", "cellID", "subjectID ='"+subjectID+"'");
		
		// The transaction opens before the confirmation; answering No skips the removals and
		// reaches the commit with nothing changed.
		this.db.setTransactionBegin();
		
		if(datasets != null || cells != null) {
			int answer = JOptionPane.showConfirmDialog(this, "Removing this subject requires to delete "+cells.length+" cells and "+datasets.length+" datasets! \n Do you want to proceed?",
					"Warning!", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null);
			if(answer == JOptionPane.YES_OPTION) {
				if(datasets != null)
					for(int i = 0; i < datasets.length; i++) {
						Object sessionID = this.db.getColumnValue("datasets", "sessionID", "datasetID = '"+datasets[i]+"'");
						Object recSettingsID = this.db.getColumnValue("datasets", "recSettingsID", "datasetID = '"+datasets[i]+"'");
						// The || chain stops at the first removal that fails, and rollback undoes
						// the earlier steps of the whole subject deletion.
						if(!this.db.removeEntryFromTable("datasetProperties", "datasetID='"+datasets[i]+"'") || !this.db.removeEntryFromTable("settings", "datasetID='"+datasets[i]+"'")
								|| !this.db.removeEntryFromTable("datasets", "datasetID ='"+datasets[i]+"'") ) {
							this.db.setTransactionRollback();
							return;
						}
						if(sessionID != "" && !this.db.existsEntryInTable("datasets", "sessionID", sessionID.toString())) {
							if(!this.db.removeEntryFromTable("sessions", "sessionID ='"+sessionID+"'")) {
								this.db.setTransactionRollback();
								return;
							}
						}
						if(recSettingsID != "" && !this.db.existsEntryInTable("datasets", "recSettingsID", recSettingsID.toString())) {
							if(!this.db.removeEntryFromTable("recSettings", "ID='"+recSettingsID+"'")) {
								this.db.setTransactionRollback();
								return;
							}
						}
					}
				// The cells gathered from this subject's datasets are removed without checking
				// whether datasets of other subjects use them.
				if(cells != null)
					for(int i = 0; i < cells.length; i++){
						if(!this.db.removeEntryFromTable("cellRegister", "cellID='"+cells[i]+"'") || !this.db.removeEntryFromTable("cells", "cellID ='"+cells[i]+"'")) {
							this.db.setTransactionRollback();
							return;
						}
					}
				if(!this.db.removeEntryFromTable("subjectRegister", "subjectID='"+subjectID+"'") || !this.db.removeEntryFromTable("subjects", "subjectID = '"+subjectID+"'")) {
					this.db.setTransactionRollback();
					return;
				}
			}
		} else {
			// A subject with no datasets is removed without asking.
			if(!this.db.removeEntryFromTable("subjectRegister", "subjectID='"+subjectID+"'") || !this.db.removeEntryFromTable("subjects", "subjectID = '"+subjectID+"'")) {
				this.db.setTransactionRollback();
				return;
			}
		}
		this.db.setTransactionCommit();
		refreshTree();
	}
	
	/**
	 * Opens the cell dialog for the selected cell's ID and rebuilds the tree, since the cell's
	 * name may have changed.
	 */
	private void cellInfoBtnPressed() {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		if (node == null) return;
		ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
		new LanriVexCellInfoDialog(this.db, this.projectID,nodeInfo.getID());
		refreshTree();	
	}
	
	private void deleteCellBtnPressed() {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		if (node == null) return;
		ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
		deleteCell(nodeInfo.getID());
	}
	
	/**
	 * Deletes a cell in one transaction, removing its datasets and their properties and settings
	 * after confirmation, plus sessions, recording settings and the subject once no other dataset
	 * refers to them. A cell with no datasets is removed without asking; answering No commits with
	 * nothing changed.
	 */
	private void deleteCell(String cellID) {	
		Object[] datasets = this.db.getDistinctColumnValues("datasets", "datasetID", "cellID ='"+cellID+"'");	
		
		this.db.setTransactionBegin();
		if(datasets != null) {
			int answer = JOptionPane.showConfirmDialog(this, "Removing this cell requires to delete "+datasets.length+" datasets! \n Do you want to proceed?",
					"Warning!", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null);
		
			if(answer == JOptionPane.YES_OPTION) {
				// The subject is taken from the first dataset and read before any deletion; after
				// the loop it is removed only if no remaining dataset refers to it.
				Object subjectID = this.db.getColumnValue("datasets", "subjectID", "datasetID = '"+datasets[0]+"'");

				for(int i = 0; i < datasets.length; i++) {
					Object sessionID = this.db.getColumnValue("datasets", "sessionID", "datasetID = '"+datasets[i]+"'");
					Object recSettingsID = this.db.getColumnValue("datasets", "recSettingsID", "datasetID = '"+datasets[i]+"'");
					if(!this.db.removeEntryFromTable("datasetProperties", "datasetID='"+datasets[i]+"'") || !this.db.removeEntryFromTable("settings", "datasetID='"+datasets[i]+"'")
							|| !this.db.removeEntryFromTable("datasets", "datasetID ='"+datasets[i]+"'") ) {
						this.db.setTransactionRollback();
						return;
					}
					if(sessionID != "" && !this.db.existsEntryInTable("datasets", "sessionID", sessionID.toString())) {
						if(!this.db.removeEntryFromTable("sessions", "sessionID ='"+sessionID+"'")) {
							this.db.setTransactionRollback();
							return;
						}
					}
					if(recSettingsID != "" && !this.db.existsEntryInTable("datasets", "recSettingsID", recSettingsID.toString())) {
						if(!this.db.removeEntryFromTable("recSettings", "ID='"+recSettingsID+"'")) {
							this.db.setTransactionRollback();
							return;
						}
					}
				}
				if(!this.db.existsEntryInTable("datasets", "subjectID", subjectID.toString())) {
					if(!this.db.removeEntryFromTable("subjectRegister", "subjectID='"+subjectID+"'") || !this.db.removeEntryFromTable("subjects", "subjectID = '"+subjectID+"'")) {
						this.db.setTransactionRollback();
						return;
					}
				}
				if(!this.db.removeEntryFromTable("cellRegister", "cellID='"+cellID+"'") || !this.db.removeEntryFromTable("cells", "cellID ='"+cellID+"'")) {
					this.db.setTransactionRollback();
					return;
				}
			}
		} else {
			if(!this.db.removeEntryFromTable("cellRegister", "cellID='"+cellID+"'") || !this.db.removeEntryFromTable("cells", "cellID ='"+cellID+"'")) {
				this.db.setTransactionRollback();
				return;
			}
		}
		this.db.setTransactionCommit();
		refreshTree();
	}
	
	/**
	 * Builds a SELECT over the datasets below the last selected node and sends it to a new
	 * retrieval frame. Only project, experiment, subject and cell nodes get FROM and WHERE
	 * clauses; the retrieve item is off for datasets, so the default branch does not come up
	 * through the menu.
	 */
	private void quickRetrieveItemPressed() {
		ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) ((DefaultMutableTreeNode) tree.getLastSelectedPathComponent()).getUserObject(); 
		
		String select = "SELECT d.datasetID,d.name,concat(d.datafolder,d.filename) as location,e.name as experiment,recDate,d.subjectID,d.cellID,d.quality";
		String id = nodeInfo.nodeID; 
		String from="";
		String where="";
		// Project nodes go through experimentRegister to collect all experiments of the project;
		// the other node types filter datasets on their own ID column.
		switch (nodeInfo.nodeType) { 
			case ProjectSummaryNodeInfo.PROJECT_NODE:
				from = " FROM datasets d,experiments e, experimentregister er";
				where =  " WHERE d.experimentID = er.experimentID AND er.projectID ='"+ id +"' AND e.id = d.experimentID ";
				break;
			case ProjectSummaryNodeInfo.EXPERIMENT_NODE:
				from = " FROM datasets d,experiments e";
				where =  " WHERE d.experimentID = e.id AND d.experimentID = '"+id+"'";
				break;
			case ProjectSummaryNodeInfo.SUBJECT_NODE:
				from = " FROM datasets d,experiments e";
				where =  " WHERE d.experimentID = e.id AND d.subjectID = '"+id+"'";
				break;
			case ProjectSummaryNodeInfo.CELL_NODE:
				from = " FROM datasets d,experiments e";
				where =  " WHERE d.experimentID = e.id AND d.cellID = '"+id+"'";
				break;
			default:
				break;
		}
		
		String query = select + from + where;
		
		LanriVexRetrieveData retrieveData = new LanriVexRetrieveData(this.db);
		this.pane.add(retrieveData);
		retrieveData.setLocation((this.pane.getComponentCount()-1)*30, (this.pane.getComponentCount()-1)*30);
		retrieveData.moveToFront();
		this.pane.revalidate();
		// The query is pushed after the frame is on the pane and at the front, so the frame shows
		// its results in place.
		retrieveData.pushCommand(query);
	}
	
	/**
	 * Deletes the right-clicked node by type. Datasets go through deleteDatasetBtnPressed, so the
	 * confirmation covers the whole selection; subjects and cells ask only when datasets depend on
	 * them.
	 */
	private void deleteItemPressed() {
		ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) ((DefaultMutableTreeNode) tree.getLastSelectedPathComponent()).getUserObject();
		switch (nodeInfo.nodeType) {
			case ProjectSummaryNodeInfo.PROJECT_NODE:
				break;
			case ProjectSummaryNodeInfo.EXPERIMENT_NODE:
				break;
			case ProjectSummaryNodeInfo.SUBJECT_NODE:
				deleteSubject(nodeInfo.nodeID);
				break;
			case ProjectSummaryNodeInfo.CELL_NODE:
				deleteCell(nodeInfo.nodeID);
				break;
			case ProjectSummaryNodeInfo.DATASET_NODE:
				deleteDatasetBtnPressed();
				break;
			default:
				break;
		}
	}
		
	/**
	 * Replaces the summary with the project's title line, RI and description; only the description
	 * is read from the database here, the rest comes from setProject.
	 */
	private void writeProjectSummary(ProjectSummaryNodeInfo nodeInfo) {
		String description = this.db.getColumnValue("projects", "description", "projectID = '"+this.projectID+"'").toString();
		try{
			doc.remove(0, doc.getLength());
			doc.insertString(0, "Project: "+this.projectName+" (ID: "+this.projectID+")"+"\t "+"Status: "+this.projectStatus + "\n" , null);
			// The title is inserted with no attributes and then given the Title style as paragraph
			// attributes over its first character, which styles the whole first paragraph.
			doc.setParagraphAttributes(0, 1, sc.getStyle("Title"), true);
			doc.insertString(doc.getLength(),"projectRI: ", sc.getStyle("FieldName"));
			doc.insertString(doc.getLength(),this.projectRI+"\t\n\n", sc.getStyle("Content"));
			doc.insertString(doc.getLength(),"description:\n", sc.getStyle("FieldName"));
			doc.insertString(doc.getLength(),description+"\n", sc.getStyle("Content"));
		} catch(BadLocationException ble) {
			System.err.println("Couldn't insert initial text.");
		}	
	}
	
	/**
	 * Writes the experiment summary: author, date, type, description, stimulus names and setup.
	 * Each stimulus name is looked up in its own query.
	 */
	private void writeExperimentSummary(ProjectSummaryNodeInfo nodeInfo) {
		String designer = this.db.getColumnValue("persons p, experiments e", "concat(p.firstName,' ',p.lastName)", "p.personID = e.authorID AND e.ID ='"+nodeInfo.getID()+"'").toString();
		String designDate = this.db.getColumnValue("experiments", "date", "ID ='"+nodeInfo.getID()+"'").toString();
		String type = this.db.getColumnValue("experiments", "type", "ID = '"+nodeInfo.getID()+"'").toString();
		String description = this.db.getColumnValue("experiments", "text", "ID = '"+nodeInfo.getID()+"'").toString();
		String orgProjectID = this.db.getColumnValue("experiments", "originalProjectID", "ID = '"+nodeInfo.getID()+"'").toString();
		String orgProjectName = null;
		// The originating project is shown only when it differs from the loaded project, so an
		// experiment shared into this project names where it was designed.
		if(!orgProjectID.equals(this.projectID)) {
			orgProjectName = this.db.getColumnValue("projects", "name", "projectID = '"+orgProjectID+"'").toString();
		}
		Object[] stimIDs = this.db.getColumnValues("stimulusRegister", "stimulusID", "experimentID = '"+nodeInfo.getID()+"'");
		String setup = this.db.getColumnValue("experiments e, setups s", "s.name", "e.setupID = s.setupID AND e.ID = '"+nodeInfo.getID()+"'").toString();
		try{
			doc.remove(0, doc.getLength());
			doc.insertString(0, "Experiment: "+nodeInfo.getName()+" (ID: "+nodeInfo.getID()+")"+"\t\n" , null);
			doc.setParagraphAttributes(0, 1, sc.getStyle("Title"), true);
			if(orgProjectName != null) {
				doc.insertString(doc.getLength(),"originally designed in project: ", sc.getStyle("FieldName"));
				doc.insertString(doc.getLength(),orgProjectName+"\n\n", sc.getStyle("Content"));
			}
			doc.insertString(doc.getLength(),"designed by: ", sc.getStyle("FieldName"));
			doc.insertString(doc.getLength(),designer+"\n\n", sc.getStyle("Content"));
			doc.insertString(doc.getLength(),"design date: ", sc.getStyle("FieldName"));
			doc.insertString(doc.getLength(),designDate+"\n\n", sc.getStyle("Content"));
			doc.insertString(doc.getLength(),"type: ", sc.getStyle("FieldName"));
			doc.insertString(doc.getLength(),type+"\t\n\n", sc.getStyle("Content"));
			doc.insertString(doc.getLength(),"description:\n", sc.getStyle("FieldName"));
			doc.insertString(doc.getLength(),description+"\n\n", sc.getStyle("Content"));
			doc.insertString(doc.getLength(),"stimulus: \n", sc.getStyle("FieldName"));
			for(int i = 0; i < stimIDs.length; i++)
				doc.insertString(doc.getLength(),this.db.getColumnValue("stimuli", "name", "id='"+stimIDs[i]+"'")+"\t\n\n", sc.getStyle("Content"));
			doc.insertString(doc.getLength(),"setup: ", sc.getStyle("FieldName"));
			doc.insertString(doc.getLength(),setup+"\n\n", sc.getStyle("Content"));
		} catch(BadLocationException ble) {
			System.err.println("Couldn't insert initial text.");
		}	
	}
	
	/**
	 * Writes the subject summary from four separate column reads of the subjects row.
	 */
	private void writeSubjectSummary(ProjectSummaryNodeInfo nodeInfo) {
		String comment = db.getColumnValue("subjects", "comments", "subjectID = '"+nodeInfo.getID()+"'").toString();
		String species = this.db.getColumnValue("subjects", "species", "subjectID = '"+nodeInfo.getID()+"'").toString();
		String birthday = this.db.getColumnValue("subjects", "birthday", "subjectID = '"+nodeInfo.getID()+"'").toString();
		String gender = this.db.getColumnValue("subjects", "gender", "subjectID = '"+nodeInfo.getID()+"'").toString();
		try{
			doc.remove(0, doc.getLength());
			doc.insertString(0, "Subject: "+nodeInfo.getName()+" (ID: "+nodeInfo.getID()+")"+"\n" , null);
			doc.setParagraphAttributes(0, 1, sc.getStyle("Title"), true);
			doc.insertString(doc.getLength(),"species: ", sc.getStyle("FieldName"));
			doc.insertString(doc.getLength(),species+"\n\n", sc.getStyle("Content"));
			doc.insertString(doc.getLength(),"gender: ", sc.getStyle("FieldName"));
			doc.insertString(doc.getLength(),gender+"\n\n", sc.getStyle("Content"));
			doc.insertString(doc.getLength(),"birthday: ", sc.getStyle("FieldName"));
			doc.insertString(doc.getLength(),birthday+"\n\n", sc.getStyle("Content"));
			doc.insertString(doc.getLength(),"comment: ", sc.getStyle("FieldName"));
			doc.insertString(doc.getLength(),comment+"\n\n", sc.getStyle("Content"));
		} catch(BadLocationException ble) {
			System.err.println("Couldn't insert initial text.");
		}
	}

	/**
	 * Writes the cell summary from three separate column reads of the cells row.
	 */
	private void writeCellSummary(ProjectSummaryNodeInfo nodeInfo) {
		String comment = db.getColumnValue("cells", "comments", "cellID = '"+nodeInfo.getID()+"'").toString();
		String type = this.db.getColumnValue("cells", "type", "cellID = '"+nodeInfo.getID()+"'").toString();
		String identification = this.db.getColumnValue("cells", "identified", "cellID = '"+nodeInfo.getID()+"'").toString();
		try{
			doc.remove(0, doc.getLength());
			doc.insertString(0, "Cell: "+nodeInfo.getName()+" (ID: "+nodeInfo.getID()+")"+"\n" , null);
			doc.setParagraphAttributes(0, 1, sc.getStyle("Title"), true);
			doc.insertString(doc.getLength(),"type: ", sc.getStyle("FieldName"));
			doc.insertString(doc.getLength(),type+"\n\n", sc.getStyle("Content"));
			doc.insertString(doc.getLength(),"identification with: ", sc.getStyle("FieldName"));
			doc.insertString(doc.getLength(),identification+"\n\n", sc.getStyle("Content"));
			doc.insertString(doc.getLength(),"comment: ", sc.getStyle("FieldName"));
			doc.insertString(doc.getLength(),comment+"\n\n", sc.getStyle("Content"));
		} catch(BadLocationException ble) {
			System.err.println("Couldn't insert initial text.");
		}
	}
	
	/**
	 * Writes the dataset summary: header with quality, date, experimenter, file, comment,
	 * properties and recording settings. Rows with no value for a section print a "no ... found"
	 * line instead.
	 */
	private void writeDatasetSummary(ProjectSummaryNodeInfo nodeInfo) {
		
		// Column order fixes the indexes used below: 0 date, 1 experimenter name or 'n.a.' when
		// experimenterID is null, 2 quality, 3 comment, 4 folder, 5 file name.
		String[] columns = { "d.recDate", "IF(ISNULL(d.experimenterID),'n.a.', (select concat(p.firstname,' ',p.lastname) from datasets d, persons p where d.datasetID ='"+nodeInfo.getID()+"' AND d.experimenterID = p.personID))", "d.quality","d.comment","d.datafolder","d.filename"};	
		Object[][] datasetInfo = this.db.getColumnValues("datasets d",columns,"datasetId ='"+nodeInfo.getID()+"'");
		String recSettings = this.db.getColumnValue("datasets d, recSettings rs", "rs.settings", "d.recSettingsID = rs.ID AND d.datasetID = '"+nodeInfo.getID()+"'").toString();
		Object[][] properties = this.db.getColumnValues("datasetProperties", new String[]{"name", "value", "unit"}, "datasetID = '"+nodeInfo.getID()+"' ORDER BY name");
		Object[][] settings = this.db.getColumnValues("settings s", new String[]{"s.name", "s.value", "s.unit", "s.hardwareAlias", "hardwareID"}, "datasetID = '"+nodeInfo.getID()+"' ORDER BY hardwareAlias,hardwareID, name");
		
		try{
			doc.remove(0, doc.getLength());
			doc.insertString(0, "Dataset: "+nodeInfo.getName()+" (ID: "+nodeInfo.getID()+")"+" \t"+"Quality: "+datasetInfo[0][2].toString()+"\n" , null);
			doc.setParagraphAttributes(0, 1, sc.getStyle("Title"), true);
			
			doc.insertString(doc.getLength(),"recording date: ", sc.getStyle("FieldName"));
			doc.insertString(doc.getLength(),datasetInfo[0][0].toString()+"\t ", sc.getStyle("Content"));
			doc.insertString(doc.getLength(),"recorded by: ", sc.getStyle("FieldName"));
			doc.insertString(doc.getLength(),datasetInfo[0][1].toString()+"\n\n", sc.getStyle("Content"));

			doc.insertString(doc.getLength(),"file name:\n", sc.getStyle("FieldName"));
			doc.insertString(doc.getLength(),datasetInfo[0][5].toString()+"\n\n", sc.getStyle("Content"));
			doc.insertString(doc.getLength(),"file location:\n", sc.getStyle("FieldName"));
			doc.insertString(doc.getLength(),datasetInfo[0][4].toString()+"\n\n", sc.getStyle("Content"));	
			
			doc.insertString(doc.getLength(),"comment:\n", sc.getStyle("FieldName"));
			if(!datasetInfo[0][3].toString().isEmpty()){		
				doc.insertString(doc.getLength(),datasetInfo[0][3].toString()+"\n\n", sc.getStyle("Content"));
			} else {
				doc.insertString(doc.getLength(),"no comment found\n\n", sc.getStyle("Content"));
			}
			
			doc.insertString(doc.getLength(),"dataset properties:\n", sc.getStyle("FieldName"));
			if(properties != null) {
				for(int i = 0; i < properties.length; i++) {
					doc.insertString(doc.getLength(),properties[i][0]+"\t\t"+properties[i][1]+" "+properties[i][2]+"\n", sc.getStyle("Content"));
				}
				doc.insertString(doc.getLength(),"\n\n", sc.getStyle("Content"));
			} else {
				doc.insertString(doc.getLength(),"no properties found\n\n", sc.getStyle("Content"));
			}
			
			doc.insertString(doc.getLength(),"recording settings:\n", sc.getStyle("FieldName"));
			if(recSettings != "") {
				doc.insertString(doc.getLength(),recSettings+"\n\n", sc.getStyle("Content"));
			}
			// Settings come ordered by hardware alias, hardware ID and name; a header is printed
			// whenever the group changes.
			if(settings != null) {
				String lastHeader ="";
				for(int i = 0; i < settings.length; i++) {
					Object[] setting = settings[i];
					if(!setting[4].toString().isEmpty()) {
						// The group key is the alias when there is one, else the hardware ID,
						// whose name is looked up for the header. Example: rows (gain, id 7, no
						// alias), (offset, id 7, no alias), (rate, id 7, alias "amp") print a
						// header with hardware 7's name, gain and offset, then "hardware settings
						// for: amp" and rate.
						if(setting[3].toString().isEmpty() && !setting[4].toString().equals(lastHeader)) {
							doc.insertString(doc.getLength(),"hardware settings for: "+this.db.getColumnValue("hardware", "name", "hardwareID='"+setting[4]+"'").toString()+"\n", sc.getStyle("FieldName"));
							lastHeader = setting[4].toString();
						} else if(!setting[3].toString().isEmpty() && !setting[3].toString().equals(lastHeader)) {
							lastHeader = setting[3].toString();
							doc.insertString(doc.getLength(),"hardware settings for: "+setting[3]+"\n", sc.getStyle("FieldName"));
						}
					} else if(i==0) {
						doc.insertString(doc.getLength(),"global settings:\n", sc.getStyle("FieldName"));
					}
					doc.insertString(doc.getLength(),setting[0]+"\t\t"+setting[1]+" "+setting[2]+"\n", sc.getStyle("Content"));
				}
				doc.insertString(doc.getLength(),"\n\n", sc.getStyle("Content"));
			}
		} catch(BadLocationException ble) {
			System.err.println("Couldn't insert initial text.");
		}
	}
	
	/**
	 * User object of every tree node in a loaded project: the display name, the database ID and
	 * one of the five type constants that the selection listener, key listener and handlers switch
	 * on.
	 */
	private class ProjectSummaryNodeInfo {
		private String nodeName;
		private String nodeID;
		private int nodeType;
		public final static int PROJECT_NODE = 0, EXPERIMENT_NODE = 1, SUBJECT_NODE = 2, CELL_NODE = 3, DATASET_NODE = 4;
		
		public ProjectSummaryNodeInfo(String name, String id, int type) {
			this.nodeName = name;
			this.nodeID = id;
			this.nodeType = type;
		}
		
		public int getType() {
			return this.nodeType;
		}

		public String getID() {
			return this.nodeID;
		}
		
		public String getName() {
			return this.nodeName;
		}
		
		/**
		 * The tree renders a node by calling toString on its user object, so this name is the
		 * label shown.
		 */
		public String toString() {
			return nodeName;
		}

	}
	
	/**
	 * Selection model that allows several selected paths only when all of them are dataset nodes;
	 * any other node type replaces the selection.
	 */
	private class RestrictedTreeSelectionModel extends DefaultTreeSelectionModel {

		private static final long serialVersionUID = -4055323556188518616L;

		@Override
		public void addSelectionPath(TreePath path) {
			// With an existing selection, a non-dataset path replaces it, and so does a dataset
			// path when the last selected path is not a dataset; a dataset after a dataset is
			// added. Example: with a cell selected, ctrl-clicking a dataset leaves only that
			// dataset selected.
			if (getSelectionCount() > 0) {
				if(!(((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() instanceof ProjectSummaryNodeInfo)) return;
				int newType = ((ProjectSummaryNodeInfo) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject()).nodeType;
				if(newType != ProjectSummaryNodeInfo.DATASET_NODE) {
					super.clearSelection();
					super.addSelectionPath(path);
					return;
				} else if (newType != ((ProjectSummaryNodeInfo) ((DefaultMutableTreeNode) getSelectionPaths()[getSelectionCount()-1].getLastPathComponent()).getUserObject()).nodeType) {
					super.clearSelection();
					super.addSelectionPath(path);
					return;
				}
				super.addSelectionPath(path);
			}
			super.addSelectionPath(path);
		}

		@Override
		public void setSelectionPaths(TreePath[] pPaths) {
			ArrayList<TreePath> datasetPaths = new ArrayList<TreePath>();
			if (pPaths == null) {
				clearSelection();
				super.setSelectionPaths(null);
				return;
			}
			if(pPaths.length == 1) {
				datasetPaths.add(pPaths[0]);
				clearSelection();
				super.setSelectionPaths(datasetPaths.toArray(new TreePath[datasetPaths.size()]));
				return;
			}
			// Dataset paths are collected. Any other node with a ProjectSummaryNodeInfo makes only
			// pPaths[0] selected, while nodes holding other objects are skipped: a range over a
			// cell and two datasets selects just its first path.
			for (int i = 0; i < pPaths.length; i++) {
				Object lastPathComponent = pPaths[i].getLastPathComponent();
				if(((DefaultMutableTreeNode) lastPathComponent).getUserObject() instanceof ProjectSummaryNodeInfo) {
					if(((ProjectSummaryNodeInfo) ((DefaultMutableTreeNode) lastPathComponent).getUserObject()).nodeType == ProjectSummaryNodeInfo.DATASET_NODE)
						datasetPaths.add(pPaths[i]);
					else {
						clearSelection();
						super.setSelectionPath(pPaths[0]);
						return;
					}
				}
			}
			if(!datasetPaths.isEmpty())
				super.setSelectionPaths(datasetPaths.toArray(new TreePath[datasetPaths.size()]));
		}
	}
	
	/**
	 * Routes every button and popup item of the panel to its handler by action command.
	 */
	private class LanriVexDataActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			// The earlier branches compare with ==, which matches only because each command is the
			// same string literal given to setActionCommand; the later branches use
			// equalsIgnoreCase, which accepts commands in any case.
			if(e.getActionCommand()== "datasetCommentBtn")
				datasetCommentBtnPressed();
			else if(e.getActionCommand()== "datasetQualityBtn")
				datasetQualityBtnPressed();
			else if(e.getActionCommand() == "sessionCommentBtn")
				sessionCommentBtnPressed();
			else if(e.getActionCommand() == "subjectInfoBtn") 
				subjectInfoBtnPressed();
			else if(e.getActionCommand() == "cellInfoBtn") 
				cellInfoBtnPressed();	
			else if(e.getActionCommand() == "cellInfoBtn") 
				cellInfoBtnPressed();	
			else if (e.getActionCommand() == "findDataBtn")
				findDataBtnPressed();
			else if(e.getActionCommand() == "addDatasetsBtn") 
				addDatasetsBtnPressed();
			else if(e.getActionCommand() == "deleteDatasetBtn") 
				deleteDatasetBtnPressed();
			else if(e.getActionCommand() == "deleteCellBtn") 
				deleteCellBtnPressed();
			else if(e.getActionCommand() == "deleteSubjectBtn") 
				deleteSubjectBtnPressed();
			else if(e.getActionCommand() == "reportBtn") 
				; // reports are not handled
			else if(e.getActionCommand() == "recSettingsBtn")
				recSettingsBtnPressed();
			else if(e.getActionCommand() == "datasetPropsBtn")
				datasetPropsBtnPressed();
			else if(e.getActionCommand().equalsIgnoreCase("datasetNameBtn"))
				editDatasetNameBtnPressed();
			else if(e.getActionCommand().equalsIgnoreCase("datasetFileNameBtn"))
				editDatasetFileNameBtnPressed();
			else if(e.getActionCommand().equalsIgnoreCase("datasetRecDateBtn"))
				editRecDateBtnPressed();
			else if(e.getActionCommand().equalsIgnoreCase("datasetExperimenterBtn"))
				editDatasetExperimenterBtnPressed();
			else if(e.getActionCommand().equalsIgnoreCase("datasetExperimentBtn"))
				editDatasetExperimentBtnPressed();
			else if(e.getActionCommand().equalsIgnoreCase("datasetFolderBtn")) 
				editFolderBtnPressed();
			else if(e.getActionCommand().equalsIgnoreCase("refreshTreeItem"))
				refreshTree();
			else if(e.getActionCommand().equalsIgnoreCase("removeSubjectLinkBtn"))
				removeSubjectLinkBtnPressed();
			else if(e.getActionCommand().equalsIgnoreCase("removeCellLinkBtn"))
				removeCellLinkBtnPressed();
			else if(e.getActionCommand().equalsIgnoreCase("removeCommentBtn"))
				removeCommentBtnPressed();
			else if(e.getActionCommand().equalsIgnoreCase("removeRecSettingsBtn"))
				removeRecSettingsBtnPressed();
			else if(e.getActionCommand().equalsIgnoreCase("addSubjectBtn"))
				addSubjectBtnPressed();
			else if(e.getActionCommand().equalsIgnoreCase("addCellBtn"))
				addCellBtnPressed();
			else if(e.getActionCommand().equalsIgnoreCase("retrieveDataItem"))
				quickRetrieveItemPressed();
			else if(e.getActionCommand().equalsIgnoreCase("deleteItem"))
				deleteItemPressed();
		}
	}
	
	/**
	 * Shows the tree popup and selects the row under the pointer, so the popup's actions act on
	 * the clicked node.
	 */
	private class PopupListener extends MouseAdapter {
		JPopupMenu popup;
		
		PopupListener(JPopupMenu popupMenu) {
			popup = popupMenu;
		}
		
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}
		
		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}
		
		private void maybeShowPopup(MouseEvent e) {
			// Checked on both press and release, because platforms differ on which of the two
			// mouse events is the popup trigger.
			if(e.isPopupTrigger()) {
				popup.show(e.getComponent(), e.getX(), e.getY());
				// getClosestPathForLocation picks the nearest row even when the click falls below
				// the last row; selecting it runs the selection listener, which sets the popup
				// items for that node type.
				tree.setSelectionPath(tree.getClosestPathForLocation(e.getX(), e.getY()));
			}
		}
	}
}
