/*
 * Shows hardware items in an internal window: a tree on the left groups item names under category
 * nodes, and a form on the right shows the selected item's fields, attachments and description.
 * Selecting an item leaf loads its row through db into the form and stores its ID in selectedID.
 * The new and edit buttons unlock the form and set newEntry or entryEdited, and submit reads those
 * flags to choose between an insert and an update before rebuilding the tree. The columns array
 * fixes the field order that both submit and displayHardware rely on, and delete only proceeds
 * when db finds no hardwareRegister row using the item's ID.
 */
package LanriVex;

import LordeDor.LanriVexAttachments;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.Objects;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

public class LanriVexHardware extends JInternalFrame {
	
    /**
     * Connection handed in by the caller; it is only used to build db, through which every query
     * in this window runs.
     */
    private Connection conn;
    /**
     * Every read and write of the hardware and funds tables goes through this object, and the same
     * instance is given to the attachment panel.
     */
    private LanriVexAccess db;
    private JTextField hardwareNameTF;
    private JTextField hardwarePurposeTF;
    private JTextField hardwareBuilderTF;
    private JTextField hardwareOwnerTF;
    private JTextField hardwareInventoryTF;
    private JComboBox hardwareCategoryCombo;
    private JComboBox hardwareStatusCombo;
    private JComboBox hardwareFundingCombo;
    private JTextArea hardwareDescriptionArea;
    private Container cp;
    /**
     * Submit checks newEntry before entryEdited, so if both were true the form would be inserted
     * as a new row rather than updating selectedID.
     */
    private boolean newEntry = false;
    private boolean entryEdited = false;
    private JButton submitBtn;
    private JButton deleteBtn;
    private JButton editBtn;
	/**
	 * Order matters: submit adds values in exactly this order, and displayHardware reads results
	 * by position, e.g. index 1 is category and index 8 is fundingID. Reordering here requires
	 * changing both methods.
	 */
	private String [] columns = {"name", "category", "purpose", "builtBy", "owner", "inventoryNo", 
	        "description", "status", "fundingID"};
    private JTree tree;
    /**
     * Set when an item leaf is selected; submit uses it in the WHERE clause of an update, so edit
     * must follow a selection.
     */
    private String selectedID;
    private ImageIcon hardwareLeafIcon;
    private LanriVexAttachments attachmentList;
    /**
     * One listener serves all five buttons and picks the handler by action command.
     */
    private LanriVexHardwareActionListener al;

	/**
	 * db and the leaf icon must be assigned before setGUI runs, because setGUI fills the combo
	 * boxes from the database and setupHardwareTree gives the icon to the tree renderer.
	 */
	public LanriVexHardware(Connection c, ImageIcon icon) {
		// The four true flags make the internal frame resizable, closable, maximizable and
		// iconifiable.
		super("Items", true, true, true, true);
		this.conn = c;
		this.db = new LanriVexAccess(this, conn);
        al = new LanriVexHardwareActionListener();
        hardwareLeafIcon = icon;
        setGUI(650, 450);
        setVisible(true);
	}
		
