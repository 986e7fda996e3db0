/*
 * Shows a project's recorded data as a tree and a styled summary pane inside a desktop internal
 * frame, and lets the user edit, link, unlink and delete the database rows behind it. Selecting a
 * row in the project table rebuilds the tree from queries through the LanriVexAccess object:
 * experiments under the project, subjects under experiments, cells under subjects, and dataset
 * leaves at whichever level fits their links. Selecting a tree node rewrites the summary document
 * for that node's type and enables only the buttons that apply to it. Every button and the tree's
 * popup item send an action command to one shared listener, which calls a handler that reads the
 * selected node, runs dialogs, queries or updates, and usually rebuilds the tree. Deletes run
 * inside a transaction, roll back on the first failed removal, and also remove linked rows that no
 * remaining dataset references.
 */
package LanriVex;

import LordeDor.LanriVexProjectSelection;

import DalneVel.LanriVexCellInfoDialog;
import DalneVel.LanriVexCommentDialog;
import DalneVel.LanriVexDatasetPropertiesDialog;
import DalneVel.LanriVexRecSettingsDialog;
import DalneVel.LanriVexSubjectInfoDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * State is shared through fields: the tree, the styled document and the buttons are created in
 * setGUI and then read by the listeners and handlers, so none of those may run before the
 * constructor has finished setGUI.
 */
public class LanriVexDataManager extends JInternalFrame {

    /**
     * Raw connection, kept to hand to the add-datasets and retrieve-data frames this manager
     * opens; the manager's own queries go through db instead.
     */
    private Connection conn;
    /**
     * Every query, update, delete and transaction call in this class goes through this object,
     * which is built with this frame and the connection.
     */
    private LanriVexAccess db;
    private Container cp;
    /**
     * Desktop that the child frames opened by the "enter" and "retrieve" buttons are added to; its
     * component count sets their cascade offset.
     */
    private JDesktopPane pane;
    private String user;
    /**
     * The persons.personID whose userName equals user, kept as text and handed to the project
     * table when it is built.
     */
    private String userID;
    /**
     * Project table panel; its selected row, its selected project ID, name, status and RI, and its
     * public lastSelectedProject field decide what the tree shows and whether expanded paths are
     * restored on refresh.
     */
    private LanriVexProjectSelection projectSelection;

    // top bar btns
    private JButton datasetCommentBtn;
    /**
     * Like the comment button above, each of these button fields starts disabled and is switched
     * on by the tree selection listener according to the type of the selected node.
     */
    private JButton datasetPropsBtn;
    private JButton datasetQualityBtn;
    private JButton subjectInfoBtn;
    private JButton cellInfoBtn;
    private JButton datasetRecSettingsBtn;
    private JButton datasetNameBtn;
    private JButton datasetFileNameBtn;
    private JButton datasetFolderBtn;
    private JButton datasetRecDateBtn;
    private JButton datasetExperimenterBtn;
    private JButton datasetExperimentBtn;
    private JButton datasetDeleteBtn;
    private JButton cellDeleteBtn;
    private JButton subjectDeleteBtn;
    private JButton removeSubjectLinkBtn;
    private JButton removeCellLinkBtn;
    private JButton removeCommentBtn;
    private JButton removeRecSettingsBtn;
    private JButton addSubjectBtn;
    private JButton addCellBtn;

    // project summary elements
    private JTextPane textPane;
    /**
     * Backing document of the summary pane; each write*Summary method empties it and rewrites it
     * from offset 0.
     */
    private DefaultStyledDocument doc;
    /**
     * Tree of project data; refreshTree replaces its whole model instead of editing nodes in
     * place.
     */
    private JTree tree;
    /**
     * Style registry holding the "Content", "Title" and "FieldName" styles that the summary
     * writers fetch by name, so those names must stay in step with dataPanel.
     */
    private StyleContext sc;

    //listener
    private LanriVexDataManagerActionListener al;

    // constructor
    public LanriVexDataManager(Connection c, JDesktopPane pane) {
        // Title plus the four flags that make the frame resizable, closable, maximizable and
        // iconifiable.
        super("Data Manager", true, true, true, true);
        conn = c;
        // db has to exist before the next lines, which use it to look up the current user, and
        // before setGUI, which hands it to the project table.
        db = new LanriVexAccess(this, conn);
        this.pane = pane;
        // The listener is created before setGUI because buttonPanel and createPopupMenu register
        // this single instance on every button and on the popup item.
        al = new LanriVexDataManagerActionListener();
        user = db.getCurrentUser();
        // The user name is placed between single quotes in the condition; the personID found is
        // turned into text and later passed to LanriVexProjectSelection.
        userID = db.getColumnValue("persons", "personID", "userName = '" + user + "'").toString();

        // create and initialise GUI
        setGUI(800, 610);

        // The frame is made visible only after setGUI has created and laid out all components.
        setVisible(true);

    }


    // ////////////////////////////////////////
    // GUI //
    // ////////////////////////////////////////


