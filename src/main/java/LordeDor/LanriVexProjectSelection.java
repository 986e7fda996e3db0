/*
 * Shows a single-selection table of projects loaded from the database through LanriVexAccess,
 * listing each project's name, RI and status while keeping its ID out of view. Every load, whether
 * the plain reload in refreshTable or one of the four popup filters, builds a SQL condition from
 * the current sort order and the user, runs it, and hands the rows to setValues. setValues refills
 * four parallel arrays and installs a fresh read-only model. Header clicks change the shared sort
 * field and reload, and right clicks open a menu whose items all go through one listener. Callers
 * read the selection through getters that index the parallel arrays by the selected row.
 */
package LordeDor;

import LanriVex.LanriVexAccess;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import sun.swing.table.DefaultTableCellHeaderRenderer;

/**
 * This class provides a panel that can be added to any other java-componentes.
 * It loads the project-names, project-IDs as well as the project-RIs for the inserted user from the database.
 * Only the projects the inserted user participates in are shown, unless "show all projects" is selected.
 * If no user was choosen, all available projects are shown.
 *
 */
public class LanriVexProjectSelection extends JPanel {

    /**
     * Parallel arrays filled by setValues: index i holds the ID, name, RI text and status of table
     * row i, so a selected row number can be used directly as an index. They stay null until the
     * first non-null query result arrives.
     */
    private Object[]
            projectNames, projectIDs, projectRIs, projectStatus;
    private LanriVexAccess db;
    public int lastSelectedProject = -1;
    private String userID;
    public JTable projectTable;
    /**
     * Sort codes that pick an ORDER BY clause; they are not the visible column indexes, because
     * the ID has no column of its own.
     */
    private static final int SORT_ID = 0, SORT_NAME = 1, SORT_RI = 2, SORT_STATUS = 3;
    /**
     * Current sort order, read by refreshTable and every filter; only header clicks change it, and
     * it survives reloads and filters.
     */
    private int sort = SORT_ID;
    /**
     * Created in createPopupMenu and read by refreshTable to choose between the user's projects
     * and all projects.
     */
    private JCheckBoxMenuItem showAllItem;

    /**
     * Constructor with 2 arguments
     * @param db should be an object of LanriVexAccess providing stable and active connection to the database.
     * @param userID provide the userID for the active user. The project table will load the projects in which the user participates
     */
    public LanriVexProjectSelection(LanriVexAccess db, String userID) {
        this.db = db;
        this.userID = userID;
        this.setLayout(new BorderLayout());
        this.setPreferredSize(new Dimension(450, 120));
        // The table must exist before createPopupMenu attaches its mouse listener to it, and
        // createPopupMenu must run before refreshTable, which reads showAllItem; changing this
        // order would throw a NullPointerException.
        this.add(setProjectTable(), BorderLayout.CENTER);
        createPopupMenu();
        this.refreshTable();
        this.setVisible(true);
    }

    /**
     * Constructor with one argument
     * No userID is set, so all projects are shown.
     * @param db should be an object of LanriVexAccess providing stable and active connection to the database
     */
    public LanriVexProjectSelection(LanriVexAccess db) {
        this.db = db;
        // An empty userID makes createPopupMenu tick "show all projects" and lock it, so every
        // reload runs without a user restriction.
        this.userID = "";
        this.setLayout(new BorderLayout());
        this.setPreferredSize(new Dimension(450, 120));
        this.add(setProjectTable(), BorderLayout.CENTER);
        createPopupMenu();
        this.refreshTable();
        this.setVisible(true);
    }

    /***
     * setProjectTable : Creates the project table; clicking a column header changes the sort order.
     * @return JScrollPane containing the table
     */
    private JScrollPane setProjectTable() {
        projectTable = new JTable();
        projectTable.setToolTipText("select a project (right click for more options)");
        // Empty placeholder model; setValues replaces it on each successful load.
        projectTable.setModel(new DefaultTableModel());
        projectTable.setRowSelectionAllowed(true);
        projectTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        projectTable.validate();

        projectTable.getTableHeader().addMouseListener(new MouseListener() {

            @Override
            public void mouseClicked(MouseEvent e) {
                TableColumnModel tcm = projectTable.getColumnModel();
                // Maps the click position to a visible column: 0 is name, 1 is RI and 2 is status,
                // so clicking the RI header sorts by the RI's last name, and a click past the last
                // column gives index -1, which falls to sorting by ID.
                int col = tcm.getColumnIndexAtX(e.getX());
                switch (col) {
                    case 0 :
                        sort = SORT_NAME;
                        break;
                    case 1 :
                        sort = SORT_RI;
                        break;
                    case 2 :
                        sort = SORT_STATUS;
                        break;
                    default:
                        sort = SORT_ID;
                        break;
                }
                // Reloading applies the new order but also drops any active filter, since
                // refreshTable rebuilds its query from the show-all state alone.
                refreshTable();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
            }

            @Override
            public void mouseReleased(MouseEvent e) {
            }
        });

        JScrollPane tablePane = new JScrollPane(projectTable);
        tablePane.setAutoscrolls(true);
        tablePane.setBorder(BorderFactory.createTitledBorder("projects"));
        return tablePane;
    }