    private void setGUI(int width, int height) {
    	
        setSize(width, height);
        cp = this.getContentPane();
        cp.setLayout(new BorderLayout());
        // Has to come before the scroll pane is created, since tree is null until this call builds
        // it and loads the first model.
        setupHardwareTree();
        JScrollPane hardwareTreePane = new JScrollPane(tree);
        hardwareTreePane.setPreferredSize(new Dimension(200,400));
        JPanel westPanel = new JPanel();
        westPanel.setLayout(new BorderLayout());
        westPanel.setPreferredSize(new Dimension(220, 100));
        westPanel.setBorder(BorderFactory.createTitledBorder("known hardware"));
        westPanel.add(hardwareTreePane, BorderLayout.CENTER);
        // hardware properties panel
        hardwareNameTF = new JTextField();
        hardwareNameTF.setPreferredSize(new Dimension(190, 20));
        hardwareNameTF.setEnabled(false);
        hardwarePurposeTF = new JTextField();
        hardwarePurposeTF.setPreferredSize(new Dimension(190, 20));
        hardwarePurposeTF.setEnabled(false);
        // The combo holds fund names; submit turns the chosen name back into a funds id, and
        // displayHardware does the reverse.
        hardwareFundingCombo = new JComboBox(db.getColumnValues("funds", "name")); 
        hardwareFundingCombo.setPreferredSize(new Dimension(50, 20));
        hardwareFundingCombo.setEnabled(false);
        hardwareOwnerTF = new JTextField();
        hardwareOwnerTF.setPreferredSize(new Dimension(190, 20));
        hardwareOwnerTF.setEnabled(false);
        hardwareBuilderTF = new JTextField();
        hardwareBuilderTF.setPreferredSize(new Dimension(190, 20));
        hardwareBuilderTF.setEnabled(false);
        hardwareInventoryTF = new JTextField();
        hardwareInventoryTF.setPreferredSize(new Dimension(190, 20));
        hardwareInventoryTF.setEnabled(false);
        // Status and category choices come from the values db reports for those hardware columns,
        // so the lists follow the database rather than being fixed here.
        Vector<String> statusOptions = db.getEnumerations("hardware", "status");
        hardwareStatusCombo = new JComboBox(statusOptions);
        hardwareStatusCombo.setPreferredSize(new Dimension(50, 20));
        hardwareStatusCombo.setEnabled(false);
        Vector<String> enums = db.getEnumerations("hardware", "category");
        hardwareCategoryCombo = new JComboBox(enums);
        hardwareCategoryCombo.setEnabled(false);
        FlowLayout fl = new FlowLayout() {
        	public Insets getInsets() {
        		return new Insets(10,5,1,1);
        	}
        };
        fl.setHgap(2);
        fl.setVgap(1);
        fl.setAlignment(FlowLayout.LEFT);
        JPanel propertiesPanel = new JPanel(fl);
        propertiesPanel.setPreferredSize(new Dimension(400, 250));
        // Nine rows of two cells: each label is followed by its field, and the ninth row holds
        // only the description label, because the text area itself sits in descriptionPanel below.
        propertiesPanel.setLayout(new GridLayout(9,2, 10, 2));
        propertiesPanel.add(new JLabel("name"));
        propertiesPanel.add(hardwareNameTF);
        propertiesPanel.add(new JLabel("category"));
        propertiesPanel.add(hardwareCategoryCombo);
        propertiesPanel.add(new JLabel("purpose"));
        propertiesPanel.add(hardwarePurposeTF);
        propertiesPanel.add(new JLabel("manufacturer"));
        propertiesPanel.add(hardwareBuilderTF);
        propertiesPanel.add(new JLabel("funding"));
        propertiesPanel.add(hardwareFundingCombo);
        propertiesPanel.add(new JLabel("owner"));
        propertiesPanel.add(hardwareOwnerTF);
        propertiesPanel.add(new JLabel("inventory number"));
        propertiesPanel.add(hardwareInventoryTF);
        propertiesPanel.add(new JLabel("status"));
        propertiesPanel.add(hardwareStatusCombo);
        propertiesPanel.add(new JLabel("description text:"));
        // The attachment panel is told which table and key column hold attachments; the tree
        // listener later tells it which hardwareID to show.
        attachmentList = new LanriVexAttachments(db, "hardwareAttachments", "hardwareID");
        JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(propertiesPanel, BorderLayout.CENTER);
        northPanel.add(attachmentList, BorderLayout.EAST);
        JPanel descriptionPanel = new JPanel();
        descriptionPanel.setLayout(new BorderLayout());
        descriptionPanel.setPreferredSize(new Dimension(400, 170));
        hardwareDescriptionArea = new JTextArea();
        hardwareDescriptionArea.setLineWrap(true);
        hardwareDescriptionArea.setWrapStyleWord(true);
        hardwareDescriptionArea.setEnabled(false);
        JScrollPane hardwareDescrScrollPane = new JScrollPane(hardwareDescriptionArea);
        hardwareDescrScrollPane.setPreferredSize(new Dimension(400,140));
        descriptionPanel.add(hardwareDescrScrollPane, BorderLayout.CENTER);
        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.setPreferredSize(new Dimension(400,180));
        centerPanel.setBorder(BorderFactory.createTitledBorder("hardware description"));
        centerPanel.add(northPanel, BorderLayout.NORTH);
        centerPanel.add(descriptionPanel, BorderLayout.CENTER);
        //southPanel containing buttons
        JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton closeBtn = new JButton("close");
        closeBtn.setActionCommand("closeBtn");
        closeBtn.setPreferredSize(new Dimension(100,20));
        closeBtn.setToolTipText("close window");
        closeBtn.addActionListener(al);
        JButton newBtn = new JButton("new");
        newBtn.setActionCommand("newBtn");
        newBtn.setPreferredSize(new Dimension(100, 20));
        newBtn.setToolTipText("enter new hardware description");
        newBtn.addActionListener(al);
        // Delete and edit start disabled and are only switched on by the tree listener when an
        // item leaf is selected.
        deleteBtn = new JButton("delete");
        deleteBtn.setActionCommand("deleteBtn");
        deleteBtn.setEnabled(false);
        deleteBtn.setPreferredSize(new Dimension(100, 20));
        deleteBtn.setToolTipText("delete a hardware entry");
        deleteBtn.addActionListener(al);
        // Submit ends up disabled until new or edit unlocks the form.
        submitBtn = new JButton("submit");
        submitBtn.setActionCommand("submitBtn");
        submitBtn.setEnabled(true);
        submitBtn.setPreferredSize(new Dimension(100,20));
        submitBtn.setEnabled(false);
        submitBtn.setToolTipText("submit changes to database");
        submitBtn.addActionListener(al);
        editBtn = new JButton("edit");
        editBtn.setActionCommand("editBtn");
        editBtn.setEnabled(false);
        editBtn.setPreferredSize(new Dimension(100,20));
        editBtn.setToolTipText("edit this entry");
        editBtn.addActionListener(al);
        southPanel.add(newBtn);
        southPanel.add(editBtn);
        southPanel.add(deleteBtn);
        southPanel.add(submitBtn);
        southPanel.add(closeBtn);
        // insert components into main window
        cp.add(westPanel, BorderLayout.WEST);
        cp.add(centerPanel, BorderLayout.CENTER);
        cp.add(southPanel, BorderLayout.SOUTH);
    }