    private void setGUI(int width, int height) {
        setSize(new Dimension(width, height));
        setSize(width, height);
        cp = getContentPane();
        cp.setLayout(new BorderLayout());

        // Receives db and the user's personID; the tree and summaries later read the selected
        // project's ID, name, status and RI from this object.
        projectSelection = new LanriVexProjectSelection(db, userID);
        // set own listeners
        projectSelection.projectTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (projectSelection.getSelectedRow() != -1) {
                    if (projectSelection.getSelectedRow() != projectSelection.lastSelectedProject) {
                        // The rebuild runs before lastSelectedProject is updated, so refreshTree
                        // still sees the old row and builds the new project's tree collapsed
                        // instead of trying to restore the previous project's paths; with row 2
                        // recorded and row 5 clicked, refreshTree compares 2 with 5, skips
                        // expansion, and only then is 5 stored.
                        selectAnotherProjectEntry();
                        projectSelection.lastSelectedProject = projectSelection.getSelectedRow();
                    }
                } else {
                    // When the selection is cleared the selected row is -1, so refreshTree returns
                    // at once and the tree keeps showing the last project.
                    selectAnotherProjectEntry();
                }
            }
        });

        JPanel centerPanel = new JPanel(new BorderLayout());
        // dataPanel creates the tree through buildTree, so it must run before createPopupMenu
        // below attaches its mouse listener to the tree.
        centerPanel.add(buttonPanel(), BorderLayout.NORTH);
        centerPanel.add(dataPanel(), BorderLayout.CENTER);

        // Project table at the top, with the button groups and the tree/summary split stacked
        // below it in the center.
        cp.add(projectSelection, BorderLayout.NORTH);
        cp.add(centerPanel, BorderLayout.CENTER);

        // Must come after dataPanel, since it adds a mouse listener to the tree that dataPanel
        // creates; called earlier it would find tree still null.
        createPopupMenu();

    }

    /**
     * A project change is handled only by a tree rebuild; the summary text and the enabled buttons
     * keep their state until a tree node is selected.
     */
    private void selectAnotherProjectEntry() {
        refreshTree();

    }

    /**
     * Builds four titled groups, data, edit dataset, edit subject and edit cell, and places them
     * side by side in one grid bag row; all button fields are assigned here, so the tree listener
     * and disableAllBtns depend on this having run.
     */
    private JPanel buttonPanel() {
        FlowLayout fl = new FlowLayout() {
            public Insets getInsets() {
                return new Insets(10, 5, 1, 1);
            }
        };

        // The single fl instance is shared by all four group panels, so changing its gaps or
        // alignment here changes every group.
        fl.setHgap(2);
        fl.setVgap(1);
        fl.setAlignment(FlowLayout.CENTER);

        // The two data buttons stay enabled regardless of tree selection, since they open separate
        // frames rather than acting on a node.
        JButton addDatasetsBtn = new JButton("enter");
        addDatasetsBtn.setMargin(new Insets(2, 2, 2, 2));
        addDatasetsBtn.setToolTipText("import datasets into database");
        addDatasetsBtn.setPreferredSize(new Dimension(80, 20));
        // The shared listener compares this action command string, not the button object, so it
        // must match the corresponding branch in actionPerformed.
        addDatasetsBtn.setActionCommand("addDatasetsBtn");
        addDatasetsBtn.addActionListener(al);

        JButton findDataBtn = new JButton("retrieve");
        findDataBtn.setMargin(new Insets(2, 2, 2, 2));
        findDataBtn.setToolTipText("find existing data (search on all datasets stored)");
        findDataBtn.setPreferredSize(new Dimension(80, 20));
        findDataBtn.setEnabled(true);
        findDataBtn.setActionCommand("findDataBtn");
        findDataBtn.addActionListener(al);

        JPanel toolBtnsPanel = new JPanel(fl);
        toolBtnsPanel.setBorder(BorderFactory.createTitledBorder("data"));
        toolBtnsPanel.setPreferredSize(new Dimension(120, 115));
        toolBtnsPanel.add(addDatasetsBtn);
        toolBtnsPanel.add(findDataBtn);


        datasetNameBtn = new JButton("name");
        datasetNameBtn.setMargin(new Insets(1, 1, 1, 1));
        datasetNameBtn.setToolTipText("edit dataset name");
        datasetNameBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
        datasetNameBtn.setPreferredSize(new Dimension(75, 15));
        // The edit buttons are created disabled; only enableDatasetBtns switches the dataset group
        // on, when a dataset node is selected.
        datasetNameBtn.setEnabled(false);
        datasetNameBtn.setActionCommand("datasetNameBtn");
        datasetNameBtn.addActionListener(al);

        datasetFileNameBtn = new JButton("file");
        datasetFileNameBtn.setMargin(new Insets(1, 1, 1, 1));
        datasetFileNameBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
        datasetFileNameBtn.setToolTipText("add or edit the file belonging to this dataset");
        datasetFileNameBtn.setPreferredSize(new Dimension(75, 15));
        datasetFileNameBtn.setEnabled(false);
        datasetFileNameBtn.setActionCommand("datasetFileNameBtn");
        datasetFileNameBtn.addActionListener(al);

        datasetFolderBtn = new JButton("folder");
        datasetFolderBtn.setMargin(new Insets(1, 1, 1, 1));
        datasetFolderBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
        datasetFolderBtn.setToolTipText("edit the folder in which the linked file can be found");
        datasetFolderBtn.setPreferredSize(new Dimension(75, 15));
        datasetFolderBtn.setEnabled(false);
        datasetFolderBtn.setActionCommand("datasetFolderBtn");
        datasetFolderBtn.addActionListener(al);

        datasetRecDateBtn = new JButton("rec. date");
        datasetRecDateBtn.setMargin(new Insets(1, 1, 1, 1));
        datasetRecDateBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
        datasetRecDateBtn.setToolTipText("add or edit the recording date");
        datasetRecDateBtn.setPreferredSize(new Dimension(75, 15));
        datasetRecDateBtn.setEnabled(false);
        // This command spells "rec" in lower case; it still reaches editRecDateBtnPressed because
        // that branch of actionPerformed compares with equalsIgnoreCase.
        datasetRecDateBtn.setActionCommand("datasetrecDateBtn");
        datasetRecDateBtn.addActionListener(al);

        datasetExperimentBtn = new JButton("experiment");
        datasetExperimentBtn.setMargin(new Insets(1, 1, 1, 1));
        datasetExperimentBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
        datasetExperimentBtn.setToolTipText("link this dataset to another experiment");
        datasetExperimentBtn.setPreferredSize(new Dimension(75, 15));
        datasetExperimentBtn.setEnabled(false);
        datasetExperimentBtn.setActionCommand("datasetExperimentBtn");
        datasetExperimentBtn.addActionListener(al);

        datasetExperimenterBtn = new JButton("experimenter");
        datasetExperimenterBtn.setMargin(new Insets(1, 1, 1, 1));
        datasetExperimenterBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
        datasetExperimenterBtn.setToolTipText("edit the experimenter entry");
        datasetExperimenterBtn.setPreferredSize(new Dimension(75, 15));
        datasetExperimenterBtn.setEnabled(false);
        datasetExperimenterBtn.setActionCommand("datasetExperimenterBtn");
        datasetExperimenterBtn.addActionListener(al);

        datasetCommentBtn = new JButton("comment");
        datasetCommentBtn.setMargin(new Insets(1, 1, 1, 1));
        datasetCommentBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
        datasetCommentBtn.setToolTipText("add or edit dataset comment");
        datasetCommentBtn.setPreferredSize(new Dimension(75, 15));
        datasetCommentBtn.setEnabled(false);
        datasetCommentBtn.setActionCommand("datasetCommentBtn");
        datasetCommentBtn.addActionListener(al);

        datasetQualityBtn = new JButton("quality");
        datasetQualityBtn.setMargin(new Insets(1, 1, 1, 1));
        datasetQualityBtn.setFont(new Font("SansSerif", Font.BOLD, 9));

        datasetQualityBtn.setToolTipText("add or edit dataset quality");
        datasetQualityBtn.setPreferredSize(new Dimension(75, 15));
        datasetQualityBtn.setEnabled(false);
        datasetQualityBtn.setActionCommand("datasetQualityBtn");
        datasetQualityBtn.addActionListener(al);

        datasetPropsBtn = new JButton("properties");
        datasetPropsBtn.setMargin(new Insets(1, 1, 1, 1));
        datasetPropsBtn.setFont(new Font("SansSerif", Font.BOLD, 9));

        datasetPropsBtn.setToolTipText("add or edit properties related to this dataset");
        datasetPropsBtn.setPreferredSize(new Dimension(75, 15));
        datasetPropsBtn.setEnabled(false);
        datasetPropsBtn.setActionCommand("datasetPropsBtn");
        datasetPropsBtn.addActionListener(al);

        datasetRecSettingsBtn = new JButton("rec. settings");
        datasetRecSettingsBtn.setMargin(new Insets(1, 1, 1, 1));
        datasetRecSettingsBtn.setFont(new Font("SansSerif", Font.BOLD, 9));

        datasetRecSettingsBtn.setToolTipText("add or edit recordings settings concerning all datasets recorded in the same session (beware! changes may affect many datasets!)");
        datasetRecSettingsBtn.setPreferredSize(new Dimension(75, 15));
        datasetRecSettingsBtn.setEnabled(false);
        // The command is "recSettingsBtn", which the listener maps to recSettingsBtnPressed; the
        // field name itself does not appear in it.
        datasetRecSettingsBtn.setActionCommand("recSettingsBtn");
        datasetRecSettingsBtn.addActionListener(al);

        datasetDeleteBtn = new JButton("delete");
        datasetDeleteBtn.setMargin(new Insets(1, 1, 1, 1));
        datasetDeleteBtn.setFont(new Font("SansSerif", Font.BOLD, 9));

        datasetDeleteBtn.setToolTipText("remove dataset from database");
        datasetDeleteBtn.setPreferredSize(new Dimension(75, 15));
        datasetDeleteBtn.setEnabled(false);
        datasetDeleteBtn.setActionCommand("deleteDatasetBtn");
        // Gives the delete button the D keyboard mnemonic.
        datasetDeleteBtn.setMnemonic(KeyEvent.VK_D);
        datasetDeleteBtn.addActionListener(al);

        addSubjectBtn = new JButton("add subject");
        addSubjectBtn.setMargin(new Insets(1, 1, 1, 1));
        addSubjectBtn.setFont(new Font("SansSerif", Font.BOLD, 9));

        addSubjectBtn.setToolTipText("add subject information to the selected dataset");
        addSubjectBtn.setPreferredSize(new Dimension(75, 15));
        addSubjectBtn.setEnabled(false);
        addSubjectBtn.setActionCommand("addSubjectBtn");
        addSubjectBtn.addActionListener(al);

        removeSubjectLinkBtn = new JButton("rem. subject");
        removeSubjectLinkBtn.setMargin(new Insets(1, 1, 1, 1));
        removeSubjectLinkBtn.setFont(new Font("SansSerif", Font.BOLD, 9));

        // The handler mirrors this tooltip: it clears the dataset's subjectID and removes the
        // subject's register and subject rows only when no dataset refers to the subject
        // afterwards.
        removeSubjectLinkBtn.setToolTipText("remove subject information from selected dataset (deletes the subject if there are no more references to it)");
        removeSubjectLinkBtn.setPreferredSize(new Dimension(75, 15));
        removeSubjectLinkBtn.setEnabled(false);
        removeSubjectLinkBtn.setActionCommand("removeSubjectLinkBtn");
        removeSubjectLinkBtn.addActionListener(al);

        addCellBtn = new JButton("add cell");
        addCellBtn.setMargin(new Insets(1, 1, 1, 1));
        addCellBtn.setFont(new Font("SansSerif", Font.BOLD, 9));

        addCellBtn.setToolTipText("add cell information to the selected dataset");
        addCellBtn.setPreferredSize(new Dimension(75, 15));
        addCellBtn.setEnabled(false);
        addCellBtn.setActionCommand("addCellBtn");
        addCellBtn.addActionListener(al);

        removeCellLinkBtn = new JButton("rem. cell");
        removeCellLinkBtn.setMargin(new Insets(1, 1, 1, 1));
        removeCellLinkBtn.setFont(new Font("SansSerif", Font.BOLD, 9));

        removeCellLinkBtn.setToolTipText("remove cell information from selected dataset (deletes the cell if there are no more references to it)");
        removeCellLinkBtn.setPreferredSize(new Dimension(75, 15));
        removeCellLinkBtn.setEnabled(false);
        removeCellLinkBtn.setActionCommand("removeCellLinkBtn");
        removeCellLinkBtn.addActionListener(al);

        removeCommentBtn = new JButton("rem. comment");
        removeCommentBtn.setMargin(new Insets(1, 1, 1, 1));
        removeCommentBtn.setFont(new Font("SansSerif", Font.BOLD, 9));

        removeCommentBtn.setToolTipText("remove the comment from selected dataset");
        removeCommentBtn.setPreferredSize(new Dimension(75, 15));
        removeCommentBtn.setEnabled(false);
        removeCommentBtn.setActionCommand("removeCommentBtn");
        removeCommentBtn.addActionListener(al);

        removeRecSettingsBtn = new JButton("rem. rec. settings");
        removeRecSettingsBtn.setMargin(new Insets(1, 1, 1, 1));
        removeRecSettingsBtn.setFont(new Font("SansSerif", Font.BOLD, 9));

        // As in its handler, only the settings rows tied to this dataset's ID are removed; the
        // dataset's recSettingsID link is left as it is.
        removeRecSettingsBtn.setToolTipText("remove recording settings from selected dataset (deletes the recordings settings if they are left unused)");
        removeRecSettingsBtn.setPreferredSize(new Dimension(75, 15));
        removeRecSettingsBtn.setEnabled(false);
        removeRecSettingsBtn.setActionCommand("removeRecSettingsBtn");
        removeRecSettingsBtn.addActionListener(al);

        // At 75 pixels per button with 2-pixel gaps, one row holds five buttons (5*75 + 6*2 = 387
        // pixels) while six would need 464, more than the 425 preferred width, so the 17 buttons
        // wrap into four rows of 5, 5, 5 and 2.
        JPanel datasetBtnsPanel = new JPanel(fl);
        datasetBtnsPanel.setBorder(BorderFactory.createTitledBorder("edit dataset"));
        datasetBtnsPanel.setPreferredSize(new Dimension(425, 115));

        // The order of these add calls is the left-to-right, top-to-bottom order of the buttons on
        // screen.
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
        subjectInfoBtn.setMargin(new Insets(2, 2, 2, 2));
        subjectInfoBtn.setToolTipText("add or edit subject information");
        subjectInfoBtn.setPreferredSize(new Dimension(75, 20));
        subjectInfoBtn.setEnabled(false);
        subjectInfoBtn.setActionCommand("subjectInfoBtn");
        subjectInfoBtn.addActionListener(al);

        subjectDeleteBtn = new JButton("delete");
        subjectDeleteBtn.setMargin(new Insets(2, 2, 2, 2));
        // Unlike "rem. subject", this deletes the subject itself and, after confirmation, every
        // dataset and cell reached through it.
        subjectDeleteBtn.setToolTipText("remove subject from database (beware! deleting a subject may affect many datasets!)");
        subjectDeleteBtn.setPreferredSize(new Dimension(75, 20));
        subjectDeleteBtn.setEnabled(false);
        subjectDeleteBtn.setActionCommand("deleteSubjectBtn");
        subjectDeleteBtn.addActionListener(al);

        JPanel subjectBtnsPanel = new JPanel(fl);
        subjectBtnsPanel.setBorder(BorderFactory.createTitledBorder("edit subject"));
        subjectBtnsPanel.setPreferredSize(new Dimension(100, 115));
        subjectBtnsPanel.add(subjectInfoBtn);
        subjectBtnsPanel.add(subjectDeleteBtn);

        cellInfoBtn = new JButton("edit");
        cellInfoBtn.setMargin(new Insets(2, 2, 2, 2));
        cellInfoBtn.setToolTipText("add or edit cell information");
        cellInfoBtn.setPreferredSize(new Dimension(75, 20));
        cellInfoBtn.setEnabled(false);
        cellInfoBtn.setActionCommand("cellInfoBtn");
        cellInfoBtn.addActionListener(al);

        cellDeleteBtn = new JButton("delete");
        cellDeleteBtn.setMargin(new Insets(2, 2, 2, 2));
        cellDeleteBtn.setToolTipText("remove cell from database (beware! deleting a cell may affect many datasets!)");
        cellDeleteBtn.setPreferredSize(new Dimension(75, 20));
        cellDeleteBtn.setEnabled(false);
        cellDeleteBtn.setActionCommand("deleteCellBtn");
        cellDeleteBtn.addActionListener(al);

        JPanel cellBtnsPanel = new JPanel(fl);
        cellBtnsPanel.setBorder(BorderFactory.createTitledBorder("edit cell"));
        cellBtnsPanel.setPreferredSize(new Dimension(100, 115));
        cellBtnsPanel.add(cellInfoBtn);
        cellBtnsPanel.add(cellDeleteBtn);

        JPanel panel = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        panel.setLayout(gbl);
        panel.setPreferredSize(new Dimension(800, 130));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        // These starting values are overwritten for each group below before setConstraints, which
        // stores a copy, so the one gbc object can be reused for all four panels.
        gbc.gridheight = 0;
        gbc.gridwidth = 0;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.insets = new Insets(2, 2, 2, 2);

        // panel with add and find buttons
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 3;
        gbl.setConstraints(toolBtnsPanel, gbc);

        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 3;
        gbc.gridheight = 3;
        gbl.setConstraints(datasetBtnsPanel, gbc);

        gbc.gridx = 4;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 3;
        gbl.setConstraints(subjectBtnsPanel, gbc);

        gbc.gridx = 5;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 3;
        gbl.setConstraints(cellBtnsPanel, gbc);

        // add all to panel
        panel.add(toolBtnsPanel);
        panel.add(datasetBtnsPanel);
        panel.add(subjectBtnsPanel);
        panel.add(cellBtnsPanel);

        panel.revalidate();

        return panel;

    }

    /**
     * The left side of the split holds the scrolled tree and the right side the read-only summary
     * pane; the styles defined here are the ones the write*Summary methods later look up by name.
     */
    private JPanel dataPanel() {
        JPanel panel = new JPanel();
        panel.setPreferredSize(new Dimension(600, 500));
        panel.setLayout(new BorderLayout());

        JSplitPane dataPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false);
        dataPane.setPreferredSize(new Dimension(800, 350));

        // tree is null until buildTree runs, so this call has to precede wrapping it in the scroll
        // pane.
        buildTree();

        JScrollPane treePane = new JScrollPane(tree);
        treePane.setPreferredSize(new Dimension(200, 500));
        dataPane.add(treePane, 0);

        textPane = new JTextPane();
        textPane.setCaretPosition(0);
        // Read-only, since the pane only displays summaries written by code.
        textPane.setEditable(false);

        sc = new StyleContext();
        // The document is built on sc so the named styles added below belong to the same context
        // the document uses.
        doc = new DefaultStyledDocument(sc);
        textPane.setDocument(doc);

        Style defaultStyle = sc.getStyle(StyleContext.DEFAULT_STYLE);
        // Content inherits from the default style and adds 10-pixel left and first-line indents;
        // Title and FieldName below have no parent style.
        Style contentStyle = sc.addStyle("Content", defaultStyle);

        StyleConstants.setLeftIndent(contentStyle, 10);
        StyleConstants.setFirstLineIndent(contentStyle, 10);
        StyleConstants.setFontFamily(contentStyle, "SansSerif");
        StyleConstants.setFontSize(contentStyle, 12);

        // Title is applied to the first paragraph of every summary through setParagraphAttributes.
        Style titleStyle = sc.addStyle("Title", null);
        StyleConstants.setFontFamily(titleStyle, "SansSerif");
        StyleConstants.setBold(titleStyle, true);
        StyleConstants.setFontSize(titleStyle, 14);

        Style fieldStyle = sc.addStyle("FieldName", null);
        StyleConstants.setFontSize(fieldStyle, 12);
        StyleConstants.setFontFamily(fieldStyle, "SansSerif");
        StyleConstants.setBold(fieldStyle, true);
        StyleConstants.setLeftIndent(fieldStyle, 0);

        doc.setLogicalStyle(0, contentStyle);
        JScrollPane reportScrollPane = new JScrollPane(textPane);
        dataPane.add(reportScrollPane, 1);

        panel.add(dataPane);

        return panel;
    }

    /**
     * The popup offers one "refresh tree" item whose command goes through the shared listener to
     * refreshTree; PopupListener shows it on the platform's popup gesture over the tree.
     */
    public void createPopupMenu() {
        JPopupMenu popup = new JPopupMenu();
        JMenuItem refreshTreeItem = new JMenuItem("refresh tree");
        refreshTreeItem.setActionCommand("refreshTreeItem");
        refreshTreeItem.addActionListener(al);

        popup.add(refreshTreeItem);

        MouseListener popupListener = new PopupListener(popup);
        tree.addMouseListener(popupListener);


    }

    /**
     * Switches off all 21 node-dependent button fields; the "enter" and "retrieve" buttons are
     * locals in buttonPanel and are untouched. The tree listener calls this before enabling the
     * set that fits the new node, so no button from a previous selection stays active.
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
     * Enables the dataset group for the selected dataset, then reads its subjectID and cellID to
     * choose the link buttons: with a subject and no cell, "add cell" and "rem. subject" come on;
     * with no subject, "add subject" comes on; with a cell, "rem. cell" comes on. A subject link
     * can therefore be removed only once the cell link is gone.
     */
    private void enableDatasetBtns() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
                .getLastSelectedPathComponent();
        // Returning here leaves the dataset buttons as disableAllBtns set them, all off.
        if (node == null)
            return;

        ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();

        datasetCommentBtn.setEnabled(true);
        datasetQualityBtn.setEnabled(true);
        datasetPropsBtn.setEnabled(true);
        datasetRecSettingsBtn.setEnabled(true);
        datasetDeleteBtn.setEnabled(true);
        datasetNameBtn.setEnabled(true);
        datasetFileNameBtn.setEnabled(true);
        datasetRecDateBtn.setEnabled(true);
        datasetExperimentBtn.setEnabled(true);
        datasetExperimenterBtn.setEnabled(true);
        removeCommentBtn.setEnabled(true);
        removeRecSettingsBtn.setEnabled(true);
        // Each condition sends its own query; a value that is empty after toString means the
        // dataset has no such link.
        if(!db.getColumnValue("datasets", "subjectID", "datasetID = '"+nodeInfo.getID()+"'").toString().isEmpty()
            && db.getColumnValue("datasets", "cellID", "datasetID = '"+nodeInfo.getID()+"'").toString().isEmpty())
            addCellBtn.setEnabled(true);
        if(db.getColumnValue("datasets", "subjectID", "datasetID = '"+nodeInfo.getID()+"'").toString().isEmpty())
            addSubjectBtn.setEnabled(true);
        if(!db.getColumnValue("datasets", "subjectID", "datasetID = '"+nodeInfo.getID()+"'").toString().isEmpty()
            && db.getColumnValue("datasets", "cellID", "datasetID = '"+nodeInfo.getID()+"'").toString().isEmpty())
            removeSubjectLinkBtn.setEnabled(true);
        if(!db.getColumnValue("datasets", "cellID", "datasetID = '"+nodeInfo.getID()+"'").toString().isEmpty())
            removeCellLinkBtn.setEnabled(true);

    }

    // //////////////////////////////////////////////
    // button functions //
    // //////////////////////////////////////////////

    private void addDatasetsBtnPressed() {
        // Opens the add-datasets frame preset to the selected project when a project row is
        // selected, otherwise with no project.
        LanriVexAddDatasets dataIF = null;
        if(projectSelection.getSelectedRow()!=-1)
            dataIF = new LanriVexAddDatasets(conn,projectSelection.getSelectedProjectID());
         else
            dataIF = new LanriVexAddDatasets(conn);
        pane.add(dataIF);
        // Cascades the new frame 30 pixels per component on the desktop other than itself; with
        // only this manager there before, the count is 2 and the frame lands at (30, 30).
        dataIF.setLocation((pane.getComponentCount() - 1) * 30, (pane.getComponentCount() - 1) * 30);
        dataIF.moveToFront();
        pane.revalidate();

    }

    /**
     * Opens a retrieve frame on the same connection, placed and raised like the add-datasets
     * frame.
     */
    private void findDataBtnPressed() {
        LanriVexRetrieveData fd = new LanriVexRetrieveData(conn);
        pane.add(fd);
        fd.setLocation((pane.getComponentCount() - 1) * 30, (pane.getComponentCount() - 1) * 30);
        fd.moveToFront();
        pane.revalidate();
    }

    /**
     * Offers the fixed choices 1 to 5 with the stored quality preselected: a stored "3" becomes
     * Integer 3 and selects index 2. A stored value that is not a number, or lies outside 1 to 5,
     * throws before the dialog appears.
     */
    private void datasetQualityBtnPressed() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
                .getLastSelectedPathComponent();
        // The last selected node can be null;
        if (node == null)
            return;

        ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
        String oldQuality = db.getColumnValue("datasets", "quality", "datasetID = '" + nodeInfo.nodeID + "'").toString();
        Object[] qualityOptions = {1, 2, 3, 4, 5};
        Object quality = JOptionPane.showInputDialog(this, "Select a quality value for dataset: " + nodeInfo.getName(), "Select quality", JOptionPane.QUESTION_MESSAGE, null,
                qualityOptions, qualityOptions[Integer.valueOf(oldQuality) - 1]);
        Vector<String> newQuality = new Vector<String>();
        // A cancelled dialog returns null and leaves the row unchanged; the tree is not rebuilt,
        // so the summary's Quality line shows the old value until the node is selected again.
        if (quality != null) {
            newQuality.add(quality.toString());
            db.updateRow("datasets", newQuality, new String[]{"quality"}, "datasetID = '" + nodeInfo.nodeID + "'");
        }
    }

    /**
     * Opens the subject dialog for the selected subject within the selected project; the dialog
     * handles any saving itself, and the tree is not rebuilt afterwards.
     */
    private void subjectInfoBtnPressed() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
                .getLastSelectedPathComponent();
        // The last selected node can be null;
        if (node == null)
            return;

        ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();

        LanriVexSubjectInfoDialog subjectInfo = new LanriVexSubjectInfoDialog(db, projectSelection.getSelectedProjectID(), nodeInfo.getID());

    }

    /**
     * Creates a subject through the dialog opened without an ID, then links it to the selected
     * dataset when the dialog's state flag is set and it returns a non-empty subject ID; the tree
     * is rebuilt either way so the dataset can move under its new subject.
     */
    private void addSubjectBtnPressed() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
                .getLastSelectedPathComponent();
        // The last selected node can be null;
        if (node == null)
            return;

        ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();

        LanriVexSubjectInfoDialog subjectInfo = new LanriVexSubjectInfoDialog(db, projectSelection.getSelectedProjectID());
        if (subjectInfo.state) {
            Vector<String> newSubject = new Vector<String>();
            newSubject.add(subjectInfo.getSubjectID());
            // An empty ID leaves subjectID unchanged, so an unfilled dialog cannot overwrite the
            // column.
            if (!newSubject.get(0).equals(""))
                db.updateRow("datasets", newSubject, new String[]{"subjectID"}, "datasetID = '" + nodeInfo.nodeID + "'");
        }

        refreshTree();
    }


    /**
     * Same flow as adding a subject, but for cells: the returned cellID is written to the dataset,
     * which then appears under the cell node after the rebuild.
     */
    private void addCellBtnPressed() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
                .getLastSelectedPathComponent();
        // The last selected node can be null;
        if (node == null)
            return;

        ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();

        LanriVexCellInfoDialog cellInfo = new LanriVexCellInfoDialog(db, projectSelection.getSelectedProjectID());
        if (cellInfo.state) {
            Vector<String> newCell = new Vector<String>();
            newCell.add(cellInfo.getCellID());
            if (!newCell.get(0).equals(""))
                db.updateRow("datasets", newCell, new String[]{"cellID"}, "datasetID = '" + nodeInfo.nodeID + "'");
        }

        refreshTree();
    }

    /**
     * Opens the cell dialog for the selected cell and rebuilds the tree, which picks up a changed
     * cell name.
     */
    private void cellInfoBtnPressed() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
                .getLastSelectedPathComponent();
        // The last selected node can be null;
        if (node == null)
            return;

        ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();

        LanriVexCellInfoDialog cellInfo = new LanriVexCellInfoDialog(db, projectSelection.getSelectedProjectID(), nodeInfo.getID());
        refreshTree();
    }

    /**
     * Edits the comment of the recording session the selected dataset belongs to: the dataset's
     * sessionID is read first, then that session's comment is shown in the comment dialog. An
     * empty result leaves the stored comment unchanged, so this path cannot clear it.
     */
    private void sessionCommentBtnPressed() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
                .getLastSelectedPathComponent();
        // The last selected node can be null;
        if (node == null)
            return;

        ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
        String sessionID = db.getColumnValue("datasets", "sessionID", "datasetID = '" + nodeInfo.nodeID + "'").toString();
        String oldComment = db.getColumnValue("sessions", "comment", "sessionID = '" + sessionID + "'").toString();
        // editable with dialog
        LanriVexCommentDialog comment = new LanriVexCommentDialog(oldComment, db);
        Vector<String> newComment = new Vector<String>();
        newComment.add(comment.getComment());
        if (!newComment.get(0).equals(""))
            db.updateRow("sessions", newComment, new String[]{"comment"}, "sessionID = '" + sessionID + "'");
    }

    /**
     * Opens the properties dialog in edit mode for the selected dataset, then rebuilds the tree;
     * the summary is rewritten only when a dataset node is selected.
     */
    private void datasetPropsBtnPressed() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
                .getLastSelectedPathComponent();
        // The last selected node can be null;
        if (node == null)
            return;

        ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
        LanriVexDatasetPropertiesDialog propsDlg = new LanriVexDatasetPropertiesDialog(db, LanriVexDatasetPropertiesDialog.EDIT_MODE, nodeInfo.getID(), "dataset properties");
        refreshTree();


    }

    private void testBtnPressed() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
                .getLastSelectedPathComponent();
        // The last selected node can be null;
        if (node == null)
            return;

        ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
        LanriVexRecSettingsDialog dlg = new LanriVexRecSettingsDialog(db, nodeInfo.getID());

    }

    /**
     * Opens the recording settings dialog with the dataset ID; the dialog does its own saving and
     * no rebuild follows.
     */
    private void recSettingsBtnPressed() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
                .getLastSelectedPathComponent();
        // The last selected node can be null;
        if (node == null)
            return;

        ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
        LanriVexRecSettingsDialog dlg = new LanriVexRecSettingsDialog(db, nodeInfo.getID());

    }

    /**
     * The current tree label is offered as default; a cancelled dialog returns null and changes
     * nothing, while any other text, an empty string included, is escaped by textSanitiser and
     * written as the name before the tree is rebuilt to show it.
     */
    private void editDatasetNameBtnPressed() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
                .getLastSelectedPathComponent();
        // The last selected node can be null;
        if (node == null)
            return;

        ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();

        // get old name
        String oldname = nodeInfo.getName();


        String newName = JOptionPane.showInputDialog(this, "please enter the new name", oldname);
        if (newName != null) {
            Vector<String> value = new Vector<String>();
            value.add(textSanitiser(newName));
            db.updateRow("datasets", value, new String[]{"name"}, "datasetID = '" + nodeInfo.getID() + "'");
            // update
            refreshTree();
        }
    }

    /**
     * Points the dataset at a new file: the chooser opens in the project's root folder, and on
     * approval the file name and its parent folder are stored. The file's modification day,
     * formatted yyyy-MM-dd, is compared with the stored recDate; only when they differ is the user
     * asked, and answering "no" (do not keep the old date) also overwrites recDate.
     */
    private void editDatasetFileNameBtnPressed() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
                .getLastSelectedPathComponent();
        // The last selected node can be null;
        if (node == null)
            return;

        ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();

        JFileChooser fileChooser = new JFileChooser();
        File initialDir = new File(db.getColumnValue("projects", "rootFolder", "projectID = '" + projectSelection.getSelectedProjectID() + "'").toString());
        fileChooser.setCurrentDirectory(initialDir);
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setAcceptAllFileFilterUsed(true);
        // With a null parent the chooser is not placed relative to this frame.
        int state = fileChooser.showOpenDialog(null);
        File file = fileChooser.getSelectedFile();
        SimpleDateFormat dFull = new SimpleDateFormat("yyyy-MM-dd");

        if (file != null && state == JFileChooser.APPROVE_OPTION) {

            String newFile = file.getName();
            String newPath = file.getParent();
            String newDate = dFull.format(file.lastModified());
            Object[] options = {"yes", "no"};
            // all stays false unless the user explicitly answers "no"; closing the dialog returns
            // CLOSED_OPTION and keeps the old date.
            boolean all = false;
            // The comparison is textual, so equal days match only when recDate comes back in the
            // same yyyy-MM-dd form as newDate.
            if (!db.getColumnValue("datasets", "recDate", "datasetID = '" + nodeInfo.getID() + "'").toString().equals(newDate)) {
                int n = JOptionPane.showOptionDialog(this,
                        "File date does not match the recording date in the database. Keep the old date entry?",
                        "Check recording date!",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        options,
                        options[0]);
                if (n == JOptionPane.YES_OPTION)
                    all = false;
                else if (n == JOptionPane.NO_OPTION)
                    all = true;
            }
            // update file name, folder and, if wanted, recDate


            if (all) {
                // Name and folder are escaped because they are placed between quotes in SQL text;
                // the formatted date holds only digits and dashes.
                Vector<String> values = new Vector<String>();
                values.add(textSanitiser(newFile));
                values.add(textSanitiser(newPath));
                values.add(newDate);
                db.updateRow("datasets", values, new String[]{"filename", "datafolder", "recDate"}, "datasetID = '" + nodeInfo.getID() + "'");
            } else if (!all) {
                Vector<String> values = new Vector<String>();
                values.add(textSanitiser(newFile));
                values.add(textSanitiser(newPath));
                db.updateRow("datasets", values, new String[]{"filename", "datafolder"}, "datasetID = '" + nodeInfo.getID() + "'");
            }


        }

        // The rebuild runs even when the chooser was cancelled.
        refreshTree();
    }


    /**
     * Changes only the folder: the chooser opens at the stored folder, and on approval the
     * chooser's current directory plus the platform file separator is stored, so the folder ends
     * with a separator, whereas editDatasetFileNameBtnPressed stores File.getParent without one.
     * The tree is not rebuilt here.
     */
    private void editFolderBtnPressed() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
                .getLastSelectedPathComponent();
        // The last selected node can be null;
        if (node == null)
            return;

        ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();

        // get old dir
        String oldDir = db.getColumnValue("datasets", "datafolder", "datasetID = '" + nodeInfo.nodeID + "'").toString();
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setCurrentDirectory(new File(oldDir));
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setAcceptAllFileFilterUsed(true);
        int state = fileChooser.showOpenDialog(null);

        if (state == JFileChooser.APPROVE_OPTION) {

            // The chosen file itself is ignored; only the directory the chooser was showing is
            // kept.
            String newDir = fileChooser.getCurrentDirectory().getPath() + System.getProperty("file.separator");
            Vector<String> values = new Vector<String>();
            values.add(textSanitiser(newDir));
            db.updateRow("datasets", values, new String[]{"datafolder"}, "datasetID = '" + nodeInfo.getID() + "'");

        }

    }

    /**
     * Writes an empty comment; since datasetCommentBtnPressed ignores empty input, this button is
     * the way to clear a dataset comment. No rebuild follows, so the summary updates on the next
     * selection.
     */
    private void removeCommentBtnPressed() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
                .getLastSelectedPathComponent();
        // The last selected node can be null;
        if (node == null)
            return;

        ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
        Vector<String> values = new Vector<String>();
        values.add("");
        db.updateRow("datasets", values, new String[]{"comment"}, "datasetID = '" + nodeInfo.getID() + "'");
    }

    /**
     * Removes every settings row stored for this dataset; the dataset's recSettingsID and the
     * recSettings row it points to are not touched.
     */
    private void removeRecSettingsBtnPressed() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
                .getLastSelectedPathComponent();
        // The last selected node can be null;
        if (node == null)
            return;

        ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
        db.removeEntryFromTable("settings", "datasetID='" + nodeInfo.nodeID + "'");
    }

    /**
     * Accepts only text shaped as four digits, dash, two digits, dash, two digits; anything else,
     * or a cancelled dialog, leaves recDate as is without a message. The shape check does not test
     * ranges, so a month of 13 passes.
     */
    private void editRecDateBtnPressed() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
                .getLastSelectedPathComponent();
        // The last selected node can be null;
        if (node == null)
            return;

        ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
        String oldDate = db.getColumnValue("datasets", "recDate", "datasetID = '" + nodeInfo.nodeID + "'").toString();
        String newDate = JOptionPane.showInputDialog("Please enter a recording date (yyyy-MM-dd).", oldDate);
        if (newDate != null && newDate.matches("[0-9]{4}[-]{1}[0-9]{2}[-]{1}[0-9]{2}")) {
            Vector<String> temp = new Vector<String>();
            temp.add(newDate);
            db.updateRow("datasets", temp, new String[]{"recDate"}, "datasetID = '" + nodeInfo.nodeID + "'");
        }

        refreshTree();
    }

    /**
     * Unlinks the cell from the selected dataset and deletes the cell once nothing refers to it.
     * The link is cleared first, so the existence check that follows sees only other datasets; if
     * none carry the cellID, its cellRegister and cells rows are removed. These steps are not
     * wrapped in a transaction.
     */
    private void removeCellLinkBtnPressed() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
                .getLastSelectedPathComponent();
        // The last selected node can be null;
        if (node == null)
            return;

        ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
        Object cellID = db.getColumnValue("datasets", "cellID", "datasetID = '" + nodeInfo.getID() + "'");
        if (cellID != null) {
            Vector<String> values = new Vector<String>();
            values.add("");
            db.updateRow("datasets", values, new String[]{"cellID"}, "datasetID = '" + nodeInfo.getID() + "'");
            // check other references
            if (!db.existsEntryInTable("datasets", "cellID", cellID.toString())) {
                db.removeEntryFromTable("cellRegister", "cellID = '" + cellID + "'");
                db.removeEntryFromTable("cells", "cellID='" + cellID + "'");
            }
        }
        refreshTree();
    }

    /**
     * Same as removing a cell link, applied to the subjectID column and the subjectRegister and
     * subjects tables.
     */
    private void removeSubjectLinkBtnPressed() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
                .getLastSelectedPathComponent();
        // The last selected node can be null;
        if (node == null)
            return;

        ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
        Object subjectID = db.getColumnValue("datasets", "subjectID", "datasetID = '" + nodeInfo.getID() + "'");
        if (subjectID != null) {
            Vector<String> values = new Vector<String>();
            values.add("");
            db.updateRow("datasets", values, new String[]{"subjectID"}, "datasetID = '" + nodeInfo.getID() + "'");
            // check other references
            if (!db.existsEntryInTable("datasets", "subjectID", subjectID.toString())) {
                db.removeEntryFromTable("subjectRegister", "subjectID = '" + subjectID + "'");
                db.removeEntryFromTable("subjects", "subjectID='" + subjectID + "'");
            }
        }
        refreshTree();
    }

    /**
     * Lists all persons as "first last" and maps the chosen name back to a personID with the same
     * CONCAT expression, so the displayed name is the lookup key and two persons with identical
     * full names cannot be told apart here; textSanitiser lets names containing quotes match.
     */
    private void editDatasetExperimenterBtnPressed() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
                .getLastSelectedPathComponent();
        // The last selected node can be null;
        if (node == null)
            return;

        ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
        //get experimenter names
        Object[] experimenters = db.getColumnValues("persons", "CONCAT(firstName,' ',lastName)");
        Object experimenter =
                JOptionPane.showInputDialog(this, "Select an experimenter:", "Experimenter selection",
                        JOptionPane.QUESTION_MESSAGE, null, experimenters, experimenters[0]);
        if (experimenter != null) {
            Vector<String> temp = new Vector<String>();
            temp.add(db.getColumnValue("persons", "personID", "CONCAT(firstName,' ',lastName) ='" + textSanitiser(experimenter.toString()) + "'").toString());
            db.updateRow("datasets", temp, new String[]{"experimenterID"}, "datasetID = '" + nodeInfo.nodeID + "'");
        }
        refreshTree();

    }

    /**
     * Offers only experiments registered to the selected project, then looks the chosen name up in
     * experiments without the project filter to get its id. After the rebuild the dataset appears
     * under that experiment.
     */
    private void editDatasetExperimentBtnPressed() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
                .getLastSelectedPathComponent();
        // The last selected node can be null;
        if (node == null)
            return;

        ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
        // experiments of the selected project
        Object[] experiments = db.getColumnValues("experiments,experimentRegister", "experiments.name",
                "experiments.ID = experimentRegister.experimentID AND experimentRegister.projectID ='" + projectSelection.getSelectedProjectID() + "'");
        Object experiment =
                JOptionPane.showInputDialog(this, "Select an experiment:", "Experiment selection",
                        JOptionPane.QUESTION_MESSAGE, null, experiments, experiments[0]);
        if (experiment != null) {
            Vector<String> temp = new Vector<String>();
            temp.add(db.getColumnValue("experiments", "id", "name = '" + textSanitiser(experiment.toString()) + "'").toString());
            db.updateRow("datasets", temp, new String[]{"experimentID"}, "datasetID = '" + nodeInfo.nodeID + "'");
        }

        refreshTree();
    }

    /**
     * Shows the stored comment in the dialog and writes the result only when it is non-empty and
     * differs from the old text, so an unchanged or emptied dialog causes no update. The summary
     * is not rewritten here.
     */
    private void datasetCommentBtnPressed() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
                .getLastSelectedPathComponent();
        // The last selected node can be null;
        if (node == null)
            return;

        ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
        String oldComment = db.getColumnValue("datasets", "comment", "datasetID = '" + nodeInfo.nodeID + "'").toString();
        // editable with dialog
        LanriVexCommentDialog comment = new LanriVexCommentDialog(oldComment, db);
        Vector<String> newComment = new Vector<String>();
        newComment.add(comment.getComment());
        if (!newComment.get(0).equals("")&&!newComment.get(0).equals(oldComment))
            db.updateRow("datasets", newComment, new String[]{"comment"}, "datasetID = '" + nodeInfo.nodeID + "'");


    }

    private void deleteDatasetBtnPressed() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
                .getLastSelectedPathComponent();
        // The last selected node can be null;
        if (node == null)
            return;

        ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
        deleteDataset(nodeInfo.getID());

    }

    /**
     * Deletes one dataset and whatever it alone kept alive. Its cell, subject and
     * recording-settings IDs are read first because the dataset row holding them is removed later.
     * In one transaction it removes the properties, the settings, the dataset row, then the cell
     * (register row before cell row), the subject and the recSettings row, each only if no
     * remaining dataset references it. The first removal reporting failure rolls back and returns
     * without refreshing the tree.
     */
    private void deleteDataset(String datasetID) {
        Object cellID = db.getColumnValue("datasets", "cellID", "datasetID = '" + datasetID + "'");
        Object subjectID = db.getColumnValue("datasets", "subjectID", "datasetID = '" + datasetID + "'");
        Object recSettingsID = db.getColumnValue("datasets", "recSettingsID", "datasetID = '" + datasetID + "'");

        db.setTransactionBegin();
        // The dataset's property and settings rows go before the dataset row itself.
        if (!db.removeEntryFromTable("datasetProperties", "datasetID='" + datasetID + "'")) {
            db.setTransactionRollback();
            return;
        }
        if (!db.removeEntryFromTable("settings", "datasetID='" + datasetID + "'")) {
            db.setTransactionRollback();
            return;
        }
        if (!db.removeEntryFromTable("datasets", "datasetID ='" + datasetID + "'")) {
            db.setTransactionRollback();
            return;
        }
        // The orphan checks run after the dataset row is gone, so existsEntryInTable finds only
        // other datasets: a cell shared with a second dataset survives, while a cell used only by
        // this one is removed.
        if (cellID != "" && !db.existsEntryInTable("datasets", "cellID", cellID.toString())) {
            if (!db.removeEntryFromTable("cellRegister", "cellID='" + cellID + "'")
                    || !db.removeEntryFromTable("cells", "cellID ='" + cellID + "'")) {
                db.setTransactionRollback();
                return;
            }
        }
        if (subjectID != "" && !db.existsEntryInTable("datasets", "subjectID", subjectID.toString())) {
            if (!db.removeEntryFromTable("subjectRegister", "subjectID='" + subjectID + "'")
                    || !db.removeEntryFromTable("subjects", "subjectID ='" + subjectID + "'")) {
                db.setTransactionRollback();
                return;
            }
        }
        if (recSettingsID != "" && !db.existsEntryInTable("datasets", "recSettingsID", recSettingsID.toString())) {
            if (!db.removeEntryFromTable("recSettings", "ID='" + recSettingsID + "'")) {
                db.setTransactionRollback();
                return;
            }
        }
        // The commit is reached only after every removal above reported success.
        db.setTransactionCommit();
        refreshTree();
    }

    private void deleteSubjectBtnPressed() {

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
                .getLastSelectedPathComponent();
        // The last selected node can be null;
        if (node == null)
            return;

        ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
        deleteSubject(nodeInfo.getID());


    }

    /**
     * Deletes a subject with everything recorded from it. The IDs of its datasets and the distinct
     * cellIDs they use are fetched first. With neither present, only the register and subject rows
     * go. Otherwise the user confirms with counts, e.g. three datasets over two cells reads "2
     * cells and 3 datasets"; on yes each dataset goes with its properties and settings, plus its
     * session and recSettings row once unreferenced, then each cell, then the subject.
     */
    private void deleteSubject(String subjectID) {
        Object[] datasets = db.getDistinctColumnValues("datasets", "datasetID", "subjectID ='" + subjectID + "'");
        Object[] cells = db.getDistinctColumnValues("datasets", "cellID", "subjectID ='" + subjectID + "'");
        int answer;
        // The transaction starts before the confirmation, so answering no still reaches the commit
        // below with nothing removed, and the tree is rebuilt.
        db.setTransactionBegin();
        if (datasets == null && cells == null) {
            if (!db.removeEntryFromTable("subjectRegister", "subjectID='" + subjectID + "'")
                    || !db.removeEntryFromTable("subjects", "subjectID = '" + subjectID + "'")) {
                db.setTransactionRollback();
                return;
            }
        } else {
            answer = JOptionPane.showConfirmDialog(this, "Removing this subject requires to delete " + cells.length + " cells and " + datasets.length + " datasets! \n Do you want to proceed?", "Warning!", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null);
            if (answer == JOptionPane.YES_OPTION) {
                if (datasets != null) {
                    for (int i = 0; i < datasets.length; i++) {
                        // Session and recSettings IDs are read before the dataset row holding them
                        // is removed.
                        Object sessionID = db.getColumnValue("datasets", "sessionID", "datasetID = '" + datasets[i] + "'");
                        Object recSettingsID = db.getColumnValue("datasets", "recSettingsID", "datasetID = '" + datasets[i] + "'");
                        if (!db.removeEntryFromTable("datasetProperties", "datasetID='" + datasets[i] + "'") || !db.removeEntryFromTable("settings", "datasetID='" + datasets[i] + "'")
                                || !db.removeEntryFromTable("datasets", "datasetID ='" + datasets[i] + "'")) {
                            db.setTransactionRollback();
                            return;
                        }
                        // Because datasets are removed one at a time, a session shared by two of
                        // this subject's datasets survives the first iteration and is removed in
                        // the second, once no dataset refers to it.
                        if (sessionID != "" && !db.existsEntryInTable("datasets", "sessionID", sessionID.toString())) {
                            if (!db.removeEntryFromTable("sessions", "sessionID ='" + sessionID + "'")) {
                                db.setTransactionRollback();
                                return;
                            }
                        }
                        if (recSettingsID != "" && !db.existsEntryInTable("datasets", "recSettingsID", recSettingsID.toString())) {
                            if (!db.removeEntryFromTable("recSettings", "ID='" + recSettingsID + "'")) {
                                db.setTransactionRollback();
                                return;
                            }
                        }
                    }
                }
                // Each cell found through the subject's datasets is removed without a further
                // reference check.
                if (cells != null) {
                    for (int i = 0; i < cells.length; i++) {
                        if (!db.removeEntryFromTable("cellRegister", "cellID='" + cells[i] + "'")
                                || !db.removeEntryFromTable("cells", "cellID ='" + cells[i] + "'")) {
                            db.setTransactionRollback();
                            return;
                        }
                    }
                }
                // The subject goes last, after the datasets and cells that referred to it.
                if (!db.removeEntryFromTable("subjectRegister", "subjectID='" + subjectID + "'")
                        || !db.removeEntryFromTable("subjects", "subjectID = '" + subjectID + "'")) {
                    db.setTransactionRollback();
                    return;
                }
            }
        }
        db.setTransactionCommit();
        refreshTree();
    }

    private void deleteCellBtnPressed() {

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
                .getLastSelectedPathComponent();
        // The last selected node can be null;
        if (node == null)
            return;

        ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();
        deleteCell(nodeInfo.getID());

    }

    /**
     * Deletes a cell and its datasets. With datasets present the user confirms with their count;
     * on yes they go one by one with their properties, settings and unreferenced session and
     * recSettings rows, then the subject if none of its datasets remain, then the cell. With no
     * datasets only the register and cell rows are removed. A no answer commits an empty
     * transaction.
     */
    private void deleteCell(String cellID) {
        Object[] datasets = db.getDistinctColumnValues("datasets", "datasetID", "cellID ='" + cellID + "'");
        db.setTransactionBegin();

        if (datasets != null) {
            int answer = JOptionPane.showConfirmDialog(this, "Removing this cell requires to delete " + datasets.length + " datasets! \n Do you want to proceed?", "Warning!", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null);
            if (answer == JOptionPane.YES_OPTION) {
                // The subject is read from the first dataset before the loop deletes the rows
                // holding it; only that one subject is checked afterwards.
                Object subjectID = db.getColumnValue("datasets", "subjectID", "datasetID = '" + datasets[0] + "'");
                for (int i = 0; i < datasets.length; i++) {
                    Object sessionID = db.getColumnValue("datasets", "sessionID", "datasetID = '" + datasets[i] + "'");
                    Object recSettingsID = db.getColumnValue("datasets", "recSettingsID", "datasetID = '" + datasets[i] + "'");
                    if (!db.removeEntryFromTable("datasetProperties", "datasetID='" + datasets[i] + "'") || !db.removeEntryFromTable("settings", "datasetID='" + datasets[i] + "'")
                                || !db.removeEntryFromTable("datasets", "datasetID ='" + datasets[i] + "'")) {
                        db.setTransactionRollback();
                        return;
                    }
                    if (sessionID != "" && !db.existsEntryInTable("datasets", "sessionID", sessionID.toString())) {
                        if (!db.removeEntryFromTable("sessions", "sessionID ='" + sessionID + "'")) {
                            db.setTransactionRollback();
                            return;
                        }
                    }
                    if (recSettingsID != "" && !db.existsEntryInTable("datasets", "recSettingsID", recSettingsID.toString())) {
                        if (!db.removeEntryFromTable("recSettings", "ID='" + recSettingsID + "'")) {
                            db.setTransactionRollback();
                            return;
                        }
                    }
                }
                if (!db.existsEntryInTable("datasets", "subjectID", subjectID.toString())) {
                    if (!db.removeEntryFromTable("subjectRegister", "subjectID='" + subjectID + "'")
                            || !db.removeEntryFromTable("subjects", "subjectID = '" + subjectID + "'")) {
                        db.setTransactionRollback();
                        return;
                    }
                }
                if (!db.removeEntryFromTable("cellRegister", "cellID='" + cellID + "'")
                        || !db.removeEntryFromTable("cells", "cellID ='" + cellID + "'")) {
                    db.setTransactionRollback();
                    return;
                }
            }
        } else if (!db.removeEntryFromTable("cellRegister", "cellID='" + cellID + "'") || !db.removeEntryFromTable("cells", "cellID ='" + cellID + "'")) {
            db.setTransactionRollback();
            return;
        }
        db.setTransactionCommit();
        refreshTree();
    }


    // ////////////////////////////////////////////
    //
    // function to write the project summary
    //
    // ////////////////////////////////////////////

    private void writeProjectSummary(ProjectSummaryNodeInfo nodeInfo) {
        String description = null;


        // fetch project information
        description = db.getColumnValue("projects", "description", "projectID = '" + projectSelection.getSelectedProjectID() + "'").toString();
        try {

            // Each summary writer starts by emptying the document, so switching nodes replaces the
            // text instead of appending to it.
            doc.remove(0, doc.getLength());
            //insert formatted text - one line at a time
            doc.insertString(0, "Project: " + projectSelection.getSelectedProjectName()
                    + " (ID: " + projectSelection.getSelectedProjectID()
                    + ")\t " + "Status: " + projectSelection.getSelectedProjectStatus() + "\n", null);

            // Applies Title to the first paragraph only, replacing its previous attributes, so the
            // heading line stands apart from the FieldName and Content runs that follow.
            doc.setParagraphAttributes(0, 1, sc.getStyle("Title"), true);

            doc.insertString(doc.getLength() + 1, "projectRI: ", sc.getStyle("FieldName"));
            doc.insertString(doc.getLength() + 1,
                    projectSelection.getSelectedProjectRI() + "\t\n\n", sc.getStyle("Content"));


            doc.insertString(doc.getLength() + 1, "description:\n", sc.getStyle("FieldName"));
            doc.insertString(doc.getLength() + 1, description + "\n", sc.getStyle("Content"));

        } catch (BadLocationException ble) {
            // A failed insert is only reported on standard error; the pane keeps whatever text was
            // written before the failure.
            System.err.println("Couldn't insert initial text.");

        }
    }

    /**
     * Writes the experiment view. Every value is fetched before the document is touched: the
     * designer's full name through a join of persons on authorID, date, type, text, the setup name
     * through a join on setupID, and the stimulus IDs registered to the experiment. The original
     * project's name is fetched and shown only when it differs from the selected project.
     */
    private void writeExperimentSummary(ProjectSummaryNodeInfo nodeInfo) {
        String designer = db.getColumnValue("persons p, experiments e", "concat(p.firstName,' ',p.lastName)", "p.personID = e.authorID AND e.ID ='" + nodeInfo.getID() + "'").toString();
        String designDate = db.getColumnValue("experiments", "date", "ID ='" + nodeInfo.getID() + "'").toString();
        String type = db.getColumnValue("experiments", "type", "ID = '" + nodeInfo.getID() + "'").toString();
        String description = db.getColumnValue("experiments", "text", "ID = '" + nodeInfo.getID() + "'").toString();
        String orgProjectID = db.getColumnValue("experiments", "originalProjectID", "ID = '" + nodeInfo.getID() + "'").toString();
        String orgProjectName = null;
        // Compared with equals, so an experiment designed in the selected project leaves
        // orgProjectName null and the "originally designed in project" line is left out.
        if (!orgProjectID.equals(projectSelection.getSelectedProjectID()))
            orgProjectName = db.getColumnValue("projects", "name", "projectID = '" + orgProjectID + "'").toString();
        Object[] stimIDs = db.getColumnValues("stimulusRegister", "stimulusID", "experimentID = '" + nodeInfo.getID() + "'");
        String setup = db.getColumnValue("experiments e, setups s", "s.name", "e.setupID = s.setupID AND e.ID = '" + nodeInfo.getID() + "'").toString();
        try {

            doc.remove(0, doc.getLength());
            //insert formatted text
            doc.insertString(0, "Experiment: " + nodeInfo.getName()
                    + " (ID: " + nodeInfo.getID()
                    + ")\t\n", null);

            doc.setParagraphAttributes(0, 1, sc.getStyle("Title"), true);

            if (orgProjectName != null) {
                doc.insertString(doc.getLength() + 1, "originally designed in project: ", sc.getStyle("FieldName"));
                doc.insertString(doc.getLength() + 1, orgProjectName + "\n\n", sc.getStyle("Content"));
            }
            doc.insertString(doc.getLength() + 1, "designed by: ", sc.getStyle("FieldName"));
            doc.insertString(doc.getLength() + 1,
                    designer + "\n\n", sc.getStyle("Content"));

            doc.insertString(doc.getLength() + 1, "design date: ", sc.getStyle("FieldName"));
            doc.insertString(doc.getLength() + 1,
                    designDate + "\n\n", sc.getStyle("Content"));

            doc.insertString(doc.getLength() + 1, "type: ", sc.getStyle("FieldName"));
            doc.insertString(doc.getLength() + 1,
                    type + "\t\n\n", sc.getStyle("Content"));


            doc.insertString(doc.getLength() + 1, "description:\n", sc.getStyle("FieldName"));
            doc.insertString(doc.getLength() + 1, description + "\n\n", sc.getStyle("Content"));

            doc.insertString(doc.getLength() + 1, "stimulus: \n", sc.getStyle("FieldName"));
            // One line per registered stimulus, each name fetched by its own query inside the
            // loop.
            for (int i = 0; i < stimIDs.length; i++)
                doc.insertString(doc.getLength() + 1, db.getColumnValue("stimuli", "name", "id='" + stimIDs[i] + "'") + "\t\n\n", sc.getStyle("Content"));

            doc.insertString(doc.getLength() + 1, "setup: ", sc.getStyle("FieldName"));
            doc.insertString(doc.getLength() + 1, setup + "\n\n", sc.getStyle("Content"));


        } catch (BadLocationException ble) {
            System.err.println("Couldn't insert initial text.");
        }

    }

    /**
     * Writes the subject view from four subject columns, each fetched by its own query, printed in
     * the order species, gender, birthday, comment.
     */
    private void writeSubjectSummary(ProjectSummaryNodeInfo nodeInfo) {
        String comment = db.getColumnValue("subjects", "comments", "subjectID = '" + nodeInfo.getID() + "'").toString();
        String species = db.getColumnValue("subjects", "species", "subjectID = '" + nodeInfo.getID() + "'").toString();
        String birthday = db.getColumnValue("subjects", "birthday", "subjectID = '" + nodeInfo.getID() + "'").toString();
        String gender = db.getColumnValue("subjects", "gender", "subjectID = '" + nodeInfo.getID() + "'").toString();

        try {

            doc.remove(0, doc.getLength());
            //insert formatted text - one line at a time
            doc.insertString(0, "Subject: " + nodeInfo.getName()
                    + " (ID: " + nodeInfo.getID()
                    + ")\n", null);

            doc.setParagraphAttributes(0, 1, sc.getStyle("Title"), true);
            doc.insertString(doc.getLength() + 1, "species: ", sc.getStyle("FieldName"));
            doc.insertString(doc.getLength() + 1,
                    species + "\n\n", sc.getStyle("Content"));
            doc.insertString(doc.getLength() + 1, "gender: ", sc.getStyle("FieldName"));
            doc.insertString(doc.getLength() + 1, gender + "\n\n", sc.getStyle("Content"));
            doc.insertString(doc.getLength() + 1, "birthday: ", sc.getStyle("FieldName"));
            doc.insertString(doc.getLength() + 1, birthday + "\n\n", sc.getStyle("Content"));
            doc.insertString(doc.getLength() + 1, "comment: ", sc.getStyle("FieldName"));
            doc.insertString(doc.getLength() + 1,
                    comment + "\n\n", sc.getStyle("Content"));
        } catch (BadLocationException ble) {
            System.err.println("Couldn't insert initial text.");
        }
    }

    /**
     * Writes the cell view: type, the identified column under the label "identification with", and
     * comments.
     */
    private void writeCellSummary(ProjectSummaryNodeInfo nodeInfo) {
        String comment = db.getColumnValue("cells", "comments", "cellID = '" + nodeInfo.getID() + "'").toString();
        String type = db.getColumnValue("cells", "type", "cellID = '" + nodeInfo.getID() + "'").toString();
        String identification = db.getColumnValue("cells", "identified", "cellID = '" + nodeInfo.getID() + "'").toString();
        try {

            doc.remove(0, doc.getLength());
            doc.insertString(0, "Cell: " + nodeInfo.getName()
                    + " (ID: " + nodeInfo.getID()
                    + ")\n", null);

            doc.setParagraphAttributes(0, 1, sc.getStyle("Title"), true);
            doc.insertString(doc.getLength() + 1, "type: ", sc.getStyle("FieldName"));
            doc.insertString(doc.getLength() + 1,
                    type + "\n\n", sc.getStyle("Content"));
            doc.insertString(doc.getLength() + 1, "identification with: ", sc.getStyle("FieldName"));
            doc.insertString(doc.getLength() + 1, identification + "\n\n", sc.getStyle("Content"));
            doc.insertString(doc.getLength() + 1, "comment: ", sc.getStyle("FieldName"));
            doc.insertString(doc.getLength() + 1,
                    comment + "\n\n", sc.getStyle("Content"));

        } catch (BadLocationException ble) {
            System.err.println("Couldn't insert initial text.");
        }
    }


    /**
     * Writes the dataset view. One query returns six columns indexed 0 recDate, 1 experimenter
     * name or 'n.a.', 2 quality, 3 comment, 4 datafolder, 5 filename; further queries fetch the
     * linked recording settings text, the properties sorted by name and the settings sorted by
     * hardware alias and name.
     */
    private void writeDatasetSummary(ProjectSummaryNodeInfo nodeInfo) {
        // dataset fields
        String[] columns = {"d.recDate",
                "IF(ISNULL(d.experimenterID),'n.a.', (select concat(p.firstname,' ',p.lastname) from datasets d, persons p where d.datasetID ='" + nodeInfo.getID() + "' AND d.experimenterID = p.personID))",
                "d.quality",

                "d.comment", "d.datafolder", "d.filename"};
        String tables = "datasets d";

        // Only the first row, datasetInfo[0], is read below.
        Object[][] datasetInfo = db.getColumnValues(tables, columns, "datasetId ='" + nodeInfo.getID() + "'");

        // recording settings
        String recSettings = db.getColumnValue("datasets d, recSettings rs", "rs.settings", "d.recSettingsID = rs.ID AND d.datasetID = '" + nodeInfo.getID() + "'").toString();

        // dataset properties
        Object[][] properties = db.getColumnValues("datasetProperties", new String[]{"name", "value", "unit"}, "datasetID = '" + nodeInfo.getID() + "' ORDER BY name");


        // settings
        Object[][] settings = db.getColumnValues("settings s", new String[]{"s.name", "s.value", "s.unit", "s.hardwareAlias", "hardwareID"}, "datasetID = '" + nodeInfo.getID() + "' ORDER BY hardwareAlias, name");
        try {

            doc.remove(0, doc.getLength());
            // The title line takes quality from index 2; the remaining fields are read by the
            // indexes listed for the column array.
            doc.insertString(0, "Dataset: " + nodeInfo.getName()
                    + " (ID: " + nodeInfo.getID()
                    + ") \t" + "Quality: " + datasetInfo[0][2].toString() + "\n", null);

            doc.setParagraphAttributes(0, 1, sc.getStyle("Title"), true);
            doc.insertString(doc.getLength() + 1, "recording date: ", sc.getStyle("FieldName"));
            doc.insertString(doc.getLength() + 1, datasetInfo[0][0].toString() + "\t ",
                    sc.getStyle("Content"));
            doc.insertString(doc.getLength() + 1, "recorded by: ", sc.getStyle("FieldName"));
            doc.insertString(doc.getLength() + 1, datasetInfo[0][1].toString() + "\n\n",
                    sc.getStyle("Content"));
            doc.insertString(doc.getLength() + 1, "file name:\n", sc.getStyle("FieldName"));
            doc.insertString(doc.getLength() + 1, datasetInfo[0][5].toString() + "\n\n",
                    sc.getStyle("Content"));
            doc.insertString(doc.getLength() + 1, "file location:\n", sc.getStyle("FieldName"));
            doc.insertString(doc.getLength() + 1, datasetInfo[0][4].toString() + "\n\n",
                    sc.getStyle("Content"));
            doc.insertString(doc.getLength() + 1, "comment:\n", sc.getStyle("FieldName"));

            // An empty comment is replaced by the text "no comment found".
            if (!datasetInfo[0][3].toString().isEmpty())
                doc.insertString(doc.getLength() + 1, datasetInfo[0][3].toString() + "\n\n",
                        sc.getStyle("Content"));
            else
                doc.insertString(doc.getLength() + 1, "no comment found\n\n",
                        sc.getStyle("Content"));
            doc.insertString(doc.getLength() + 1, "dataset properties:\n", sc.getStyle("FieldName"));

            // Each property prints as name, two tabs, value, a space and unit; a null result
            // prints "no properties found" instead.
            if(properties != null) {
                for (int i = 0; i < properties.length; i++) {
                    Object[] temp = properties[i];
                    doc.insertString(doc.getLength() + 1, temp[0] + "\t\t" + temp[1] + " " + temp[2] + "\n", sc.getStyle("Content"));


                }
                doc.insertString(doc.getLength() + 1, "\n\n", sc.getStyle("Content"));
            } else
                doc.insertString(doc.getLength() + 1, "no properties found\n\n", sc.getStyle("Content"));

            doc.insertString(doc.getLength() + 1, "recording settings:\n", sc.getStyle("FieldName"));

            // The linked recording settings text appears under its heading before the per-hardware
            // settings.
            if (recSettings != "")
                doc.insertString(doc.getLength() + 1, recSettings + "\n\n", sc.getStyle("Content"));
            // settings are grouped by hardware; global settings have no hardware ID
            if (settings != null) {
                // tempID holds the key of the last printed heading, a hardwareID or an alias, so
                // consecutive rows of the same hardware share one heading. With rows (no
                // hardware), (alias A, id 7), (alias A, id 7) the output is "global settings:",
                // one "hardware settings for: A", then three value lines.
                String tempID = "";
                for (int i = 0; i < settings.length; i++) {
                    Object[] tempSettings = settings[i];
                    if(!tempSettings[4].toString().isEmpty()) {
                        // A row with a hardwareID but no alias gets a heading with the hardware's
                        // name looked up by ID, keyed by that ID; a row with an alias gets the
                        // alias as heading, keyed by the alias.
                        if(tempSettings[3].toString().isEmpty() && !(tempSettings[4].toString().equals(tempID))) {
                            doc.insertString(doc.getLength() + 1, "hardware settings for: " +db.getColumnValue("hardware", "name", "hardwareID='"+tempSettings[4]+"'").toString()+"\n", sc.getStyle("FieldName"));
                            tempID = tempSettings[4].toString();
                        } else if(!(tempSettings[3].toString().isEmpty()) &&  !(tempSettings[3].toString().equals(tempID))) {
                            tempID = tempSettings[3].toString();
                            doc.insertString(doc.getLength() + 1, "hardware settings for: "+tempSettings[3]+"\n", sc.getStyle("FieldName"));
                        }
                    } else if (i == 0){
                        // Rows without a hardwareID get the "global settings" heading only when
                        // they are the first row; later such rows print under whatever heading
                        // came before.
                        doc.insertString(doc.getLength() + 1, "global settings:\n", sc.getStyle("FieldName"));
                    }
                    // Every row, headed or not, prints as name, two tabs, value, a space and unit.
                    doc.insertString(doc.getLength() + 1, tempSettings[0] + "\t\t" + tempSettings[1] + " " + tempSettings[2] + "\n", sc.getStyle("Content"));

                }
                // Two blank lines close the settings block.
                doc.insertString(doc.getLength() + 1, "\n\n", sc.getStyle("Content"));

            }

        } catch (BadLocationException ble) {
            System.err.println("Couldn't insert initial text.");
        }
    }


    // /////////////////////////////////////////////////
    // (construct data tree)
    //
    // /////////////////////////////////////////////////

    private void buildTree() {
        tree = new JTree();

        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Data Summary");
        tree.setModel(new DefaultTreeModel(root));

        tree.getSelectionModel().setSelectionMode(
                TreeSelectionModel.SINGLE_TREE_SELECTION
        );

        tree.addTreeSelectionListener(new TreeSelectionListener() {

            public void valueChanged(TreeSelectionEvent e) {
                // The placeholder root holds a String, not a ProjectSummaryNodeInfo; the
                // project-row check keeps the cast below from being reached while no project is
                // selected, and the selection-count check skips events that clear the selection.
                if (projectSelection.getSelectedRow() != -1&&tree.getSelectionCount() != 0) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
                            .getLastSelectedPathComponent();
                    // The last selected node can be null;
                    if (node == null)
                        return;

                    ProjectSummaryNodeInfo nodeInfo = (ProjectSummaryNodeInfo) node.getUserObject();

                    // Node types come from the strings set in createModel and appendDataSetLeafs;
                    // each branch writes its summary, then calls disableAllBtns before enabling
                    // the buttons for that type, so project and experiment nodes leave every
                    // node-dependent button off.
                    if (nodeInfo.getType().equalsIgnoreCase("project")) {
                        writeProjectSummary(nodeInfo);
                        disableAllBtns();

                    } else if (nodeInfo.getType().equalsIgnoreCase("experiment")) {
                        writeExperimentSummary(nodeInfo);
                        disableAllBtns();

                    } else if (nodeInfo.getType().equalsIgnoreCase("subject")) {
                        writeSubjectSummary(nodeInfo);
                        disableAllBtns();
                        subjectInfoBtn.setEnabled(true);
                        subjectDeleteBtn.setEnabled(true);

                    } else if (nodeInfo.getType().equalsIgnoreCase("cell")) {
                        writeCellSummary(nodeInfo);
                        disableAllBtns();
                        cellInfoBtn.setEnabled(true);
                        cellDeleteBtn.setEnabled(true);

                    } else if (nodeInfo.getType().equalsIgnoreCase("dataset")) {
                        writeDatasetSummary(nodeInfo);
                        disableAllBtns();
                        enableDatasetBtns();
                    }
                }


            }
        });
    }

    /**
     * Builds a fresh model for the selected project. A dataset is placed under its cell when it
     * has a subject and a cell, under its subject when it has a subject but no cell, and directly
     * under the experiment when it has no subject; subjects and cells appear only when a dataset
     * of that experiment links to them. With no project the model holds just a "Data Summary"
     * root.
     */
    private TreeModel createModel() {
        if (projectSelection.getSelectedProjectID() != "-1") {
            Object[] subjectIDs = null;
            Object[] cellIDs = null;
            // add project
            DefaultMutableTreeNode root = new DefaultMutableTreeNode(new ProjectSummaryNodeInfo(projectSelection.getSelectedProjectName(),
                    projectSelection.getSelectedProjectID(), "project")
            );
            // Names and IDs come from two separate queries and are paired by index, so both must
            // return the experiments in the same order.
            Object[] experimentNames = db.getColumnValues("experiments e, experimentRegister er", "e.name",
                    "e.ID = er.experimentID AND er.projectID ='" + projectSelection.getSelectedProjectID() + "'");
            Object[] experimentIDs = db.getColumnValues("experiments e, experimentRegister er", "e.id",
                    "e.ID = er.experimentID AND er.projectID ='" + projectSelection.getSelectedProjectID() + "'");
            DefaultMutableTreeNode[] experimentNodes = new DefaultMutableTreeNode[experimentNames.length];
            for (int i = 0; i < experimentNames.length; i++) {
                subjectIDs = null;
                cellIDs = null;

                // This label is replaced by the ProjectSummaryNodeInfo set just below, whose
                // toString supplies the name the tree displays.
                experimentNodes[i] = new DefaultMutableTreeNode("Experiment " + i + ": " + experimentNames[i]);
                experimentNodes[i].setAllowsChildren(true);

                experimentNodes[i].setUserObject(new ProjectSummaryNodeInfo(experimentNames[i].toString(),
                        experimentIDs[i].toString(), "experiment")
                );
                root.add(experimentNodes[i]);

                // all datasets with subject IDs linked to the experiment
                subjectIDs = db.getDistinctColumnValues("datasets d, subjects sj", "sj.subjectID", "sj.subjectID = d.subjectID AND d.experimentID = '" + experimentIDs[i] + "'");
                // Subjects are found through a join with the subjects table, so a subjectID with
                // no subjects row is not listed.
                if (subjectIDs.length > 0) {
                    for (int j = 0; j < subjectIDs.length; j++) {
                        DefaultMutableTreeNode subjectNode = new DefaultMutableTreeNode();
                        subjectNode.setUserObject(new ProjectSummaryNodeInfo(db.getColumnValue("subjects", "name", "subjectID = '" + subjectIDs[j] + "'").toString(),
                                subjectIDs[j].toString(), "subject"));
                        subjectNode.setAllowsChildren(true);
                        experimentNodes[i].add(subjectNode);
                        // get cells

                        cellIDs = db.getDistinctColumnValues("datasets d, cells c", "c.cellID",
                                "c.cellID = d.cellID AND d" +
                                        ".subjectID = '" + subjectIDs[j] + "' AND " +
                                        "d.experimentID = '" + experimentIDs[i] + "'");

                        if (cellIDs.length > 0) {
                            for (int k = 0; k < cellIDs.length; k++) {
                                DefaultMutableTreeNode cellNode = new DefaultMutableTreeNode(new ProjectSummaryNodeInfo(db.getColumnValue("cells", "name", "cellID = '" + cellIDs[k] + "'").toString(),
                                        cellIDs[k].toString(), "cell"));
                                cellNode.setAllowsChildren(true);
                                subjectNode.add(cellNode);
                                // A cell node takes every dataset of that cell within this
                                // experiment.
                                appendDataSetLeafs(cellNode);
                            }
                        }
                        // Added after the cell nodes, so datasets without a cell are listed after
                        // the cells beneath the subject.
                        appendDataSetLeafs(subjectNode, "cellID");
                    }
                }

                // Added last, so datasets with no subject are listed after all subject nodes of
                // the experiment.
                appendDataSetLeafs(experimentNodes[i], "subjectID");

            }
            return (new DefaultTreeModel(root));
        } else
            return (new DefaultTreeModel(new DefaultMutableTreeNode("Data Summary")));
    }

    /**
     * Adds one dataset leaf per dataset linked to the node, regardless of its other links. For a
     * cell node the experiment is found two levels up (cell, subject, experiment), limiting the
     * datasets to that experiment. IDs come from a DISTINCT query and names from a plain one,
     * paired by index.
     */
    private void appendDataSetLeafs(DefaultMutableTreeNode node) {


        ProjectSummaryNodeInfo userObject = (ProjectSummaryNodeInfo) node.getUserObject();

        Object[] datasetIDs = null;
        Object[] datasetNames = null;

        if (userObject.getType().equalsIgnoreCase("experiment")) {
            datasetIDs = db.getDistinctColumnValues("datasets d", "d.datasetID",
                    "d.experimentID = '" + userObject.getID() + "'");
            datasetNames = db.getColumnValues("datasets d", "d.name",
                    "d.experimentID = '" + userObject.getID() + "'");
        } else if (userObject.getType().equalsIgnoreCase("subject")) {
            datasetIDs = db.getDistinctColumnValues("datasets d", "d.datasetID",
                    "d.subjectID = '" + userObject.getID() + "'");
            datasetNames = db.getColumnValues("datasets d", "d.name",
                    "d.subjectID = '" + userObject.getID() + "'");
        } else if (userObject.getType().equalsIgnoreCase("cell")) {

            // Needs the cell node already attached under a subject that is attached under an
            // experiment; createModel adds the cell to its subject before calling this.
            String expID = ((ProjectSummaryNodeInfo) ((DefaultMutableTreeNode) (node.getParent().getParent())).getUserObject()).getID();


            datasetIDs = db.getDistinctColumnValues("datasets d", "d.datasetID",
                    "d.cellID = '" + userObject.getID() + "' AND " +
                            "d.experimentID= '" + expID + "'");
            datasetNames = db.getColumnValues("datasets d", "d.name",
                    "d.cellID = '" + userObject.getID() + "' AND " +
                            "d.experimentID= '" + expID + "'");
        }
        // The node type must be one of the three handled above, since otherwise datasetIDs is
        // still null here.
        for (int i = 0; i < datasetIDs.length; i++) {
            DefaultMutableTreeNode dataSetNode = new DefaultMutableTreeNode(
                    new ProjectSummaryNodeInfo(datasetNames[i].toString(),
                            datasetIDs[i].toString(), "dataset")
            );
            // Together with setAsksAllowsChildren in refreshTree, this shows datasets as leaves
            // while empty experiment, subject and cell nodes still show as folders.
            dataSetNode.setAllowsChildren(false);
            node.add(dataSetNode);
        }
    }

    private void appendDataSetLeafs(DefaultMutableTreeNode node, String nullColumn) {
        // adds the datasets linked to this node; for experiment and subject nodes
        // only those whose nullColumn is NULL

        ProjectSummaryNodeInfo userObject = (ProjectSummaryNodeInfo) node.getUserObject();
        Object[] datasetIDs = null;
        Object[] datasetNames = null;

        if (userObject.getType().equalsIgnoreCase("experiment")) {
            // <=> is MySQL's null-safe equality, so comparing with null matches only rows whose
            // column is NULL; a column holding an empty string does not match.
            datasetIDs = db.getDistinctColumnValues("datasets d", "d.datasetID",
                    "d.experimentID = '" + userObject.getID() + "' AND " +
                            "d." + nullColumn + " <=> null");
            datasetNames = db.getColumnValues("datasets d", "d.name",
                    "d.experimentID = '" + userObject.getID() + "' AND " +
                            "d." + nullColumn + " <=> null");
        } else if (userObject.getType().equalsIgnoreCase("subject")) {


            // A subject node's parent is its experiment, so the datasets are limited to that
            // experiment as well.
            String expID = ((ProjectSummaryNodeInfo) ((DefaultMutableTreeNode) node.getParent()).getUserObject()).getID();

            datasetIDs = db.getDistinctColumnValues("datasets d", "d.datasetID",
                    "d.subjectID = '" + userObject.getID() + "' AND " +
                            "d." + nullColumn + " <=> null" +
                            " AND d.experimentID = '" + expID + "'");
            datasetNames = db.getColumnValues("datasets d", "d.name",
                    "d.subjectID = '" + userObject.getID() + "' AND " +
                            "d." + nullColumn + " <=> null" +
                            " AND d.experimentID = '" + expID + "'");
        } else if (userObject.getType().equalsIgnoreCase("cell")) {

            // The cell branch ignores nullColumn and behaves like the single-argument version.
            String expID = ((ProjectSummaryNodeInfo) ((DefaultMutableTreeNode) (node.getParent().getParent())).getUserObject()).getID();


            datasetIDs = db.getDistinctColumnValues("datasets d", "d.datasetID",
                    "d.cellID = '" + userObject.getID() + "' AND " +
                            "d.experimentID= '" + expID + "'");
            datasetNames = db.getColumnValues("datasets d", "d.name",
                    "d.cellID = '" + userObject.getID() + "' AND " +
                            "d.experimentID= '" + expID + "'");
        }
        for (int i = 0; i < datasetIDs.length; i++) {
            DefaultMutableTreeNode dataSetNode = new DefaultMutableTreeNode(
                    new ProjectSummaryNodeInfo(datasetNames[i].toString(),
                            datasetIDs[i].toString(), "dataset")
            );
            dataSetNode.setAllowsChildren(false);
            node.add(dataSetNode);
        }

    }


    // //////////////////////////////////////////
    // Inner class for tree node //
    // //////////////////////////////////////////

    private class ProjectSummaryNodeInfo {
        public String nodeName;
        /**
         * Public, and read directly as nodeInfo.nodeID by several handlers as well as through
         * getID.
         */
        public String nodeID;
        public String nodeType;

        public ProjectSummaryNodeInfo(String name, String id, String type) {
            nodeName = name;
            nodeID = id;
            nodeType = type;
        }


        public String getType() {
            return nodeType;
        }

        public String getID() {
            return nodeID;
        }

        public String getName() {
            return nodeName;
        }

        public String toString() {
            return nodeName;
        }


    }

    /**
     * Rebuilds the tree for the selected project. When the same row is still selected, the
     * expanded paths under the root are captured before the model is replaced and reopened
     * afterwards by matching their text against the new tree. With no row selected nothing
     * happens.
     */
    private void refreshTree() {
        if (projectSelection.getSelectedRow() != -1) {
            Enumeration<TreePath> expanded = null;
            // keep the expanded paths while the same project stays selected
            if (projectSelection.lastSelectedProject == projectSelection.getSelectedRow())
                expanded = tree.getExpandedDescendants(tree.getPathForRow(0));

            DefaultTreeModel model = (DefaultTreeModel) createModel();
            // Leaf status is taken from allowsChildren instead of child count, so nodes built as
            // containers stay expandable even when they have no children.
            model.setAsksAllowsChildren(true);

            tree.setModel(model);

            if (projectSelection.lastSelectedProject == projectSelection.getSelectedRow()) {
                expandTree(expanded);
            }
        }
    }

    /**
     * Paths are reopened shallowest first because getPathByName finds only visible rows: a
     * subject's path becomes visible, and so findable, only after its experiment has been
     * expanded. A path whose node no longer exists is not found and yields null.
     */
    private void expandTree(Enumeration<TreePath> expanded) {
        Vector<Object> oldPaths = sort(expanded);

        for (int i = 0; i < oldPaths.size(); i++) {
            TreePath element = (TreePath) oldPaths.get(i);
            tree.expandPath(getPathByName(element.toString()));
        }

    }

    /**
     * Escapes text for use between single quotes in SQL: backslashes are doubled first, then each
     * quote gets a backslash. With it's, the result is it\'s; reversing the two steps would double
     * the backslash just added, giving it\\'s and leaving the quote unescaped.
     */
    public static String textSanitiser(String text) {
        text = text.replace("\\", "\\\\");
        text = text.replace("'", "\\'");
        return text;
    }

    /**
     * Returns the first visible row whose TreePath text equals name, e.g. "[Proj, Exp, S1]" built
     * from each node's toString; when two rows render the same text, the first one wins. Returns
     * null when nothing matches, including nodes hidden inside collapsed parents.
     */
    public TreePath getPathByName(String name) {
        TreePath[] tp = new TreePath[tree.getRowCount()];
        for (int i = 0; i < tree.getRowCount(); i++)
            tp[i] = tree.getPathForRow(i);

        for (int i = 0; i < tp.length; i++)
            if (tp[i].toString().equals(name)) return tp[i];

        return null; //not found
    }

    /**
     * Orders paths by depth, taking the count of comma-separated tokens in each path's text as the
     * depth: "[P, E, S]" gives 3. Paths are collected level by level from 0 up to the deepest,
     * keeping their original order within a level. A comma inside a node name adds a token, so
     * such a path sorts deeper than it is.
     */
    public Vector<Object> sort(Enumeration<TreePath> expanded) {
        Vector<TreePath> paths = new Vector<TreePath>();
        Vector<Integer> levels = new Vector<Integer>();
        int maxLevel = -1;
        int actualLevel = 0;

        while (expanded.hasMoreElements()) {
            TreePath tp = expanded.nextElement();
            paths.add(tp);
            StringTokenizer st = new StringTokenizer(tp.toString(), ",");
            // indexOf finds the path just appended, so each level is stored at the same index as
            // its path.
            levels.add(paths.indexOf(tp), new Integer(st.countTokens()));
            if (st.countTokens() > maxLevel)
                maxLevel = st.countTokens();
        }
        Object[] pathsV = paths.toArray();
        Object[] levelsV = levels.toArray();

        Vector<Object> sorted = new Vector<Object>();

        for (; actualLevel <= maxLevel; actualLevel++) {
            for (int i = 0; i < levelsV.length; i++) {
                if (((Integer) levelsV[i]).intValue() == actualLevel)
                    sorted.add(pathsV[i]);

            }

        }

        return sorted;
    }


    // ///////////////////////////////////////////
    // ACTION LISTENERS //
    // ///////////////////////////////////////////

    private class LanriVexDataManagerActionListener implements ActionListener {

        /**
         * Dispatches on the action command set in buttonPanel and createPopupMenu. The first group
         * compares by reference, matching because getActionCommand returns the same literal that
         * was passed to setActionCommand; the later group compares with equalsIgnoreCase.
         */
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand() == "datasetCommentBtn") {
                datasetCommentBtnPressed();
            } else if (e.getActionCommand() == "datasetQualityBtn") {
                datasetQualityBtnPressed();
            } else if (e.getActionCommand() == "sessionCommentBtn") {
                sessionCommentBtnPressed();
            } else if (e.getActionCommand() == "subjectInfoBtn") {
                subjectInfoBtnPressed();
            } else if (e.getActionCommand() == "cellInfoBtn") {
                cellInfoBtnPressed();
            } else if (e.getActionCommand() == "cellInfoBtn") {
                cellInfoBtnPressed();
            } else if (e.getActionCommand() == "findDataBtn") {
                findDataBtnPressed();
            } else if (e.getActionCommand() == "addDatasetsBtn") {
                addDatasetsBtnPressed();
            } else if (e.getActionCommand() == "deleteDatasetBtn") {
                deleteDatasetBtnPressed();
            } else if (e.getActionCommand() == "deleteCellBtn") {
                deleteCellBtnPressed();
            } else if (e.getActionCommand() == "deleteSubjectBtn") {
                deleteSubjectBtnPressed();
            } else if (e.getActionCommand() == "reportBtn") {
                // reports are not handled here
            } else if (e.getActionCommand() == "recSettingsBtn") {
                recSettingsBtnPressed();
            } else if (e.getActionCommand() == "datasetPropsBtn") {
                datasetPropsBtnPressed();
            } else if (e.getActionCommand().equalsIgnoreCase("datasetNameBtn")) {
                editDatasetNameBtnPressed();
            } else if (e.getActionCommand().equalsIgnoreCase("datasetFileNameBtn")) {
                editDatasetFileNameBtnPressed();
            } else if (e.getActionCommand().equalsIgnoreCase("datasetRecDateBtn")) {
                editRecDateBtnPressed();
            } else if (e.getActionCommand().equalsIgnoreCase("datasetExperimenterBtn")) {
                editDatasetExperimenterBtnPressed();
            } else if (e.getActionCommand().equalsIgnoreCase("datasetExperimentBtn")) {
                editDatasetExperimentBtnPressed();
            } else if (e.getActionCommand().equalsIgnoreCase("datasetFolderBtn")) {
                editFolderBtnPressed();
            } else if (e.getActionCommand().equalsIgnoreCase("refreshTreeItem")) {
                // The popup's only item rebuilds the tree directly.
                refreshTree();
            } else if (e.getActionCommand().equalsIgnoreCase("removeSubjectLinkBtn")) {
                removeSubjectLinkBtnPressed();
            } else if (e.getActionCommand().equalsIgnoreCase("removeCellLinkBtn")) {
                removeCellLinkBtnPressed();
            } else if (e.getActionCommand().equalsIgnoreCase("removeCommentBtn")) {
                removeCommentBtnPressed();
            } else if (e.getActionCommand().equalsIgnoreCase("removeRecSettingsBtn")) {
                removeRecSettingsBtnPressed();
            } else if (e.getActionCommand().equalsIgnoreCase("addSubjectBtn")) {
                addSubjectBtnPressed();
            } else if (e.getActionCommand().equalsIgnoreCase("addCellBtn")) {
                addCellBtnPressed();
            }
        }
    }


    // Shows the popup menu on platform popup-trigger mouse events.
    private class PopupListener extends MouseAdapter {
        JPopupMenu popup;

        PopupListener(JPopupMenu popupMenu) {
            popup = popupMenu;
        }

        /**
         * Both press and release are checked because platforms differ in which of the two they
         * report as the popup trigger.
         */
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            // The menu opens at the mouse position within the clicked component, here the tree.
            if (e.isPopupTrigger()) {
                popup.show(e.getComponent(),
                        e.getX(), e.getY());
            }
        }
    }


}