    /**
     * Reloads the projects from the database using the current sort order,
     * either all projects or only those of the user.
     */
    public void refreshTable() {

        String orderOption = null;
        switch (sort) {
            case  SORT_ID:
                orderOption = " ORDER BY projects.projectID";
                break;
            case SORT_NAME:
                orderOption = " ORDER BY projects.name";
                break;
            case SORT_RI:
                orderOption = " ORDER BY persons.lastName";
                break;
            case SORT_STATUS:
                orderOption = " ORDER BY projects.status";
                break;
            default:
                //Never happen
                orderOption = " ORDER BY projects.projectID";
        }

        // DISTINCT applies to the whole selected row; the tables are joined by listing them, so
        // without it a project matched through several involvement rows would appear more than
        // once.
        String[] columns = {
            "DISTINCT projects.projectID",
            "projects.name",
            "CONCAT(persons.firstName,' ',persons.lastName)",
            "projects.status"
        };
        String tables = "involvements,projects,persons";
        String condition = "";

        // Unticked: only projects linked to userID through involvements, with the RI resolved to a
        // person's name; for userID 42 the condition contains involvements.personID = '42'.
        if (!showAllItem.isSelected()) {
            condition = "projects.projectID = involvements.projectID AND involvements.personID = '" + escapeSql(userID) + "' "
                    + " AND persons.personID = projects.RI " + orderOption;
        } else {
            // Show-all branch: no involvement condition at all, so every project whose RI matches
            // a person and whose ID is above zero is listed.
            condition = "persons.personID = projects.RI AND projects.projectID >0 " + orderOption;
        }
        // A null result from the database leaves the table as it was, because setValues returns
        // early.
        setValues(db.getColumnValues(tables, columns, condition));

    }
     /**
     * setValues : Sets the values for the JTable.
     * Values that are set are: projectNames, projectIDs, projectRIs and projectStatus . <br>
     * @param values rows of projectID, name, RI and status; nothing is changed if null.
     */
    private void setValues(Object[][] values) {
        // Returning here keeps the previous arrays and model together, so the selection getters
        // still match the rows on screen.
        if (values == null) {
            return;
        }
        projectIDs = new Object[values.length];
        projectNames = new Object[values.length];
        projectRIs = new Object[values.length];
        projectStatus = new Object[values.length];
        // Columns are read by position (0 ID, 1 name, 2 RI, 3 status) and rows keep the query's
        // ORDER BY; a first row of 7, "Atlas", "Anna Smith" gives projectIDs[0] = 7,
        // projectNames[0] = "Atlas" and projectRIs[0] = "Anna Smith".
        for (int i = 0; i < values.length; i++) {

            projectIDs[i] = values[i][0];
            projectNames[i] = values[i][1];
            projectRIs[i] = values[i][2];
            projectStatus[i] = values[i][3];
        }
        // A new model is built for each load; the ID is not added as a column and lives only in
        // projectIDs, which is where getSelectedProjectID reads it.
        DefaultTableModel projectModel = new myTableModel();
        projectModel.addColumn("Project name", projectNames);
        projectModel.addColumn("Project RI", projectRIs);
        projectModel.addColumn("Status", projectStatus);
        projectTable.setModel(projectModel);
        projectTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // JTable.getColumn finds columns by identifier, which for these columns falls back to the
        // header value, so every lookup by the model names must happen before the headers are
        // renamed below.
        projectTable.getColumn("Project name").setHeaderRenderer(new DefaultTableCellHeaderRenderer());
        projectTable.getColumn("Project RI").setHeaderRenderer(new DefaultTableCellHeaderRenderer());
        projectTable.getColumn("Project RI").setMinWidth(130);
        projectTable.getColumn("Project RI").setMaxWidth(100);
        projectTable.getColumn("Status").setHeaderRenderer(new DefaultTableCellHeaderRenderer());
        projectTable.getColumn("Status").setMaxWidth(50);
        projectTable.getColumn("Status").setCellRenderer(new DefaultTableCellRenderer());
        // Renaming comes last; the next load builds a new model with the long names again, so the
        // lookups above keep working.
        projectTable.getColumn("Project name").setHeaderValue("Name");
        projectTable.getColumn("Project RI").setHeaderValue("RI");
        projectTable.getColumn("Status").setHeaderValue("Status");

        // Applies the new widths and renderers at once, without waiting for the next resize.
        projectTable.doLayout();
    }