    /**
     * Clears and unlocks every field; index -1 leaves each combo with no choice, so a user who
     * never picks a category is stopped by the check in submit. newEntry makes submit insert.
     */
    private void newHardwareBtnPressed() {
        hardwareStatusCombo.setEnabled(true);
        hardwareStatusCombo.setSelectedIndex(-1);
        hardwareBuilderTF.setEnabled(true);
        hardwareBuilderTF.setText("");
        hardwareDescriptionArea.setEnabled(true);
        hardwareDescriptionArea.setText("");
        hardwareInventoryTF.setEnabled(true);
        hardwareInventoryTF.setText("");
        hardwareNameTF.setEnabled(true);
        hardwareNameTF.setText("");
        hardwareFundingCombo.setEnabled(true);
        hardwareFundingCombo.setSelectedIndex(-1);
        hardwareOwnerTF.setEnabled(true);
        hardwareOwnerTF.setText("");
        hardwarePurposeTF.setEnabled(true);
        hardwarePurposeTF.setText("");
        hardwareCategoryCombo.setEnabled(true);
        hardwareCategoryCombo.setSelectedIndex(-1);
        submitBtn.setEnabled(true);
        newEntry = true;
    }

    /**
     * Keeps the values displayHardware loaded and only unlocks the fields. Clearing newEntry and
     * setting entryEdited makes submit update the row for selectedID, and delete stays off while
     * editing.
     */
    private void editHardwareBtnPressed() {
        hardwareStatusCombo.setEnabled(true);
        hardwareFundingCombo.setEnabled(true);
        hardwareBuilderTF.setEnabled(true);
        hardwareDescriptionArea.setEnabled(true);
        hardwareInventoryTF.setEnabled(true);
        hardwareNameTF.setEnabled(true);
        hardwareOwnerTF.setEnabled(true);
        hardwareCategoryCombo.setEnabled(true);
        hardwarePurposeTF.setEnabled(true);
        hardwareDescriptionArea.setEnabled(true);
        entryEdited = true;
        newEntry = false;
        deleteBtn.setEnabled(false);
        submitBtn.setEnabled(true);
    }

