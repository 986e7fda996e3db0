/*
 * Shows a modal window for choosing, creating, copying or editing a cell record of a project, and
 * writes the result to the cells and cellRegister tables. Each constructor builds the window and
 * then blocks in setVisible until okBtnPressed or cancel hides it, so callers read state and
 * getCellID afterwards. Button clicks go through one listener that calls a handler method. The
 * handlers set the newCell and cellEdited flags and switch fields and buttons on or off.
 * okBtnPressed uses those flags to choose between inserting a new cell, updating a cell, or only
 * linking the chosen cell to the project.
 */
package DalneVel;

import LanriVex.LanriVexAccess;

import LanriVexHelperFunctions.LanriVexTextHelpers;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class LanriVexCellInfoDialog extends JDialog   {
	
	/**
	 * This is the modal window that is actually shown; the class instance itself is only passed as
	 * the parent component to the option panes.
	 */
	private JDialog w;  //window / frame
	private LanriVexAccess db;  // database pointer
	private Container cp;
	
	private String projectID; // project associated with this cell
	/**
	 * Holds a value from a database lookup, the String given to the second constructor, the id of
	 * a newly inserted row, or "-1" after cancel.
	 */
	private Object cellID;		// in case a cell is selected or generated
	private JTextArea cellComments;
	private JTextField nameTF;
	private JTextField typeTF;
	private JTextField identificationTF;
		
	/**
	 * Set by new and re-use, and cleared by selecting a cell; when true, okBtnPressed inserts a
	 * new row.
	 */
	private boolean newCell = false; 	 // flag when a new cell is generated
	/**
	 * Set by edit and by the second constructor; when newCell is false it makes okBtnPressed
	 * update the row.
	 */
	private boolean cellEdited = false;  // flag when an existing cell is edited
	/**
	 * Read by the caller once the constructor returns, because the modal setVisible call blocks
	 * until the window is hidden.
	 */
	public boolean state = false;  // return flag when cell was selected or generated
	
	/**
	 * The last loaded row in column order name, type, identified, comments; okBtnPressed compares
	 * the edited name with index 0.
	 */
	private Object[] cellValues;
	
	private JButton editCellBtn,openCellBtn,newCellBtn,cancelBtn,reUseBtn;
	
	private LanriVexCellInfoActionListener al;

	
	/**
	 * Selection or creation mode: fields start empty and locked, and the user picks an action from
	 * the buttons.
	 */
	public LanriVexCellInfoDialog(LanriVexAccess db, String projectID){
		w = new JDialog();
		this.db=db;
		this.projectID = projectID;
		this.al=new LanriVexCellInfoActionListener();
		w.setModal(true);
		w.setTitle("cell information");
		w.setLocation(100, 100);
		cp=w.getContentPane();
		setGUI(255,470); 
		w.setVisible(true);
	}
	
	/**
	 * Edit mode: the row is loaded and the fields are unlocked before setVisible, because that
	 * call blocks until the window closes.
	 */
	public LanriVexCellInfoDialog(LanriVexAccess db, String projectID, String cellID){
		w = new JDialog();
		this.db=db;
		this.projectID = projectID;
		this.al=new LanriVexCellInfoActionListener();
		w.setModal(true);
		w.setTitle("cell information");
		w.setLocation(100, 100);
		cp=w.getContentPane();
		setGUI(255, 470); 
		openCell(cellID);
		editCell();
		w.setVisible(true);
	}

	// build basic gui 
	
	private void setGUI(int width, int height) {
		w.setSize(width,height);
		cp.setLayout(new BorderLayout());
		cp.add(setInputPanel(),BorderLayout.CENTER);
		cp.add(setBtnPanel(),BorderLayout.SOUTH);
	}
	
	// input fields for cell information
	
	private JPanel setInputPanel() {
		JPanel inputPanel = new JPanel();
		inputPanel.setPreferredSize(new Dimension(500,200));
		inputPanel.setLayout(new BorderLayout());
		JPanel cellInfoPanel = new JPanel();
		cellInfoPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		cellInfoPanel.setBorder(BorderFactory.createTitledBorder("cell informations"));
		cellInfoPanel.setPreferredSize(new Dimension(250, 165));
		nameTF = new JTextField();
		nameTF.setToolTipText("enter a subject name");
		nameTF.setPreferredSize(new Dimension(180,20));
		// All inputs start disabled and are enabled only by new, re-use or edit.
		nameTF.setEnabled(false);
		typeTF = new JTextField();
		typeTF.setToolTipText("enter the cell type");
		typeTF.setPreferredSize(new Dimension(180,20));
		typeTF.setEnabled(false);
		identificationTF = new JTextField();
		identificationTF.setToolTipText("enter a subject species");
		identificationTF.setPreferredSize(new Dimension(180,20));
		identificationTF.setEnabled(false);
		cellInfoPanel.add(new JLabel("Name:     "));
		cellInfoPanel.add(nameTF);
		cellInfoPanel.add(new JLabel("Type:     "));
		cellInfoPanel.add(typeTF);
		cellInfoPanel.add(new JLabel("Identified by:  "));
		cellInfoPanel.add(identificationTF);
		
		JPanel commentPanel = new JPanel();
		commentPanel.setBorder(BorderFactory.createTitledBorder("comments"));
		commentPanel.setPreferredSize(new Dimension(250, 200));
		commentPanel.setLayout(new BorderLayout());
		cellComments = new JTextArea();
		cellComments.setWrapStyleWord(true);
		cellComments.setFont(new Font("SansSerif",Font.PLAIN,10));
		cellComments.setEnabled(false);
		JScrollPane commentScrollPane = new JScrollPane(cellComments);
		commentScrollPane.setAutoscrolls(true);
		commentScrollPane.setPreferredSize(new Dimension(300,200));
		commentPanel.add(commentScrollPane, BorderLayout.CENTER);
		inputPanel.add(cellInfoPanel,BorderLayout.NORTH);
		inputPanel.add(commentPanel,BorderLayout.SOUTH);
		return inputPanel;
	}
	
	// button panel
	
	private JPanel setBtnPanel() {
		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		btnPanel.setPreferredSize(new Dimension(255, 75));
			
		openCellBtn = new JButton("link existing");
		openCellBtn.setMargin(new Insets(1,1,1,1));
		openCellBtn.setActionCommand("openCellBtn");
		openCellBtn.setToolTipText("open already specified cell and link data to it");
		openCellBtn.setPreferredSize(new Dimension(75,25));
		openCellBtn.setFont(new Font("SansSerif",Font.BOLD,9));
		openCellBtn.addActionListener(al);
		
		newCellBtn = new JButton("new");
		newCellBtn.setActionCommand("newCellBtn");
		newCellBtn.setToolTipText("create new subject");
		newCellBtn.setPreferredSize(new Dimension(75,25));
		newCellBtn.setFont(new Font("SansSerif",Font.BOLD,9));
		newCellBtn.addActionListener(al);
		
		cancelBtn = new JButton("cancel");
		cancelBtn.setActionCommand("cancelBtn");
		cancelBtn.setToolTipText("canel input and return without saving");
		cancelBtn.setPreferredSize(new Dimension(75,25));
		cancelBtn.setFont(new Font("SansSerif",Font.BOLD,9	));
		cancelBtn.addActionListener(al);
		
		reUseBtn = new JButton("re-use");
		reUseBtn.setActionCommand("reUseBtn");
		reUseBtn.setToolTipText("new from template - create new cell based on old subject information");
		reUseBtn.setPreferredSize(new Dimension(75,25));
		reUseBtn.setFont(new Font("SansSerif",Font.BOLD,9));
		reUseBtn.addActionListener(al);
		
		JButton okBtn = new JButton("ok");
		okBtn.setActionCommand("okBtn");
		okBtn.setToolTipText("save entered information (if new) and link data to it");
		okBtn.setPreferredSize(new Dimension(75,25));
		okBtn.setFont(new Font("SansSerif",Font.BOLD,9));
		okBtn.addActionListener(al);
		
		editCellBtn = new JButton("edit");
		editCellBtn.setActionCommand("editCellBtn");
		editCellBtn.setToolTipText("edit existing subject information");
		editCellBtn.setPreferredSize(new Dimension(75,25));
		editCellBtn.setFont(new Font("SansSerif",Font.BOLD,9));
		// Stays disabled until selectCell has linked an existing cell.
		editCellBtn.setEnabled(false);
		editCellBtn.addActionListener(al);
		
		btnPanel.add(openCellBtn);
		btnPanel.add(newCellBtn);
		btnPanel.add(okBtn);
		btnPanel.add(editCellBtn);
		btnPanel.add(reUseBtn);
		btnPanel.add(cancelBtn);
		
		return btnPanel;
	}

	// button actions
	
	  class LanriVexCellInfoActionListener implements ActionListener  {
		    public void actionPerformed(ActionEvent e) {
		    	// Matches the commands set in setBtnPanel, ignoring case.
		    	if (e.getActionCommand().equalsIgnoreCase("openCellBtn")) selectCell();
		    	else if(e.getActionCommand().equalsIgnoreCase("newCellBtn")) newCell();
		    	else if(e.getActionCommand().equalsIgnoreCase("editCellBtn")) editCell();
		    	else if(e.getActionCommand().equalsIgnoreCase("okBtn")) okBtnPressed();
		    	else if(e.getActionCommand().equalsIgnoreCase("reUseBtn")) reUseCellInformation();
		    	else if (e.getActionCommand().equalsIgnoreCase("closeBtn")) closeCellInformation();
		    	else if (e.getActionCommand().equalsIgnoreCase("cancelBtn")) {
		    		// Cancel clears the result flag and marks the id as "-1" so the caller sees
		    		// that nothing was chosen.
		    		state = false;
		    		cellID="-1";
		    		closeCellInformation();
		    	}
		    }
		  }
	
	  // ******************************* methods ***********************************<
	  
	  // copies cell inforamtions from an existing cell to new one
		
	private void reUseCellInformation() {
		
		// newCell is set before the copy is loaded, so okBtnPressed inserts the copied values as a
		// new row. The duplicate name check then applies: an unchanged copied name "A" already
		// exists, so saving is refused until the name is changed.
		newCell = true;
		openCell();
		nameTF.setEnabled(true);
		typeTF.setEnabled(true);
		identificationTF.setEnabled(true);
		cellComments.setEnabled(true);
		
	}
	
	// cell was selected and information are copied  
	
	private void selectCell() {
		
		openCell();
		// no cell chosen: the dialog stays as it was
		if (cellID == null) return;
		newCell = false;
		
		// After an existing cell is linked, only edit stays open among the cell actions, and the
		// fields stay locked until edit is pressed.
		editCellBtn.setEnabled(true);
		newCellBtn.setEnabled(false);
		reUseBtn.setEnabled(false);
		typeTF.setEnabled(false);
		nameTF.setEnabled(false);
		identificationTF.setEnabled(false);
		cellComments.setEnabled(false);
	}
	
	// user changes cell information by editing an existing one 
	
	private void editCell() {
		// Unlocks every field; unless newCell is set, okBtnPressed will then call updateRow for
		// the current cellID.
		cellEdited = true;
		typeTF.setEnabled(true);
		nameTF.setEnabled(true);
		identificationTF.setEnabled(true);
		cellComments.setEnabled(true);
	}
	
	// input fields can take user input 
	
	private void newCell() {
		// Clears the fields and locks link and re-use, so the insert path cannot be mixed with a
		// loaded cell.
		newCell = true;
		openCellBtn.setEnabled(false);
		reUseBtn.setEnabled(false);
		nameTF.setText("");
		typeTF.setText("");
		identificationTF.setText("");
		cellComments.setText("");
		nameTF.setEnabled(true);
		typeTF.setEnabled(true);
		identificationTF.setEnabled(true);
		cellComments.setEnabled(true);
	} 
	
	// open database entries for existing cell 
	
	private void openCell() {
		// Lists the names of the cells joined to cellRegister for the current project; the
		// preselected entry is the first name, or null when the list is empty.
		Object[] cellNames = db.getColumnValues("cells,cellRegister", "cells.name", 
				"cells.cellID = cellRegister.cellID AND cellRegister.projectID ='"+projectID+"'");
		String cell = (String) JOptionPane.showInputDialog(this, "Select a cell.", "Cell selection", 
				  JOptionPane.QUESTION_MESSAGE, null, cellNames, cellNames.length > 0 ? cellNames[0] : null);
		
		// set informations
		if(cell!=null) {
			// Single quotes in the chosen name are doubled for the SQL literal, so O'Neil is
			// written as 'O''Neil'; the id is then looked up by name alone.
			cellID = db.getColumnValue("cells","cellID","name = '"+cell.replace("'", "''")+"'");
			cellValues = db.getSingleRowValues("cells",
										new String[]{"name","type","identified","comments"},
											"cellID = '"+cellID+"'");
			// The indexes follow the column array order used in the query above.
			nameTF.setText(cellValues[0].toString());
			typeTF.setText(cellValues[1].toString());
			identificationTF.setText(cellValues[2].toString());
			cellComments.setText(cellValues[3].toString());
		}
	}
	
	// not user interaction needed - cell id is specified, information can be extracted
	// directly from database
	
	private void openCell(String cellID) {
		// Used when the id is already known, so the row is read directly without asking the user.
		cellValues = db.getSingleRowValues("cells",
				new String[]{"name","type","identified","comments"},
					"cellID = '"+cellID+"'");
		nameTF.setText(cellValues[0].toString());
		typeTF.setText(cellValues[1].toString());
		identificationTF.setText(cellValues[2].toString());
		cellComments.setText(cellValues[3].toString());
		this.cellID = cellID;
	}
	
	// submit button
	
	private void okBtnPressed(){
		
		// Each check runs on its own, so when name, type and identification are all empty the user
		// sees three error messages one after another; comments may stay empty.
		boolean ok = true;
		Vector<String> values = new Vector<String>();
		String [] columns = {"name","type","identified","comments"};
		
		// check entered values
		if(nameTF.getText().equals("")) { 
			ok=false;
			JOptionPane.showMessageDialog(this, "You should specify a cell name.", "Error!",JOptionPane.ERROR_MESSAGE);
		} else if ((newCell || (cellEdited && !nameTF.getText().equals(cellValues[0].toString()))) && db.existsEntryInTable("cells", "name",nameTF.getText())) {
			ok =false;
			JOptionPane.showMessageDialog(this, "Cell with this name already exists! Please choose another name.", "Error!",JOptionPane.ERROR_MESSAGE);
		}
		if(typeTF.getText().equals("")) {
			ok=false;
			JOptionPane.showMessageDialog(this, "You should specify a cell type.", "Error!",JOptionPane.ERROR_MESSAGE);
		}
		if(identificationTF.getText().equals("")) {
			ok=false;
			JOptionPane.showMessageDialog(this, "You should specify a cell identification method.", "Error!",JOptionPane.ERROR_MESSAGE);
		}
		
		// input values valid
		if(ok) {
			// store new cell info
			values.add(LanriVexTextHelpers.textSanitiser(nameTF.getText()));
			values.add(LanriVexTextHelpers.textSanitiser(typeTF.getText()));
			values.add(LanriVexTextHelpers.textSanitiser(identificationTF.getText()));
			values.add(LanriVexTextHelpers.textSanitiser(cellComments.getText()));
			if(newCell) {
				// The id returned by the insert is reused to register the cell for the project.
				int newID = db.insertNewRow("cells",values,columns);
				// link new cell to project
				Vector<String> registerValues = new Vector<String>(); 
				registerValues.add(Integer.toString(newID));
				registerValues.add(projectID);
				db.insertNewRow("cellRegister", registerValues, new String[]{"cellID","projectID"});
				// Stored as a String so getCellID returns the new id.
				cellID = Integer.toString(newID);		
			} // edit exisiting cell information
			else if(cellEdited) {
				db.updateRow("cells", values, columns, 
						"cellID ='"+cellID+"'");
			} // link selected existing cell to project if not yet registered
			else if(!db.existsEntryInTable("cellRegister",new String[]{"cellID","projectID"},
							new String[]{cellID.toString(),projectID}, new String[] {" AND "})){		
				Vector<String> registerValues = new Vector<String>(); 
				registerValues.add(cellID.toString());
				registerValues.add(projectID);
				db.insertNewRow("cellRegister",registerValues,new String[]{"cellID","projectID"});
			}
			// The flag is set before hiding, so it is already true when the constructor returns to
			// the caller.
			state = true;
			closeCellInformation();
		} 
	}
	
	// get id of the cell information is about 
	
	public String getCellID() {
		// a dialog closed by its window control gives the id of cancel
		return cellID == null ? "-1" : cellID.toString();
	}
	
	
	//  close window
	
	private void closeCellInformation() {
		// The window is hidden, not disposed, so the caller can still read state and getCellID.
		w.setVisible(false);
	}
}