    private void createPopupMenu() {
        // One listener serves every menu item and dispatches on the action command strings set
        // here.
        ProjectSelectionActionListener al = new ProjectSelectionActionListener();
        JPopupMenu popup = new JPopupMenu();

        JMenu submenu = new JMenu("filter displayed projects by");
        JMenuItem submenuItem = new JMenuItem("RI name");
        submenuItem.setActionCommand("projectRI");
        submenuItem.addActionListener(al);
        submenu.add(submenuItem);


        submenuItem = new JMenuItem("subgroup");
        submenuItem.setActionCommand("projectSubgroup");
        submenuItem.addActionListener(al);
        submenu.add(submenuItem);

        submenuItem = new JMenuItem("funding");
        submenuItem.setActionCommand("projectFunding");
        submenuItem.addActionListener(al);
        submenu.add(submenuItem);

        submenuItem = new JMenuItem("status");
        submenuItem.setActionCommand("projectStatus");
        submenuItem.addActionListener(al);
        submenu.add(submenuItem);

        JMenuItem resetItem = new JMenuItem("reset");
        resetItem.setActionCommand("resetTable");
        resetItem.addActionListener(al);

        showAllItem = new JCheckBoxMenuItem("show all projects", false);
        showAllItem.setActionCommand("showAll");
        showAllItem.addActionListener(al);
        // With no user there is nothing to restrict by, so the box is ticked and disabled, and
        // refreshTable always takes its all-projects branch.
        if (userID.isEmpty()) {
            showAllItem.setSelected(true);
            showAllItem.setEnabled(false);
        }
        popup.add(showAllItem);
        popup.addSeparator();
        popup.add(submenu);
        popup.addSeparator();
        popup.add(resetItem);
        MouseListener popupListener = new PopupListener(popup);
        // The popup is bound to the table body, not the header, so header clicks only change the
        // sort order.
        projectTable.addMouseListener(popupListener);
    }

