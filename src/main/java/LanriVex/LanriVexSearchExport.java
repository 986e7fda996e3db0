/*
 * Shows a modal window in which a copy of a search result table can be trimmed by rows and
 * columns, turned into tab-separated text and saved to a file. The constructor builds the window
 * around SearchExportTableModel, which adds a leading checkbox column to the copied table, and it
 * does not return until the window is closed. Every button sends its action command to one shared
 * listener, which calls a handler method. Those handlers share the two column lists, the table and
 * the preview pane. The export handler fills the preview, and the save handler writes whatever the
 * preview holds, so export has to run before save for the file to contain result rows.
 */
package LanriVex;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.DefaultStyledDocument;

public class LanriVexSearchExport extends JDialog {

    /**
     * The window that is actually shown; every component goes into its content pane, and closing
     * it means disposing this object.
     */
    private JDialog dialog;
    private Container cp;
    /**
     * Holds the generated export text; saving reads its text, so it is the only link between the
     * export and save steps.
     */
    protected JTextPane preview;
    private JTable table;

    /**
     * One listener instance serves every button and dispatches on the action command string.
     */
    private SearchExportActionListener actionListener = new SearchExportActionListener();
    /**
     * Left list with every data column; its model is never changed after setup, so "all" can
     * always restore from it.
     */
    private JList allColumnsList;
    /**
     * Right list whose entries, in their order, decide which columns are exported and in what
     * sequence.
     */
    private JList selectedColumnsList;

    public LanriVexSearchExport(DefaultTableModel model) {
        setGUI(model);
        // The dialog is modal, so this call blocks until closeBtnPressed disposes it.
        dialog.setVisible(true);
    }

    private void setGUI(DefaultTableModel model) {
        dialog = new JDialog();
        // Modal makes setVisible block the caller until the window is disposed.
        dialog.setModal(true);
        dialog.setTitle("export search results");
        dialog.setLocation(100, 100);

        cp = dialog.getContentPane();
        dialog.setSize(800, 500);

        cp.setLayout(new BorderLayout());
        cp.add(setExportPanel(model), BorderLayout.CENTER);
    }

    private JPanel setExportPanel(DefaultTableModel model) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setPreferredSize(new Dimension(500, 500));

        JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false);
        // The table panel must be built before setIncludePanel runs, because that method reads the
        // column names from the table's model; building the include panel first would find table
        // still null.
        pane.add(setTablePanel(model), JSplitPane.TOP);
        pane.add(setPreviewPanel(), JSplitPane.BOTTOM);

        panel.add(pane, BorderLayout.CENTER);
        panel.add(setIncludePanel(), BorderLayout.NORTH);
        return panel;
    }

    private JPanel setIncludePanel() {
        JPanel panel = new JPanel(new BorderLayout());

        JPanel rowSelectPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        rowSelectPanel.setBorder(BorderFactory.createTitledBorder("row selection"));
        rowSelectPanel.setPreferredSize(new Dimension(130, 50));

        JButton selectAllBtn = new JButton("select all");
        selectAllBtn.setPreferredSize(new Dimension(80, 25));
        selectAllBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
        selectAllBtn.setToolTipText("select all rows for the export");
        selectAllBtn.setActionCommand("selectAllBtn");
        selectAllBtn.addActionListener(actionListener);

        JButton unselectAllBtn = new JButton("unselect all");
        unselectAllBtn.setPreferredSize(new Dimension(80, 25));
        unselectAllBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
        unselectAllBtn.setToolTipText("unselect all rows");
        unselectAllBtn.setActionCommand("unselectAllBtn");
        unselectAllBtn.addActionListener(actionListener);

        rowSelectPanel.add(selectAllBtn);
        rowSelectPanel.add(unselectAllBtn);

        JPanel columnSelectPanel = new JPanel(new BorderLayout());
        columnSelectPanel.setBorder(BorderFactory.createTitledBorder("column selection"));
        columnSelectPanel.setPreferredSize(new Dimension(getWidth() - 140, 140));
        ((BorderLayout) columnSelectPanel.getLayout()).setVgap(2);

        // Both lists start with every data column in model order, so a fresh export covers all
        // columns.
        DefaultListModel allModel = new DefaultListModel();
        DefaultListModel selectedModel = new DefaultListModel();
        // The cast holds because setTablePanel always installs a SearchExportTableModel; the
        // private columnNames array is reachable since it belongs to a nested class.
        Object[] temp = ((SearchExportTableModel) table.getModel()).columnNames;
        //ignore first column ('include')
        for (int i = 1; i < temp.length; i++) {
            allModel.addElement(temp[i]);
            selectedModel.addElement(temp[i]);
        }

        // Single selection keeps "+" to one column per press.
        allColumnsList = new JList();
        allColumnsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        allColumnsList.setFont(new Font("SansSerif", Font.PLAIN, 9));
        allColumnsList.setModel(allModel);

        JScrollPane allColumnScrollPane = new JScrollPane(allColumnsList);
        allColumnScrollPane.setBorder(BorderFactory.createTitledBorder("existing columns"));
        allColumnScrollPane.setPreferredSize(new Dimension(240, 100));

        selectedColumnsList = new JList();
        selectedColumnsList.setModel(selectedModel);
        selectedColumnsList.setFont(new Font("SansSerif", Font.PLAIN, 9));
        selectedColumnsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane selectedColsScrollPane = new JScrollPane(selectedColumnsList);
        selectedColsScrollPane.setPreferredSize(new Dimension(240, 100));
        selectedColsScrollPane.setBorder(BorderFactory.createTitledBorder("selected columns"));

        JButton addToListBtn = new JButton("+");
        addToListBtn.setPreferredSize(new Dimension(50, 25));
        addToListBtn.setMargin(new Insets(1, 1, 1, 1));
        addToListBtn.setActionCommand("addToListBtn");
        addToListBtn.setToolTipText("add selected column to export list");
        addToListBtn.setFont(new Font("SansSerif", Font.BOLD, 14));
        addToListBtn.addActionListener(actionListener);

        JButton removeFromListBtn = new JButton("-");
        removeFromListBtn.setPreferredSize(new Dimension(50, 25));
        removeFromListBtn.setMargin(new Insets(1, 1, 1, 1));
        removeFromListBtn.setActionCommand("removeFromListBtn");
        removeFromListBtn.setToolTipText("remove selected column from export list");
        removeFromListBtn.setFont(new Font("SansSerif", Font.BOLD, 14));
        removeFromListBtn.addActionListener(actionListener);

        JButton removeAllFromListBtn = new JButton("clear");
        removeAllFromListBtn.setPreferredSize(new Dimension(50, 25));
        removeAllFromListBtn.setMargin(new Insets(1, 1, 1, 1));
        removeAllFromListBtn.setActionCommand("removeAllFromListBtn");
        removeAllFromListBtn.setToolTipText("remove all columns from export list");
        removeAllFromListBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
        removeAllFromListBtn.addActionListener(actionListener);

        JButton addAllToListBtn = new JButton("all");
        addAllToListBtn.setPreferredSize(new Dimension(50, 25));
        addAllToListBtn.setMargin(new Insets(1, 1, 1, 1));
        addAllToListBtn.setActionCommand("addAllToListBtn");
        addAllToListBtn.setToolTipText("add all columns to export list");
        addAllToListBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
        addAllToListBtn.addActionListener(actionListener);

        JButton exportToFileBtn = new JButton("export");
        exportToFileBtn.setPreferredSize(new Dimension(100, 25));
        exportToFileBtn.setMargin(new Insets(1, 1, 1, 1));
        exportToFileBtn.setActionCommand("exportToFileBtn");
        exportToFileBtn.setToolTipText("create the export file");
        exportToFileBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
        exportToFileBtn.addActionListener(actionListener);

        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        btnPanel.setPreferredSize(new Dimension(105, 100));
        ((FlowLayout) btnPanel.getLayout()).setVgap(2);
        btnPanel.add(addToListBtn);
        btnPanel.add(removeFromListBtn);
        btnPanel.add(addAllToListBtn);
        btnPanel.add(removeAllFromListBtn);
        btnPanel.add(exportToFileBtn);

        columnSelectPanel.add(allColumnScrollPane, BorderLayout.WEST);
        columnSelectPanel.add(btnPanel, BorderLayout.CENTER);
        columnSelectPanel.add(selectedColsScrollPane, BorderLayout.EAST);
        panel.add(columnSelectPanel, BorderLayout.CENTER);
        panel.add(rowSelectPanel, BorderLayout.WEST);
        return panel;
    }

    private JPanel setTablePanel(DefaultTableModel model) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setPreferredSize(new Dimension(300, 200));
        panel.setBorder(BorderFactory.createTitledBorder("export values"));
        table = new JTable();
        JScrollPane tablePane = new JScrollPane(table);
        table.setModel(new SearchExportTableModel(model));
        // JTable.getColumn looks the column up by identifier, which comes from the model's column
        // name, and throws IllegalArgumentException if no column is named "include".
        table.getColumn("include").setMaxWidth(45);
        panel.add(tablePane, BorderLayout.CENTER);
        return panel;
    }

    private JPanel setPreviewPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder("output text"));
        preview = new JTextPane();
        JScrollPane previewPane = new JScrollPane(preview);
        previewPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        panel.add(previewPane, BorderLayout.CENTER);
        panel.add(setButtonPanel(), BorderLayout.SOUTH);
        return panel;
    }

    private JPanel setButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panel.setPreferredSize(new Dimension(getWidth(), 25));

        JButton saveBtn = new JButton("save");
        saveBtn.setPreferredSize(new Dimension(75, 20));
        saveBtn.setToolTipText("save to text file");
        saveBtn.setActionCommand("saveBtn");
        saveBtn.addActionListener(actionListener);

        JButton closeBtn = new JButton("close");
        closeBtn.setPreferredSize(new Dimension(75, 20));
        closeBtn.setToolTipText("close this window");
        closeBtn.setActionCommand("closeBtn");
        closeBtn.addActionListener(actionListener);

        panel.add(saveBtn);
        panel.add(closeBtn);

        return panel;
    }

    private void closeBtnPressed() {
        // Disposing the modal dialog ends the blocking setVisible call in the constructor.
        dialog.dispose();
    }

    private void saveBtnPressed() {
        JFileChooser chooser = new JFileChooser();
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dFull = new SimpleDateFormat("yyyy-MM-dd");
        String today = dFull.format(cal.getTime());
        // Suggests a name built from "searchResults_", the current date as year-month-day, and
        // ".txt"; the user may change it in the chooser.
        String fileName = "searchResults_" + today + ".txt";
        File file = new File(fileName);
        chooser.setSelectedFile(file);
        int state = chooser.showSaveDialog(null);
        if (state == JFileChooser.APPROVE_OPTION) {
            file = chooser.getSelectedFile();
            if (file.exists()) {
                int response = JOptionPane.showConfirmDialog(null,
                        "Overwrite existing file?", "Confirm Overwrite",
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                // Only an explicit Cancel stops the write; OK, or any other response such as
                // closing the prompt, goes on to overwrite the file.
                if (response == JOptionPane.CANCEL_OPTION) {
                    return;
                }
            }
            // Saves the preview text as it stands, including any edits the user typed into the
            // editable pane; if export was never pressed, this text is empty.
            if (!writeFile(file, preview.getText())) {
                JOptionPane.showMessageDialog(null, "Could not write " + file + "!", "Error!", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private boolean writeFile(File file, String dataString) {
        try {
            // PrintWriter does not throw on write errors, so false here comes only from an
            // IOException, such as FileWriter being unable to open the file.
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            out.print(dataString);
            out.flush();
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void selectAllBtnPressed() {
        // Writing through the model's setValueAt fires a cell update, so the checkboxes repaint at
        // once.
        for (int i = 0; i < table.getRowCount(); i++) {
            table.getModel().setValueAt(true, i, 0);
        }
    }

    private void unselectAllBtnPressed() {
        for (int i = 0; i < table.getRowCount(); i++) {
            table.getModel().setValueAt(false, i, 0);
        }
    }

    private void addAllColsBtnPressed() {
        ((DefaultListModel) selectedColumnsList.getModel()).removeAllElements();
        DefaultListModel temp = ((DefaultListModel) allColumnsList.getModel());
        for (int i = 0; i < temp.getSize(); i++) {
            ((DefaultListModel) selectedColumnsList.getModel()).addElement(temp.getElementAt(i));
        }
    }

    private void removeAllColsBtnPressed() {
        ((DefaultListModel) selectedColumnsList.getModel()).removeAllElements();
    }

    private void addSelectedColBtnPressed() {
        Object item = allColumnsList.getSelectedValue();
        // A null item means nothing is selected on the left; the contains check keeps each column
        // at most once. New columns are appended at the end, which is how the user controls export
        // order.
        if (item != null && !((DefaultListModel) selectedColumnsList.getModel()).contains(item)) {
            ((DefaultListModel) selectedColumnsList.getModel()).addElement(item);
        }
    }

    private void removeSelectedColBtnPressed() {
        // With no selection, item is null, and removeElement then removes something only if the
        // list holds a null entry.
        Object item = selectedColumnsList.getSelectedValue();
        ((DefaultListModel) selectedColumnsList.getModel()).removeElement(item);
    }

    private void exportToFileBtnPressed() {
        int colCount = selectedColumnsList.getModel().getSize();
        int[] colIndices = new int[colCount];
        for (int i = 0; i < colCount; i++) {
            // Maps each selected column name to its model index through the table's column lookup.
            // The model index stays correct after the user drags columns around; for example, if
            // "name" is model column 2, it is read from index 2 wherever it is displayed.
            colIndices[i] = table.getColumn(selectedColumnsList.getModel().getElementAt(i)).getModelIndex();
        }

        // A new document each time replaces the previous preview text instead of appending to it.
        DefaultStyledDocument doc = new DefaultStyledDocument();
        preview.setFont(new Font("SansSerif", Font.PLAIN, 10));
        try {
            Object value;

            doc.remove(0, doc.getLength());

            // tab-separated values, one line per included row
            for (int i = 0; i < table.getRowCount(); i++) {
                // Model column 0 always holds a Boolean: it starts as true and only the checkbox or
                // the select buttons change it. The model is read, as the columns may be dragged.
                if ((Boolean) table.getModel().getValueAt(i, 0)) {
                    // The loop stops one short so that the last selected column ends the line with
                    // a newline instead of a tab. For example, columns id and name with row values
                    // 7 and null give "7\t\n".
                    for (int j = 0; j < colCount - 1; j++) {
                        value = table.getModel().getValueAt(i, colIndices[j]);
                        // Null cells are written as empty strings, so the columns stay aligned by
                        // tab count.
                        if (value == null) {
                            value = "";
                        }
                        // String concatenation turns each cell value into text through its
                        // toString.
                        doc.insertString(doc.getLength(), value + "\t", null);
                    }
                    value = table.getModel().getValueAt(i, colIndices[colCount - 1]);
                    if (value == null) {
                        value = "";
                    }

                    doc.insertString(doc.getLength(), value + "\n", null);
                }
            }
        } catch (Exception e) {
            // Any exception, including BadLocationException from insertString, ends up here; the
            // document built so far is still put into the preview below.
            System.err.println("Couldn't insert initial text.");
        }
        preview.setDocument(doc);
    }

    class SearchExportActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Commands are compared without regard to case and must match the strings set with
            // setActionCommand; an unknown command is ignored.
            if (e.getActionCommand().equalsIgnoreCase("saveBtn")) {
                saveBtnPressed();
            } else if (e.getActionCommand().equalsIgnoreCase("closeBtn")) {
                closeBtnPressed();
            } else if (e.getActionCommand().equalsIgnoreCase("selectAllBtn")) {
                selectAllBtnPressed();
            } else if (e.getActionCommand().equalsIgnoreCase("unselectAllBtn")) {
                unselectAllBtnPressed();
            } else if (e.getActionCommand().equalsIgnoreCase("addToListBtn")) {
                addSelectedColBtnPressed();
            } else if (e.getActionCommand().equalsIgnoreCase("removeFromListBtn")) {
                removeSelectedColBtnPressed();
            } else if (e.getActionCommand().equalsIgnoreCase("addAllToListBtn")) {
                addAllColsBtnPressed();
            } else if (e.getActionCommand().equalsIgnoreCase("removeAllFromListBtn")) {
                removeAllColsBtnPressed();
            } else if (e.getActionCommand().equalsIgnoreCase("exportToFileBtn")) {
                exportToFileBtnPressed();
            }
        }
    }

    /**
     * Holds a copy of the source table with an extra column 0 of Boolean include flags. Later
     * changes to the source model are not seen here.
     */
    class SearchExportTableModel extends AbstractTableModel {

        private String[] columnNames;

        private Object[][] data;

        /**
         * For a source with columns id and name, columnNames becomes include, id, name, and each
         * data row becomes true followed by that row's two values.
         */
        public SearchExportTableModel(DefaultTableModel model) {
            columnNames = new String[model.getColumnCount() + 1];
            columnNames[0] = "include";
            for (int i = 0; i < model.getColumnCount(); i++) {
                columnNames[i + 1] = model.getColumnName(i);
            }
            data = new Object[model.getRowCount()][model.getColumnCount() + 1];
            for (int i = 0; i < model.getRowCount(); i++) {
                // Every row starts as included, so an export before any unchecking covers all
                // rows.
                data[i][0] = true;
                for (int j = 1; j < model.getColumnCount() + 1; j++) {
                    data[i][j] = model.getValueAt(i, j - 1);
                }
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Indices are model indices; JTable converts view indices before calling.
            return data[rowIndex][columnIndex];
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            // Called by the checkbox editor and by the select and unselect buttons; the update
            // event makes the table repaint the cell.
            data[row][col] = value;
            fireTableCellUpdated(row, col);
        }

        @Override
        public int getRowCount() {
            return data.length;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Reporting Boolean for column 0 makes JTable use its checkbox renderer and editor
            // there.
            if (columnIndex == 0) {
                return Boolean.class;
            } else {
                return String.class;
            }
        }

        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Only the include flag can be edited, so the user chooses which rows to export but
            // cannot change the exported values.
            if (column == 0) {
                return true;
            } else {
                return false;
            }
        }
    }
}