    /**
     * Needed because values is a raw Vector.
     */
    @SuppressWarnings("unchecked")
	private void submitHardwareBtnPressed() {
        // the tree shows items by category, so an item needs one
        if (hardwareCategoryCombo.getSelectedItem() == null) {
            // Returning here leaves the flags and the form as they are, so the user can choose a
            // category and press submit again.
            JOptionPane.showMessageDialog(this, "Please choose a category!", "Error!", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Entries are added in the same order as columns, so the second value, the category text,
        // is written to the category column.
        Vector values = new Vector();
        values.add(hardwareNameTF.getText());
        values.add(hardwareCategoryCombo.getSelectedItem().toString());
        values.add(hardwarePurposeTF.getText());
        values.add(hardwareBuilderTF.getText());
        values.add(hardwareOwnerTF.getText());
        values.add(hardwareInventoryTF.getText());
        values.add(hardwareDescriptionArea.getText());
        // Objects.toString yields an empty string when no status is chosen, where calling toString
        // on the null selection would throw.
        values.add(Objects.toString(hardwareStatusCombo.getSelectedItem(), ""));
        // Looks up the id of the chosen fund by name; textSanitiser escapes the name before it
        // goes between the single quotes of the WHERE text.
        values.add(db.getColumnValue("funds", "id", "name ='" +
                textSanitiser(String.valueOf(hardwareFundingCombo.getSelectedItem())) + "'").toString());
        // If neither flag is set nothing is written, but submit is still disabled and the tree
        // rebuilt.
        if (newEntry) {
            db.insertNewRow("hardware", values, columns);
            newEntry = false;
        } else if (entryEdited) {
        	db.updateRow("hardware", values, columns, "hardwareID = '" + selectedID + "'");
            entryEdited = false;
        }	
        submitBtn.setEnabled(false);
        // Rebuilding shows a new item or a changed category or name, and the model change clears
        // the selection.
        refreshTree();
    }

    /**
     * First locks the form and empties the combos, then fills it from the row whose ID is given;
     * callers pass "-1" to just clear it. The ID is parsed with Integer.valueOf, so it must be
     * numeric text.
     */
    private void displayHardware(String id) { 	
        submitBtn.setEnabled(false);
        hardwareStatusCombo.setEnabled(false);
        hardwareFundingCombo.setEnabled(false);
        hardwareBuilderTF.setEnabled(false);
        hardwareDescriptionArea.setEnabled(false);
        hardwareInventoryTF.setEnabled(false);
        hardwareNameTF.setEnabled(false);
        hardwareNameTF.setCaretPosition(0);
        hardwareOwnerTF.setEnabled(false);
        hardwarePurposeTF.setEnabled(false);
        hardwarePurposeTF.setCaretPosition(0);
        hardwareCategoryCombo.setSelectedIndex(-1);
        hardwareFundingCombo.setSelectedIndex(-1);
        hardwareStatusCombo.setSelectedIndex(-1);
        hardwareCategoryCombo.setEnabled(false);
        // Results come back in columns order, so values[0] is the name and values[8] the funding
        // id.
        if (Integer.valueOf(id)> 0){
            Object [] values = db.getSingleRowValues("hardware", 
            		columns,
                    "hardwareID = '" + id + "'");
            hardwareNameTF.setText(values[0].toString());
            // A non-editable combo ignores an item not in its list, so a category missing from the
            // list leaves the selection at the -1 set above.
            hardwareCategoryCombo.setSelectedItem(values[1]);
            hardwarePurposeTF.setText(values[2].toString()); 
            hardwarePurposeTF.setToolTipText(hardwarePurposeTF.getText());
            hardwareBuilderTF.setText(values[3].toString());
            hardwareBuilderTF.setCaretPosition(0);
            hardwareOwnerTF.setText(values[4].toString());
            hardwareOwnerTF.setCaretPosition(0);
            hardwareInventoryTF.setText(values[5].toString());
            hardwareDescriptionArea.setText(values[6].toString());
            hardwareDescriptionArea.setCaretPosition(0);
            hardwareStatusCombo.setSelectedItem(values[7].toString());
            // The row stores a fund id; it is turned back into the fund name that the combo lists.
            hardwareFundingCombo.setSelectedItem(db.getColumnValue("funds", "name", 
                    "id = '" + textSanitiser(String.valueOf(values[8])) + "'"));
        } else {
            hardwareNameTF.setText("");
            hardwareCategoryCombo.setSelectedIndex(-1);
            hardwareFundingCombo.setSelectedIndex(-1);
            hardwarePurposeTF.setText("");
            hardwareBuilderTF.setText("");
            hardwareBuilderTF.setCaretPosition(0);
            hardwareOwnerTF.setText("");
            hardwareOwnerTF.setCaretPosition(0);
            hardwareInventoryTF.setText("");
            hardwareDescriptionArea.setText("");
            hardwareDescriptionArea.setCaretPosition(0);
            hardwareStatusCombo.setSelectedIndex(-1);
        }
    }

    /**
     * Builds the tree and wires selection to the form: an item leaf loads its record and
     * attachments, any other node clears both.
     */
    private void setupHardwareTree() {
        tree = new JTree();
        // Single selection means getLastSelectedPathComponent names the one node the buttons act
        // on.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        // Because refreshTree makes the model ask allowsChildren, an empty category still draws as
        // a folder, and only item nodes get this icon.
        renderer.setLeafIcon(hardwareLeafIcon);
        tree.setCellRenderer(renderer);
        tree.addTreeSelectionListener(new TreeSelectionListener() {

            public void valueChanged(TreeSelectionEvent e) {
                // A count of zero occurs after refreshTree replaces the model, which clears the
                // selection, so edit and delete are switched off.
                if (tree.getSelectionCount() != 0) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
                    if (node == null) {
                        displayHardware("-1");
                        deleteBtn.setEnabled(false);
                        editBtn.setEnabled(false);
                        return;
                    }
                    Object nodeInfo = node.getUserObject();
                    if (node.isLeaf()) {
                        // node.isLeaf counts children, so an empty category (level 1 under the
                        // level 0 root) is also a leaf; requiring level above 1 keeps it from the
                        // HardwareNodeInfo cast.
                        if (node.getLevel() > 1){
                            HardwareNodeInfo info = (HardwareNodeInfo)nodeInfo;
                            deleteBtn.setEnabled(true);
                            editBtn.setEnabled(true);
                            attachmentList.refreshAttachmentList(info.hardwareId);
                            displayHardware(info.hardwareId);
                            selectedID = info.hardwareId;
                        }
                    } else {
                        // The root or a category with items was chosen: the form is cleared and
                        // the attachment panel disabled.
                        displayHardware("-1");
                        attachmentList.disableAttachmentList();
                        deleteBtn.setEnabled(false);
                        editBtn.setEnabled(false);
                    }
                } else {
                    editBtn.setEnabled(false);
                    deleteBtn.setEnabled(false);
                    attachmentList.refreshAttachmentList("-1");
                }
            }
        });
        refreshTree();
    }

    /**
     * Replaces the whole model instead of patching nodes, so any edit, insert or delete is shown
     * by reloading all categories.
     */
    private void refreshTree() {
        DefaultTreeModel model = (DefaultTreeModel) createModel();
        model.setAsksAllowsChildren(true);
        tree.setModel(model);
        // JTree.setModel already clears the selection, so after this no item is selected and edit
        // and delete stay off until the next click.
        tree.setSelectionInterval(-1, -1);
    }

    /**
     * Builds root, then one node per category, then one leaf per item in that category, each
     * carrying its name and ID.
     */
    private TreeModel createModel() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Hardware");
        Vector<String> categories = db.getEnumerations("hardware", "category");
        DefaultMutableTreeNode [] hardwareCategoryNodes = new DefaultMutableTreeNode [categories.size()];
        for (int i = 0; i < categories.size(); i++){
            hardwareCategoryNodes[i] = new DefaultMutableTreeNode(categories.get(i));
            hardwareCategoryNodes[i].setAllowsChildren(true);
            root.add(hardwareCategoryNodes[i]);
            // Names and IDs come from two separate queries with the same condition and are paired
            // by index j, so both must return rows in the same order and count.
            Object [] names = db.getColumnValues("hardware", 
            		"name", 
                    "category = '" + textSanitiser(categories.get(i)) + "'");
          Object [] id = db.getColumnValues("hardware", 
        		  "hardwareID", 
                  "category = '" + textSanitiser(categories.get(i)) + "'");
          for (int j = 0; j < names.length; j++){
              DefaultMutableTreeNode hardware = new DefaultMutableTreeNode(
                      new HardwareNodeInfo(names[j].toString(), 
                              id[j].toString()));
              hardware.setAllowsChildren(false);
              hardwareCategoryNodes[i].add(hardware);
           }
        }
        return new DefaultTreeModel(root);
    }