    /**
     * Escapes a value for use inside a quoted SQL string literal.
     */
    private static String escapeSql(Object value) {
        // Backslashes are doubled, then single quotes are doubled: the text O'Brien\ becomes
        // O''Brien\\. The input goes through String.valueOf, so a null value becomes the text
        // "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * shows a list of persons in the database; the displayed projects are restricted to those with the selected RI
     */
    private void filterByRI() {
        String orderOption = null;
        // Dialog choices are every person's "last, first" text, with the first entry preselected.
        Object[] persons = db.getColumnValues("persons", "CONCAT(lastName,', ',firstName)");
        Object person = JOptionPane.showInputDialog(this, "Select the project RI:", "Person Selection", JOptionPane.QUESTION_MESSAGE, null, persons, persons[0]);
        // A null answer means the dialog was cancelled, and the table is left unchanged.
        if (person != null) {
            // There is no default branch; sort only ever holds one of the four codes, since the
            // header listener assigns nothing else.
            switch (sort) {
                case  SORT_ID:
                    orderOption = " ORDER BY projects.projectID";
                    break;
                case SORT_NAME:
                    orderOption = " ORDER BY projects.name";
                    break;
                case SORT_RI:
                    orderOption = " ORDER BY persons.lastName";
                    break;
                case SORT_STATUS:
                    orderOption = " ORDER BY projects.status";
                    break;
            }
            // The person whose whole "last, first" text is the one chosen, e.g. "Smith, Anna".
            Object personID = db.getRows("SELECT personID FROM persons WHERE CONCAT(lastName,', ',firstName) = ?", person)[0][0];
            // The same four columns as refreshTable, in the same order, because setValues reads
            // them by position.
            String[] columns = {"DISTINCT projects.projectID", "projects.name", "CONCAT(persons.firstName,' ',persons.lastName)", "projects.status"};
            String tables = "involvements,projects,persons";
            String condition = "";
            // With a user set the result is the user's projects whose RI is the chosen person;
            // without one it is every project of that RI. The show-all box is not consulted here.
            if (!userID.isEmpty()) {
                condition = "projects.projectID = involvements.projectID AND involvements.personID = '" + escapeSql(userID) + "' "
                        + " AND persons.personID = projects.RI AND projects.RI = '" + escapeSql(personID) + "' " + orderOption;
            } else {
                condition = "persons.personID = projects.RI AND projects.RI = '" + escapeSql(personID) + "' " + orderOption;
            }
            // The filtered rows stay until the next reload; a header click, "reset" or toggling
            // "show all projects" goes back to the unfiltered list.
            setValues(db.getColumnValues(tables, columns, condition));
        }
    }

    private void filterBySubgroup() {
        String orderOption = null;
        Object[] subgroups = db.getColumnValues("subgroups", "subgroupName");
        Object subgroup = JOptionPane.showInputDialog(this, "Select the subgroup:", "Subgroup Selection", JOptionPane.QUESTION_MESSAGE, null, subgroups, subgroups[0]);
        if (subgroup != null) {
           switch (sort) {
                case  SORT_ID:
                    orderOption = " ORDER BY projects.projectID";
                    break;
                case SORT_NAME:
                    orderOption = " ORDER BY projects.name";
                    break;
                case SORT_RI:
                    orderOption = " ORDER BY persons.lastName";
                    break;
                case SORT_STATUS:
                    orderOption = " ORDER BY projects.status";
                    break;
            }
            // The chosen subgroup name is turned into its ID, which is then compared against
            // projects.subgroup.
            Object subgroupID = db.getColumnValue("subgroups", "subgroupID", "subgroupName like'" + escapeSql(subgroup.toString()) + "'");
            String[] columns = {"DISTINCT projects.projectID", "projects.name", "CONCAT(persons.firstName,' ',persons.lastName)", "projects.status"};
            String tables = "involvements,projects,persons,subgroups";
            String condition = "";
            if (!userID.isEmpty()) {
                condition = "projects.projectID = involvements.projectID AND involvements.personID = '" + escapeSql(userID) + "' "
                        + " AND persons.personID = projects.RI AND projects.subgroup = '" + escapeSql(subgroupID) + "' " + orderOption;
            } else {
                condition = "persons.personID = projects.RI AND projects.subgroup = '" + escapeSql(subgroupID) + "' " + orderOption;
            }
            setValues(db.getColumnValues(tables, columns, condition));
        }
    }

    private void filterStatus() {
        String orderOption = null;
        // The allowed values of the projects.status column, copied into an Object array because
        // the dialog takes its choices as Object[].
        Vector<String> statusValues = db.getEnumerations("projects", "status");
        Object[] statusOptions = new Object[statusValues.size()];
        for (int i = 0; i < statusValues.size(); i++) {
            statusOptions[i] = statusValues.get(i);
        }
        // The first status is preselected; cancelling returns null and nothing is reloaded.
        Object status = JOptionPane.showInputDialog(this, "Select the project statuts:", "Status Selection", JOptionPane.QUESTION_MESSAGE, null, statusOptions, statusOptions[0]);
        if (status != null) {
            switch (sort) {
                case  SORT_ID:
                    orderOption = " ORDER BY projects.projectID";
                    break;
                case SORT_NAME:
                    orderOption = " ORDER BY projects.name";
                    break;
                case SORT_RI:
                    orderOption = " ORDER BY persons.lastName";
                    break;
                case SORT_STATUS:
                    orderOption = " ORDER BY projects.status";
                    break;
            }
            String[] columns = {"DISTINCT projects.projectID", "projects.name", "CONCAT(persons.firstName,' ',persons.lastName)", "projects.status"};
            String tables = "involvements,projects,persons";
            String condition = "";
            if (!userID.isEmpty()) {
                condition = "projects.projectID = involvements.projectID AND involvements.personID = '" + escapeSql(userID) + "' "
                        + " AND persons.personID = projects.RI AND projects.status = '" + escapeSql(status.toString()) + "' " + orderOption;
            } else {
                condition = "persons.personID = projects.RI AND projects.status = '" + escapeSql(status.toString()) + "' " + orderOption;
            }
            setValues(db.getColumnValues(tables, columns, condition));
        }
    }

    private void filterFunding() {
        String orderOption = null;
        // Choices are the distinct funding values currently stored in projects.
        Object[] fundings = db.getColumnValues("projects", "DISTINCT funding");
        Object funding = JOptionPane.showInputDialog(this, "Select the funding:", "Funding Selection", JOptionPane.QUESTION_MESSAGE, null, fundings, fundings[0]);
        if (funding != null) {
            switch (sort) {
                case  SORT_ID:
                    orderOption = " ORDER BY projects.projectID";
                    break;
                case SORT_NAME:
                    orderOption = " ORDER BY projects.name";
                    break;
                case SORT_RI:
                    orderOption = " ORDER BY persons.lastName";
                    break;
                case SORT_STATUS:
                    orderOption = " ORDER BY projects.status";
                    break;
            }
            String[] columns = {"DISTINCT projects.projectID", "projects.name", "CONCAT(persons.firstName,' ',persons.lastName)", "projects.status"};
            String tables = "involvements,projects,persons";
            String condition = "";
            // The chosen funding text is matched with like after its quotes are escaped; the user
            // restriction works as in the other filters.
            if (!userID.isEmpty()) {
                condition = "projects.projectID = involvements.projectID AND involvements.personID = '" + escapeSql(userID) + "' "
                        + " AND persons.personID = projects.RI AND projects.funding like '" + escapeSql(funding) + "' " + orderOption;
            } else {
                condition = "persons.personID = projects.RI AND projects.funding like '" + escapeSql(funding) + "' " + orderOption;
            }
            setValues(db.getColumnValues(tables, columns, condition));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the table's enabled state is set; super is not called, so the panel's own enabled
        // flag keeps its value.
        projectTable.setEnabled(enabled);
    }

    /*
     * getSelectedProjectID :
     * returns the projectID for the selected field from the projectTable, or "-1" if nothing is selected.
     * Values are stored in projectIDs which is declared at the top of the class.
     */
    public String getSelectedProjectID() {
        // Returns the text "-1" when no row is selected, so callers compare strings rather than
        // checking for null.
        if (projectTable.getSelectedRow() != -1) {
            // The row index fits projectIDs because the array and the model rows were built
            // together in setValues.
            return projectIDs[projectTable.getSelectedRow()].toString();
        }
        return "-1";
    }

    public String getSelectedProjectName() {
        // Reads the parallel array at the selected row, as getSelectedProjectID does.
        return projectNames[projectTable.getSelectedRow()].toString();
    }

    public String getSelectedProjectRI() {
        return projectRIs[projectTable.getSelectedRow()].toString();
    }

    public String getSelectedProjectStatus() {
        return projectStatus[projectTable.getSelectedRow()].toString();
    }

    /**
     * No row sorter is installed, so this view index equals the model index and can be used with
     * the arrays.
     */
    public int getSelectedRow() {
        return projectTable.getSelectedRow();
    }

    /**
     * Returns the array held by this panel, not a copy; each load replaces the array rather than
     * changing it, so a reference kept by a caller shows the older rows.
     */
    public Object[] getProjectNames() {
        return projectNames;
    }

    public Object[] getProjectIDs() {
        return projectIDs;
    }

    /**
     * Every cell is read-only, so a double click selects a row instead of starting an editor.
     */
    class myTableModel extends DefaultTableModel {

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    }

    /**
     * Checks both press and release because platforms differ on which of the two events reports
     * isPopupTrigger.
     */
    public class PopupListener extends MouseAdapter {

        JPopupMenu popup;

        PopupListener(JPopupMenu popupMenu) {
            popup = popupMenu;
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
                // Opens the menu at the mouse position on the component that was clicked.
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    public class ProjectSelectionActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // The commands compared here are the strings set in createPopupMenu; an unknown
            // command does nothing.
            if (e.getActionCommand() == "projectRI") {
                filterByRI();
            } else if (e.getActionCommand() == "projectSubgroup") {
                filterBySubgroup();
            } else if (e.getActionCommand() == "projectFunding") {
                filterFunding();
            } else if (e.getActionCommand() == "projectStatus") {
                filterStatus();
            } else if (e.getActionCommand() == "resetTable") {
                refreshTable();
            } else if (e.getActionCommand() == "showAll") {
                refreshTable();
            }
        }
    }
}
