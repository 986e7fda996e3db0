/*
 * Shows a modal table of datasets with their old files and lets the user give each row a new path
 * and file name. Values are entered either by editing the path cell or by picking files in a
 * chooser for the selected rows. The constructor blocks until ok or cancel hides the window, and
 * state records which button closed it. getNewPaths and getNewFileNames read table columns 2 and 3
 * only when state is true, and return null otherwise. One action listener dispatches the buttons
 * by action command, and a selection listener enables "choose files" only while rows are selected.
 */
package DalneVel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class LanriVexFilenameChangeDialog extends JDialog {
	
	private JDialog w;
	private Container cp;
	private JTable pathsTable;
	private FilenameChangeDialogActionListener al;
	/**
	 * Set to true only by ok; it stays false after cancel or when the window is closed from its
	 * frame, and the getters then return null.
	 */
	private boolean state = false;
	private File initialDir;
	private JButton openDialogBtn;
	
	
	public LanriVexFilenameChangeDialog(String[] names, String[] oldPaths,File initialDir) {
		
		
		// SET WINDOW PROPERTIES
		this.w = new JDialog();
		this.w.setModal(true);
		this.w.setTitle("change file locations");
		this.w.setLocation(500, 250);
		this.cp = this.w.getContentPane();

		this.initialDir = initialDir;
		
		this.al = new FilenameChangeDialogActionListener();
		// The table must be built before setVisible, because the modal window blocks here.
		this.setGUI(names,oldPaths);
		
		this.w.setSize(new Dimension(350, 400));
		this.w.setVisible(true);
		
	}

	/**
	 * Empty cells come back as empty strings, so the array always has one entry per row.
	 */
	public String[] getNewPaths() {
		if (this.state) {
			String[] paths = new String[this.pathsTable.getRowCount()];
			for (int i = 0; i < this.pathsTable.getRowCount(); i++) {
				if (this.pathsTable.getValueAt(i,2) == null) {
					paths[i] = "";
				} else {
					paths[i] = this.pathsTable.getValueAt(i,2).toString();
				}
			}
			return paths;
		} else {
			return null;
		}
	}
	
	public String[] getNewFileNames() {
		if (this.state) {
			String[] fileNames = new String[this.pathsTable.getRowCount()];
			for (int i = 0; i < this.pathsTable.getRowCount(); i++) {
				if (this.pathsTable.getValueAt(i,3) == null) {
					fileNames[i] = "";
				} else {
					fileNames[i] = this.pathsTable.getValueAt(i,3).toString();
				}
			}
			return fileNames;
		} else {
			return null;
		}
	}
	
	
	private void setGUI(String[] names, String[] paths) {
		
		this.cp.setLayout(new BorderLayout());
		
		this.pathsTable =new JTable();
		
		
		JScrollPane tableScrollPane = new JScrollPane(this.pathsTable);		
		tableScrollPane.setAutoscrolls(true);
			
		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.setBackground(Color.white);
		tablePanel.add(tableScrollPane, BorderLayout.CENTER);
		
		
		JButton okBtn = new JButton("ok");
		okBtn.setToolTipText("accept entries and close this window");
		okBtn.setActionCommand("okBtn");
		okBtn.addActionListener(this.al);
		
		JButton cancelBtn = new JButton("cancel");
		cancelBtn.setToolTipText("close this window discarding entries");
		cancelBtn.setActionCommand("cancelBtn");
		cancelBtn.addActionListener(this.al);
		
		this.openDialogBtn = new JButton("choose files");
		this.openDialogBtn.setToolTipText("opens a dialog to select the files");
		this.openDialogBtn.setActionCommand("openFilesBtn");
		this.openDialogBtn.addActionListener(this.al);
		// Stays disabled until the selection listener sees at least one selected row.
		this.openDialogBtn.setEnabled(false);
		
		// A 2x2 grid holding three buttons, so the fourth cell stays empty.
		JPanel buttonPanel = new JPanel(new java.awt.GridLayout(2, 2));
		buttonPanel.add(this.openDialogBtn);
		buttonPanel.add(okBtn);
		buttonPanel.add(cancelBtn);
		this.cp.add(buttonPanel, BorderLayout.SOUTH);
		this.cp.add(tablePanel, BorderLayout.CENTER);
		
		
		this.configTable(names,paths);
	}
	
	
	private void configTable(String[] names, String[] paths) {
		this.pathsTable.setModel(new FilenameTableModel(names,paths));
		this.pathsTable.setSelectionModel(new DefaultListSelectionModel());
		// Single-interval selection keeps the selected rows contiguous, so files map onto
		// consecutive rows.
		this.pathsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		this.pathsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (pathsTable.getSelectedRowCount() < 1) {
					openDialogBtn.setEnabled(false);
				} else {
					openDialogBtn.setEnabled(true);
				}
				
			}
		});
	}
	
	
	
	

	
	private void okBtnPressed() {
		this.state = true;
		// The window is hidden, not disposed, so the getters can still read the table after the
		// constructor returns.
		this.w.setVisible(false);
	}
	
	private void cancelBtnPressed() {
		this.state = false;
		this.w.setVisible(false);
	}
	
	
	private void openChooserBtnPressed() {
		int answer;
		JFileChooser fileChooser = new JFileChooser();
{
			   fileChooser.setCurrentDirectory(initialDir);
			   fileChooser.setMultiSelectionEnabled(true);
			   fileChooser.setAcceptAllFileFilterUsed(true);
			}
		
		answer = fileChooser.showOpenDialog(null);
		File file = fileChooser.getSelectedFile();
		// The chooser's result is used only when the dialog was approved and at least one file was
		// picked.
		if(file != null && answer == JFileChooser.APPROVE_OPTION){
            File[] files = fileChooser.getSelectedFiles();
            // The counts must match exactly; for example, 3 selected rows with 2 chosen files
            // shows the message and changes nothing.
            if (files.length != this.pathsTable.getSelectedRowCount()) {
            	JOptionPane.showMessageDialog(this, "Sorry, number of selected files does not match the number of selected datasets! Try again.");
            	return;
            }
            // files go into the selected rows, in order
            int[] rows = this.pathsTable.getSelectedRows();
            for (int i = 0; i < files.length; i++) {
            	// The i-th file goes to the i-th selected row: its parent directory plus the
            	// platform separator goes into column 2 and its name into column 3, so /data/a.txt
            	// gives "/data/" and "a.txt".
            	this.pathsTable.setValueAt(files[i].getParent() + System.getProperty("file.separator"), rows[i], 2);
            	this.pathsTable.setValueAt(files[i].getName(), rows[i], 3);
            }
        }
	}
	
	
	
	
	
	class FilenameTableModel extends DefaultTableModel {
		/**
		 * Without arguments the model has five empty rows.
		 */
		public FilenameTableModel() {
			super(5,4);
			this.setColumnIdentifiers((new Object[]{"dataset", "old file", "new path", "new filename"}));
		}

		public FilenameTableModel(String[] names, String[] paths) {
			// One row per path, so names must have at least as many entries as paths.
			super(paths.length,4);
			this.setColumnIdentifiers((new Object[]{"dataset", "old file", "new path", "new filename"}));
			for (int i = 0; i < paths.length; i++) {
				this.setValueAt(names[i], i, 0);
				this.setValueAt(paths[i], i, 1);
			}
			
		}
		
		@Override
		public boolean isCellEditable(int row, int col) {
			// Only the new-path column is editable; new file names can only be set through the
			// chooser.
			if (col == 2) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	
	class FilenameChangeDialogActionListener implements ActionListener {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Commands are matched ignoring case, and any other command is ignored.
			if (e.getActionCommand().equalsIgnoreCase("okBtn")) {
				okBtnPressed();
			} else if (e.getActionCommand().equalsIgnoreCase("cancelBtn")) {
				cancelBtnPressed();
			} else if (e.getActionCommand().equalsIgnoreCase("openFilesBtn")) {
				openChooserBtnPressed();
			}
			
		}
		
		
	}
}
