/*
 * Shows one row of the projects table in a Swing panel and lets the user view, create, edit and
 * delete it through a LanriVexAccess connection. setProject resolves the project's name from its
 * ID, and refreshInfoPanel then fills every field and locks them for reading. editBtnPressed or
 * newEntryBtnPressed unlock the fields and load the full choice lists. submitChanges then updates
 * or inserts the row and rebuilds the project's involvements, while cancelEdit reloads the stored
 * values. The edited and newEntry flags carry the mode between these calls, and the hidden
 * projectChange checkbox is flipped after a submit or delete so code holding it can react.
 * Buttons, through their action commands, and Ctrl shortcuts, through the key listener, lead to
 * the same methods.
 */
package LordeDor;

import LanriVex.LanriVexAccess;
import LanriVex.LanriVexInvolvements;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class LanriVexProjectsPanel extends JPanel {

    //===================================================================
    // GUI
    private JPanel infoPanel;
    /**
     * Only the length of this array is used here: its 9 entries set the row count of the details
     * grid, giving 9 x 2 = 18 cells for 8 label/field pairs plus the hidden checkbox.
     * submitChanges declares its own array with a different order.
     */
    private String[] columns = new String[]{"name", "RI", "description", "funding", "subgroup", "rootFolder", "backupLocation",
        "start", "status"};
    /**
     * Every read and write goes through this object, with WHERE clauses built as strings in this
     * class.
     */
    private LanriVexAccess db;
    private JTextArea projectText;
    private JTextField projectNameTF, projectFundingTF, projectStartTF, projectFolderTF, projectBackupTF;
    /**
     * While a project is only viewed, each combo holds just its current value; the full lists are
     * loaded on edit or new.
     */
    private JComboBox projectRICombo, projectStatusCombo, projectSubgroupCombo;

    private JButton submitBtn, editBtn, deleteBtn, newBtn, cancelBtn, involvementsBtn;

    //==================================================================
    //Other
    private String userName, userID, projectID = "-1", projectName = "", lastProjectID = "-1";
    /**
     * edited marks an edit of an existing row and newEntry a row being created; submitChanges
     * updates when edited is true and inserts otherwise.
     */
    private boolean edited = false, newEntry = false;
    /**
     * Shared by every component carrying the key listener, so Ctrl pressed in one field and E
     * typed in another still counts as Ctrl+E.
     */
    private boolean cntrlPressed = false;
    private ProjectPanelActionListener al;
    private ProjectEditorKeyListener kl;
    /**
     * Public so an enclosing view can listen to it; only the change of its state is meant as a
     * signal, not the state itself.
     */
    public JCheckBox projectChange;

    //=================================================================
    public LanriVexProjectsPanel(LanriVexAccess db, String userName, String userID) {

        super(new BorderLayout());
        this.db = db;
        // Both listeners must exist before setGUI, because createInfoPanel registers them on the
        // components it builds.
        al = new ProjectPanelActionListener();
        kl = new ProjectEditorKeyListener();
        this.userID = userID;
        this.userName = userName;
        // projectID is still "-1" here, so the refreshInfoPanel call inside setGUI only clears the
        // fields and queries nothing.
        setGUI(700, 550);
        setVisible(true);

    }

    /**
     * Selects the project to show; "-1" is ignored. If there are unsaved changes, the user chooses
     * to submit or cancel them before the switch, and then the name is loaded and the panel
     * refreshed.
     */
    public void setProject(String projectID) {
        if (!projectID.equals("-1")) {

            // Reselecting lastProjectID disables the action buttons and returns without loading
            // anything.
            if (lastProjectID.equals(projectID)) {
                this.editBtn.setEnabled(false);
                this.newBtn.setEnabled(false);
                this.submitBtn.setEnabled(false);
                this.deleteBtn.setEnabled(false);
                return;
            }
            if (edited || this.newEntry) {
                // The pending edit is resolved while this.projectID still names the old project,
                // because submitChanges writes to the row of this.projectID.
                int ans = JOptionPane.showConfirmDialog(this, "Changes have been made do you want to submit them?", "Warning", JOptionPane.YES_NO_OPTION);
                if (ans == JOptionPane.YES_OPTION) {
                    submitChanges();
                } else {
                    cancelEdit();
                }
            }
            this.projectID = projectID;
            // The name is looked up here because refreshInfoPanel queries all other columns by
            // name.
            this.projectName = db.getColumnValue("projects", "name", "projectID='" + textSanitiser(projectID) + "'").toString();
            refreshInfoPanel();

            // Edit and delete are re-enabled here, since the early-return branch above can leave
            // them disabled.
            this.editBtn.setEnabled(true);
            this.deleteBtn.setEnabled(true);

        }
    }

    /**
     * Builds the component tree once and fills it in its empty state.
     */
    private void setGUI(int width, int height) {
        this.setSize(width, height);

        this.infoPanel = createInfoPanel();
        this.add(infoPanel, BorderLayout.CENTER);
        this.setBackground(Color.white);
        this.validate();
        refreshInfoPanel();
    }

    /**method which creates the panel with the project details, the buttons and the abstract text*/
    private JPanel createInfoPanel() {

        projectNameTF = new JTextField("");
        projectNameTF.addKeyListener(kl);


        // The RI combo gets no key listener, so Ctrl shortcuts do nothing while it has focus.
        projectRICombo = new JComboBox();

        projectSubgroupCombo = new JComboBox();
        projectSubgroupCombo.addKeyListener(kl);

        projectFolderTF = new JTextField("");
        projectFolderTF.setToolTipText("root folder for project data (for convenience, only)");
        projectFolderTF.addKeyListener(kl);

        projectBackupTF = new JTextField("");
        projectBackupTF.setToolTipText("location of the backup (e.g. the DVD-name and where to find it)");
        projectBackupTF.addKeyListener(kl);

        projectFundingTF = new JTextField("");
        projectFundingTF.addKeyListener(kl);

        projectStartTF = new JTextField("");
        projectStartTF.addKeyListener(kl);

        projectStatusCombo = new JComboBox();
        projectStatusCombo.addKeyListener(kl);

        // The checkbox is invisible but still added to the grid below, taking its 17th cell.
        projectChange = new JCheckBox("", false);
        projectChange.setVisible(false);

        JPanel detailsPanel = new JPanel();
        detailsPanel.setBackground(Color.white);
        detailsPanel.setBorder(BorderFactory.createTitledBorder("project details"));
        detailsPanel.setLayout(new GridLayout(columns.length, 2, 2, 2));

        detailsPanel.add(new JLabel("project name:"));
        detailsPanel.add(projectNameTF);

        detailsPanel.add(new JLabel("responsible investigator:"));
        detailsPanel.add(projectRICombo);

        detailsPanel.add(new JLabel("subgroup:"));
        detailsPanel.add(projectSubgroupCombo);

        detailsPanel.add(new JLabel("root folder:"));
        detailsPanel.add(projectFolderTF);

        detailsPanel.add(new JLabel("backup location:"));
        detailsPanel.add(projectBackupTF);

        detailsPanel.add(new JLabel("funding:"));
        detailsPanel.add(projectFundingTF);

        detailsPanel.add(new JLabel("start date:"));
        detailsPanel.add(projectStartTF);

        detailsPanel.add(new JLabel("project active:"));
        detailsPanel.add(projectStatusCombo);

        detailsPanel.add(projectChange);


        this.submitBtn = new JButton("submit");
        submitBtn.setToolTipText("submit changes to database");
        // These commands are matched case-insensitively in ProjectPanelActionListener, so renaming
        // one here needs the same change there.
        submitBtn.setActionCommand("submitBtn");
        submitBtn.addActionListener(al);
        // Submit starts disabled and is only enabled by editBtnPressed or newEntryBtnPressed;
        // Ctrl+S checks this same enabled state.
        submitBtn.setEnabled(false);

        this.newBtn = new JButton("new");
        newBtn.setActionCommand("newBtn");
        newBtn.setToolTipText("register a new project");
        newBtn.addActionListener(al);

        this.deleteBtn = new JButton("delete");
        deleteBtn.setToolTipText("remove project from database");
        deleteBtn.setActionCommand("deleteBtn");
        deleteBtn.addActionListener(al);
        deleteBtn.setEnabled(false);

        editBtn = new JButton("edit");
        editBtn.setToolTipText("edit the project entries");
        editBtn.setActionCommand("editBtn");
        editBtn.addActionListener(al);
        editBtn.setEnabled(false);

        cancelBtn = new JButton("cancel");
        cancelBtn.setToolTipText("cancel edit");
        cancelBtn.setActionCommand("cancelBtn");
        cancelBtn.addActionListener(al);
        cancelBtn.setEnabled(false);

        involvementsBtn = new JButton("involvements");
        involvementsBtn.setToolTipText("see/edit project involvements");
        involvementsBtn.setActionCommand("involvementsBtn");
        involvementsBtn.addActionListener(al);



        // The 2 x 3 grid fills row by row: new, delete, edit on top, and cancel, submit,
        // involvements below.
        JPanel buttonPanel = new JPanel(new GridLayout(2, 3, 2, 2));
        buttonPanel.setBackground(Color.white);
        buttonPanel.add(newBtn);
        buttonPanel.add(deleteBtn);
        buttonPanel.add(editBtn);
        buttonPanel.add(cancelBtn);
        buttonPanel.add(submitBtn);
        buttonPanel.add(involvementsBtn);


        JPanel leftPanel = new JPanel(new BorderLayout());
        leftPanel.setBackground(Color.white);
        leftPanel.add(detailsPanel, BorderLayout.CENTER);
        leftPanel.add(buttonPanel, BorderLayout.SOUTH);

        projectText = new JTextArea("");
        projectText.setLineWrap(true);
        projectText.setWrapStyleWord(true);
        projectText.setEditable(true);
        // The key listener on the abstract lets the Ctrl shortcuts work while the user is typing
        // the description.
        projectText.addKeyListener(kl);


        JScrollPane textPane = new JScrollPane(projectText);
        textPane.setBorder(BorderFactory.createTitledBorder("abstract"));

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setBackground(Color.white);

        splitPane.add(leftPanel);
        splitPane.add(textPane);
        // The left details column starts 300 pixels wide.
        splitPane.setDividerLocation(300);

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(Color.white);
        panel.add(splitPane, BorderLayout.CENTER);
        return panel;

    }

    /**
     * Has two modes. With a project selected, it runs one query per field keyed on projectName and
     * puts the panel in read-only view mode. Without one, it blanks all fields. Neither branch
     * touches the submit button, so callers must disable it themselves.
     */
    private void refreshInfoPanel() {
        if (!projectID.equals("-1")) {

            projectNameTF.setText(this.projectName);
            // The caret goes back to 0 so long values show their start, and the tooltip holds the
            // full text.
            projectNameTF.setCaretPosition(0);
            projectNameTF.setToolTipText(projectNameTF.getText());

            projectFundingTF.setText((String) db.getColumnValue("projects", "funding", "name='" + textSanitiser(this.projectName) + "'"));
            projectFolderTF.setText((String) db.getColumnValue("projects", "rootFolder", "name='" + textSanitiser(this.projectName) + "'"));
            projectFolderTF.setCaretPosition(0);
            projectFolderTF.setToolTipText(projectFolderTF.getText());

            projectBackupTF.setText((String) db.getColumnValue("projects", "backupLocation", "name='" + textSanitiser(this.projectName) + "'"));
            projectBackupTF.setCaretPosition(0);
            projectBackupTF.setToolTipText(projectBackupTF.getText());

            // start and description are turned into text with toString, while funding, root folder
            // and backup location above are cast to String.
            projectStartTF.setText(db.getColumnValue("projects", "start", "name='" + textSanitiser(this.projectName) + "'").toString());

            projectRICombo.removeAllItems();
            // The subquery maps projects.RI to a personID and shows that person as "first last",
            // the same format the edit lists use, so the name can be reselected later.
            projectRICombo.addItem(db.getColumnValue("persons", "CONCAT(firstName,' ',lastName)",
                    "persons.personID = (SELECT RI FROM projects WHERE projects.name = '" + textSanitiser(this.projectName) + "')"));

            projectSubgroupCombo.removeAllItems();
            // Same pattern for the subgroup: the project's subgroup ID is resolved to its display
            // name.
            projectSubgroupCombo.addItem(db.getColumnValue("subgroups", "subgroupName", "subgroupID =(SELECT subgroup FROM projects WHERE name = '" + textSanitiser(this.projectName) + "')"));

            projectStatusCombo.removeAllItems();
            projectStatusCombo.addItem(db.getColumnValue("projects", "status", "name = '" + textSanitiser(this.projectName) + "'"));

            projectText.setText((db.getColumnValue("projects", "description", "name = '" + textSanitiser(this.projectName) + "'")).toString());
            projectText.setEditable(false);

            projectNameTF.setEditable(false);
            projectFundingTF.setEditable(false);
            projectBackupTF.setEditable(false);
            projectFolderTF.setEditable(false);
            projectStartTF.setEditable(false);

            projectStatusCombo.setEnabled(false);
            projectRICombo.setEnabled(false);
            projectSubgroupCombo.setEnabled(false);

            // In view mode, new, edit and delete are on and cancel is off.
            newBtn.setEnabled(true);
            editBtn.setEnabled(true);
            cancelBtn.setEnabled(false);
            deleteBtn.setEnabled(true);

        } else {

            projectText.setText("");
            projectText.setEditable(false);

            projectNameTF.setText("");
            projectNameTF.setEditable(false);

            projectFundingTF.setText("");
            projectFundingTF.setEditable(false);

            projectBackupTF.setText("");
            projectBackupTF.setEditable(false);

            projectFolderTF.setText("");
            projectFolderTF.setEditable(false);

            projectStartTF.setText("");
            projectStartTF.setEditable(false);

            // setSelectedIndex(-1) only clears the selection; items left from an earlier project
            // stay in the combo.
            projectStatusCombo.setSelectedIndex(-1);
            projectStatusCombo.setEnabled(false);

            projectRICombo.setSelectedIndex(-1);
            projectRICombo.setEnabled(false);

            projectSubgroupCombo.setSelectedIndex(-1);
            projectSubgroupCombo.setEnabled(false);

            newBtn.setEnabled(true);
            editBtn.setEnabled(false);
            cancelBtn.setEnabled(false);
            deleteBtn.setEnabled(false);
        }
    }

    /**
     * Edit is allowed only when an involvements row links this project to the current user. If it
     * is allowed, the method switches to edit mode, unlocks every field and swaps each combo's
     * single shown value for the full list of choices.
     */
    private void editBtnPressed() {

        // only persons involved in the project may edit it
        Object involvementID = db.getColumnValue("involvements", "ID", "projectID  ='" + this.projectID + "' AND personID = '" + this.userID + "'");

        if (involvementID != "") {
            edited = true;
            submitBtn.setEnabled(true);
            cancelBtn.setEnabled(true);
            newBtn.setEnabled(false);
            deleteBtn.setEnabled(false);

            projectNameTF.setEditable(true);
            projectFundingTF.setEditable(true);
            projectBackupTF.setEditable(true);
            projectFolderTF.setEditable(true);
            projectStartTF.setEditable(true);

            projectStatusCombo.setEnabled(true);
            projectRICombo.setEnabled(true);
            projectSubgroupCombo.setEnabled(true);

            projectText.setEditable(true);

            // The shown value is saved before the combo is emptied and reselected after the full
            // list is added, so the current RI stays selected when its name is among the loaded
            // ones.
            Object selectedRI = projectRICombo.getSelectedItem();
            projectRICombo.removeAllItems();
            Object[] projectRIs = db.getColumnValues("persons", "CONCAT(firstName,' ',lastName)");
            for (int i = 0; i < projectRIs.length; i++) {
                projectRICombo.addItem(projectRIs[i]);
            }
            projectRICombo.setSelectedItem(selectedRI);

            Object selectedSubgroup = projectSubgroupCombo.getSelectedItem();
            projectSubgroupCombo.removeAllItems();
            Object[] projectSubgroups = db.getColumnValues("subgroups", "subgroupName");
            for (int i = 0; i < projectSubgroups.length; i++) {
                projectSubgroupCombo.addItem(projectSubgroups[i]);
            }
            projectSubgroupCombo.setSelectedItem(selectedSubgroup);

            projectStatusCombo.removeAllItems();
            // Status choices come from the column's enumeration list, and the stored status is
            // then selected by projectID.
            Vector<String> statusValues = db.getEnumerations("projects", "status");
            for (int i = 0; i < statusValues.size(); i++) {
                projectStatusCombo.addItem(statusValues.get(i));
            }
            projectStatusCombo.setSelectedItem(db.getColumnValue("projects", "status", "projectID ='" + this.projectID + "'"));


            projectText.requestFocusInWindow();

        }
        else{
            // No involvement row was found for this user, so the fields stay locked.
            JOptionPane.showMessageDialog(this, "Sorry, you don't have the rights to edit this project!", "Access-Violation", JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * Gathers the field values, then updates the current row when edited is true and inserts a new
     * row otherwise. In both paths a name conflict prompts for a new name. Afterwards the panel is
     * refreshed, locked, and the change signal is flipped.
     */
    private void submitChanges() {

        boolean subgroupChanged = false, riChanged = false, nameChanged = false;

        // Values must be added in exactly this column order. Index 2, the subgroup ID, is read
        // again below to detect a subgroup change.
        String[] columns = new String[]{"name", "RI", "subgroup", "rootFolder", "backupLocation", "funding", "start", "status", "description"};
        Vector<String> values = new Vector<String>();
        values.add(projectNameTF.getText());
        // The RI's display name is turned back into a personID by matching the same "first last"
        // concatenation the combo was filled with.
        values.add(db.getColumnValue("persons", "personID", "CONCAT(firstName,' ',lastName) ='" + textSanitiser(projectRICombo.getSelectedItem().toString()) + "'").toString());
        // With no subgroup selected, an empty value is stored in its place.
        if (!(projectSubgroupCombo.getSelectedItem() == null)) {
            values.add(db.getColumnValue("subgroups", "subgroupID", "subgroupName ='" + textSanitiser(projectSubgroupCombo.getSelectedItem().toString()) + "'").toString());
        } else {
            values.add("");
        }


        values.add(projectFolderTF.getText());
        values.add(projectBackupTF.getText());
        values.add(projectFundingTF.getText());
        // A start text that is not in YYYY-MM-DD form is stored as an empty string.
        values.add(dateCheck(projectStartTF.getText()));
        values.add(projectStatusCombo.getSelectedItem().toString());
        values.add(projectText.getText());

        if (edited) {
            // Each changed flag compares the stored value with the new one: RI by personID
            // (ignoring case), subgroup by ID, name as exact text.
            riChanged = !(db.getColumnValue("persons", "personID", "CONCAT(firstName,' ',lastName) ='" + textSanitiser(projectRICombo.getSelectedItem().toString()) + "'").toString().equalsIgnoreCase(db.getColumnValue("projects", "RI", "projectID ='" + this.projectID + "'").toString()));
            subgroupChanged = !(db.getColumnValue("projects", "subgroup", "projectID ='" + this.projectID + "'").toString().equals(values.get(2)));
            nameChanged = !(db.getColumnValue("projects", "name", "projectID ='" + this.projectID + "'").toString().equals(projectNameTF.getText()));

            // Conflicts are checked only when the name really changed, so saving under the current
            // name does not clash with the row itself. Cancelling the prompt returns null and ends
            // the submit with edit mode still on.
            if (nameChanged) {
                if (db.existsEntryInTable("projects", "name", projectNameTF.getText())) {

                    String name;
                    do {
                        name = JOptionPane.showInputDialog("There is a name conflict. Please rename the project:");
                        if (name == null) {
                            return;
                        }
                    } while (db.existsEntryInTable("projects", "name", name));
                    projectNameTF.setText(name);
                    values.set(0, name);
                }
            }

            db.updateRow("projects", values, columns, "projectID = '" + this.projectID + "'");
            // projectName follows the update because refreshInfoPanel looks rows up by name;
            // without this, a renamed project would be queried under its old name.
            this.projectName = values.get(0);

            edited = false;

            if (subgroupChanged || riChanged) {
                // All involvements of the project are deleted and rebuilt from heads of
                // department, subgroup PIs and the RI, so entries added by hand are lost; the
                // dialog below asks the user to check them.
                db.removeEntryFromTable("involvements", "projectID ='" + this.projectID + "'");
                writeInvolvements();
                JOptionPane.showMessageDialog(this, "Your changes might have affected the project involvements table. Please check the involvements.", "Warning", JOptionPane.WARNING_MESSAGE);
            }
            edited = false;


        } else {

            // A new entry is always checked for a name clash, since there is no stored row of its
            // own to compare against.
            if (db.existsEntryInTable("projects", "name", projectNameTF.getText())) {
                String name;
                do {
                    name = JOptionPane.showInputDialog("There is a name conflict. Please rename the project:");
                    if (name == null) {
                        return;
                    }
                } while (db.existsEntryInTable("projects", "name", name));
                projectNameTF.setText(name);
                values.set(0, name);
            }

            db.insertNewRow("projects", values, columns);
            // writeInvolvements runs after the insert because it finds the new project's ID by
            // looking up its name.
            writeInvolvements();
            this.newEntry = false;


        }


        // The panel is refreshed first and then locked, since refreshInfoPanel sets the view-mode
        // buttons but leaves submit as it is.
        refreshInfoPanel();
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

        // toggled to notify listeners that the project list has changed
        projectChange.setSelected(!projectChange.isSelected());
        newBtn.requestFocusInWindow();
    }

    /**
     * Opens the involvements window on the same connection; no project selection is passed to it.
     */
    private void involvementsBtnPressed() {
        new LanriVexInvolvements(this.db);
    }

    /** registers the heads of department, the subgroup PIs and the responsible investigator as involved in the project */
    private void writeInvolvements() {
        // Collects person IDs in order — heads of department, subgroup PIs, then the RI — skipping
        // ones already listed.
        Vector<String> invPersonIDs = new Vector<String>();

        Object[] hod = db.getColumnValues("persons", "personID", "position = 'Head of Department'");
        Object[] PI = null;
        if (!(projectSubgroupCombo.getSelectedItem() == null)) {
            PI = db.getColumnValues("subgroups", "subgroupPI", "subgroupName='" + textSanitiser(projectSubgroupCombo.getSelectedItem().toString()) + "'");
        }
        String riID = db.getColumnValue("persons", "personID", "CONCAT(firstName,' ',lastName) ='" + textSanitiser(projectRICombo.getSelectedItem().toString()) + "'").toString();


        if (!(hod == null)) {
            for (int i = 0; i < hod.length; i++) {
                if (!invPersonIDs.contains(hod[i])) {
                    invPersonIDs.add(hod[i].toString());
                }
            }
        }

        if (!(PI == null)) {
            for (int i = 0; i < PI.length; i++) {
                if (!invPersonIDs.contains(PI[i])) {
                    invPersonIDs.add(PI[i].toString());
                }
            }
        }

        // The RI is always added unless already present, so the list has at least one entry and
        // get(0) below cannot fail.
        if (!invPersonIDs.contains(riID)) {
            invPersonIDs.add(riID);
        }

        String[] columnNames = new String[]{"personID", "projectID"};
        Vector<String> newValues = new Vector<String>();

        // The row vector is reused: index 0 is replaced with each person while index 1 keeps the
        // project ID. For example, persons [3, 7, 12] and project 40 give rows (3, 40), (7, 40)
        // and (12, 40).
        newValues.add(0, invPersonIDs.get(0));
        newValues.add(Integer.toString(db.getThisEntryID("projects", "name", "projectID", textSanitiser(projectNameTF.getText()))));
        db.insertNewRow("involvements", newValues, columnNames);


        for (int i = 1; i < invPersonIDs.size(); i++) {
            newValues.remove(0);
            newValues.add(0, invPersonIDs.get(i));
            db.insertNewRow("involvements", newValues, columnNames);
        }


    }

    /** escapes backslashes and single quotes for use inside SQL string literals */
    private String textSanitiser(String text) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again: O'Brien becomes O\'Brien, and a\b becomes a\\b.
        text = text.replace("\\", "\\\\");
        text = text.replace("\'", "\\'");
        return text;
    }

    /**
     * Returns the text unchanged when it has the shape NNNN-NN-NN and an empty string otherwise.
     * Only the shape is checked, so a month of 99 passes.
     */
    private String dateCheck(String text) {
        if (text.matches("[0-9]{4}[-]{1}[0-9]{2}[-]{1}[0-9]{2}")) {
            return text;
        }
        
        return "";
    }

    /**
     * Switches to new-entry mode: unlocks the fields, clears the texts, fills the choice lists and
     * sets defaults. Nothing is written until submitChanges runs.
     */
    public void newEntryBtnPressed() {

        newEntry = true;
        submitBtn.setEnabled(true);
        cancelBtn.setEnabled(true);
        projectNameTF.setEditable(true);
        projectFundingTF.setEditable(true);
        projectStartTF.setEditable(true);
        projectBackupTF.setEditable(true);
        projectFolderTF.setEditable(true);
        projectStatusCombo.setEnabled(true);
        projectRICombo.setEnabled(true);
        projectSubgroupCombo.setEnabled(true);
        projectText.setEditable(true);

        projectNameTF.setText("");
        projectFundingTF.setText("");

        // The start date defaults to the current date as returned by the database.
        projectStartTF.setText(db.executeCommand("select curdate()").toString());
        projectText.setText("");
        projectBackupTF.setText("");
        projectFolderTF.setText("");

        projectRICombo.removeAllItems();

        Object[] projectRIs = db.getColumnValues("persons", "CONCAT(firstName,' ',lastName)");
        for (int i = 0; i < projectRIs.length; i++) {
            projectRICombo.addItem(projectRIs[i]);
        }
        // Preselects the current user's name; on a non-editable combo this only takes effect when
        // the name matches an item exactly.
        projectRICombo.setSelectedItem(this.userName);


        projectSubgroupCombo.removeAllItems();
        // Adding the first item to an empty JComboBox selects it, so the first subgroup becomes
        // the default.
        Object[] projectSubgroups = db.getColumnValues("subgroups", "subgroupName");
        for (int i = 0; i < projectSubgroups.length; i++) {
            projectSubgroupCombo.addItem(projectSubgroups[i]);
        }

        projectStatusCombo.removeAllItems();
        Vector<String> statusValues = db.getEnumerations("projects", "status");
        for (int i = 0; i < statusValues.size(); i++) {
            projectStatusCombo.addItem(statusValues.get(i));
        }
        projectStatusCombo.setSelectedIndex(0);



        projectNameTF.requestFocusInWindow();

    }

    /**
     * Deletion is allowed only when an involvements row links this project to the user. The
     * confirm dialog defaults to "No" through options[1]. The change signal at the end is flipped
     * whatever the answer.
     */
    public void delEntryBtnPressed() {

        if (!db.existsEntryInTable("involvements", new String[]{"projectID", "personID"}, new String[]{this.projectID, this.userID}, new String[]{"AND"})) {
            JOptionPane.showMessageDialog(this, "You don't have the rights to delete this project!", "Deleting denied!", JOptionPane.ERROR_MESSAGE);
            return;
        }

        Object[] options = {"Yes", "No"};
        int n = JOptionPane.showOptionDialog(this, "Do you really want to delete this entry?",
                "Remove entry from database?",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null, options, options[1]);
        switch (n) {
            case JOptionPane.YES_OPTION:
                // Involvement rows are removed before the project row they refer to.
                db.removeEntryFromTable("involvements", "projectID = '" + this.projectID + "'");
                db.removeEntryFromTable("projects", "projectID = '" + this.projectID + "'");
                refreshInfoPanel();
                break;

            default:
                break;

        }

        projectChange.setSelected(!projectChange.isSelected());
    }

    /**
     * Locks every field, clears both mode flags and reloads the stored values, so unsaved edits
     * are discarded. For a cancelled new entry, the panel shows the currently selected project
     * again.
     */
    private void cancelEdit() {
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


        this.newEntry = false;
        edited = false;
        cancelBtn.setEnabled(false);
        refreshInfoPanel();
    }

    //ACTIONLISTENERS
    class ProjectPanelActionListener implements ActionListener {

        /**
         * Dispatches on the action command set on each button in createInfoPanel.
         */
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equalsIgnoreCase("cancelBtn")) {
                cancelEdit();
            } else if (e.getActionCommand().equalsIgnoreCase("editBtn")) {
                editBtnPressed();
            } else if (e.getActionCommand().equalsIgnoreCase("deleteBtn")) {
                delEntryBtnPressed();
            } else if (e.getActionCommand().equalsIgnoreCase("newBtn")) {
                newEntryBtnPressed();
            } else if (e.getActionCommand().equalsIgnoreCase("submitBtn")) {
                submitChanges();
            } else if (e.getActionCommand().equalsIgnoreCase("involvementsBtn")) {
                involvementsBtnPressed();
            }
        }
    }

    //KEYLISTENERS
    private class ProjectEditorKeyListener implements KeyListener {

        /**
         * Ctrl is tracked with a flag set on press and cleared on release, rather than read from
         * the event's modifiers. E and N run the same methods as the edit and new buttons,
         * including the edit permission check.
         */
        public void keyPressed(KeyEvent e) {
            switch (e.getKeyCode()) {
                case KeyEvent.VK_CONTROL:
                    cntrlPressed = true;
                    break;
                case KeyEvent.VK_E:
                    if (cntrlPressed) {
                        editBtnPressed();
                    }
                    break;
                case KeyEvent.VK_N:
                    if (cntrlPressed) {
                        newEntryBtnPressed();
                    }
                    break;
                case KeyEvent.VK_S:
                    // as the submit button, only while a project is edited or entered
                    if (cntrlPressed && submitBtn.isEnabled()) {
                        // Checking submitBtn.isEnabled() gives Ctrl+S the same gate as the submit
                        // button.
                        submitChanges();
                    }
                    break;
                default:
                    break;
            }

        }

        public void keyReleased(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
                // Releasing Ctrl ends the shortcut window, so a later E, N or S is typed as plain
                // text.
                cntrlPressed = false;
            }
        }

        public void keyTyped(KeyEvent e) {
        }
    }
}
