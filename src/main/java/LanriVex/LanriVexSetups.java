package LanriVex;

import LordeDor.LanriVexAttachments;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Internal frame to browse setups, edit or copy them, create or delete them, and manage their
 * hardware and attachments.
 */
public class LanriVexSetups extends JInternalFrame
{
    private Connection conn;
    private LanriVexAccess db;
    private Container cp;
    private String user;
    private String userID;
    private JList hardwareList;
    private JList setupList;
    private JList usedHardwareList;
    private Object[] hardwareNames; //the names of the available hardware
    private Object[] hardwareIDs; //the hardwareIDs of the available hardware (needed to get identify the hardware unique as names can be the same!
    private Object[] setupNames; //from the setups table
    private Object[] setupIDs;
    private Object[] usedHardwareNames; //hardware selected for the current setup
    private Object[] usedHardwareIDs;
    /**
     * Kept in step with usedHardwareList's model by every add, remove, clear and reload.
     */
    private Vector<Object> usedIDs = new Vector<Object>(); //the hardwareIDs of the entries in usedHardwareList, in list order
    private String editedSetupID; //the setup being edited, as the list selection may move before the submit
    /**
     * When either flag is set, a change of selection asks whether to submit first. A new entry
     * clears entryEdited.
     */
    private boolean newEntry = false;
    private boolean entryEdited = false;
    private JButton submitBtn;
    private JButton newBtn;
    private JButton editBtn;
    private JButton deleteBtn;
    private JTextField setupNameTF;
    private JTextArea setupDescriptionArea;
    /**
     * Column order shared by the read in displayDetails and by every setups insert and update.
     */
    private String [] columns = {"name","description"};
    private JComboBox categoryCombo;
    private LanriVexAttachments attachmentList; //frame to handle attachments
    private LanriVexSetupsActionListener al = new LanriVexSetupsActionListener();

    public LanriVexSetups(Connection c)
    {
        //resizable,closable,maximizable,iconifiable
        super ("Setups", true, true, true, true);
        conn = c;
        db = new LanriVexAccess(this,conn);
        user = db.getCurrentUser();
        userID = db.getColumnValue("persons", "personID", "userName = '"+user+"'").toString();
        // The GUI must exist before refreshGUI, because the fill methods write into the lists and
        // read the combo.
        this.setGUI(620,500); //(620,500)
        refreshGUI();
        this.setVisible(true);
    }

