/*
 * A modal dialog that lists projects on the left and the people involved in the selected project
 * on the right, and lets the current user add or remove involvement rows. The constructor looks up
 * the user's personID once, builds the widgets, loads the projects and then shows the dialog.
 * Selecting a project reloads the person list and decides whether "add" is enabled. Selecting a
 * person decides whether "remove" is enabled. The arrays projectIDs and personIDs are filled
 * beside the list contents so that a list index can be turned into a database ID.
 */
package LanriVex;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LanriVexInvolvements extends JDialog {

    private JList projectList;
    private JList personList;
    private LanriVexAccess db;
    /**
     * Display strings for the person list; index i pairs with personIDs[i], and both are replaced
     * together by fillPersonList.
     */
    private Object[] persons;
    private Object[] personIDs;
    /**
     * IDs for the project list, filled in fillProjectList; read by index whenever a project is
     * selected.
     */
    private Object[] projectIDs;
    private String user;
    /**
     * The current user's personID as text; every rights check compares against it, so it must be
     * set before any listener fires.
     */
    private String userID;
    private JButton removePersonBtn;
    private JButton addPersonBtn;

    public LanriVexInvolvements(LanriVexAccess db) {
        super();

        setModal(true);
        setTitle("project involvements");
        this.db = db;
        user = db.getCurrentUser();
        // Runs before setGUI, so the selection listeners can already rely on userID.
        userID = db.getColumnValue("persons", "personID", "userName = '" + escapeLiteral(user) + "'").toString();

        setGUI(600, 300);
        fillProjectList();
        // Because the dialog is modal, this call blocks until closeRegistration disposes it, so
        // the constructor returns only after the dialog is closed.
        setVisible(true);
    }

    private void setGUI(int width, int height) {
        setBounds(150, 150, width, height);

        JButton closeBtn = new JButton("close");
        closeBtn.setToolTipText("close registration window");
        closeBtn.setPreferredSize(new Dimension(100, 20));
        closeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeRegistration();
            }
        }
        );


        addPersonBtn = new JButton("add");
        addPersonBtn.setToolTipText("add a person to the list of involved persons");
        addPersonBtn.setPreferredSize(new Dimension(100, 20));
        addPersonBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addPerson();
            }
        });
        // Starts disabled; only the project-selection listener enables it, after checkAddRights.
        addPersonBtn.setEnabled(false);

        removePersonBtn = new JButton("remove");
        removePersonBtn.setToolTipText("remove person from list of involved persons");
        removePersonBtn.setPreferredSize(new Dimension(100, 20));
        removePersonBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removePerson();
            }
        });
        // Starts disabled; only the person-selection listener enables it, after checkRemoveRights.
        removePersonBtn.setEnabled(false);

        JPanel southPanel = new JPanel();
        southPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        southPanel.add(addPersonBtn);
        southPanel.add(removePersonBtn);
        southPanel.add(closeBtn);

        personList = new JList();
        personList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        personList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Also fires when fillPersonList clears the selection, which disables the button
                // because checkRemoveRights returns false for index -1.
                removePersonBtn.setEnabled(checkRemoveRights());
            }
        });
        JScrollPane personListScrollPane = new JScrollPane(personList);
        personListScrollPane.setBorder(BorderFactory.createTitledBorder("persons"));

        projectList = new JList();
        projectList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        projectList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (projectList.getSelectedIndex() != -1) {
                    fillPersonList(projectIDs[projectList.getSelectedIndex()].toString());
                    addPersonBtn.setEnabled(checkAddRights());
                } else {
                    // With no project selected, this asks for the involvements of project "-1", an
                    // ID the project list never shows because it keeps only projectID > 0.
                    fillPersonList("-1");
                    removePersonBtn.setEnabled(false);
                    addPersonBtn.setEnabled(false);
                }
            }
        });
        JScrollPane listScrollPane = new JScrollPane(projectList);
        listScrollPane.setBorder(BorderFactory.createTitledBorder("projects"));

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.add(listScrollPane);
        splitPane.add(personListScrollPane);
        splitPane.setDividerLocation(250);

        Container cp = getContentPane();
        cp.setLayout(new BorderLayout());
        cp.add(splitPane, BorderLayout.CENTER);
        cp.add(southPanel, BorderLayout.SOUTH);
    }

    /**
     * Names and IDs come from two separate queries with the same ORDER BY, whose personID orders
     * persons of the same last name, so index i in persons matches index i in personIDs; changing
     * one ordering without the other mismatches removals.
     */
    private void fillPersonList(String projectID) {
        persons = db.getColumnValues("persons p, involvements i", "CONCAT(p.lastName,', ',p.firstName)",
                "p.personID = i.personID AND i.projectID = '" + escapeLiteral(projectID) + "' ORDER BY p.lastName, p.personID");
        personIDs = db.getColumnValues("persons p, involvements i", "p.personID",
                "p.personID = i.personID AND i.projectID = '" + escapeLiteral(projectID) + "' ORDER BY p.lastName, p.personID");
        if (persons == null) {
            System.out.println("no persons");
            return;
        }
        personList.setListData(persons);
        personList.setSelectedIndex(-1);
    }

    /**
     * Uses the same filter and ORDER BY for names and IDs, so that position i in the list is meant
     * to pair with projectIDs[i]. If the query yields null, an empty model is installed instead of
     * stale data.
     */
    private void fillProjectList() {
        Object[] projects = db.getColumnValues("projects", "name", "projectID >0 ORDER BY name");
        projectIDs = db.getColumnValues("projects", "projectID", "projectID >0 ORDER BY name");
        if (projects == null) {
            DefaultListModel m = new DefaultListModel();
            projectList.setModel(m);
            return;
        }
        projectList.setListData(projects);
        projectList.setSelectedIndex(-1);
    }

    /**
     * The rights check is repeated here before any query runs, in case the button state is out of
     * date.
     */
    private void addPerson() {
        if (!checkAddRights()) {
            return;
        }
        Object[] personNames = db.getColumnValues("persons", "CONCAT(firstName,', ',lastName)", "personID > 0 ORDER BY lastName");
        if (personNames == null) {
            return;
        }
        String selectedPerson = (String) JOptionPane.showInputDialog(this, "Select the person you want to add.", "Person selection",
                JOptionPane.QUESTION_MESSAGE, null, personNames, null);
        if (selectedPerson != null) {

            Vector newValues = new Vector();

            String[] columnNames = new String[]{"personID", "projectID"};
            newValues.add(db.getColumnValue("persons", "personID", "CONCAT(firstName,', ',lastName) = '" + escapeLiteral(selectedPerson) + "'").toString());
            newValues.add(projectIDs[projectList.getSelectedIndex()].toString());
            // The column names and the values in newValues must stay in the same order: personID
            // first, then projectID.
            db.insertNewRow("involvements", newValues, columnNames);

            fillPersonList(projectIDs[projectList.getSelectedIndex()].toString());

        }

    }

    /**
     * Adding is allowed only when an involvements row exists for the current user and the selected
     * project. A project must be selected, since the index is used directly.
     */
    private boolean checkAddRights() {
        String projectID = projectIDs[projectList.getSelectedIndex()].toString();
        if (db.existsEntryInTable("involvements", new String[]{"personID", "projectID"},
                new String[]{userID, projectID}, new String[]{"AND"})) {
            return true;
        }

        return false;
    }

    private boolean checkRemoveRights() {

        if (personList.getSelectedIndex() == -1) {
            return false;
        }

        String projectID = projectIDs[projectList.getSelectedIndex()].toString();
        String projectRI = db.getColumnValue("projects", "RI", "projectID ='" + escapeLiteral(projectID) + "'").toString();

        if (!db.existsEntryInTable("involvements", new String[]{"personID", "projectID"},
                new String[]{userID, projectID}, new String[]{"AND"})) {
            return false;
        }

        if (!userID.equals(projectRI) && !(db.getColumnValue("persons", "position",
                "personID ='" + escapeLiteral(userID) + "'").toString().equalsIgnoreCase("Head of Department"))
                && !(personIDs[personList.getSelectedIndex()].toString().equals(userID))) {
            return false;
        }

        if (personIDs[personList.getSelectedIndex()].toString().equals(projectRI)) {
            System.out.println("RI SELECTED");
            return false;
        }

        String position = db.getColumnValue("persons", "position",
                "personID ='" + escapeLiteral(personIDs[personList.getSelectedIndex()].toString()) + "'").toString();
        if (position.equalsIgnoreCase("Head of Department")) {
            System.out.println("HOD selected");
            return false;
        }

        return true;
    }

    /**
     * Deletes the single row that matches both IDs, then reloads the list. It relies on the remove
     * button having been enabled by checkRemoveRights.
     */
    private void removePerson() {
        String projectID = projectIDs[projectList.getSelectedIndex()].toString();
        db.removeEntryFromTable("involvements", "projectID ='" + escapeLiteral(projectID)
                + "' AND personID = '" + escapeLiteral(personIDs[personList.getSelectedIndex()].toString()) + "'");
        fillPersonList(projectID);
    }

    /**
     * Backslashes are doubled and single quotes doubled, so the value a\b'c becomes a\\b''c inside
     * the quoted literal. The value must be non-null.
     */
    private static String escapeLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Disposing ends the modal wait in the constructor.
     */
    private void closeRegistration() {
        dispose();
    }
}