    /**
     * User object of each item leaf: toString gives the text the renderer shows, while hardwareId
     * is kept for the lookups behind display, edit and delete.
     */
    private class HardwareNodeInfo {

        public String hardwareName;
        public String hardwareId;

        public HardwareNodeInfo(String n, String id){
            hardwareName = n; 
            hardwareId = id;
        }

        public String toString() {
            return hardwareName;
        }
    
    }

    /**
     * Backslashes are doubled before quotes are escaped. For a'b\ the first step gives a'b\\ and
     * the second a\'b\\. In the reverse order the backslash added before the quote would itself be
     * doubled, giving a\\'b\\, which leaves the quote unescaped.
     */
    private String textSanitiser (String text) {
        text = text.replace("\\", "\\\\");
        text = text.replace("'", "\\'");
        return text;
    }

    /**
     * Acts on the selected tree node rather than selectedID, and only on item leaves at level 2.
     */
    private void deleteBtnPressed() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
        if (node == null) {
            return;
        }
        Object nodeInfo = node.getUserObject();
        if (node.isLeaf()) {
            if (node.getLevel() > 1){
                HardwareNodeInfo info = (HardwareNodeInfo)nodeInfo;
                // An item still listed in hardwareRegister is kept; otherwise its attachments are
                // removed before its hardware row, then the tree is reloaded.
                if (!db.existsEntryInTable("hardwareRegister", "hardwareID", info.hardwareId)) {
                    attachmentList.deleteAllAttachments();
                    db.removeEntryFromTable("hardware", "hardwareID ='" + info.hardwareId + "'");
                    refreshTree();
                } else {
                    JOptionPane.showConfirmDialog(this, "can't delete another setup uses this hardware", "Error!", JOptionPane.CANCEL_OPTION);
                }
            }
        }
    }
    
    /**
     * Disposing the frame releases the window; the connection held in conn is not closed here.
     */
    private void closeBtnPressed() {
        this.dispose();
    }
	/**
	 * Action commands are compared ignoring case, and an unknown command does nothing.
	 */
	class LanriVexHardwareActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equalsIgnoreCase("newBtn")) {
                newHardwareBtnPressed();
            } else if (e.getActionCommand().equalsIgnoreCase("editBtn")) {
                editHardwareBtnPressed();
            } else if (e.getActionCommand().equalsIgnoreCase("submitBtn")) {
                submitHardwareBtnPressed();
            } else if (e.getActionCommand().equalsIgnoreCase("closeBtn")){
                closeBtnPressed();
            } else if (e.getActionCommand().equalsIgnoreCase("deleteBtn")) {
                deleteBtnPressed();
            } 
        }
    } // end of hardware action listener

}
