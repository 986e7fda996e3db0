/*
 * Builds the journal window: a project table sits above a tabbed pane, and the pane's
 * documentation tab pairs a tree of a project's documents, analyses, experiments and stimuli with
 * a panel that shows and edits the selected entry. Choosing a project rebuilds the tree and passes
 * the project ID to the other tabs. Choosing a leaf reads its row through db into a TypeDoc holder
 * and hands that holder to the matching display panel. The flags editedDoc and newDoc, together
 * with alteredDocType and editedNode, carry one pending change from the new or edit action to
 * submitDocumentBtnPressed, which writes the change and refreshes the tree. While an entry is
 * being edited, its editFlag column holds the editor's personID, and it goes back to 0 on submit
 * or when the edit is discarded. Deletes and link changes run inside db transactions after
 * reference checks against the register tables.
 */
package LanriVex;

import LordeDor.LanriVexAttachments;
import LordeDor.LanriVexData;
import LordeDor.LanriVexDiary;
import LordeDor.LanriVexManageTemplatesPanel;
import LordeDor.LanriVexProjectSelection;
import LordeDor.LanriVexProjectsPanel;
import LordeDor.LanriVexSetupsPanel;

import LanriVexHelperFunctions.LanriVexTextHelpers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class LanriVexJournal extends JInternalFrame {
	
	/***************************************
	 * GUI panels and components
	 **************************************/
	private String user,userID,userRealName;
	/**
	 * Used only to build the LanriVexAccess helper in the constructor; every query goes through
	 * db.
	 */
	private Connection conn;
	/**
	 * Desktop that hosts this frame; the data tab uses it, and quickRetrieveItemPressed places its
	 * result windows on it.
	 */
	private JDesktopPane desktopPane;
	/**
	 * Every lookup, insert, update and transaction in this class and its inner panels runs through
	 * this helper.
	 */
	protected LanriVexAccess db;
	private LanriVexProjectSelection projectSelection;
	private Container cp;
	/**
	 * Project-table row that projectSelectUpdate last loaded into the tree.
	 */
	private int lastSelectedProject;
	private LanriVexDiary diaryPanel;
	/**
	 * Category names, used both as tree groups and as the choices offered for a new document;
	 * position i lines up with documentTables[i] and with idTable[i] and idColumns[i] in
	 * createModel.
	 */
	private Vector<String> documentCategories;
	/**
	 * Table holding each category's entries, parallel to documentCategories: positions 0, 5 and 9
	 * name the analysis, experiment and stimulus tables, and every other position names the shared
	 * documents table.
	 */
	private String[] documentTables;
	private DocumentTree overview;
	private DocumentProperties docProperties;
	/**
	 * Kind of the pending change: the chosen category name for a new entry, or the node's table
	 * name for an edit; the DocumentProperties lookups switch on these two vocabularies.
	 */
	private String alteredDocType;
	/**
	 * Node opened by the edit action; submit takes its ID for the update, and a discard uses it to
	 * release the lock.
	 */
	private DocumentNodeInfo editedNode;
	/**
	 * True from the edit action until the change is submitted, discarded or replaced by
	 * displayDocument.
	 */
	private boolean editedDoc = false;
	/**
	 * True once a new entry has been laid out in the panel and until it is inserted or dropped.
	 */
	private boolean newDoc = false;
	/**
	 * Self-reference so the anonymous listeners can parent their dialogs on this frame.
	 */
	private JInternalFrame frame;
	/**
	 * Click handler attached to the six editable labels only while an entry is new or under edit.
	 */
	private LanriVexJournalMouseListener ml;
	/**
	 * One dispatcher shared by the document buttons, the list buttons and the popup items, routed
	 * by action command.
	 */
	private LanriVexJournalActionListener al;
	private LanriVexProjectReport reportPanel;
	private LanriVexData dataPanel;
	private LanriVexProjectsPanel projectsPanel;
	private LanriVexSetupsPanel setupsPanel;
	private LanriVexManageTemplatesPanel templatesPanel;
	private ResourceBundle resources;
	/**
	 * Set by either key listener while Ctrl is held, so that a following N, S or E key is read as
	 * a shortcut.
	 */
	private boolean cntrlPressed = false;
	/**
	 * Popup items are kept as fields so the tree listener can enable or disable them for each
	 * selection.
	 */
	private JMenuItem deleteItem;
	private JMenuItem refreshItem;
	private JMenuItem retrieveItem;

	
	/*******************************************
	 * Constructor
	 ******************************************/
	public LanriVexJournal(Connection c,JDesktopPane pane,ResourceBundle resources) {
		// The four true flags make the internal frame resizable, closable, maximizable and
		// iconifiable.
		super("Journal",true,true,true,true);
		this.frame = this;
		this.conn = c;
		// db needs this frame and the connection, and every lookup below runs through it, so it is
		// built before anything else.
		this.db = new LanriVexAccess(this,conn);
		this.resources = resources;
		this.user = db.getCurrentUser();
		this.desktopPane = pane;
		this.ml = new LanriVexJournalMouseListener();
		this.al = new LanriVexJournalActionListener();
		// Maps the login name to a person row; escapeLiteral doubles quotes, so a login such as
		// a'b stays one SQL literal.
		this.userID = db.getColumnValue("persons", "personID", "userName = '" + escapeLiteral(this.user) + "'").toString();
		// The "first last" form built here is what askForDeletePermission compares with node
		// authors and what the getValues methods turn back into a personID.
		this.userRealName = db.getColumnValue("persons", "CONCAT(firstName,' ',lastName)", "personID ='" + this.userID + "'").toString();
		// The category list starts as the enumeration of the documents.type column.
		this.documentCategories = db.getEnumerations("documents", "type");
		// The three inserts run in this order so that each index refers to the list as already
		// grown by the previous insert; Vector.add(index, value) throws unless the index is at
		// most the size, so the enumeration needs at least seven values for position 9 to exist.
		this.documentCategories.add(0,"analysis/result");
        this.documentCategories.add(5,"experiment");
		this.documentCategories.add(9,"stimulus");
		// Twelve table names, one per category position; createModel indexes this array with the
		// category index, so the category list must not grow past twelve entries.
		this.documentTables = new String[]{"Analyses","documents","documents","documents","documents","Experiments","documents", "documents", "documents","Stimuli","documents","documents"};
		// The GUI is built before the popup because createPopupMenu attaches the popup to the tree
		// that setGUI creates.
		setGUI(900,600);
		createPopupMenu();
		setVisible(true);
	}
	
	
	/**
	 * Builds all tab panels, wires their listeners, and places the project table above the tabbed
	 * pane in a vertical split.
	 */
	private void setGUI(int width, int height) {
		setSize(width,height);
		
		cp = this.getContentPane();
		cp.setLayout(new BorderLayout());
		
		projectsPanel = new LanriVexProjectsPanel(db,userRealName,userID);
		// When the projects tab signals a change, the project table above it is reloaded.
		projectsPanel.projectChange.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				projectSelection.refreshTable();
				
			}
		});
		diaryPanel = new LanriVexDiary(db,userID);
		diaryPanel.fillDiaryTable(null);
		// Icons come from resource-bundle keys resolved by getResource; a missing key yields an
		// empty name.
		dataPanel = new LanriVexData(db,desktopPane,new ImageIcon(getResource("datasetLeafImage")));
		setupsPanel = new LanriVexSetupsPanel(db,new ImageIcon(getResource("hardwareLeafImage")),new ImageIcon(getResource("setupLeafImage")));
		reportPanel = new LanriVexProjectReport(db);
		templatesPanel = new LanriVexManageTemplatesPanel(db);
		
		// overview holds the document tree and its four buttons, and all four send their commands
		// to the shared action listener.
		this.overview = new DocumentTree();
		overview.newDocumentBtn.addActionListener(this.al);
		overview.editDocumentBtn.addActionListener(this.al);
		overview.submitDocumentBtn.addActionListener(this.al);
		overview.deleteDocumentBtn.addActionListener(this.al);
		// Keyboard shortcuts on the tree: Ctrl+N, Ctrl+S, Ctrl+E and Delete.
		overview.docTree.tree.addKeyListener(new DocumentTreeKeyListener());
		

		// Selecting a tree row first settles any pending change, then either shows an entry leaf
		// with its actions enabled or clears the panel for the root or a category.
		overview.docTree.tree.addTreeSelectionListener(new TreeSelectionListener() {
	         
	         @Override
	         public void valueChanged(TreeSelectionEvent arg0) {
	           // A cleared selection, count zero, only disables the list controls.
	           if(overview.docTree.tree.getSelectionCount() !=0) {
	        	   
	        	   //check for unsubmitted documents
	        	   if(editedDoc | newDoc) {
	        		  
						// Yes submits the pending change; No drops it and, for an edit, writes 0
						// back to the lock.
						Object[] options = {"Yes","No"};
						int n = JOptionPane.showOptionDialog(frame,"Document was edited/created, submit changes?","Changes have been made!",JOptionPane.YES_NO_OPTION, 
								JOptionPane.WARNING_MESSAGE,null,options,options[0]);
						
						if(n == JOptionPane.YES_OPTION) {
							submitDocumentBtnPressed();
						}
						else {
							// the changes are discarded: the entry's lock is released, and the
							// question is not asked a second time below
							if(editedDoc) lowerEditFlag(editedNode.tableName,"ID = '" + editedNode.documentId + "'");
							editedDoc = false;
							newDoc = false;
						}
					}
		            
		            // Read after the dialog: submitting replaces the tree model, and if no node is
		            // left selected, the null check ends the handler.
		            DefaultMutableTreeNode node = (DefaultMutableTreeNode) overview.docTree.tree.getLastSelectedPathComponent();
		            if (node == null) return;
		            Object nodeInfo = node.getUserObject();
		            // Only leaves below level 1 are entries; a category node at level 1 with no
		            // entries is also a leaf, which is why the level test is needed.
		            if (node.isLeaf() && (node.getLevel()>1)) {
		                
		                if(node.isLeaf() && (node.getLevel()>1)) {
		                	
		                	//check for unsubmitted documents
		     	        	if(editedDoc | newDoc) {
		     	        		Object[] options = {"Yes","No"};

		     	        		
		     					int n = JOptionPane.showOptionDialog(frame,"Document was edited/created, submit changes?","Changes have been made!",JOptionPane.YES_NO_OPTION, 
		     							JOptionPane.WARNING_MESSAGE,null,options,options[0]);
		     					
		     					if(n == JOptionPane.YES_OPTION) {
		     						submitDocumentBtnPressed();
		     					}
		     				}
		                	// Only entry leaves reach this point, so the user object is a
		                	// DocumentNodeInfo carrying table, ID and type.
		                	DocumentNodeInfo info = (DocumentNodeInfo)nodeInfo;
		                	
		                	//enable/disable retrieve data menu item
		                	if (info.type == DocumentNodeInfo.EXPERIMENT_NODE) {
			                	retrieveItem.setEnabled(true);
			                }else if(info.type == DocumentNodeInfo.STIMULUS_NODE) {
			                	retrieveItem.setEnabled(true);
			                }else if(info.type == DocumentNodeInfo.ANALYSIS_NODE) {
			                	retrieveItem.setEnabled(true);
			                }else {
			                	retrieveItem.setEnabled(false);
			                }
			                
		                    // displayDocument also clears both edit flags, so the panel now shows
		                    // the entry read-only.
		                    displayDocument(info);
		                	deleteItem.setEnabled(true);
		                    overview.deleteDocumentBtn.setEnabled(true);
		                    overview.editDocumentBtn.setEnabled(true);
		                    // The attachment, data basis and stimulus lists accept additions only
		                    // while an entry is shown.
		                    docProperties.attachments.enableAttachmentList();
		                    docProperties.analysisPanel.dataBasisList.addDataBasisBtn.setEnabled(true);
		                    docProperties.experimentPanel.stimList.addStimulusBtn.setEnabled(true);
		                }
		            }
		            else {
		                // For the root or a category, the panel is emptied and every entry action
		                // is disabled.
		                displayDocument(null);
		                overview.deleteDocumentBtn.setEnabled(false);
		                retrieveItem.setEnabled(false);
		                deleteItem.setEnabled(false);
		                overview.editDocumentBtn.setEnabled(false);
		                docProperties.attachments.disableAttachmentList();
		                docProperties.analysisPanel.dataBasisList.addDataBasisBtn.setEnabled(false);
		                docProperties.experimentPanel.stimList.addStimulusBtn.setEnabled(false);
		            }
	           }
	           else {
	        	   docProperties.attachments.disableAttachmentList();
	        	   docProperties.analysisPanel.dataBasisList.addDataBasisBtn.setEnabled(false);
	        	   docProperties.experimentPanel.stimList.addStimulusBtn.setEnabled(false);
	           }
	         }
	      });
		
		// Built after the tree listener is registered; that listener reads docProperties only on
		// later selection events, by which time the panel exists.
		docProperties = new DocumentProperties();
		// DataBasisList does not register the shared listener on its own buttons, so both are
		// wired here; StimulusList wires its own.
		docProperties.analysisPanel.dataBasisList.addDataBasisBtn.addActionListener(this.al);
		docProperties.analysisPanel.dataBasisList.deleteDataBasisBtn.addActionListener(this.al);
		
		// Project table for the current user; its row selection drives the document tree and the
		// project-specific tabs.
		projectSelection = new LanriVexProjectSelection(db,this.userID);
		// Changing the project row settles a pending change, then points every tab at the new
		// project, or at -1 when nothing is selected.
		projectSelection.projectTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {

				if(editedDoc | newDoc) {
					Object[] options = {"Yes","No"};
					int n = JOptionPane.showOptionDialog(frame,"Document was edited/created, submit changes?","Changes have been made!",JOptionPane.YES_NO_OPTION, 
							JOptionPane.WARNING_MESSAGE,null,options,options[0]);
					
					if(n == JOptionPane.YES_OPTION) {
						submitDocumentBtnPressed();
					}
				}
				// -1 means no row is selected.
				if(projectSelection.getSelectedRow() != -1){

					// Only a person with an involvements row for the project can create documents
					// and edit data; anyone else gets an empty tree and the data tab in VIEW_MODE.
					if(db.existsEntryInTable("involvements", new String[]{"projectID","personID"},new String[]{projectSelection.getSelectedProjectID(),userID}, new String[]{"AND"})) {
						// The tree is rebuilt only when the selected row differs from the
						// selection panel's lastSelectedProject.
						if(projectSelection.getSelectedRow() != projectSelection.lastSelectedProject) { 
							projectSelectUpdate(projectSelection.getSelectedProjectID());
						}
						// The wait cursor covers the three setProject calls, each of which loads
						// data for the project.
						setCursor(new Cursor(Cursor.WAIT_CURSOR));
						overview.newDocumentBtn.setEnabled(true);
						reportPanel.setProject(projectSelection.getSelectedProjectID());
						dataPanel.setProject(projectSelection.getSelectedProjectID(),LanriVexData.EDIT_MODE);
						templatesPanel.setProject(projectSelection.getSelectedProjectID());
						setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					}
					else {
						// -1 is the project ID that createModel skips, giving a tree that holds
						// only the root.
						projectSelectUpdate("-1");
						overview.newDocumentBtn.setEnabled(false);
						reportPanel.setProject("-1");
						dataPanel.setProject(projectSelection.getSelectedProjectID(),LanriVexData.VIEW_MODE);
						templatesPanel.setProject("-1");
					}
					// The projects tab follows the selection whether or not the user is involved.
					projectsPanel.setProject(projectSelection.getSelectedProjectID());
					
				}
				else {
					projectSelectUpdate("-1");
					overview.newDocumentBtn.setEnabled(false);
					projectsPanel.setProject("-1");
					reportPanel.setProject("-1");
					dataPanel.setProject("-1",LanriVexData.VIEW_MODE);
					templatesPanel.setProject("-1");
				}
			}
		});
		
		// Documentation tab: the tree and its buttons on the left, the entry view in the centre.
		JPanel documentationPanel = new JPanel(new BorderLayout());
		documentationPanel.setBackground(Color.white);
		documentationPanel.add(overview,BorderLayout.WEST);
		documentationPanel.add(docProperties,BorderLayout.CENTER);
		
		// Tabs carry only icons, each loaded through a resource-bundle key.
		JTabbedPane tabPane = new JTabbedPane();
		tabPane.setBackground(Color.white);
		tabPane.addTab(null,new ImageIcon(getResource("diarySmall")), diaryPanel);
		tabPane.addTab(null,new ImageIcon(getResource("projectSmall")), projectsPanel);
		tabPane.addTab(null,new ImageIcon(getResource("documentationSmall")), documentationPanel);
		tabPane.addTab(null,new ImageIcon(getResource("dataSmall")), dataPanel);
		tabPane.addTab(null,new ImageIcon(getResource("templatesSmall")), templatesPanel);
		tabPane.addTab(null,new ImageIcon(getResource("reportSmall")), reportPanel);
		tabPane.addTab(null,new ImageIcon(getResource("setupsSmall")), setupsPanel);
	
		
		// The false argument turns off continuous relayout while the divider is dragged.
		JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false);
		pane.add(projectSelection,0);
		pane.add(tabPane,1);
		// Puts the divider 120 pixels down, leaving the project table as a short strip above the
		// tabs.
		pane.setDividerLocation(120);
		cp.add(pane,BorderLayout.CENTER);
	}
	
	
	/**
	 * Builds the tree's right-click menu of delete, retrieve and refresh items; each item sends
	 * its action command to the shared listener, and retrieveItem starts disabled until a suitable
	 * leaf is chosen.
	 */
	public void createPopupMenu() {
        retrieveItem=new JMenuItem("retrieve datasets");
        retrieveItem.setActionCommand("retrieveItem");
        retrieveItem.setToolTipText("retrieve the datasets that belong to the selected item");
        retrieveItem.addActionListener(al);
        retrieveItem.setEnabled(false);
         
        deleteItem=new JMenuItem("delete");
        deleteItem.setActionCommand("deleteItem");
        deleteItem.setToolTipText("delete the selected item");
        deleteItem.addActionListener(al);
        
        refreshItem=new JMenuItem("refresh tree");
        refreshItem.setToolTipText("refresh the tree content");
        refreshItem.setActionCommand("refreshItem");
        refreshItem.addActionListener(al);

        JPopupMenu popup=new JPopupMenu();
       
        popup.add(deleteItem);
        popup.addSeparator();
        popup.add(retrieveItem);
        popup.addSeparator();
        popup.add(refreshItem);

        // The popup opens on the document tree, and opening it also selects the row under the
        // pointer.
        MouseListener popupListener=new PopupListener(popup);
        overview.docTree.tree.addMouseListener(popupListener);
	}
	 

	
		
	/**
	 * Records the current project row and rebuilds the tree for projectID; passing -1 leaves only
	 * the root.
	 */
	private void projectSelectUpdate(String projectID) {
		lastSelectedProject = projectSelection.getSelectedRow();
		overview.docTree.refreshTree(projectID);
	}
	
	/**
	 * Shows the entry behind info, or clears the text and attachment list when info is null, then
	 * drops any pending change state and makes the labels read-only again.
	 */
	private void displayDocument(DocumentNodeInfo info) {
		if (info != null){

			String registerTable=null;
			String registerIDColumn=null;

			// readDocumentFromDB returns null for a table name it does not know, and the panel is
			// then left as it was.
			Object docInfo = readDocumentFromDB(info);
			if(docInfo != null) {
				docProperties.displayProperties(docInfo);
				docProperties.revalidate();
			}
			
			// Each entry table has its own attachment table keyed by a different ID column, and
			// that pair is passed to the attachment list.
			if(info.tableName.equalsIgnoreCase("documents")) {
				registerTable = "documentAttachments";
				registerIDColumn = "documentID";
			}else if(info.tableName.equalsIgnoreCase("analyses")) {
				registerTable = "analysisAttachments";
				registerIDColumn = "analysisID";
			}else if(info.tableName.equalsIgnoreCase("stimuli")) {
				registerTable = "stimulusAttachments";
				registerIDColumn = "stimulusID";
			}else if(info.tableName.equalsIgnoreCase("experiments")) {
				registerTable = "experimentAttachments";
				registerIDColumn = "experimentID";
				// Experiments also reload their linked stimuli from stimulusRegister.
				docProperties.experimentPanel.stimList.refreshStimulusList(info.documentId,"stimulusRegister","experimentID");
			}
			
			if(registerTable != null) {
				docProperties.attachments.refreshAttachmentList(info.documentId,registerTable,registerIDColumn);
				// Runs for all four known tables and filters analysisDataBase by analysisID equal
				// to this entry's ID.
				docProperties.analysisPanel.dataBasisList.refreshDataBasisList(info.documentId,"analysisDataBase","analysisID");
			}	
		}
		else {
			docProperties.textArea.setText("");
			docProperties.attachments.disableAttachmentList();
		}
		//reset editflags
		this.editedDoc = false;
		// Both flags are cleared here without touching editFlag, so a caller must settle a pending
		// edit, including its lock, before showing another entry.
		this.newDoc = false;
		this.revalidate();
		
		//disable editing option in all documents
		docProperties.documentPanel.docNameTF.removeMouseListener(this.ml);
		// Removing ml and the raised borders turns the six editable labels back into plain text.
		docProperties.analysisPanel.nameLabel.removeMouseListener(this.ml);
		docProperties.experimentPanel.nameLabel.removeMouseListener(this.ml);
		docProperties.stimulusPanel.stimNameLabel.removeMouseListener(this.ml);
		docProperties.experimentPanel.subtypeLabel.removeMouseListener(this.ml);
		docProperties.experimentPanel.setupLabel.removeMouseListener(this.ml);
		docProperties.documentPanel.docNameTF.setBorder(null);
		docProperties.analysisPanel.nameLabel.setBorder(null);
		docProperties.experimentPanel.nameLabel.setBorder(null);
		docProperties.experimentPanel.subtypeLabel.setBorder(null);
		docProperties.experimentPanel.setupLabel.setBorder(null);
		docProperties.stimulusPanel.stimNameLabel.setBorder(null);
		
	}
	
	/**
	 * Reads one entry into the holder class for its table, one query per column; the table name is
	 * matched ignoring case, so Analyses from documentTables matches analyses, and an unknown
	 * table gives null.
	 */
	private Object readDocumentFromDB(DocumentNodeInfo info) {
		
		if(info.tableName.equalsIgnoreCase("documents")) {
			DocumentTypeDoc docInfo = new DocumentTypeDoc();
				
				docInfo.setID(info.documentId);
				docInfo.setName(db.getColumnValue(info.tableName, "name", "id ='" + info.documentId + "'").toString());
				docInfo.setDate(db.getColumnValue(info.tableName, "date", "id ='" + info.documentId + "'").toString());
				docInfo.setText(db.getColumnValue(info.tableName, "text", "ID = '" + info.documentId + "'").toString());
				docInfo.setType(db.getColumnValue(info.tableName,"type", "ID = '" + info.documentId + "'").toString());
				// The author is resolved in two steps: authorID from the entry row, then that
				// person's first and last name joined by a space.
				docInfo.setAuthor(db.getColumnValue("persons", "CONCAT(firstName,' ',lastName)", "personID = '"+db.getColumnValue(info.tableName,"authorID", "ID = '" + info.documentId + "'")+"'").toString());
				return docInfo;
		}
		else if(info.tableName.equalsIgnoreCase("analyses")) {
			AnalysisTypeDoc docInfo = new AnalysisTypeDoc();
			
			docInfo.setID(info.documentId);
			docInfo.setDate(db.getColumnValue(info.tableName, "date", "id ='" + info.documentId + "'").toString());
			docInfo.setName(db.getColumnValue(info.tableName, "name", "id ='" + info.documentId + "'").toString());
			docInfo.setProject(db.getColumnValue(info.tableName,"originalProjectID", "id ='" + info.documentId + "'").toString());
			docInfo.setText(db.getColumnValue(info.tableName, "text", "ID = '" + info.documentId + "'").toString());
			// IDs and names of the linked experiments come from separate queries; the second joins
			// analysisDatabase to experiments on experimentID.
			docInfo.setDataBasisIDs(db.getColumnValues("analysisDatabase","experimentID","analysisID = '"+ info.documentId + "'"));
			docInfo.setDataBasisNames(db.getColumnValues("analysisDatabase a,experiments e","e.name","e.ID = a.experimentID AND a.analysisID = '"+ info.documentId + "'"));
			docInfo.setAuthor(db.getColumnValue("persons", "CONCAT(firstName,' ',lastName)", "personID = '"+db.getColumnValue(info.tableName,"authorID", "ID = '" + info.documentId + "'")+"'").toString());
			return docInfo;
		}
		else if(info.tableName.equalsIgnoreCase("experiments")) {
			ExperimentTypeDoc docInfo = new ExperimentTypeDoc();

			docInfo.setID(info.documentId);
			docInfo.setDate(db.getColumnValue(info.tableName, "date", "id ='" + info.documentId + "'").toString());
			docInfo.setName(db.getColumnValue(info.tableName, "name", "id ='" + info.documentId + "'").toString());
			// Unlike the analysis and stimulus cases, project here holds the project name, taken
			// through a join on originalProjectID, so ExperimentDisplay shows it without another
			// lookup.
			docInfo.setProject(db.getColumnValue(info.tableName + " e ,projects p","p.name", "p.projectID= e.originalProjectID AND e.id ='" + info.documentId + "'").toString());
			docInfo.setText(db.getColumnValue(info.tableName, "text", "ID = '" + info.documentId + "'").toString());
			docInfo.setAuthor(db.getColumnValue("persons", "CONCAT(firstName,' ',lastName)", "personID = '"+db.getColumnValue(info.tableName,"authorID", "ID = '" + info.documentId + "'")+"'").toString());
			// Setup and stimulus names are resolved by joining the experiment row with setups and
			// stimuli on their ID columns.
			docInfo.setSetup(db.getColumnValue(info.tableName + " e ,setups s","s.name", "s.setupID = e.setupID AND e.id ='" + info.documentId + "'").toString());
			docInfo.setStimulus(db.getColumnValue(info.tableName + " e, stimuli s","s.name", "s.ID = e.stimulusID AND e.id ='" + info.documentId + "'").toString());
			docInfo.setType(db.getColumnValue(info.tableName, "type", "ID = '" + info.documentId + "'").toString());
			return docInfo;
		}	
		else if(info.tableName.equalsIgnoreCase("stimuli")) {
			StimulusTypeDoc docInfo = new StimulusTypeDoc();
			
			docInfo.setID(info.documentId);
			docInfo.setDate(db.getColumnValue(info.tableName, "date", "id ='" + info.documentId + "'").toString());
			docInfo.setName(db.getColumnValue(info.tableName, "name", "id ='" + info.documentId + "'").toString());
			docInfo.setProject(db.getColumnValue(info.tableName,"originalProjectID", "id ='" + info.documentId + "'").toString());
			docInfo.setText(db.getColumnValue(info.tableName, "text", "ID = '" + info.documentId + "'").toString());
			docInfo.setAuthor(db.getColumnValue("persons", "CONCAT(firstName,' ',lastName)", "personID = '"+db.getColumnValue(info.tableName,"authorID", "ID = '" + info.documentId + "'")+"'").toString());
			return docInfo;
		}
		
		return null;
	}
	
	/**
	 * Settles any pending change, asks for a category, then lays out an empty panel of that kind
	 * and enters new-entry mode; nothing is written until submit.
	 */
	private void newDocumentBtnPressed() {
		
		if(editedDoc | newDoc) {
			Object[] options = {"Yes","No"};
			int n = JOptionPane.showOptionDialog(frame,"Document was edited/created, submit changes?","Changes have been made!",JOptionPane.YES_NO_OPTION, 
					JOptionPane.WARNING_MESSAGE,null,options,options[0]);
			
			if(n == JOptionPane.YES_OPTION) {
				submitDocumentBtnPressed();
			}
			else if(editedDoc) {
				// the edit is discarded: its lock is released
				lowerEditFlag(editedNode.tableName,"ID = '" + editedNode.documentId + "'");
			}
			editedDoc = false;
			newDoc = false;
		}
		
		// The Vector is copied into an array because showInputDialog takes Object[]; categories[0]
		// is preselected.
		String[] categories = new String[this.documentCategories.size()];
		
		for(int i = 0; i < this.documentCategories.size(); i++) {
			
			categories[i] = this.documentCategories.get(i);
		}
		
		String category = (String) JOptionPane.showInputDialog(this,
				"Please assign the new document to a certain category.",
				"Category Selection",
				JOptionPane.QUESTION_MESSAGE,null,categories,categories[0]);
		
		// Cancelling returns null and leaves the current view untouched.
		if((category != null)) {
			// clearDisplay empties the fields, then setDisplay swaps in the panel for the category
			// and fills defaults such as date, author and project.
			docProperties.clearDisplay(category);
			docProperties.setDisplay(category);
			// Holds the category name; for example, experiment makes getTable return experiments
			// and getRegisterTable return experimentRegister at submit.
			this.alteredDocType = category;
			this.newDoc = true;
			//deselect tree
			this.overview.docTree.tree.setSelectionInterval(-1, -1);
			// Edit and delete target a selected entry, so they are disabled while the new one is
			// unsaved; submit becomes the only way forward.
			overview.editDocumentBtn.setEnabled(false);
			overview.submitDocumentBtn.setEnabled(true);
			overview.deleteDocumentBtn.setEnabled(false);
			docProperties.textArea.setEditable(true);
			
			//enable editing option in all document categories
			docProperties.documentPanel.docNameTF.addMouseListener(this.ml);
			docProperties.analysisPanel.nameLabel.addMouseListener(this.ml);
			docProperties.experimentPanel.nameLabel.addMouseListener(this.ml);
			docProperties.experimentPanel.subtypeLabel.addMouseListener(this.ml);
			docProperties.experimentPanel.setupLabel.addMouseListener(this.ml);
			docProperties.stimulusPanel.stimNameLabel.addMouseListener(this.ml);
			docProperties.documentPanel.docNameTF.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			docProperties.analysisPanel.nameLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			docProperties.experimentPanel.nameLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			docProperties.experimentPanel.subtypeLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			docProperties.experimentPanel.setupLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			docProperties.stimulusPanel.stimNameLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			
			// Resets the shared Ctrl state, so a Ctrl release lost while a dialog was open does
			// not make later keys count as shortcuts.
			cntrlPressed = false;
		}
		
	}
	
	/**
	 * Asks for a new title for the panel named by source and writes it into that panel's name
	 * label; a cancelled dialog returns null and the title stays unchanged.
	 */
	private void editDocumentName(String source) {
		
		if (source.equalsIgnoreCase("document")){
			 String previousTitle = docProperties.documentPanel.docNameTF.getText();
			 String newTitle = JOptionPane.showInputDialog(this,"Please enter a document title.",previousTitle);
			 if(newTitle != null) {
				 docProperties.documentPanel.docNameTF.setText(newTitle);
			 }
		}
		else if (source.equalsIgnoreCase("analysis")){
			 String previousTitle = docProperties.analysisPanel.nameLabel.getText();
			 String newTitle = JOptionPane.showInputDialog(this,"Please enter a document title.",previousTitle);
			 if(newTitle != null) {
				 docProperties.analysisPanel.nameLabel.setText(newTitle);
			 }
		}
		else if (source.equalsIgnoreCase("stimulus")){
			 String previousTitle = docProperties.stimulusPanel.stimNameLabel.getText();
			 String newTitle = JOptionPane.showInputDialog(this,"Please enter a document title.",previousTitle);
			 if(newTitle != null) {
				 docProperties.stimulusPanel.stimNameLabel.setText(newTitle);
			 }
		}
		else if (source.equalsIgnoreCase("experiment")){
			 String previousTitle = docProperties.experimentPanel.nameLabel.getText();
			 String newTitle = JOptionPane.showInputDialog(this,"Please enter a document title.",previousTitle);
			 if (newTitle != null){
				 docProperties.experimentPanel.nameLabel.setText(newTitle);
			 }
		}
	}
	
	/**
	 * Offers the values of the experiments.type enumeration with the current type preselected and
	 * writes the choice into the type label.
	 */
	private void editExperimentType() {
		String previousType = docProperties.experimentPanel.subtypeLabel.getText();
		Vector<String> tmpTypes = db.getEnumerations("experiments", "type");
		Object[] types = new Object[tmpTypes.size()];
		
		//determine previous index
		int previousTypeIndex = tmpTypes.indexOf(previousType);
		
		// indexOf gives -1 when the label text is not in the list, for example an empty label
		// after clearContent, so the first type is preselected; the enumeration must not be empty,
		// since types[0] is then read.
		if(previousTypeIndex == -1) {
			previousTypeIndex = 0;
		}
		
		for(int i = 0; i < tmpTypes.size(); i++) {
			types[i] = tmpTypes.get(i);
		}
		
		Object newTitle = JOptionPane.showInputDialog(this,"Please select an experiment Type.","experiment type",JOptionPane.QUESTION_MESSAGE,null,types,types[previousTypeIndex]);
		
		if (newTitle != null){
				docProperties.experimentPanel.subtypeLabel.setText(newTitle.toString());
		}
	}
	
	/**
	 * Lets the user pick one of the setup names, writing it into the label and its tooltip;
	 * ExperimentDisplay.getValues later turns that name back into a setupID.
	 */
	private void editExperimentSetup() {
		Object[] setups = db.getColumnValues("setups", "name");
		
		String setup = (String) JOptionPane.showInputDialog(this,"Select a setup.","Setup selection",JOptionPane.QUESTION_MESSAGE,null,setups,setups.length > 0 ? setups[0] : null);

		// a cancelled choice keeps the setup shown
		if(setup == null) return;
		docProperties.experimentPanel.setupLabel.setText(setup);
		docProperties.experimentPanel.setupLabel.setToolTipText(setup);
	}
	
	/**
	 * Opens the selected entry for editing after the lock and project checks, then writes the
	 * user's personID into the entry's editFlag.
	 */
	private void editDocumentBtnPressed() {
		
		// The selected node's user object is cast directly, so a node must be selected when this
		// runs.
		DocumentNodeInfo info = (DocumentNodeInfo) ((DefaultMutableTreeNode)overview.docTree.tree.getLastSelectedPathComponent()).getUserObject();
		// n starts at 0, which equals YES_OPTION, so an unlocked entry goes ahead without a
		// question.
		int n=0;
		//check for edit flag
		int editFlag = checkEditFlag(info.tableName,"ID = '" + info.documentId + "'");
		
		// editFlag holds the personID of whoever holds the lock, with 0 meaning free; a non-zero
		// value is turned into that person's name for the warning, whose default button is No.
		if(editFlag != 0) {
			String editUser = db.getColumnValue("persons","CONCAT(firstName,' ',lastName)","personID = '" + editFlag + "'").toString();
			
			Object[] options = {"Yes","No"};
			n = JOptionPane.showOptionDialog(this,"Entry is locked by user: " + editUser + "! \n Do you want to ignore this?",
					"Warning! Entry is locked!",JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,null,options,options[1]);
		}
		
		// Goes ahead when the entry is free or the user chose to override the lock.
		if((n == JOptionPane.YES_OPTION) | (editFlag == 0)) {
			//check if stimulus originates in current project
			if(info.tableName.equalsIgnoreCase("stimuli")) {
				//check for project
				if(!db.getColumnValue("stimuli", "originalProjectID", "id ='" + info.documentId + "'").toString().equals(projectSelection.getSelectedProjectID())) {
					// A stimulus made in another project needs confirmation; any answer other than
					// Yes, including closing the dialog, ends the method before the lock is taken.
					Object[] options = {"Yes","No"};
					int resp = JOptionPane.showOptionDialog(this,"Stimulus was defined in another project! Do you want to ignore this and edit anyways?",
							"Warning! Stimulus originates in another project!",JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,null,options,options[1]);
					if(resp != JOptionPane.YES_OPTION) {
						return;
					}
				}
				//check for multiple projects
				if(db.existsEntryInTable("stimulusRegister sr JOIN experimentRegister er ON sr.stimulusID ='" + info.documentId + "' AND er.experimentID = sr.experimentID", "projectID !",projectSelection.getSelectedProjectID())) {
					// Reached when a register row ties this stimulus, through one of its
					// experiments, to a project other than the current one; this also needs an
					// explicit Yes.
					Object[] options = {"Yes","No"};
					int resp = JOptionPane.showOptionDialog(this,"Stimulus is also used in another project! Do you want to ignore this and edit anyways?",
							"Warning! Stimulus also used in another project!",JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,null,options,options[1]);
					if(resp != JOptionPane.YES_OPTION) {
						return;
					}
				}
			}
		
			
			//enable editing option in all document categories
			docProperties.documentPanel.docNameTF.addMouseListener(this.ml);
			// Same label activation as for a new entry: each click on a named label opens its edit
			// dialog.
			docProperties.analysisPanel.nameLabel.addMouseListener(this.ml);
			docProperties.experimentPanel.nameLabel.addMouseListener(this.ml);
			docProperties.experimentPanel.subtypeLabel.addMouseListener(this.ml);
			docProperties.experimentPanel.setupLabel.addMouseListener(this.ml);
			docProperties.stimulusPanel.stimNameLabel.addMouseListener(this.ml);
			docProperties.documentPanel.docNameTF.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			docProperties.analysisPanel.nameLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			docProperties.experimentPanel.nameLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			docProperties.experimentPanel.subtypeLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			docProperties.experimentPanel.setupLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			docProperties.stimulusPanel.stimNameLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			// The description becomes editable and gets focus, so typing and Ctrl+S work straight
			// away.
			docProperties.textArea.setEditable(true);
			docProperties.textArea.requestFocusInWindow();

			// Set before the lock is written; submit and the discard paths read this flag to
			// decide what to do.
			this.editedDoc = true;
			
			//store editFlag in database
			hoistEditFlag(info.tableName,"ID = '" + info.documentId + "'");
			
			// The lock now holds this user's ID; edit stays disabled and submit enabled until the
			// change is settled.
			overview.editDocumentBtn.setEnabled(false);
			overview.submitDocumentBtn.setEnabled(true);
			// Holds the table name, for example Experiments, which is the edit vocabulary the
			// DocumentProperties lookups expect.
			this.alteredDocType = info.tableName;
			this.editedNode = info;
			cntrlPressed = false;
		}
	}

	/**
	 * Writes the pending new or edited entry and returns the view to read-only; it returns at once
	 * when neither flag is set, so the key shortcuts can call it at any time.
	 */
	private void submitDocumentBtnPressed() {			
		//does this funtion need to be executed?
		if(!(newDoc) & !(editedDoc)) {
			return;
		}
		
		//disable editing option in all documents
		docProperties.documentPanel.docNameTF.removeMouseListener(this.ml);
		docProperties.analysisPanel.nameLabel.removeMouseListener(this.ml);
		docProperties.experimentPanel.nameLabel.removeMouseListener(this.ml);
		docProperties.stimulusPanel.stimNameLabel.removeMouseListener(this.ml);
		docProperties.experimentPanel.subtypeLabel.removeMouseListener(this.ml);	
		docProperties.experimentPanel.setupLabel.removeMouseListener(this.ml);	
		docProperties.documentPanel.docNameTF.setBorder(null);
		docProperties.analysisPanel.nameLabel.setBorder(null);
		docProperties.experimentPanel.nameLabel.setBorder(null);
		docProperties.experimentPanel.subtypeLabel.setBorder(null);
		docProperties.experimentPanel.setupLabel.setBorder(null);
		docProperties.stimulusPanel.stimNameLabel.setBorder(null);
		// The description stays read-only until the next new or edit action.
		docProperties.textArea.setEditable(false);
		
		//retrieve column names and values for prospective edit
		String[] columns = docProperties.getColumns(this.alteredDocType);
		// Columns and values come from the same panel in the same order, for example name,
		// authorID, originalProjectID, date, text, editFlag for an analysis, and the trailing
		// value 0 clears the lock on update.
		Vector<String> values = docProperties.getProperties(this.alteredDocType);
		
		// Only analyses and experiments have a register table; it ties a new row to the current
		// project.
		String registerTable = docProperties.getRegisterTable(this.alteredDocType);
		String table = docProperties.getTable(this.alteredDocType);
		
		//determine where to insert or update
		if(this.newDoc) {
			// The ID returned by the insert becomes the first value of the register row.
			int id = db.insertNewRow(table,values,columns);
			//check for register column
			if(registerTable != null) {
				// The values vector is reused for the register row as new ID then project ID,
				// matched by position to the register table's columns as db lists them, so that
				// table must have exactly these two columns in this order.
				values.removeAllElements();
				values.add(Integer.toString(id));
				values.add(projectSelection.getSelectedProjectID());
				Vector<String> tempColNames = db.getTableColumnNames(registerTable);
				String[] registerColumns = new String[tempColNames.size()];
				for(int i = 0; i < tempColNames.size(); i++) {
					registerColumns[i] = tempColNames.get(i);
				}
				db.insertNewRow(registerTable,values,registerColumns);
			}
		}
		else {
			// The edited row is addressed by the ID stored in editedNode when editing began.
			int id = Integer.valueOf(editedNode.documentId);
			db.updateRow(table,values,columns,"ID = '" + id + "'");
		}
		// Both flags are cleared before the refresh, so the tree listener fired by the new model
		// does not ask about this change again.
		this.editedDoc = false;
		this.newDoc = false;
		overview.submitDocumentBtn.setEnabled(false);
		overview.docTree.refreshTree(projectSelection.getSelectedProjectID());
		// Focus returns to the tree so its key shortcuts work straight away.
		overview.docTree.tree.requestFocusInWindow();
	}

	/**
	 * Deletes the selected entry after the author check and a confirmation, dispatching on the
	 * node type, then rebuilds the tree whatever the answer.
	 */
	private void deleteDocumentBtnPressed() {		
		DocumentNodeInfo info = null;
		//check if node is selected
		try{
			 // With nothing selected, getLastSelectedPathComponent gives null, and with the root
			 // selected, the user object is a String; either exception just ends the method.
			 info = (DocumentNodeInfo) ((DefaultMutableTreeNode)overview.docTree.tree.getLastSelectedPathComponent()).getUserObject();
		}catch (Exception e) {
			return;
		}
		//permission to delete?
		if(!askForDeletePermission(info)) {
			return;
		}
		Object[] options = {"Yes","No"};
		// No is the default button.
		int n = JOptionPane.showOptionDialog(this,"Do you really want to delete this document?",
				"Remove entry from database?",JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,null,options,options[1]);

		if (n == JOptionPane.YES_OPTION){

			// Category nodes match none of the four types, so nothing is deleted for them.
			if(info.type == DocumentNodeInfo.DOCUMENT_NODE) {
				deleteDocument(info);
			}else if(info.type == DocumentNodeInfo.ANALYSIS_NODE) {
				deleteAnalysis(info);
			}else if(info.type == DocumentNodeInfo.STIMULUS_NODE) {
				deleteStimulus(info);
			}else if(info.type == DocumentNodeInfo.EXPERIMENT_NODE) {
				deleteExperiment(info);
			}
		}
		overview.docTree.refreshTree(projectSelection.getSelectedProjectID());
	}
	
	/**
	 * Refuses while any experiment links to the stimulus in stimulusRegister; otherwise deletes
	 * its attachments and its row inside one transaction.
	 */
	private void deleteStimulus(DocumentNodeInfo info) {
	
		Object[] ids = db.getColumnValues("stimulusRegister", "experimentID", "stimulusID ='" + info.documentId + "'");

		//check for constrainst
		if(ids.length > 0) {
			JOptionPane.showMessageDialog(this,"Other experiments reference this stimulus!\n delete not allowed!",
					"Foreign key coflict!",JOptionPane.ERROR_MESSAGE);
		}
		else {
			//start transaction
			boolean success = true;
			// Begins the transaction before the attachments are removed, so a failed row removal
			// leads to rollback.
			db.setTransactionBegin();
			//delete attachments first
			docProperties.attachments.deleteAllAttachments();
			//remove entry from table
			if(success) success = success && (db.removeEntryFromTable("stimuli", "ID = '" + info.documentId + "'"));
			//commit transaction
			if(success) {db.setTransactionCommit();} else {db.setTransactionRollback();}
		}
	}
	
	/**
	 * Refuses when another project has a register row for the analysis; otherwise removes, in
	 * order, its experiment links, this project's register row and the analysis row, committing
	 * only if each removal succeeded.
	 */
	private void deleteAnalysis(DocumentNodeInfo info) {
		//check for other project entries
		Object[] ids = db.getColumnValues("analysisRegister", "projectID", 
				"analysisID ='" + info.documentId + "'" + " AND projectID <> '" + projectSelection.getSelectedProjectID() + "'");

		if(ids.length > 0) {
		JOptionPane.showMessageDialog(this,"Other projects reference this analysis!\n delete not allowed!",
				"Foreign key coflict!",JOptionPane.ERROR_MESSAGE);
		}
		else {
			//start transaction
			boolean success = true;
			db.setTransactionBegin();
			//delete attachments first
			docProperties.attachments.deleteAllAttachments();
			//remove entry from table
			if(success) success = success && db.removeEntryFromTable("analysisDataBase", "analysisID = '" + info.documentId + "'");
			// Each step runs only if all earlier steps succeeded, so the first failure skips the
			// rest and ends in rollback.
			if(success) success = success && db.removeEntryFromTable("analysisRegister", "analysisID = '" + info.documentId + "'" +" AND projectID = '" + projectSelection.getSelectedProjectID() + "'");
			if(success) success = success && db.removeEntryFromTable("analyses", "ID = '" + info.documentId + "'");
			//commit transaction
			if(success) {db.setTransactionCommit();} else {db.setTransactionRollback();}
		}
	}
	
	/**
	 * Refuses when another project has registered the experiment; otherwise removes this project's
	 * register row, the experiment's stimulus links and then the experiment row, in that order.
	 */
	private void deleteExperiment(DocumentNodeInfo info) {
		//check for other project entries
		Object[] ids = db.getColumnValues("experimentRegister", "experimentID", 
				"experimentID ='" + info.documentId + "' AND " + "projectID <> '" + projectSelection.getSelectedProjectID() + "'");

		//check for constraints
		if(ids.length > 0) {
		JOptionPane.showMessageDialog(this,"Other projects reference this experiment!\n delete not allowed!",
				"Foreign key coflict!",JOptionPane.ERROR_MESSAGE);
		}
		else {
			//start transaction
			boolean success = true;
			db.setTransactionBegin();
			//delete attachments first
			docProperties.attachments.deleteAllAttachments();
			//remove entry from table
			if(success) success = success && db.removeEntryFromTable("experimentRegister", "experimentID = '" + info.documentId + "'" + " AND projectID = '" + projectSelection.getSelectedProjectID() + "'");
			// Stimulus links are removed before the experiment row they refer to.
			if(success) {
				success = success && db.removeEntryFromTable("stimulusRegister", "experimentID = '" + info.documentId + "'");
				if(success)	success = success && db.removeEntryFromTable("experiments", "ID = '" + info.documentId + "'");
			}
			//commit transaction
			if(success) {db.setTransactionCommit();} else {db.setTransactionRollback();}
		}
	}
	
	/**
	 * Plain documents have no register rows, so only their attachments and their row are removed.
	 */
	private void deleteDocument(DocumentNodeInfo info) {
		//start transaction
		boolean success = true;
		db.setTransactionBegin();
		//delete attachments first
		docProperties.attachments.deleteAllAttachments();
		//remove Entry from table
		if(success) success = success && db.removeEntryFromTable("documents", "ID = '" + info.documentId + "'");
		//commit transaction
		if(success) {db.setTransactionCommit();} else {db.setTransactionRollback();}
	}
	
	/**
	 * Only the author may delete; the node's author name is compared with the user's real name
	 * ignoring case, and anyone else gets an error dialog and false.
	 */
	private boolean askForDeletePermission(DocumentNodeInfo info) {
		if(this.userRealName.equalsIgnoreCase(info.author)) {
			return true;
		}
		JOptionPane.showMessageDialog(this,"Only the author may delete this document!",
				"Access denied!",JOptionPane.ERROR_MESSAGE);
		
		return false;
	}

	/**
	 * Links an experiment to the selected analysis, taken from this project's own experiments or
	 * from another project's registered ones, and registers that experiment with the current
	 * project if it is not yet registered.
	 */
	private void addAnalysisDataBasis() {
		
		//boolean flags
		boolean importExp = false;
		boolean thisProject = false;
		boolean thisProjectHasExperiments = false;
		
		//ask for import
		Object[] options = {"this project","import"};
		int answer = JOptionPane.showOptionDialog(this, "You may link this analysis to an experiment designed in this project or import from another project.",
				"Import?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,null, options,options[0]);
		
		// YES_OPTION is the first button, labelled this project.
		if(answer == JOptionPane.YES_OPTION) {
				thisProject = true;
				thisProjectHasExperiments = db.existsEntryInTable("experiments", "originalProjectID", projectSelection.getSelectedProjectID());
				// With no experiments of its own, the user may switch to import; choosing cancel
				// leaves thisProject true, thisProjectHasExperiments false and importExp false, so
				// no list is built and only the closing refresh runs.
				if(!thisProjectHasExperiments) {		
					// The same options array is relabelled for the second dialog.
					options[0] = "import";options[1] = "cancel";
					int importAnswer = JOptionPane.showOptionDialog(this, "There are no experiments defined within this project. \n Import from another project?",
						"Import Experiments?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,null, options,options[0]);
					if(importAnswer == JOptionPane.YES_OPTION) {
						importExp = true;
						thisProject = false;
					}
				}
		}else {
			 // Choosing import, or closing the dialog, which returns CLOSED_OPTION, takes the
			 // import path.
			 thisProject = false;
			 importExp = true;
			 
		}
		//assign experiments to be displayed
		Object[] experiments = null;
		
		//queries to choose from
		if (thisProject && thisProjectHasExperiments) {
			experiments = db.getColumnValues("experiments", "name","originalProjectID = '" + projectSelection.getSelectedProjectID() + "'");
		}
		else if(importExp) {
			//what project to import from
			Object[] projects = db.getColumnValues("projects","name");
			// A cancelled choice gives null, which escapeLiteral turns into the text null, so the
			// next query then looks for a project of that name.
			String project = (String) JOptionPane.showInputDialog(this,"Select the project you want to import from.","Project selection",
					JOptionPane.QUESTION_MESSAGE,null,projects,projects[0]);
			//retrieve experiment list from other project
			experiments = db.getDistinctColumnValues("experiments e, experimentRegister er,projects p","e.name","e.ID = er.experimentID AND er.projectID = p.projectID AND p.name ='" + escapeLiteral(project) + "'");
		}
		
		//user interaction to select data from the compiled list
		String experiment = null;
		// The experiment dialog is skipped when the list is empty or was never built, leaving
		// experiment null.
		if(experiments != null && experiments.length > 0) experiment = (String) JOptionPane.showInputDialog(this,"Select the experiment.","Experiment selection",
				JOptionPane.QUESTION_MESSAGE,null,experiments,experiments[0]);
			
		//enter selected data into dataBase
		DocumentNodeInfo info = (DocumentNodeInfo) ((DefaultMutableTreeNode)overview.docTree.tree.getLastSelectedPathComponent()).getUserObject();
		if (experiment != null) {	
			//start transaction
			db.setTransactionBegin();
			//insert into analysis database
			Object expID = db.getColumnValue("experiments", "ID","name ='" + escapeLiteral(experiment) + "'");
			String[] columns = new String[]{"analysisID","experimentID"};
			Vector<String>values = new Vector<String>();
			values.add(info.documentId);
			values.add(expID.toString());
			// A result of -2 from insertNewRow is treated as failure and rolls the transaction
			// back.
			if(db.insertNewRow("analysisDataBase", values, columns) == -2) {
				db.setTransactionRollback();
				return;
			}
			//insert into experimentRegister if entity is still undefined
			columns[0] = "experimentID";
			columns[1] = "projectID";
			values.set(0,expID.toString());
			values.set(1,projectSelection.getSelectedProjectID());
			// Registers only when the pair is missing, so linking an experiment already registered
			// here adds no duplicate row.
			if(!db.existsEntryInTable("experimentRegister",new String[]{"experimentID","projectID"},new String[]{expID.toString(),projectSelection.getSelectedProjectID()}, new String[]{" AND "})) {
				if(db.insertNewRow("experimentRegister", values,columns) == -2){
					db.setTransactionRollback();
					return;
				}
			}
			//commit transaction
			db.setTransactionCommit();
		}
		docProperties.analysisPanel.dataBasisList.refreshDataBasisList(info.documentId,"analysisDataBase","analysisID");
		
	}
		
	/**
	 * Removes the link between the selected analysis and the experiment selected in the list,
	 * which is looked up by name, and drops that experiment's register row for this project unless
	 * the experiment was made in this project; no transaction is used.
	 */
	private void deleteAnalysisDataBasis() {
		
		DocumentNodeInfo info = (DocumentNodeInfo) ((DefaultMutableTreeNode)overview.docTree.tree.getLastSelectedPathComponent()).getUserObject();
		Object expID = db.getColumnValue("experiments", "ID", "name ='" + escapeLiteral(docProperties.analysisPanel.dataBasisList.dataBasisList.getSelectedValue()) + "'");
		//delete from analysisDataBase
		db.removeEntryFromTable("analysisDataBase","experimentID = '" + expID + "'" + " AND analysisID = '" + info.documentId + "'");
		
		//remove from experimentRegister unless the experiment originates in this project
		Object orgProjectID = db.getColumnValue("experiments", "originalProjectID", "ID = '" + expID + "'");

		// Example: an experiment made in project 3 and linked from project 5 loses its row (expID,
		// 5) in experimentRegister; viewed from project 3, its register row stays.
		if(!orgProjectID.toString().equals(projectSelection.getSelectedProjectID())) {
			db.removeEntryFromTable("experimentRegister","experimentID = '" + expID + "' AND projectID ='" + projectSelection.getSelectedProjectID() + "'");
		}
		docProperties.analysisPanel.dataBasisList.refreshDataBasisList(info.documentId,"analysisDataBase","analysisID");
	}
	
	
	/**
	 * Links a stimulus to the selected experiment, chosen from this project's stimuli or from
	 * those made in another project, and skips the insert when the pair already exists.
	 */
	private void addStimulusToExperiment() {
					
		//ask for import
		Object[] projects = null;
		String stimulus = null;
		Object[] allStimNames;
		Object projectID = null;
		
		Object[] options = {"this project","import"};
		int n = JOptionPane.showOptionDialog(this, "You may select a stimulus designed in this project or import from another project.",
				"Import?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,null, options,options[0]);
		
		//assign correct stimulus list to display
		if(n == JOptionPane.YES_OPTION) {
			// The project ID is kept so the chosen stimulus name can later be resolved within that
			// project.
			projectID = this.projectSelection.getSelectedProjectID();
			allStimNames = db.getColumnValues("stimuli", "name","originalProjectID ='" + this.projectSelection.getSelectedProjectID() +"'");
			if(allStimNames.length > 0) stimulus = (String) JOptionPane.showInputDialog(this,"Select a stimulus defined in this project.","Stimulus selection",
					JOptionPane.QUESTION_MESSAGE,null,allStimNames,allStimNames[0]);
		}
		else {
			//import from another project
			projects = db.getColumnValues("projects","name");
			// First picks the source project by name; cancelling leaves stimulus null, and nothing
			// is written.
			String project = (String) JOptionPane.showInputDialog(this,"Select a stimulus defined in this project.","Stimulus selection",
					JOptionPane.QUESTION_MESSAGE,null,projects,projects[0]);
			if(project != null) {
				// The subquery turns the chosen project name into its projectID.
				allStimNames = db.getColumnValues("stimuli", "name","originalProjectID = (select projectID from projects where name ='" + escapeLiteral(project) + "')");
				projectID = db.getColumnValue("projects", "projectID", "name='" + escapeLiteral(project) + "'");
				if(allStimNames.length > 0) stimulus = (String) JOptionPane.showInputDialog(this,"Select a stimulus defined in this project.","Stimulus selection",
						JOptionPane.QUESTION_MESSAGE,null,allStimNames,allStimNames[0]);
			}
		}
		
		//execute command
		if(stimulus != null) {
			DocumentNodeInfo info = (DocumentNodeInfo) ((DefaultMutableTreeNode)overview.docTree.tree.getLastSelectedPathComponent()).getUserObject();
			
			//start transaction
			db.setTransactionBegin();
			
			//add entry to database
			Object stimID = db.getColumnValue("stimuli", "ID", "name ='" + escapeLiteral(stimulus) + "' AND originalProjectID='" + escapeLiteral(projectID) +"'");
			// The stimulus is found by name within its originating project, so equal names from
			// different projects do not clash.
			String[] columns = new String[]{"stimulusID","experimentID"};
			//check for multiple entry
			if(!db.existsEntryInTable("stimulusRegister",new String[]{"stimulusID","experimentID"},new String[]{stimID.toString(),info.documentId}, new String[]{" AND "})) {
				// Inserts only when the pair is not yet registered; a duplicate choice just
				// commits an empty transaction.
				Vector<String> values = new Vector<String>();
				values.add(stimID.toString());
				values.add(info.documentId);
				if(db.insertNewRow("stimulusRegister", values, columns) == -2) {
					db.setTransactionRollback();return;}
			}
			//commit transaction
			db.setTransactionCommit();
			
			// The list is reloaded from stimulusRegister so it shows the new link.
			docProperties.experimentPanel.stimList.refreshStimulusList(info.documentId,"stimulusRegister","experimentID");
		}
	}
	
	/**
	 * Unlinks the stimulus selected in the list from the selected experiment; the stimulus ID is
	 * looked up by name alone, and no transaction is used.
	 */
	private void removeStimulusFromExperiment() {
		
		DocumentNodeInfo info = (DocumentNodeInfo) ((DefaultMutableTreeNode)overview.docTree.tree.getLastSelectedPathComponent()).getUserObject();
		//look up the selected stimulus
		Object stimID = db.getColumnValue("stimuli", "ID", "name ='" + escapeLiteral(docProperties.experimentPanel.stimList.stimulusList.getSelectedValue()) + "'");
		
		//remove entry from stimulusRegister
		db.removeEntryFromTable("stimulusRegister","stimulusID = '" + stimID + "'" + " AND experimentID = '" + info.documentId + "'");
		
		docProperties.experimentPanel.stimList.refreshStimulusList(info.documentId,"stimulusRegister","experimentID");
	}
	
	/**
	 * Prepares a value for use between single quotes in the hand-built conditions: each backslash
	 * is doubled, then each quote is doubled, so a'b becomes a''b and a\b becomes a\\b, while null
	 * becomes the text null through String.valueOf.
	 */
	private static String escapeLiteral(Object value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * Returns the editFlag of the row matching condition as an int, 0 meaning free and anything
	 * else the locking personID; Integer.valueOf throws NumberFormatException if the value is not
	 * a number.
	 */
	private int checkEditFlag(String table,String condition) {
		int editFlag = Integer.valueOf(db.getColumnValue(table, "editFlag", condition).toString());
		return editFlag;		
	}
	
	/**
	 * Locks a row by writing the current user's personID into its editFlag column.
	 */
	private void hoistEditFlag(String table,String condition) {
		Vector<String> value = new Vector<String>();
		value.add(userID);
		
		db.updateRow(table, value, new String[]{"editFlag"}, condition);	
	}
	
	/**
	 * Releases a lock by writing 0, the value checkEditFlag reads as free.
	 */
	private void lowerEditFlag(String table,String condition) {
		Vector<String> value = new Vector<String>();
		value.add("0");
		
		db.updateRow(table, value, new String[]{"editFlag"}, condition);
	}
	
	/**
	 * Looks up key in the bundle given to the constructor; a missing key yields an empty string
	 * instead of an exception.
	 */
	protected String getResourceString(String key) {
		String resourceString;
 		
		try {
			resourceString = resources.getString(key);
		} catch (MissingResourceException e) {
			resourceString = "";
		}
 		
		return resourceString;
	}		
	
	/**
	 * Resolves the bundle entry for key as a resource path relative to this class through
	 * Class.getResource.
	 */
	protected URL getResource(String key) {
		String name = getResourceString(key);
		if(name!=null) {
			URL url = this.getClass().getResource(name);
			return url;
		}
		else {
			return null;
		}
	}
	
	/**
	 * Panel listing the stimuli linked to the shown experiment, with add and delete buttons that
	 * send addStimulusBtn and deleteStimulusBtn to the shared listener; names and IDs are held in
	 * parallel arrays.
	 */
	class StimulusList extends JPanel {
		private JButton addStimulusBtn;
		private JButton deleteStimulusBtn;
		private JList stimulusList;
		private Object[] stimulusNames;
		private Object[] stimulusIDs;
		
		public StimulusList() {
			super(new BorderLayout());
			setPreferredSize(new Dimension(150,140));
			setBorder(BorderFactory.createTitledBorder("applied stimuli"));
			setBackground(Color.white);
			setGui();
		}
		
		private void setGui() {
			stimulusList = new JList();
			stimulusList.setFont(new Font("SansSerif", Font.BOLD, 9));
			stimulusList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			stimulusList.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent arg0) {
					// Delete is usable only while a stimulus is selected in the list.
					if(stimulusList.getSelectedIndex() != -1) {
						deleteStimulusBtn.setEnabled(true);
					}
					else {
						deleteStimulusBtn.setEnabled(false);
					}
				}
			});
			
			//Scrollpanes
			JScrollPane attachmentScrollPane = new JScrollPane(stimulusList);
			attachmentScrollPane.setAutoscrolls(true);
			attachmentScrollPane.setPreferredSize(new Dimension(150,110));
			
			//buttons
			addStimulusBtn = new JButton("add");
			addStimulusBtn.setPreferredSize(new Dimension(60,15));
			addStimulusBtn.setActionCommand("addStimulusBtn");
			addStimulusBtn.setFont(new Font("SansSerif",Font.BOLD,9));
			addStimulusBtn.setToolTipText("add stimulus to this experiment");
			// Add starts disabled; the tree listener enables it once an entry leaf is chosen.
			addStimulusBtn.setEnabled(false);
			addStimulusBtn.addActionListener(al);
			
			deleteStimulusBtn = new JButton("delete");
			deleteStimulusBtn.setPreferredSize(new Dimension(60,15));
			deleteStimulusBtn.setFont(new Font("SansSerif",Font.BOLD,9));
			deleteStimulusBtn.setToolTipText("remove attachment from this document");
			deleteStimulusBtn.setEnabled(false);
			deleteStimulusBtn.setActionCommand("deleteStimulusBtn");
			deleteStimulusBtn.addActionListener(al);
			
			JPanel btnPanel = new JPanel(new GridLayout(1,2));
			btnPanel.setBackground(Color.white);
			btnPanel.setPreferredSize(new Dimension(150,20));
			btnPanel.add(addStimulusBtn);
			btnPanel.add(deleteStimulusBtn);
			
			add(attachmentScrollPane,BorderLayout.CENTER);
			add(btnPanel,BorderLayout.SOUTH);
		}
		
		/**
		 * Reloads the list from stimuli joined with registerTable on stimulusID and filtered by
		 * registerIdColumn equal to docID; for docID 7 with stimulusRegister and experimentID, the
		 * condition reads stimuli.ID = stimulusRegister.stimulusID AND
		 * stimulusRegister.experimentID='7'. A null docID empties the list and both arrays.
		 */
		private void refreshStimulusList(String docID,String registerTable,String registerIdColumn) {
			
			if(docID != null) {
				String whereClause =  "stimuli.ID = " + registerTable + ".stimulusID" + " AND "+ registerTable + "." + registerIdColumn + "='" + docID + "'";	
			
				stimulusNames = db.getColumnValues("stimuli," + registerTable,"name", whereClause);
				// IDs come from a second query with the same condition; only the names go into the
				// list model.
				stimulusIDs = db.getColumnValues("stimuli," + registerTable,"ID", whereClause);
			
				DefaultListModel listModel = new DefaultListModel();
			
				for(int i = 0; i < stimulusNames.length; i++) {
					listModel.addElement(stimulusNames[i]);
				}
				stimulusList.setModel(listModel);
			}
			else {
				stimulusIDs = null;
				stimulusNames = null;
				DefaultListModel listModel = new DefaultListModel();
				stimulusList.setModel(listModel);
			}
		}
	}
	
	/**
	 * Panel listing the experiments an analysis is based on, with add and delete buttons whose
	 * action commands reach the shared listener through the wiring in setGUI of the journal.
	 */
	class DataBasisList extends JPanel {
		private JButton addDataBasisBtn;
		private JButton deleteDataBasisBtn;
		private JList dataBasisList;
		private Object[] dataBasisNames;
		private Object[] dataBasisIDs;
		
		public DataBasisList() {
			super(new BorderLayout());
			setPreferredSize(new Dimension(150,140));
			setBackground(Color.white);
			setBorder(BorderFactory.createTitledBorder("analysed experiments"));
			setGui();
		}
		
		private void setGui() {
			dataBasisList = new JList();
			dataBasisList.setFont(new Font("SansSerif", Font.BOLD, 9));
			dataBasisList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			dataBasisList.addListSelectionListener(new ListSelectionListener() {

				@Override
				public void valueChanged(ListSelectionEvent arg0) {

					if(dataBasisList.getSelectedIndex() != -1) {
						deleteDataBasisBtn.setEnabled(true);
					}
					else {
						deleteDataBasisBtn.setEnabled(false);
					}
				}
			});
			
			//Scrollpanes
			JScrollPane attachmentScrollPane = new JScrollPane(dataBasisList);
			attachmentScrollPane.setAutoscrolls(true);
			attachmentScrollPane.setPreferredSize(new Dimension(150,110));
			
			//buttons
			addDataBasisBtn = new JButton("add");
			addDataBasisBtn.setPreferredSize(new Dimension(50,15));
			addDataBasisBtn.setActionCommand("addDataBasisBtn");
			addDataBasisBtn.setMargin(new Insets(1,1,1,1));
			addDataBasisBtn.setFont(new Font("SansSerif",Font.BOLD,9));
			addDataBasisBtn.setToolTipText("add experimtent to this analysis");
			// Add starts enabled here, unlike in StimulusList; the tree listener then toggles it
			// with each selection.
			addDataBasisBtn.setEnabled(true);
			
			deleteDataBasisBtn = new JButton("delete");
			deleteDataBasisBtn.setPreferredSize(new Dimension(50,15));
			deleteDataBasisBtn.setMargin(new Insets(1,1,1,1));
			deleteDataBasisBtn.setFont(new Font("SansSerif",Font.BOLD,9));
			deleteDataBasisBtn.setToolTipText("remove experiment from this analysis");
			deleteDataBasisBtn.setEnabled(false);
			deleteDataBasisBtn.setActionCommand("deleteDataBasisBtn");
			
			JPanel btnPanel = new JPanel(new GridLayout(1,2));
			btnPanel.setBackground(Color.white);
			btnPanel.setPreferredSize(new Dimension(150,20));
			btnPanel.add(addDataBasisBtn);
			btnPanel.add(deleteDataBasisBtn);
			
			add(attachmentScrollPane,BorderLayout.CENTER);
			add(btnPanel,BorderLayout.SOUTH);
		}
		
		/**
		 * Reloads the list from experiments joined with registerTable on experimentID and filtered
		 * by registerIdColumn equal to docID; a null docID empties the list and both arrays.
		 */
		private void refreshDataBasisList(String docID,String registerTable,String registerIdColumn) {
			if(docID != null) {
				String whereClause =  "experiments.ID = " + registerTable + ".experimentID" + " AND "+ registerTable + "." + registerIdColumn + "='" + docID + "'";	
			
				dataBasisNames = db.getColumnValues("experiments," + registerTable,"name", whereClause);
				dataBasisIDs = db.getColumnValues("experiments," + registerTable,"ID", whereClause);
			
				DefaultListModel listModel = new DefaultListModel();
			
				for(int i = 0; i < dataBasisNames.length; i++) {
					listModel.addElement(dataBasisNames[i]);
				}
				dataBasisList.setModel(listModel);
			}
			else {
				dataBasisIDs = null;
				dataBasisNames = null;
				DefaultListModel listModel = new DefaultListModel();
				dataBasisList.setModel(listModel);
			}
		}
	}
	
	/**
	 * Builds a dataset query for the selected analysis, experiment or stimulus and opens it in a
	 * new LanriVexRetrieveData window on the desktop.
	 */
	private void quickRetrieveItemPressed() {
		DocumentNodeInfo nodeInfo = (DocumentNodeInfo) ((DefaultMutableTreeNode)overview.docTree.tree.getLastSelectedPathComponent()).getUserObject();
		
		// Columns common to every node type; the analysis and stimulus cases add their own name
		// columns.
		String select = "SELECT d.datasetID,d.name,concat(d.datafolder,d.filename) as location,e.name as experiment,recDate,d.subjectID,d.cellID,d.quality";
		String id = ((DocumentNodeInfo)((DefaultMutableTreeNode)overview.docTree.tree.getLastSelectedPathComponent()).getUserObject()).documentId;
		String from = "";
		String where = "";
		
		// Other node types keep from and where empty; the retrieve item is disabled for them by
		// the tree listener.
		switch(nodeInfo.type) {
			case DocumentNodeInfo.ANALYSIS_NODE:
				// For an analysis: datasets of every experiment linked to it in analysisDatabase.
				select += ",a.name as analysis";
				from = " FROM datasets d,experiments e, analysisDatabase ad, analyses a";
				where = " WHERE d.experimentID = e.id AND d.experimentID = ad.experimentID AND ad.analysisID = a.id AND a.ID ='" + id +"'";
				break;
			case DocumentNodeInfo.EXPERIMENT_NODE:
				// For an experiment: the datasets recorded under that experiment.
				from = " FROM datasets d,experiments e";
				where = " WHERE d.experimentID = e.id AND d.experimentID = '" + id +"'";
				break;
			case DocumentNodeInfo.STIMULUS_NODE:
				// For a stimulus: datasets of every experiment that uses it according to
				// stimulusRegister.
				select += ",s.id as stimulusID, s.name as stimulus";
				from = " FROM datasets d,experiments e, stimulusRegister sr, stimuli s";
				where = " WHERE d.experimentID = e.id AND d.experimentID = sr.experimentID AND s.ID = sr.stimulusID AND s.ID ='" + id +"'";
				break;				
		
		}
		
		String query = select + from + where;
		
		LanriVexRetrieveData retrieveData = new LanriVexRetrieveData(db);
		desktopPane.add(retrieveData);
		// Windows are cascaded 30 pixels per earlier desktop component; with two windows already
		// open, the count is 3 after the add, so the new one lands at (60, 60).
		retrieveData.setLocation(30*(desktopPane.getComponentCount() - 1), 30*(desktopPane.getComponentCount() - 1));
		retrieveData.moveToFront();
		desktopPane.revalidate();
		// The query is pushed after the window is placed and brought to the front.
		retrieveData.pushCommand(query);
		
	}

	/**
	 * Scrollable single-selection tree whose model is rebuilt from the database for each project.
	 */
	class JournalDocumentTree extends JPanel {
		
		public JTree tree;
		
		public JournalDocumentTree(){
			super(new BorderLayout());
			
			setBackground(Color.white);
			setPreferredSize(new Dimension(200,500));
			
			tree = new JTree();
			
			setupDocumentTree();
			JScrollPane treePane  = new JScrollPane(tree);
			treePane.setBackground(Color.white);
			treePane.setPreferredSize(new Dimension(200,500));
			add(treePane);
			
		}
		
		private void setupDocumentTree() {
			tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			// The tree starts with the -1 project, which gives only the root.
			refreshTree("-1");
		}
				
		/**
		 * Replaces the model with a new one for projectID; when something was selected, the paths
		 * that were open below the first row are expanded again.
		 */
		public void refreshTree(String projectID) {
			//remember expanded path
			boolean refresh = false;
			
			Enumeration<TreePath> expanded = null;
			// Expansion is captured only when something is selected; otherwise the new tree shows
			// collapsed.
			if(tree.getSelectionCount() > 0) {
				expanded = tree.getExpandedDescendants(tree.getPathForRow(0));
				refresh = true;
			}
			
			
			DefaultTreeModel model = (DefaultTreeModel) createModel(projectID);
			// With asksAllowsChildren set, the model treats a node as a leaf only if it disallows
			// children, so empty categories still draw as folders while entries draw as leaves.
			model.setAsksAllowsChildren(true);
			
			tree.setModel(model);

			if(refresh) {
				LanriVexTextHelpers.expandTree(tree, expanded);
			}
			
		}
		
		/**
		 * Builds the root, one node per category titled with its entry count, and one leaf per
		 * entry carrying table, name, ID, author and node type; for project -1 only the root is
		 * returned.
		 */
		private TreeModel createModel(String projectID) {
			DefaultMutableTreeNode root = new DefaultMutableTreeNode("Documents");
			
			// Where the entry IDs come from for each category position: the register tables for
			// analyses and experiments, the entry tables otherwise.
			String[] idTable = {"analysisRegister","documents","documents","documents","documents","ExperimentRegister","documents","documents","documents","Stimuli","documents","documents"};
			String[] idColumns = {"analysisID","ID","ID","ID","ID","experimentID","ID","ID","ID","ID","ID","ID"};
			
			DefaultMutableTreeNode[] documentCategoryNodes = new DefaultMutableTreeNode[documentCategories.size()];
			
			
			for(int i = 0; i < documentCategories.size(); i++) {
				Object[] names = null;
				Object[] ids = null;
				Object[] authors = null;
				
				//exclude undefined project
				if(!projectID.equals("-1")) {
					// Documents are filtered by projectID and by type equal to the category; the
					// leaves below pair names[j], authors[j] and ids[j] by position, so these
					// three queries must return rows in the same order.
					if(documentTables[i].equalsIgnoreCase("documents")) {
						names = db.getColumnValues(documentTables[i], "name","projectID = '" + projectID + "'" + " AND type = '" + documentCategories.get(i) + "'");
						authors = db.getColumnValues(documentTables[i] + ", persons p", "concat(p.firstName,' ',p.lastName)","projectID = '" + projectID + "' AND type = '" +  documentCategories.get(i) 
								+ "' AND p.personID = " + documentTables[i] + ".authorID");
						ids = db.getColumnValues(idTable[i], idColumns[i],"projectID = '" + projectID + "'" + " AND type = '" + documentCategories.get(i) + "'");
					}else if(documentTables[i].equalsIgnoreCase("Stimuli")) {
						// Stimuli shown are those linked through an experiment registered in the
						// project, or made in it; name and author are then fetched one query per
						// ID.
						ids = db.getDistinctColumnValues("stimuli s","S.id","s.id IN(" + 
								"SELECT DISTINCT s.id FROM stimuli s, stimulusRegister sr, experimentRegister er WHERE sr.stimulusID = s.id AND sr.experimentID = er.experimentID AND er.projectID = '" + projectID + "') " +
								"OR s.originalProjectID = '" + projectID + "'");
						authors = new Object[ids.length];
						names = new Object[ids.length];
						for(int j = 0; j < ids.length;j++) {
							names[j] = db.getColumnValue("stimuli", "name","ID = '" + ids[j] + "'");
							authors[j] = db.getColumnValue("stimuli s, persons p", "concat(p.firstName,' ',p.lastName)","ID = '" + ids[j] + "' AND s.authorID = p.personID");
						}
					}else if(documentTables[i].equalsIgnoreCase("analyses")){
						// Analyses shown are those registered in the project, or made in it; name
						// and author are fetched per ID in the same way.
						ids = db.getDistinctColumnValues("analyses a","a.id","a.id IN(" +
								"SELECT DISTINCT a.id FROM analyses a, analysisRegister ar WHERE ar.analysisID = a.id AND ar.projectID = '" + projectID + "') " +
								"OR a.originalProjectID = '" + projectID + "'");
						authors = new Object[ids.length];
						names = new Object[ids.length];
						for(int j = 0; j < ids.length;j++) {
							names[j] = db.getColumnValue("analyses", "name","ID = '" + ids[j] + "'");
							authors[j] = db.getColumnValue("analyses a, persons p", "concat(p.firstName,' ',p.lastName)","a.ID = '" + ids[j] + "' AND a.authorID = p.personID");
						}
					}else {
						// The remaining case, experiments, takes IDs from the register table, then
						// names and authors by joining the entry table to the register on the ID
						// column.
						ids = db.getColumnValues(idTable[i], idColumns[i],"projectID='" + projectID + "'");
						names = db.getColumnValues(documentTables[i] + "," + idTable[i], documentTables[i] + ".name",
								idTable[i] + ".projectID='" + projectID + "'" + " AND " 
								+ documentTables[i] + ".id = " + idTable[i] + "." + idColumns[i]);
						authors = db.getColumnValues(documentTables[i] + "," + idTable[i] + ", persons p", "concat(p.firstName,' ',p.lastName)",
								idTable[i] + ".projectID='" + projectID + "'" + "AND " 
								+ documentTables[i] + ".id = " + idTable[i] + "." + idColumns[i] + " AND " + documentTables[i] + ".authorID = p.personID");
					}
				
				
					// The category label carries the entry count, for example experiment(3) for
					// three entries.
					documentCategoryNodes[i] = new DefaultMutableTreeNode(new DocumentNodeInfo("",documentCategories.get(i)+"(" + names.length + ")","","",DocumentNodeInfo.CATEGORY_NODE));
					documentCategoryNodes[i].setAllowsChildren(true);
					root.add(documentCategoryNodes[i]);
					
					// The node type decides deletion, retrieval and menu enabling later; plain
					// categories default to DOCUMENT_NODE.
					int type = DocumentNodeInfo.DOCUMENT_NODE;
					
					//set type
					if (documentCategories.get(i).toString().equalsIgnoreCase("analysis/result")) {
						type = DocumentNodeInfo.ANALYSIS_NODE;}
					else if (documentCategories.get(i).toString().equalsIgnoreCase("stimulus")) {
						type = DocumentNodeInfo.STIMULUS_NODE;}
					else if (documentCategories.get(i).toString().equalsIgnoreCase("experiment")) {
						type = DocumentNodeInfo.EXPERIMENT_NODE;}
					
					for (int j = 0; j < names.length; j++) {
						// The author is kept for the delete check, and the table name for reading
						// and editing.
						DefaultMutableTreeNode documents = new DefaultMutableTreeNode(new DocumentNodeInfo(documentTables[i],names[j].toString(),ids[j].toString(),authors[j].toString(),type));
						documents.setAllowsChildren(false);
						documentCategoryNodes[i].add(documents);
					}
				}
			}
			return new DefaultTreeModel(root);
		}
	}	
	
	/**
	 * Titled panel holding the document tree above a two-by-two grid of new, edit, delete and
	 * submit buttons.
	 */
	class DocumentTree extends JPanel {
		private JournalDocumentTree docTree;
		private JButton newDocumentBtn;
		private JButton editDocumentBtn;
		private JButton deleteDocumentBtn;
		private JButton submitDocumentBtn;
		
		public DocumentTree() {
			super(new BorderLayout());
			setPreferredSize(new Dimension(200,500));
			setBackground(Color.white);
			docTree = new JournalDocumentTree();
			
			add(buildOverviewPanel(),BorderLayout.CENTER);
		}
		
		private JPanel buildOverviewPanel() {
			docTree = new JournalDocumentTree();
			
			newDocumentBtn = new JButton("new");
			// New stays disabled until a project the user is involved in is selected.
			newDocumentBtn.setEnabled(false);
			newDocumentBtn.setToolTipText("create a new experiment");
			newDocumentBtn.setActionCommand("newDocumentBtn");
			
			editDocumentBtn = new JButton("edit");
			editDocumentBtn.setToolTipText("edit the selected experiment");
			editDocumentBtn.setEnabled(false);
			editDocumentBtn.setActionCommand("editDocumentBtn");
			
			deleteDocumentBtn = new JButton("delete");
			deleteDocumentBtn.setToolTipText("deleted the selected experiment (not possible if data is connected)");
			// Delete starts enabled; deleteDocumentBtnPressed itself returns when nothing is
			// selected.
			deleteDocumentBtn.setActionCommand("deleteDocumentBtn");
			
			submitDocumentBtn = new JButton("submit");
			submitDocumentBtn.setEnabled(false);
			submitDocumentBtn.setActionCommand("submitDocumentBtn");

			JPanel btnPanel = new JPanel(new GridLayout(2,2));
			btnPanel.setBackground(Color.white);
			btnPanel.setPreferredSize(new Dimension(200,60));
			btnPanel.add(newDocumentBtn);
			btnPanel.add(editDocumentBtn);
			btnPanel.add(deleteDocumentBtn);
			btnPanel.add(submitDocumentBtn);
			
			JPanel panel = new JPanel(new BorderLayout());
			panel.setBackground(Color.white);
			panel.setBorder(BorderFactory.createTitledBorder("documents"));
			panel.add(docTree,BorderLayout.CENTER);
			panel.add(btnPanel,BorderLayout.SOUTH);
			
			return panel;
		}
	}
	
	/**
	 * User object of every tree node; toString supplies the label JTree draws.
	 */
	class DocumentNodeInfo {
		public String documentTitle;
		public String documentId;
		public String tableName;
		public String author;
		public int type;
		
		/**
		 * Type codes: -1 for category nodes, 0 for plain documents, and 1 to 3 for analyses,
		 * experiments and stimuli.
		 */
		private static final int CATEGORY_NODE = -1;
		private static final int DOCUMENT_NODE = 0;
		private static final int ANALYSIS_NODE = 1;
		private static final int EXPERIMENT_NODE = 2;
		private static final int STIMULUS_NODE = 3;
		
		public DocumentNodeInfo(String table,String title,String id,String author,int type) {
			this.documentTitle = title;
			this.documentId = id;
			this.tableName = table;
			this.type = type;
			this.author = author;
		}
		
		@Override
		public String toString() {
			return this.documentTitle;
		}
	}
	
	/**
	 * Entry view: a swappable properties panel with the attachment list on its east side, above
	 * the description text area; it also maps the pending change kind to the columns, values and
	 * tables that submit needs.
	 */
	class DocumentProperties extends JPanel {
		private LanriVexAttachments attachments;
		private JTextArea textArea;
		private AnalysisDisplay analysisPanel;
		private DocumentDisplay documentPanel;
		private StimulusDisplay stimulusPanel;
		private ExperimentDisplay experimentPanel;
		private JPanel propertiesPanel;

		
		
		public DocumentProperties() {
			super(new BorderLayout());
			setPreferredSize(new Dimension(500,500));
			setBackground(Color.white);
			
			//Document Viewer
			textArea = new JTextArea();
			textArea.setWrapStyleWord(true);
			// Lets Ctrl+S in the description submit the pending change.
			textArea.addKeyListener(new DocumentEditorKeyListener());
			textArea.setLineWrap(true);
			textArea.setEditable(false);
			JScrollPane textPane = new JScrollPane(textArea);
			textPane.setBorder(BorderFactory.createTitledBorder("description"));
			textPane.setPreferredSize(new Dimension(500,450));
			
			//Attachment List
			attachments = new LanriVexAttachments(db, "documentAttachments", "documentID",Color.white);
			analysisPanel = new AnalysisDisplay();
			documentPanel = new DocumentDisplay();
			stimulusPanel = new StimulusDisplay();
			experimentPanel = new ExperimentDisplay();
			
			propertiesPanel = new JPanel(new BorderLayout());
			propertiesPanel.setBackground(Color.white);
			// Only the attachment list is shown until setDisplay adds a properties panel.
			propertiesPanel.add(attachments,BorderLayout.EAST);

			add(propertiesPanel,BorderLayout.NORTH);
			add(textPane,BorderLayout.CENTER);
		}
		
		/**
		 * Swaps the panel for type into the centre, emptying the holder first if a panel is
		 * already there, re-adds the attachment list that removeAll took out, and fills defaults;
		 * any type other than analysis, experiment or stimulus shows the document panel.
		 */
		public void setDisplay(String type) {
			if(((BorderLayout)propertiesPanel.getLayout()).getLayoutComponent(BorderLayout.CENTER) != null) {
				propertiesPanel.removeAll();
				propertiesPanel.revalidate();
				
			}
			if(type.equalsIgnoreCase("Analysis/Result")) {
				propertiesPanel.add(analysisPanel,BorderLayout.CENTER);
				// Defaults set here are overwritten when displayProperties calls setContent right
				// after.
				docProperties.analysisPanel.setDefaultContent();
			}else if(type.equalsIgnoreCase("experiment")) {
				propertiesPanel.add(experimentPanel,BorderLayout.CENTER);
				docProperties.experimentPanel.setDefaultContent();
			}else if(type.equalsIgnoreCase("stimulus")) {
				propertiesPanel.add(stimulusPanel,BorderLayout.CENTER);
				docProperties.stimulusPanel.setDefaultContent();
			}else {
				propertiesPanel.add(documentPanel,BorderLayout.CENTER);
				docProperties.documentPanel.setDefaultContent();
			}
			propertiesPanel.add(attachments,BorderLayout.EAST);
			propertiesPanel.revalidate();
			// Paints the swapped panel at once rather than waiting for the next repaint.
			propertiesPanel.paintComponents(propertiesPanel.getGraphics());
		}
		
		/**
		 * Empties the description and the fields of the panel for type, using the same fallback to
		 * the document panel as setDisplay.
		 */
		public void clearDisplay(String type) {
			textArea.setText("");
			if(type.equalsIgnoreCase("Analysis/Result")) {
				docProperties.analysisPanel.clearContent();
			}else if(type.equalsIgnoreCase("experiment")) {
				docProperties.experimentPanel.clearContent();
			}else if(type.equalsIgnoreCase("stimulus")) {
				docProperties.stimulusPanel.clearContent();
			}else {
				docProperties.documentPanel.clearContent();
			}
			propertiesPanel.revalidate();
		}
		
		/**
		 * Picks the panel by the holder's exact class, then clears it, swaps it in and fills it
		 * with the stored values, which overwrite the defaults setDisplay wrote.
		 */
		public void displayProperties(Object docInfo) {
			if(docInfo != null) {
				if(docInfo.getClass() == LanriVexJournal.DocumentTypeDoc.class) {
					documentPanel.clearContent();
					setDisplay("document");
					documentPanel.setContent((DocumentTypeDoc)docInfo);
					documentPanel.revalidate();
				}else if(docInfo.getClass() == LanriVexJournal.AnalysisTypeDoc.class) {
					analysisPanel.clearContent();
					setDisplay("Analysis/Result");
					analysisPanel.setContent((AnalysisTypeDoc)docInfo);
					analysisPanel.revalidate();
				}else if(docInfo.getClass() == LanriVexJournal.ExperimentTypeDoc.class) {
					experimentPanel.clearContent();
					setDisplay("Experiment");
					experimentPanel.setContent((ExperimentTypeDoc)docInfo);
					experimentPanel.revalidate();
				}else if(docInfo.getClass() == LanriVexJournal.StimulusTypeDoc.class) {
					stimulusPanel.clearContent();
					setDisplay("Stimulus");
					stimulusPanel.setContent((StimulusTypeDoc)docInfo);
					stimulusPanel.revalidate();
				}
			}
		}
		
		/**
		 * Two vocabularies: with newDoc, type is a category name and unknown categories fall back
		 * to the document panel; with editedDoc, type is a table name and an unknown one gives
		 * null; with neither flag set, the result is also null.
		 */
		public String[] getColumns(String type) {
			if(newDoc) {
				if(type.equalsIgnoreCase("analysis/result")) {
					return analysisPanel.getColumns();
				}else if(type.equalsIgnoreCase("experiment")) {
					return experimentPanel.getColumns();
				}else if(type.equalsIgnoreCase("stimulus")) {
					return stimulusPanel.getColumns();
				}else {
					return documentPanel.getColumns(); 
				}
			}else if(editedDoc) {
				if(type.equalsIgnoreCase("analyses")) {
					return analysisPanel.getColumns();
				}else if(type.equalsIgnoreCase("experiments")) {
					return experimentPanel.getColumns();
				}else if(type.equalsIgnoreCase("stimuli")) {
					return stimulusPanel.getColumns();
				}else if(type.equalsIgnoreCase("documents")) { 
					return documentPanel.getColumns();
				}else {
					return null;
				}
			}
			else {
				return null;
			}
		}
		
		/**
		 * Same dispatch as getColumns, so the values come back in the order of the columns
		 * returned for the same type.
		 */
		public Vector<String> getProperties(String type) {
			if(newDoc) {
				if(type.equalsIgnoreCase("analysis/result")) {
					return analysisPanel.getValues();
				}else if(type.equalsIgnoreCase("experiment")) {
					return experimentPanel.getValues();
				}else if(type.equalsIgnoreCase("stimulus")) {
					return stimulusPanel.getValues();
				}else {
					return documentPanel.getValues(); 
				}
			}else if(editedDoc) {
				if(type.equalsIgnoreCase("analyses")) {
					return analysisPanel.getValues();
				}else if(type.equalsIgnoreCase("experiments")) {
					return experimentPanel.getValues();
				}else if(type.equalsIgnoreCase("stimuli")) {
					return stimulusPanel.getValues();
				}else if(type.equalsIgnoreCase("documents")) { 
					return documentPanel.getValues();
				}else {
					return null;
				}
			}
			else {
				return null;
			}
		}
		
		/**
		 * Table to insert into or update, chosen by the same two vocabularies as getColumns.
		 */
		public String getTable(String type) {

			if(newDoc) {
				if(type.equalsIgnoreCase("analysis/result")) {
					return "analyses";
				}else if(type.equalsIgnoreCase("experiment")) {
					return "experiments";
				}else if(type.equalsIgnoreCase("stimulus")) {
					return "stimuli";
				}else {
					return "documents";
				}
			}else if(editedDoc) {
				if(type.equalsIgnoreCase("analyses")) {
					return "analyses";
				}else if(type.equalsIgnoreCase("experiments")) {
					return "experiments";
				}else if(type.equalsIgnoreCase("stimuli")) {
					return "stimuli";
				}else if(type.equalsIgnoreCase("documents")) { 
					return "documents";
				}else {
					return null;
				}
			}
			else {
				return null;
			}
		}
		
		/**
		 * Stimuli and plain documents have no register table, so submit inserts no register row
		 * for them.
		 */
		public String getRegisterTable(String type) {

			if(newDoc) {
				if(type.equalsIgnoreCase("analysis/result")) {
					return "analysisRegister";
				}else if(type.equalsIgnoreCase("experiment")) {
					return "experimentRegister";
				}else if(type.equalsIgnoreCase("stimulus")) {
					return null;
				}else {
					return null;
				}
			}else if(editedDoc) {
				if(type.equalsIgnoreCase("analyses")) {
					return "analysisRegister";
				}else if(type.equalsIgnoreCase("experiments")) {
					return "experimentRegister";
				}else if(type.equalsIgnoreCase("stimuli")) {
					return null;
				}else {
					return null;
				}
			}
			else {
				return null;
			}
		}
		
		/**
		 * Analysis fields (name, author, last edited, original project) with the list of analysed
		 * experiments on the right.
		 */
		private class AnalysisDisplay extends JPanel {
			private JLabel nameLabel;
			private JLabel authorLabel;
			private JLabel projectLabel;
			private JLabel dateLabel;
			private DataBasisList dataBasisList;
			
			public AnalysisDisplay() {
				super(new BorderLayout());
				setBackground(Color.white);
				
				//data basis list
				dataBasisList = new DataBasisList();
				
				JPanel propertiesPanel = new JPanel(new BorderLayout());
				propertiesPanel.setBackground(Color.white);
				propertiesPanel.setBorder(BorderFactory.createTitledBorder("analysis properties"));
				
				JPanel labelPanel = new JPanel(new GridLayout(4,1));
				labelPanel.setBackground(Color.white);
				labelPanel.setAlignmentY(0.1f);
				labelPanel.setPreferredSize(new Dimension(80,100));
				labelPanel.add(new JLabel("name:"),0);
				labelPanel.add(new JLabel("author:"),1);
				labelPanel.add(new JLabel("last edited:"),2);
				labelPanel.add(new JLabel("original project:"),3);
				
				nameLabel = new JLabel();
				nameLabel.setName("analysisName");
				authorLabel = new JLabel();
				dateLabel = new JLabel();
				projectLabel = new JLabel();
				
				JPanel propsPanel = new JPanel(new GridLayout(4,1));
				propsPanel.setBackground(Color.white);
				propsPanel.setPreferredSize(new Dimension(200,100));
				propsPanel.add(nameLabel,0);
				propsPanel.add(authorLabel,1);
				propsPanel.add(dateLabel,2);
				propsPanel.add(projectLabel,3);
				setAlignmentY(0.05f);

				propertiesPanel.add(labelPanel,BorderLayout.WEST);
				propertiesPanel.add(propsPanel,BorderLayout.CENTER);
				
				this.add(propertiesPanel,BorderLayout.CENTER);
				this.add(dataBasisList,BorderLayout.EAST);
				
			}
			
			/**
			 * refreshAttachmentList("-1") and a null docID empty the two lists alongside the
			 * labels.
			 */
			public void clearContent() {
				//reset all properties
				docProperties.attachments.refreshAttachmentList("-1");
				docProperties.analysisPanel.dataBasisList.refreshDataBasisList(null, null, null);
				textArea.setText("");
				authorLabel.setText("");
				dateLabel.setText("");
				nameLabel.setText("");
				projectLabel.setText("");
			}
			
			/**
			 * The holder's project is an originalProjectID, which is turned into the project name
			 * here.
			 */
			public void setContent(AnalysisTypeDoc doc) {
				nameLabel.setText(doc.getName());
				dateLabel.setText(doc.getDate());
				authorLabel.setText(doc.getAuthor());
				textArea.setText(doc.getText());
				//retrieving the project name from database
				projectLabel.setText(db.getColumnValue("projects", "Name", "projectID = '" + doc.getProject() + "'").toString());
			}
			
			/**
			 * The name label is left as it was; the user sets it by clicking it.
			 */
			public void setDefaultContent() {
				dateLabel.setText(LanriVexTextHelpers.getDateInMySQLFormat());
				authorLabel.setText(userRealName);
				projectLabel.setText(projectSelection.getSelectedProjectName());
			}
			/**
			 * Six columns, in the order getValues fills them.
			 */
			public String[] getColumns() {
				return new String[]{"name","authorID","originalProjectID","date","text","editFlag"};
			}
			
			/**
			 * Turns the shown author name back into a personID and the project name, matched with
			 * LIKE, back into a projectID; the last value 0 clears editFlag.
			 */
			public Vector<String> getValues() {
				Vector<String> values = new Vector<String>();
				values.add(LanriVexTextHelpers.textSanitiser(nameLabel.getText()));
				values.add(db.getColumnValue("persons", "personID", "concat(firstName,' ',lastName) = '" + escapeLiteral(authorLabel.getText()) + "'").toString());
				values.add(db.getColumnValue("projects", "projectID", "Name LIKE '" + escapeLiteral(projectLabel.getText())+ "'").toString());
				values.add(LanriVexTextHelpers.textSanitiser(dateLabel.getText()));
				values.add(LanriVexTextHelpers.textSanitiser(textArea.getText()));
				values.add("0");
				return values;
			}
		}
		
		/**
		 * Fields of a plain document: title, author and date.
		 */
		private class DocumentDisplay extends JPanel {
			private JLabel docNameTF;
			private JLabel authorTF;
			private JLabel dateTF;
			
			public DocumentDisplay() {
				super(new BorderLayout());
				setBackground(Color.white);
				setBorder(BorderFactory.createTitledBorder("document properties"));
				
				JPanel labelPanel = new JPanel(new GridLayout(4,1));
				labelPanel.setAlignmentY(0.1f);
				labelPanel.setBackground(Color.white);
				labelPanel.setPreferredSize(new Dimension(80,100));
				labelPanel.add(new JLabel("title:"),0);
				labelPanel.add(new JLabel("author:"),1);
				labelPanel.add(new JLabel("last edited:"),2);
				
				docNameTF = new JLabel();
				docNameTF.setName("docName");
				authorTF = new JLabel();
				dateTF = new JLabel();
				
				JPanel textfieldPanel = new JPanel(new GridLayout(4,1));
				textfieldPanel.setBackground(Color.white);
				textfieldPanel.setPreferredSize(new Dimension(200,100));
				textfieldPanel.add(docNameTF,0);
				textfieldPanel.add(authorTF,1);
				textfieldPanel.add(dateTF,2);
				setAlignmentY(0.05f);

				add(labelPanel,BorderLayout.WEST);
				add(textfieldPanel,BorderLayout.CENTER);
			}
			
			public void clearContent() {
				//reset all properties
				docProperties.attachments.refreshAttachmentList("-1");
				textArea.setText("");
				authorTF.setText("");
				dateTF.setText("");
				docNameTF.setText("");
			}
			
			public void setContent(DocumentTypeDoc doc) {
				docNameTF.setText(doc.getName());
				dateTF.setText(doc.getDate());
				authorTF.setText(doc.getAuthor());
				textArea.setText(doc.getText());
			}
			
			public void setDefaultContent() {
				docNameTF.setText("new document - double click to specify");
				dateTF.setText(LanriVexTextHelpers.getDateInMySQLFormat());
				authorTF.setText(userRealName);
			}
			
			/**
			 * Seven columns for a new entry and six for an edit; getValues adds the type value
			 * only under newDoc, so the counts agree when exactly one of newDoc and editedDoc is
			 * true.
			 */
			public String[] getColumns() {
				//the type column is only written for new documents
				if(editedDoc) {
					return new String[]{"name","projectID","authorID","date","text","editFlag"};
				}
				return new String[]{"name","type","projectID","authorID","date","text","editFlag"};
			}
			
			public Vector<String> getValues() {
				Vector<String> values = new Vector<String>();
				values.add(LanriVexTextHelpers.textSanitiser(docNameTF.getText()));
				if(newDoc) {
					values.add(alteredDocType);
				}
				// The project comes from the project table's selection, since this panel has no
				// project label.
				values.add(db.getColumnValue("projects", "projectID", "Name LIKE '" + escapeLiteral(projectSelection.getSelectedProjectName()) + "'").toString());
				values.add(db.getColumnValue("persons", "personID", "concat(firstName,' ',lastName) = '" + escapeLiteral(authorTF.getText()) + "'").toString());
				values.add(LanriVexTextHelpers.textSanitiser(dateTF.getText()));
				values.add(LanriVexTextHelpers.textSanitiser(textArea.getText()));
				values.add("0");
				return values;
			}
		}
		
		/**
		 * Stimulus fields: name, original project, author and date.
		 */
		private class StimulusDisplay extends JPanel {
			private JLabel stimNameLabel;
			private JLabel authorLabel;
			private JLabel projectLabel;
			private JLabel dateLabel;
			
			public StimulusDisplay() {
				super(new BorderLayout());
				setBorder(BorderFactory.createTitledBorder("stimulus properties"));
				setBackground(Color.white);
				
				JPanel labelPanel = new JPanel(new GridLayout(4,1));
				labelPanel.setBackground(Color.white);
				labelPanel.setAlignmentY(0.1f);
				labelPanel.setPreferredSize(new Dimension(80,100));
				labelPanel.add(new JLabel("name:"),0);
				labelPanel.add(new JLabel("original project:"),1);
				labelPanel.add(new JLabel("author:"),2);
				labelPanel.add(new JLabel("last edited:"),3);
				
				stimNameLabel = new JLabel();
				stimNameLabel.setName("stimName");
				authorLabel = new JLabel();
				projectLabel = new JLabel();
				projectLabel.setToolTipText("the project this stimulus was originally design in");
				dateLabel = new JLabel();
				
				JPanel textfieldPanel = new JPanel(new GridLayout(4,1));
				textfieldPanel.setBackground(Color.white);
				textfieldPanel.setPreferredSize(new Dimension(200,100));
				textfieldPanel.add(stimNameLabel,0);
				textfieldPanel.add(projectLabel,1);
				textfieldPanel.add(authorLabel,2);
				textfieldPanel.add(dateLabel,3);
				setAlignmentY(0.05f);

				add(labelPanel,BorderLayout.WEST);
				add(textfieldPanel,BorderLayout.CENTER);
			}

			/**
			 * Clears the attachment list and every label; stimuli have no side list to reset.
			 */
			public void clearContent() {
				//reset all properties
				attachments.refreshAttachmentList("-1");
				textArea.setText("");
				authorLabel.setText("");
				dateLabel.setText("");
				projectLabel.setText("");
				stimNameLabel.setText("");
			}

			/**
			 * As with analyses, the stored originalProjectID is turned into a project name.
			 */
			public void setContent(StimulusTypeDoc doc) {
				stimNameLabel.setText(doc.getName());
				dateLabel.setText(doc.getDate());
				authorLabel.setText(doc.getAuthor());
				textArea.setText(doc.getText());
				//retrieving project name from database
				projectLabel.setText(db.getColumnValue("projects", "Name", "projectID = '" + doc.getProject() + "'").toString());			
			}
	
			public void setDefaultContent() {
				dateLabel.setText(LanriVexTextHelpers.getDateInMySQLFormat());
				authorLabel.setText(userRealName);
				projectLabel.setText(projectSelection.getSelectedProjectName());
			}
			public String[] getColumns() {
				return new String[]{"name","authorID","originalProjectID","date","text","editFlag"};
			}
			
			public Vector<String> getValues() {
				Vector<String> values = new Vector<String>();
				values.add(LanriVexTextHelpers.textSanitiser(stimNameLabel.getText()));
				values.add(db.getColumnValue("persons", "personID", "concat(firstName,' ',lastName) = '" + escapeLiteral(authorLabel.getText()) + "'").toString());
				values.add(db.getColumnValue("projects", "projectID", "Name LIKE '" + escapeLiteral(projectLabel.getText())+ "'").toString());
				values.add(LanriVexTextHelpers.textSanitiser(dateLabel.getText()));
				values.add(LanriVexTextHelpers.textSanitiser(textArea.getText()));
				values.add("0");
				return values;
			}
		}
		
		/**
		 * Experiment fields (name, type, author, project, setup, date) with the applied stimuli
		 * list on the right.
		 */
		private class ExperimentDisplay extends JPanel {
			
			private JLabel nameLabel;
			private JLabel authorLabel;
			private JLabel projectLabel;
			private JLabel dateLabel;
			private JLabel subtypeLabel;
			private JLabel setupLabel;
			private StimulusList stimList;
			
			public ExperimentDisplay() {
				super(new BorderLayout());
				setBackground(Color.white);
				setPreferredSize(new Dimension(400,120));
				
				//stimulus List
				stimList = new StimulusList();
				
				JPanel propertiesPanel = new JPanel(new BorderLayout());
				propertiesPanel.setBackground(Color.white);
				propertiesPanel.setBorder(BorderFactory.createTitledBorder("experiment properties"));
				
				JPanel headingsPanel = new JPanel(new GridLayout(6,1));
				headingsPanel.setBackground(Color.white);
				headingsPanel.setPreferredSize(new Dimension(55,120));
				
				JLabel titleHeadLabel = new JLabel("name:");
				titleHeadLabel.setFont(new Font("SansSerif", Font.BOLD, 9));
				JLabel authorHeadLabel = new JLabel("author:");
				authorHeadLabel.setFont(new Font("SansSerif", Font.BOLD, 9));
				JLabel projectHeadLabel = new JLabel("project:");
				projectHeadLabel.setFont(new Font("SansSerif", Font.BOLD, 9));
				JLabel setupHeadLabel = new JLabel("setup:");
				setupHeadLabel.setFont(new Font("SansSerif", Font.BOLD, 9));
				JLabel typeHeadLabel = new JLabel("type:");
				typeHeadLabel.setFont(new Font("SansSerif", Font.BOLD, 9));
				JLabel dateHeadLabel = new JLabel("last edited:");
				dateHeadLabel.setFont(new Font("SansSerif", Font.BOLD, 9));
				
				headingsPanel.add(titleHeadLabel);
				headingsPanel.add(typeHeadLabel);
				headingsPanel.add(authorHeadLabel);
				headingsPanel.add(projectHeadLabel);
				headingsPanel.add(setupHeadLabel);
				headingsPanel.add(dateHeadLabel);

				JPanel propsPanel = new JPanel(new GridLayout(6,1));
				propsPanel.setBackground(Color.white);
				propsPanel.setFont(new Font("SansSerif", Font.BOLD, 9));
				propsPanel.setPreferredSize(new Dimension(200,120));
				
				nameLabel = new JLabel();
				nameLabel.setName("expName");
				nameLabel.setFont(new Font("SansSerif", Font.BOLD, 9));
				nameLabel.setToolTipText(nameLabel.getText());
				
				authorLabel = new JLabel();
				authorLabel.setFont(new Font("SansSerif", Font.BOLD, 9));
				
				projectLabel = new JLabel();
				projectLabel.setFont(new Font("SansSerif", Font.BOLD, 9));
				projectLabel.setToolTipText(projectLabel.getText() + " - the project the experiment was originally designed in");
				
				dateLabel = new JLabel();
				dateLabel.setFont(new Font("SansSerif", Font.BOLD, 9));
				subtypeLabel = new JLabel();
				subtypeLabel.setName("expSubtype");
				subtypeLabel.setFont(new Font("SansSerif", Font.BOLD, 9));
				setupLabel = new JLabel();
				setupLabel.setName("expSetup");
				setupLabel.setFont(new Font("SansSerif", Font.BOLD, 9));
				
				propsPanel.add(nameLabel,0);
				propsPanel.add(subtypeLabel,1);
				propsPanel.add(authorLabel,2);
				propsPanel.add(projectLabel,3);
				propsPanel.add(setupLabel,4);
				propsPanel.add(dateLabel,5);
				
				propertiesPanel.add(headingsPanel,BorderLayout.WEST);
				propertiesPanel.add(propsPanel,BorderLayout.CENTER);
				
				this.add(propertiesPanel,BorderLayout.CENTER);
				this.add(stimList,BorderLayout.EAST);
				
			}
			
			/**
			 * Empties the attachment and stimulus lists as well as every label.
			 */
			public void clearContent() {
				//reset all properties
				docProperties.attachments.refreshAttachmentList("-1");
				docProperties.experimentPanel.stimList.refreshStimulusList(null, null, null);
				textArea.setText("");
				subtypeLabel.setText("");
				authorLabel.setText("");
				dateLabel.setText("");
				projectLabel.setText("");
				nameLabel.setText("");
				setupLabel.setText("");
			}
			
			/**
			 * The project is shown as stored, because readDocumentFromDB already put the project
			 * name into it.
			 */
			public void setContent(ExperimentTypeDoc doc) {
				nameLabel.setText(doc.getName());
				subtypeLabel.setText(doc.getType());
				dateLabel.setText(doc.getDate());
				authorLabel.setText(doc.getAuthor());
				projectLabel.setText(doc.getProject());
				textArea.setText(doc.getText());
				setupLabel.setText(doc.getSetup());
			}
			
			/**
			 * New experiments start with type other and setup none until the user clicks those
			 * labels.
			 */
			public void setDefaultContent() {
				nameLabel.setText("new experiment -double klick to specify");
				dateLabel.setText(LanriVexTextHelpers.getDateInMySQLFormat());
				subtypeLabel.setText("other");
				authorLabel.setText(userRealName);
				projectLabel.setText(projectSelection.getSelectedProjectName());
				setupLabel.setText("none");
			}
				
			/**
			 * Eight columns, matched by position with the eight values from getValues.
			 */
			public String[] getColumns() {
				return new String[]{"name","authorID","originalProjectID","type","date","text","setupID","editFlag"};
			}
			
			public Vector<String> getValues() {
				Vector<String> values = new Vector<String>();
				values.add(LanriVexTextHelpers.textSanitiser(nameLabel.getText()));
				values.add(db.getColumnValue("persons", "personID", "concat(firstName,' ',lastName) = '" + escapeLiteral(authorLabel.getText()) + "'").toString());
				values.add(db.getColumnValue("projects", "projectID", "Name LIKE '" + escapeLiteral(projectLabel.getText())+ "'").toString());
				values.add(LanriVexTextHelpers.textSanitiser(subtypeLabel.getText()));
				values.add(LanriVexTextHelpers.textSanitiser(dateLabel.getText()));
				values.add(LanriVexTextHelpers.textSanitiser(textArea.getText()));
				// The shown setup name is turned back into a setupID, matched with LIKE.
				values.add(db.getColumnValue("setups", "setupID", "name like '" + escapeLiteral(setupLabel.getText()) + "'").toString());
				values.add("0");
				return values;
			}
		}
		
		
	}
	
	/**
	 * Value holder for one documents row; the constructor presets project, author and date, and
	 * readDocumentFromDB then overwrites name, date, text, type and author, the author becoming a
	 * real name.
	 */
	private class DocumentTypeDoc {
		private String ID = "";
		private String name;
		private String author;
		private String type;
		private String project;
		private String date;
		private String text;
		
			public DocumentTypeDoc() {
				this.project = projectSelection.getSelectedProjectID();
				this.author = userID;
				this.date = LanriVexTextHelpers.getDateInMySQLFormat();
				}
			
			public void setID(String i) {
				this.ID = i;
			}
			
			public void setName(String n) {
				this.name = n;
			}
			
			public void setAuthor(String a) {
				this.author = a;
			}
			
			public void setType(String t) {
				this.type = t;
			}
			
			public void setProject(String p) {
				this.project = p;
			}
			
			public void setDate(String d) {
				this.date = d;
			}
			
			public void setText(String t) {
				this.text = t;
			}
			
			public String getID() {
				return this.ID;
			}
			
			public String getName() {
				return this.name;
			}
			
			public String getType() {
				return this.type;
			}
			
			public String getAuthor() {
				return this.author;
			}
			
			public String getProject() {
				return this.project;
			}
			
			public String getDate() {
				return this.date;
			}
			
			public String getText() {
				return this.text;
			}
	}
	
	/**
	 * Value holder for one analyses row, including the IDs and names of its linked experiments;
	 * the setters turn each element into text with String.valueOf.
	 */
	private class AnalysisTypeDoc {
		
		private String ID = "";
		private String date;
		private String name;
		private String author;
		private String project;
		private String text;
		protected String[] dataBasisNames;
		protected String[] dataBasisIDs;
		
			public AnalysisTypeDoc() {
				this.project = projectSelection.getSelectedProjectID();
				this.author = userID;
				this.date = LanriVexTextHelpers.getDateInMySQLFormat();
				}
			
			public void setID(String i) {
				this.ID = i;
			}
			
			public void setName(String n) {
				this.name = n;
			}
			
			public void setAuthor(String a) {
				this.author = a;
			}

			public void setDate(String d) {
				this.date = d;
			}
			
			public void setProject(String p) {
				this.project = p;
			}
			
			public void setText(String t) {
				this.text = t;
			}
			
			public void setDataBasisNames(Object[] names) {
				this.dataBasisNames = new String[names.length];
				for(int i = 0; i < names.length; i++) {
					this.dataBasisNames[i] = String.valueOf(names[i]);
				}
			}
			
			public void setDataBasisIDs(Object[] ids) {
				this.dataBasisIDs = new String[ids.length];
				for(int i = 0; i < ids.length; i++) {
					this.dataBasisIDs[i] = String.valueOf(ids[i]);
				}
			}
			
			public String getID() {
				return this.ID;
			}
			
			public String getName() {
				return this.name;
			}
			
			public String getAuthor() {
				return this.author;
			}
			
			public String getProject() {
				return this.project;
			}
			
			public String getText() {
				return this.text;
			}
			
			public String getDate() {
				return this.date;
			}
			
			public String[] getDataBasisNames() {
				return this.dataBasisNames;
			}
			
			public String[] getDataBasisIDs() {
				return this.dataBasisIDs;
			}
	}
	
	/**
	 * Value holder for one experiments row; after readDocumentFromDB, project, setup and stimulus
	 * hold names rather than IDs.
	 */
	private class ExperimentTypeDoc {
		private String ID = "";
		private String name;
		private String author;
		private String type;
		private String project;
		private String stimulus;
		private String setup;
		private String text;
		private String date;
		
			public ExperimentTypeDoc() {
				this.project = projectSelection.getSelectedProjectID();
				this.author = userID;
				this.date = LanriVexTextHelpers.getDateInMySQLFormat();
				}
			
			public void setID(String i) {
				this.ID = i;
			}
			
			public void setName(String n) {
				this.name = n;
			}
			
			public void setAuthor(String a) {
				this.author = a;
			}
			
			public void setDate(String d) {
				this.date = d;
			}
			
			public void setType(String t) {
				this.type = t;
			}
			
			public void setProject(String p) {
				this.project = p;
			}
			
			public void setStimulus(String s) {
				this.stimulus = s;
			}
			
			public void setSetup(String s) {
				this.setup = s;
			}
			public void setText(String t) {
				this.text = t;
			}
			
			public String getID() {
				return this.ID;
			}
			
			public String getName() {
				return this.name;
			}
			
			public String getType() {
				return this.type;
			}
			
			public String getAuthor() {
				return this.author;
			}
			
			public String getProject() {
				return this.project;
			}
			
			public String getStimulus() {
				return this.stimulus;
			}
			
			public String getSetup() {
				return this.setup;
			}
			
			public String getText() {
				return this.text;
			}
			public String getDate() {
				return this.date;
			}
	}
	
	/**
	 * Value holder for one stimuli row; project holds the originalProjectID, which StimulusDisplay
	 * turns into a name.
	 */
	private class StimulusTypeDoc {
		private String ID = "";
		private String name;
		private String author;
		private String project;
		private String text;
		private String date;
		
			public StimulusTypeDoc() {
				this.project = projectSelection.getSelectedProjectID();
				this.author = userID;
				this.date = LanriVexTextHelpers.getDateInMySQLFormat();
			}
			
			public void setID(String i) {
				this.ID = i;
			}
			
			public void setName(String n) {
				this.name = n;
			}
			
			public void setAuthor(String a) {
				this.author = a;
			}
			
			public void setProject(String p) {
				this.project = p;
			}
			
			public void setText(String t) {
				this.text = t;
			}
			
			public void setDate(String d) {
				this.date = d;
			}

			public String getID() {
				return this.ID;
			}
			
			public String getName() {
				return this.name;
			}
			
			public String getAuthor() {
				return this.author;
			}
			
			public String getProject() {
				return this.project;
			}
			
			public String getText() {
				return this.text;
			}
			
			public String getDate() {
				return this.date;
			}
	}

	/**
	 * Routes each action command to its handler; the deleteItem popup command reaches the same
	 * delete handler as the delete button.
	 */
	private class LanriVexJournalActionListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {

			if(e.getActionCommand() == "newDocumentBtn") {
				newDocumentBtnPressed();
			}else if(e.getActionCommand() == "deleteDocumentBtn") {
				deleteDocumentBtnPressed();
			}else if(e.getActionCommand() == "editDocumentBtn") {
				editDocumentBtnPressed();
			}else if(e.getActionCommand() == "submitDocumentBtn") {
				submitDocumentBtnPressed();
			}else if(e.getActionCommand() == "addDataBasisBtn") {
				addAnalysisDataBasis();
			}else if(e.getActionCommand() == "deleteDataBasisBtn") {
				deleteAnalysisDataBasis();
			}else if(e.getActionCommand() == "addStimulusBtn") {
				addStimulusToExperiment();
			}else if(e.getActionCommand() == "deleteStimulusBtn") {
				removeStimulusFromExperiment();
			}else if(e.getActionCommand().equalsIgnoreCase("deleteItem")) {
                deleteDocumentBtnPressed();
        	}else if(e.getActionCommand().equalsIgnoreCase("retrieveItem")) {
                quickRetrieveItemPressed();
        	}else if(e.getActionCommand().equalsIgnoreCase("refreshItem")){
        		overview.docTree.refreshTree(projectSelection.getSelectedProjectID());
        	}
		}
		
	}
	/**
	 * Dispatches a click by the clicked component's name, which setName gives to each of the six
	 * editable labels.
	 */
	private class LanriVexJournalMouseListener implements MouseListener {

		@Override
		public void mouseClicked(MouseEvent e) {
			if(e.getComponent().getName().equalsIgnoreCase("docName")) {
				editDocumentName("document");
			}else if(e.getComponent().getName().equalsIgnoreCase("stimName")) {
				editDocumentName("stimulus");
			}else if(e.getComponent().getName().equalsIgnoreCase("analysisName")) {
				editDocumentName("analysis");
			}else if(e.getComponent().getName().equalsIgnoreCase("expName")) {
				editDocumentName("experiment");
			}else if(e.getComponent().getName().equalsIgnoreCase("expSubtype")){
				editExperimentType();
			}else if(e.getComponent().getName().equalsIgnoreCase("expSetup")){
				editExperimentSetup();
			}
		}

		@Override
		public void mouseEntered(MouseEvent e) {}

		@Override
		public void mouseExited(MouseEvent e) {}

		@Override
		public void mousePressed(MouseEvent e) {}

		@Override
		public void mouseReleased(MouseEvent e) {}
		
	}
	/**
	 * Tracks Ctrl through press and release so that Ctrl+S in the description submits the pending
	 * change.
	 */
	private class DocumentEditorKeyListener implements KeyListener{

		@Override
		public void keyPressed(KeyEvent e) {
			//watch for CNTRL Key press
			if(e.getKeyCode() == KeyEvent.VK_CONTROL) {
				cntrlPressed = true;
			}
			//watch for CNTRL + S
			if(cntrlPressed && (e.getKeyCode() == KeyEvent.VK_S)){
				submitDocumentBtnPressed();
			}		
		}

		@Override
		public void keyReleased(KeyEvent e) {
			
			if(e.getKeyCode() == KeyEvent.VK_CONTROL) {
				cntrlPressed = false;
			}	
		}

		@Override
		public void keyTyped(KeyEvent e) {
			
		}
		
	}
	/**
	 * On the tree, Ctrl+N, Ctrl+S and Ctrl+E start a new entry, submit and edit; Delete without
	 * Ctrl deletes the selected entry.
	 */
	private class DocumentTreeKeyListener implements KeyListener{

		@Override
		public void keyPressed(KeyEvent e) {
			//watch for CNTRL Key press
			if(e.getKeyCode() == KeyEvent.VK_CONTROL) {
				cntrlPressed = true;
			}
			//check for key combination
			if(cntrlPressed) {
				// Other keys pressed while Ctrl is held do nothing.
				switch(e.getKeyCode()) {
					case KeyEvent.VK_N:
						newDocumentBtnPressed();
						break;
					case KeyEvent.VK_S:
						submitDocumentBtnPressed();
						break;
					case KeyEvent.VK_E:
						editDocumentBtnPressed();
						break;
				}
			}else {
				if(e.getKeyCode() == KeyEvent.VK_DELETE) {
					deleteDocumentBtnPressed();
				}
			}
		}

		@Override
		public void keyReleased(KeyEvent e) {
			
			if(e.getKeyCode() == KeyEvent.VK_CONTROL) {
				cntrlPressed = false;
			}	
		}

		@Override
		public void keyTyped(KeyEvent e) {
			
		}
		
	}
	
	/**
	 * Checks both press and release, since platforms differ in which of the two is the popup
	 * trigger.
	 */
	private class PopupListener extends MouseAdapter {
        
		JPopupMenu popup;
        
		PopupListener(JPopupMenu popupMenu) {
            popup=popupMenu;
         }
        
		@Override
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
        }
        
		@Override
		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
        }   
        
		private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                popup.show(e.getComponent(),e.getX(), e.getY());
                // After the menu is shown, the row nearest the click is selected, so the menu
                // actions apply to it and the tree listener updates which items are enabled.
                overview.docTree.tree.setSelectionPath(overview.docTree.tree.getClosestPathForLocation(e.getX(), e.getY()));
            }
        }
    }
	

}