    private void setGUI(int width, int height)
    {
        this.setSize(width,height);
        cp = this.getContentPane();
        cp.setLayout(new BorderLayout());
        setupList = new JList();
        setupList.addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                // Index -1 occurs when the list model is replaced or the list is empty.
                if (setupList.getSelectedIndex() > -1)
                {
                    if (entryEdited || newEntry)
                    {
                        int ans = JOptionPane.showConfirmDialog(LanriVexSetups.this,
                                "An entry was created or edited submit changes?",
                                "Submit changes?", JOptionPane.YES_NO_OPTION);

                        if (ans == JOptionPane.YES_OPTION)
                        {
                            // By the time this runs, the selection has already moved to the
                            // clicked setup. Submit relies on editedSetupID or newEntry rather
                            // than on the selection, and ends with refreshGUI, which reloads both
                            // lists and selects the first setup.
                            submitSetupBtnPressed();
                        }
                        else
                        {
                            newEntry = false;
                            entryEdited = false;
                        }
                    }
                    // displayDetails also locks the fields again, so a new selection always starts
                    // read-only.
                    displayDetails();
                    attachmentList.refreshAttachmentList(setupIDs[setupList.getSelectedIndex()].toString());
                    newBtn.setEnabled(true);
                    editBtn.setEnabled(true);
                    deleteBtn.setEnabled(true);
                }
                else
                {
                    attachmentList.refreshAttachmentList("-1"); //no permission to (re)moval attachment refs
                }
            }
        });
        JScrollPane setupListPane = new JScrollPane(setupList);
        setupListPane.setBorder(BorderFactory.createTitledBorder("known setups"));

        //the panel containing list with names and the attachments
        attachmentList = new LanriVexAttachments(db, "setupAttachments", "setupID");
        //panel to be added in the north section
        JPanel northPanel = new JPanel();
        northPanel.setLayout(new BorderLayout());
        northPanel.setPreferredSize(new Dimension(600,160));
        northPanel.add(setupListPane, BorderLayout.CENTER);
        northPanel.add(attachmentList, BorderLayout.EAST);

        JPanel leftPanel = new JPanel();
        FlowLayout fl = new FlowLayout();
        fl.setAlignment(FlowLayout.LEFT);
        leftPanel.setLayout(new BorderLayout());
        leftPanel.setPreferredSize(new Dimension(250,170));
        leftPanel.setBorder(BorderFactory.createTitledBorder("setup description"));

        //will contain the name and other features
        setupNameTF = new JTextField();
        setupNameTF.setPreferredSize(new Dimension(180,25));
        JPanel top = new JPanel();
        top.setPreferredSize(new Dimension(180,50));
        top.setLayout(fl);
        top.add(new JLabel("name"));
        top.add(setupNameTF);

        //will contain description
        JPanel center = new JPanel();
        center.setLayout(new BorderLayout());
        center.add(new JLabel("description"),BorderLayout.NORTH);
        setupDescriptionArea = new JTextArea();
        setupDescriptionArea.setFont(new Font("SansSerif", Font.PLAIN, 10));
        setupDescriptionArea.setWrapStyleWord(true); //line wraping at word boundary instead of character
        setupDescriptionArea.setLineWrap(true);
        JScrollPane setupDescrScrollPane = new JScrollPane(setupDescriptionArea);
        setupDescrScrollPane.setPreferredSize(new Dimension(220,160)); //220
        center.add(setupDescrScrollPane,BorderLayout.CENTER);

        //add the panels to the leftpanel
        leftPanel.add(top,BorderLayout.NORTH);
        leftPanel.add(center,BorderLayout.CENTER);

        //the panel containing the used hardware and the existing hardware
        JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new BorderLayout());
        rightPanel.setBorder(BorderFactory.createTitledBorder("used hardware"));
        rightPanel.setPreferredSize(new Dimension(380,170));

        //the combo to select hardware category
        Vector<String>categories = db.getEnumerations("hardware","category");
        // "all" is inserted at index 0 as a pseudo category. fillHardwareList tests for this exact
        // string, so a real category named "all" would also list every hardware.
        categories.add(0,"all");
        categoryCombo = new JComboBox(categories);
        categoryCombo.setPreferredSize(new Dimension(140,25));
        categoryCombo.setSelectedIndex(0);
        categoryCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Index -1 means nothing is chosen, and fillHardwareList would fail on a null
                // item.
                if (categoryCombo.getSelectedIndex() != -1)
                {
                    fillHardwareList();
                }
            }
        });

        JPanel comboPanel = new JPanel();
        comboPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        comboPanel.add(categoryCombo);

        //the list containg all available hardware
        hardwareList = new JList();
        JScrollPane hardwareListScrollPane = new JScrollPane(hardwareList);
        hardwareListScrollPane.setPreferredSize(new Dimension(150,170));//170
        hardwareListScrollPane.setToolTipText("existing hardware");

        //the list containing all hardware used in the current setup
        usedHardwareList = new JList(new DefaultListModel());
        JScrollPane usedHardwareScrollPane = new JScrollPane(usedHardwareList);
        usedHardwareScrollPane.setPreferredSize(new Dimension(150,170));//170

        //buttons needed to add/remove hardware fro the current setup
        JButton addToSetupBtn = new JButton("+");
        addToSetupBtn.setPreferredSize(new Dimension(40,30));
        addToSetupBtn.setMargin(new Insets(1,1,1,1));
        addToSetupBtn.setActionCommand("addItemBtn");
        addToSetupBtn.setToolTipText("add selected hardware to setup");
        addToSetupBtn.setFont(new Font("SansSerif",Font.BOLD, 12));
        addToSetupBtn.addActionListener(al);
        JButton removeFromSetupBtn = new JButton("-");
        removeFromSetupBtn.setPreferredSize(new Dimension(40,30));
        removeFromSetupBtn.setMargin(new Insets(1,1,1,1));
        removeFromSetupBtn.setToolTipText("remove selected hardware from setup");
        removeFromSetupBtn.setActionCommand("removeItemBtn");
        removeFromSetupBtn.setFont(new Font("SansSerif",Font.BOLD, 12));
        removeFromSetupBtn.addActionListener(al);
        //put the buttons in a panel
        JPanel btnPanel = new JPanel(fl);
        btnPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        btnPanel.setPreferredSize(new Dimension(42,100));
        btnPanel.add(addToSetupBtn);
        btnPanel.add(removeFromSetupBtn);
        btnPanel.setPreferredSize(new Dimension(40,170));

        rightPanel.add(comboPanel,BorderLayout.NORTH);
        rightPanel.add(usedHardwareScrollPane,BorderLayout.WEST);
        rightPanel.add(hardwareListScrollPane,BorderLayout.EAST);
        rightPanel.add(btnPanel,BorderLayout.CENTER);

        //the buttons
        JPanel southPanel = new JPanel();
        JButton closeBtn = new JButton("close");
        closeBtn.setPreferredSize(new Dimension(100,20));
        closeBtn.setToolTipText("close window");
        closeBtn.setActionCommand("closeBtn");
        closeBtn.addActionListener(al);
        newBtn = new JButton("new");
        newBtn.setActionCommand("newBtn");
        newBtn.setPreferredSize(new Dimension(100,20));
        newBtn.setToolTipText("enter new hardware description");
        newBtn.addActionListener(al);
        deleteBtn = new JButton("delete");
        deleteBtn.setActionCommand("deleteBtn");
        deleteBtn.setPreferredSize(new Dimension(100,20));
        deleteBtn.setToolTipText("Delete setup. Will work only for setups not used in some experiments.");
        deleteBtn.addActionListener(al);
        submitBtn = new JButton("submit");
        submitBtn.setActionCommand("submitBtn");
        submitBtn.setPreferredSize(new Dimension(100,20));
        submitBtn.setEnabled(false);
        submitBtn.setToolTipText("submit changes to database");
        submitBtn.addActionListener(al);
        editBtn = new JButton("edit");
        editBtn.setActionCommand("editBtn");
        editBtn.setPreferredSize(new Dimension(100,20));
        editBtn.setToolTipText("edit this entry");
        editBtn.addActionListener(al);
        //add buttons to southpanel
        southPanel.add(newBtn);
        southPanel.add(deleteBtn);
        southPanel.add(editBtn);
        southPanel.add(submitBtn);
        southPanel.add(closeBtn);
        //put in the main panels in the internalframe
        cp.add(northPanel,BorderLayout.NORTH);
        cp.add(leftPanel,BorderLayout.CENTER);
        cp.add(rightPanel,BorderLayout.EAST);
        cp.add(southPanel,BorderLayout.SOUTH);
        // The frame starts read-only; only edit or new unlock the fields and lists.
        setupNameTF.setEditable(false);
        deleteBtn.setEnabled(false);
        setupDescriptionArea.setEditable(false);
        usedHardwareList.setEnabled(false);
        hardwareList.setEnabled(false);
        submitBtn.setEnabled(false);
    } //end of setGUI

    /**
     * Refresh the contents of the GUI
     */
    private void refreshGUI()
    {
        fillHardwareList();
        // setModel clears the selection and fires the listener with index -1, which resets the
        // attachment list before the first setup is selected again.
        fillSetupList();
        // Selecting index 0 fires the selection listener, which fills the details and the
        // attachments. On an empty list JList ignores the index, so nothing is selected.
        setupList.setSelectedIndex(0); //display the first setup details
        //each subroutine automatically updates the displays
    }

    private void displayDetails()
    {
        setupDescriptionArea.setEditable(false);
        setupNameTF.setEditable(false);
        usedHardwareList.setEnabled(false);
        hardwareList.setEnabled(false);

        if (setupList.getSelectedIndex() > -1)
        {
            // values follow the order of columns: [0] is name, [1] is description.
            Object [] values = db.getSingleRowValues("setups", columns, "setupID = '"+setupIDs[setupList.getSelectedIndex()]+"'");
            setupNameTF.setText(values[0].toString());
            setupNameTF.setCaretPosition(0);
            setupDescriptionArea.setText(values[1].toString());
            setupDescriptionArea.setCaretPosition(0);
            //update the hardware in the selected setup
            fillUsedHardwareList();
        }
    }

    /**
     * query the database to retrieve the hardware in the current category
     * If category = 'all' return the whole list
     */
    private void fillHardwareList()
    {
        if (categoryCombo.getSelectedItem().equals("all"))
        {
            //names and IDs in the same order, so that an index in the list gives the ID
            hardwareNames = db.getColumnValues("hardware","name","1 ORDER BY hardwareID"); //all hardware
            // The condition "1" is always true, so every hardware row is returned. It is ordered
            // like the names query so that indexes match.
            hardwareIDs = db.getColumnValues("hardware","hardwareID","1 ORDER BY hardwareID");
        }
        else
        {
            hardwareNames = db.getColumnValues("hardware","name","category='"+categoryCombo.getSelectedItem()+"' ORDER BY hardwareID"); //look in the given category
            hardwareIDs = db.getColumnValues("hardware","hardwareID","category='"+categoryCombo.getSelectedItem()+"' ORDER BY hardwareID"); //look in the given category
        }
        DefaultListModel listModel = new DefaultListModel();
        //add all items to the list's model
        for (int i=0;i<hardwareNames.length;i++)
        {
            listModel.addElement(hardwareNames[i]);
        }

        //make the list to display the model
        hardwareList.setModel(listModel);
    }

    /**
     * Query the database to retrieve all setups
     */
    private void fillSetupList()
    {
        setupNames = db.getColumnValues("setups", "name");
        setupIDs = db.getColumnValues("setups", "setupID");
        DefaultListModel listModel = new DefaultListModel();
        //add all items to the list's model
        for (int i=0;i<setupNames.length;i++)
        {
            listModel.addElement(setupNames[i]);
        }
        //make the list to display the model
        setupList.setModel(listModel);
    }

    /**
     * The list of used hardware is updated to match the selected setup
     */
    private void fillUsedHardwareList()
    {
        DefaultListModel listModel = new DefaultListModel();
        // usedIDs is replaced together with the model so the two stay parallel. With no selection,
        // both end up empty.
        usedIDs = new Vector<Object>();
        if (setupList.getSelectedIndex() > -1)
        {
            usedHardwareNames =  db.getColumnValues("hardwareRegister, hardware", "hardware.name",
                    "hardwareRegister.setupID ='"+setupIDs[setupList.getSelectedIndex()]+"'" +
                            "AND hardware.hardwareID= hardwareRegister.hardwareID ORDER BY hardware.hardwareID");
            // Same filter and ORDER BY as the names query, so usedHardwareIDs[i] belongs to
            // usedHardwareNames[i].
            usedHardwareIDs =  db.getColumnValues("hardwareRegister, hardware", "hardware.hardwareID",
                    "hardwareRegister.setupID ='"+setupIDs[setupList.getSelectedIndex()]+"'" +
                            "AND hardware.hardwareID= hardwareRegister.hardwareID ORDER BY hardware.hardwareID");

            //add all items to the list's model
            for (int i=0;i<usedHardwareNames.length;i++)
            {
                listModel.addElement(usedHardwareNames[i]);
                usedIDs.add(usedHardwareIDs[i]);
            }

        }
        //make the list to display the model
        usedHardwareList.setModel(listModel);
    }

    /**
     * Edit the selected setup.
     * If the setup is already used in some experiments the user can opt to edit the original or make a copy of it.
     * Interface becomes editable
     */
    private void editSetupBtnPressed()
    {
        // This assumes a setup is selected; index -1 would throw ArrayIndexOutOfBoundsException.
        String setupID = setupIDs[setupList.getSelectedIndex()].toString();
        //check if the setup is used in some experiment
        if (db.existsEntryInTable("experiments", "setupID", setupID))
        {
            int ans = JOptionPane.showConfirmDialog(this,
                    "This setup is used (referenced in some experiments)! Edit Original (Yes)?, Make a copy(No)? Or cancel? ",
                    "Waring! Setup in use!", JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE);

            // Yes falls through to edit the original, which also changes it for the experiments
            // that reference it.
            if (ans == JOptionPane.CANCEL_OPTION)
            {
                return;
            }
            else
            if (ans == JOptionPane.NO_OPTION)
            {
                //create a copy
                copySetup(setupID);
                return;
            }
        }

        entryEdited = true;
        editedSetupID = setupID;
        setupNameTF.setEditable(true);
        setupDescriptionArea.setEditable(true);
        usedHardwareList.setEnabled(true);
        hardwareList.setEnabled(true);
        deleteBtn.setEnabled(false);
        entryEdited = true;
        newBtn.setEnabled(false);
        submitBtn.setEnabled(true);
    }

    /**
     * Enter a new setup to database.
     */
    private void newSetupBtnPressed()
    {
        setupNameTF.setEditable(true);
        setupNameTF.setText("");
        setupDescriptionArea.setEditable(true);
        setupDescriptionArea.setText("");
        // The model is cleared in place together with usedIDs, so the parallel lists stay aligned
        // at zero entries.
        DefaultListModel model = (DefaultListModel)usedHardwareList.getModel();
        model.removeAllElements();
        usedIDs.removeAllElements();
        usedHardwareList.setModel(model);
        usedHardwareList.setEnabled(true);
        usedHardwareList.removeAll();
        usedHardwareList.validate();
        hardwareList.setEnabled(true);
        newEntry = true;
        entryEdited = false;
        editBtn.setEnabled(false);
        deleteBtn.setEnabled(false);
        submitBtn.setEnabled(true);
        //disable attachment hendling until the setup is loaded to the database
        attachmentList.disableAttachmentList();
    }

    /**
     * Ask for a new name for the copy.
     * The user can abort by pressing Cancel in which case none of the changes get copied.
     * @param originalID the setupID of the setup to copy
     * @return true if the copy was created
     */
    private boolean copySetup(String originalID)
    {
        Vector<String> values = new Vector<String>();
        String newName = "";
        // The prompt repeats until the name is non-empty and not yet used by any setup. Cancel
        // returns null and leaves the database untouched.
        do
        {
            newName = JOptionPane.showInputDialog("Please give a new name:");
            if (newName == null)
                return false;
        } while (db.existsEntryInTable("setups","name", newName) || newName.isEmpty());

        values.add(newName);
        values.add(db.getColumnValue("setups", "description", "setupID = '"+originalID+"'").toString());

        // Values are in the order of columns: name, then description. A negative ID means the
        // insert failed; then no register rows are copied.
        int newID = db.insertNewRow("setups", values ,columns);
        if (newID < 0)
        {
            return false;
        }
        Object [] hardwareIDs = db.getColumnValues("hardwareRegister", "hardwareID", "setupID = '"+originalID+"'");
        for (int i=0;i<hardwareIDs.length;i++)
        {
            Vector<String>hrValues = new Vector<String>();
            hrValues.add(Integer.toString(newID));
            hrValues.add(hardwareIDs[i].toString());
            db.insertNewRow("hardwareRegister", hrValues, new String[]{"setupID", "hardwareID"});
        }
        refreshGUI();
        // The new name is unique because of the loop above, so selecting by name finds the copy.
        // The copy has no experiments yet, so the edit below opens without the warning dialog.
        setupList.setSelectedValue(newName, true);
        editSetupBtnPressed();
        return true;
    }
    /**
     * Update an existing entry or save new one
     */
    private void submitSetupBtnPressed()
    {
        //prepare needed variables
        Vector<String>values = new Vector<String>();
        //prepare data
        values.add(setupNameTF.getText());
        values.add(setupDescriptionArea.getText());//"description"
        String setupID;
        if (newEntry)
        {
            // insertNewRow returns the new setupID, which the register rows below need.
            setupID = Integer.toString(db.insertNewRow("setups", values, columns)); //get the setupID from the insert
            newEntry = false;
            editBtn.setEnabled(true);
        }
        else
        {
            // The edited setup is taken from editedSetupID, not from the list selection, because
            // this method also runs from the selection listener after the user has already clicked
            // another setup.
            setupID = editedSetupID;
            // Integer.valueOf throws NumberFormatException if editedSetupID is not numeric.
            db.updateRow("setups",values,columns, "setupID = '" +Integer.valueOf(setupID)+ "'");
            entryEdited = false;
            newBtn.setEnabled(true);
        }
        //remove the old hardware entries from the setup
        db.removeEntryFromTable("hardwareRegister", "setupID = '" + setupID + "'");

        //put the new hardware to the setup
        for (int i=0;i<((DefaultListModel)usedHardwareList.getModel()).getSize();i++)
        {
            // values still holds name and description from the setups write, so it is cleared and
            // reused for each register row in the column order setupID, hardwareID.
            values.removeAllElements();
            values.add(setupID);
            //the hardwareID of the current entry
            values.add(usedIDs.get(i).toString());
            db.insertNewRow("hardwareRegister",values,new String[]{"setupID","hardwareID"});
        }

        submitBtn.setEnabled(false);
        refreshGUI();
    }

    /**
     * Delete the selected setup from database, its attachments and its hardware registrations.
     * Will work only for setups which do not have experiments related to them!
     */
    private void deleteSetupBtnPressed()
    {
        // A setup referenced by an experiment is never deleted. The check runs before the
        // transaction is opened.
        if (db.existsEntryInTable("experiments", "setupID", setupIDs[setupList.getSelectedIndex()].toString()))
        {
            JOptionPane.showConfirmDialog(this
                    , "Setup is used in at least one experiment. Deleting forbidden!", "Deletion not allowed!", JOptionPane.YES_NO_OPTION);
            return;
        }
        //if connection is lost attachments are deleted but the conn should be good
        db.setTransactionBegin(); //deletion should happen all or nothing
        //remove all attachments (also from the DB)
        attachmentList.deleteAllAttachments();
        //remove the hardware registrations
        if (!db.removeEntryFromTable("hardwareRegister", "setupID='"+setupIDs[setupList.getSelectedIndex()]+"'"))
        {
            db.setTransactionRollback();
            JOptionPane.showConfirmDialog(this, "An error occurred during delete.", "Error!", JOptionPane.YES_NO_OPTION);
            return;
        }
        //remove the setup
        if (!db.removeEntryFromTable("setups", "setupID='"+setupIDs[setupList.getSelectedIndex()]+"'"))
        {
            db.setTransactionRollback();
            JOptionPane.showConfirmDialog(this, "An error occurred during delete.", "Error!", JOptionPane.YES_NO_OPTION);
            return;
        }
        db.setTransactionCommit(); //if everything went ok, do dommit
        refreshGUI();
    }

    /**
     * Add the selected hardware to the current setup
     */
    private void addToSetupBtnPressed()
    {
        if (hardwareList.getSelectedIndex() == -1)
            return;
        DefaultListModel model = (DefaultListModel)usedHardwareList.getModel();
        model.addElement(hardwareList.getSelectedValue());
        // hardwareIDs is indexed by the position in hardwareList. This only holds because
        // fillHardwareList loads names and IDs with the same filter and ORDER BY. The model and
        // usedIDs must always grow together so that index i in one matches index i in the other.
        usedIDs.add(hardwareIDs[hardwareList.getSelectedIndex()]);
        usedHardwareList.setModel(model);

    }

    /**
     * Remove the selected hardware from the current setup (usedHardwareList)
     */
    private void removeFromSetupBtnPressed()
    {
        if (usedHardwareList.getSelectedIndex() == -1)
            return;
        DefaultListModel model = (DefaultListModel)usedHardwareList.getModel();
        //an existing setup loses the hardware in the register at once; a new one has no register rows yet
        if (entryEdited)
        {
            // The hardware ID is read before the entry is removed below. The database row goes at
            // once, while the rest of the edit waits for submit.
            String hwID = usedIDs.get(usedHardwareList.getSelectedIndex()).toString();
            String spID = setupIDs[setupList.getSelectedIndex()].toString();
            //remove the hardware from the hardware register related to this setup
            db.removeEntryFromTable("hardwareRegister", "hardwareID = '" +hwID + "'" + " AND setupID = '" +spID+ "'");
        }
        // usedIDs is shortened first, while the selected index still points at the entry. Removing
        // from the model first would move or clear the selection, and the second removal would hit
        // the wrong index.
        usedIDs.remove(usedHardwareList.getSelectedIndex());
        model.remove(usedHardwareList.getSelectedIndex());
        usedHardwareList.setModel(model);
    }

    /**
     * Close
     */
    private void closeBtnPressed()
    {
        this.dispose();
    }

    /**
     * Dispatches on the action commands set in setGUI. Matching ignores case, and an unknown
     * command does nothing.
     */
    class LanriVexSetupsActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            if (e.getActionCommand().equalsIgnoreCase("newBtn"))
            {
                newSetupBtnPressed();                
            }
            else
            if (e.getActionCommand().equalsIgnoreCase("editBtn"))
            {
                editSetupBtnPressed();
            }
            else
            if (e.getActionCommand().equalsIgnoreCase("closeBtn"))
            {
                closeBtnPressed();
            }
            else
            if (e.getActionCommand().equalsIgnoreCase("submitBtn"))
            {
                submitSetupBtnPressed();
            }
            else
            if (e.getActionCommand().equalsIgnoreCase("addItemBtn"))
            {
                addToSetupBtnPressed();
            }
            else
            if (e.getActionCommand().equalsIgnoreCase("removeItemBtn"))
            {
                removeFromSetupBtnPressed();
            }
            else
            if (e.getActionCommand().equalsIgnoreCase("deleteBtn"))
            {
                deleteSetupBtnPressed();
            }
        }
    }
}
