package LanriVex;

import LanriVexHelperFunctions.LanriVexTextHelpers;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.Vector;

import javax.swing.BorderFactory;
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
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LanriVexSubgroups extends JInternalFrame{
	// lab database access class for DB-Commands, transactions and access to connection
	private LanriVexAccess db;
	
	// local variables
	private Container cp;
	private JList subgroupList;
	private JTextArea subgroupTopicTA;
	private String user, userID, editID;
	
	
	// inner action listener
	private LanriVexSubgroupsActionListener al;
	
	private JButton newBtn, closeBtn, editBtn, deleteBtn, submitBtn;
	private JTextField endTF, startTF, nameTF;
	private JComboBox piCombo;
	private boolean newEntry = false;
	
	
	public LanriVexSubgroups(Connection c) {
		super("Subgroups", true, true, true, true);
		
		db = new LanriVexAccess(this, c);
		
		cp = this.getContentPane();
		
		// set current user
		user = db.getCurrentUser();
		
		// set inner action listener
		al = new LanriVexSubgroupsActionListener();
		
		// check if root or personal user is current user
		if (user.equals("root"))
			userID = "-1";
		else
			userID = db.getColumnValue("persons", "personID", "userName = '"+escapeLiteral(user)+"'").toString();

		// set GUI, then fill with current data
		setGUI(500, 600);
		refreshGUI();

		setVisible(true);
	} // public LanriVexSubgroups(Connection)
	
	/**
	 * escapes a value for use inside a quoted string literal of a where clause
	 * 
	 * @param value to be placed between single quotes
	 * @return escaped text
	 */
	private static String escapeLiteral(Object value){
		// Backslashes are doubled before quotes are doubled, so a backslash typed by the user
		// cannot escape the closing quote. Example: a'b becomes a''b, and a\ becomes a\\.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * this method sets the GUI for the window
	 * 
	 * @param width of window
	 * @param height of window
	 */
	private void setGUI(int width, int height){
		this.setSize(width, height);
		
		newBtn = new JButton("new");
		newBtn.setActionCommand("newBtn");
		newBtn.setToolTipText("enter new person");
		newBtn.addActionListener(al);
		
		deleteBtn = new JButton("remove");
		deleteBtn.setActionCommand("deleteBtn");
		deleteBtn.setToolTipText("remove person from database");
		deleteBtn.addActionListener(al);
		deleteBtn.setEnabled(false);
		
		editBtn = new JButton("edit");
		editBtn.setToolTipText("update database with selected row information or send added rows to database");
		editBtn.setActionCommand("editBtn");
		editBtn.addActionListener(al);
		editBtn.setEnabled(false);
		
		submitBtn = new JButton("submit");
		submitBtn.setToolTipText("update database with selected row information or send added rows to database");
		submitBtn.setActionCommand("submitBtn");
		submitBtn.addActionListener(al);
		submitBtn.setEnabled(false);
		
		closeBtn = new JButton("close");
		closeBtn.setActionCommand("closeBtn");
		closeBtn.addActionListener(al);
		
		// create button panel
		JPanel btnPanel = new JPanel(new GridLayout(1,6,2,2));
		btnPanel.add(newBtn);
		btnPanel.add(deleteBtn);
		btnPanel.add(editBtn);
		btnPanel.add(submitBtn);
		btnPanel.add(closeBtn);
		
		//---------------------- LIST-PANEL --------------------------------------------------------
		subgroupList = new JList();
		subgroupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		subgroupList.addListSelectionListener(
			new ListSelectionListener(){
				public void valueChanged(ListSelectionEvent e){
					// An index of -1 occurs when refreshGUI clears the selection. In that case,
					// edit and remove are disabled and the detail fields are left as they are.
					if (subgroupList.getSelectedIndex() != -1){
						editBtn.setEnabled(true);
						deleteBtn.setEnabled(true);
						
						readSubgroupDetails();
					}
					else{
						editBtn.setEnabled(false);
						deleteBtn.setEnabled(false);
					}
				}
			}
		);

		JPanel listPanel = new JPanel(new BorderLayout());
		listPanel.setPreferredSize(new Dimension(200,120));
		listPanel.setBorder(BorderFactory.createTitledBorder("existing subgroups"));
		listPanel.add(new JScrollPane(subgroupList), BorderLayout.CENTER);

		//----------------------- CENTER-PANEL -----------------------------------------------------
		
		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.setPreferredSize(new Dimension(500,400));
		centerPanel.setBorder(BorderFactory.createTitledBorder("subgroup description"));
		
		// init elements in center panel, some detail controls need special handling
		nameTF = new JTextField();
		nameTF.setEditable(false);
		
		// The PI candidates are only persons whose position mentions subgroup or starts with Head.
		// A PI outside this set shows no selection in the combo.
		Object [] pis = db.getColumnValues("persons", "CONCAT(lastName,', ',firstName)","position like'%subgroup%' OR position like'Head%'");
		piCombo = new JComboBox(pis);
		piCombo.setSelectedIndex(-1);
		piCombo.setEnabled(false);
		
		startTF = new JTextField();
		startTF.setEditable(false);
		
		endTF = new JTextField();
		endTF.setEditable(false);

		JPanel northPanel = new JPanel(new GridLayout(4,2,0,2));
		northPanel.add(new JLabel("name"));
		northPanel.add(nameTF);
		northPanel.add(new JLabel("principle investigator"));
		northPanel.add(piCombo);
		northPanel.add(new JLabel("start date"));
		northPanel.add(startTF);
		northPanel.add(new JLabel("end date"));
		northPanel.add(endTF);
		
		subgroupTopicTA = new JTextArea();
		subgroupTopicTA.setEditable(false);
		subgroupTopicTA.setWrapStyleWord(true);
		subgroupTopicTA.setLineWrap(true);
		
		JPanel topicPanel = new JPanel(new BorderLayout());
		topicPanel.add(new JScrollPane(subgroupTopicTA), BorderLayout.CENTER);
		
		// set separate elements into center panel
		centerPanel.add(northPanel, BorderLayout.NORTH);
		centerPanel.add(topicPanel, BorderLayout.CENTER);
		
		// Add to Borderlayout
		cp.add(listPanel, BorderLayout.NORTH);
		cp.add(centerPanel, BorderLayout.CENTER);
		cp.add(btnPanel, BorderLayout.SOUTH);
		
	} // private void setGUI(int, int)
	
	/**
	 * this method sets the values in the elements of the GUI and disables them
	 */
	private void refreshGUI(){
		// refresh subgroup list
		Object [] subgroups = db.getColumnValues("subgroups", "subgroupName");
		subgroupList.setListData(subgroups);
		// The selection is cleared after reloading so that no stale index points into the new
		// data.
		subgroupList.setSelectedIndex(-1);
		
		// reset text fields, boxes and area
		endTF.setText("");
		startTF.setText("");
		nameTF.setText("");
		subgroupTopicTA.setText("");

		// reset combo box
		piCombo.setSelectedIndex(-1);
		
		// disable text fields, boxes and area
		endTF.setEditable(false);
		startTF.setEditable(false);
		nameTF.setEditable(false);
		piCombo.setEnabled(false);
		subgroupTopicTA.setEditable(false);
	} // private void refreshGUI() 

	private void enableAll(){
		endTF.setEditable(true);
		startTF.setEditable(true);
		nameTF.setEditable(true);
		piCombo.setEnabled(true);
		subgroupTopicTA.setEditable(true);
		subgroupList.setEnabled(true);
	}
	
	private void disableAll(){
		endTF.setEditable(false);
		startTF.setEditable(false);
		nameTF.setEditable(false);
		piCombo.setEnabled(false);
		subgroupTopicTA.setEditable(false);
	}
	
	/**
	 * this method reads the details of the selected element in subgroupsList and sets 
	 * the fields etc. appropriately
	 */
	private void readSubgroupDetails(){
		Object subgroupID = null;
		
		// seek for subgroup ID
		subgroupID = db.getColumnValue("subgroups", "subgroupID", "subgroupName ='"+escapeLiteral(subgroupList.getSelectedValue())+"'");
		
		// Every detail field is read again by subgroupID rather than by name. If the name lookup
		// finds no row, subgroupID is null and is compared as 'null'.
		nameTF.setText((db.getColumnValue("subgroups","subgroupName","subgroupID = '"+subgroupID+"'")).toString());
		nameTF.setCaretPosition(0);
		// The PI is matched by its display text "last, first". If that text is not among the combo
		// items, the combo keeps its current selection.
		piCombo.setSelectedItem(db.getColumnValue("subgroups s, persons p","CONCAT(p.lastName,', ',p.firstName)","p.personID = s.subgroupPI AND subgroupID = "+"'"+subgroupID+"'"));
		startTF.setText((db.getColumnValue("subgroups", "subgroupStart", "subgroupID = '"+subgroupID+"'")).toString());
		endTF.setText((db.getColumnValue("subgroups", "subgroupEnd", "subgroupID = '"+subgroupID+"'")).toString());
		subgroupTopicTA.setText((db.getColumnValue("subgroups", "subgroupTopic", "subgroupID = '"+subgroupID+"'")).toString());
	}
	
	/**
	 * this method enables the textfields and areas for entering a new subgroup and sets 
	 * the button accordingly 
	 */
	private void newBtnPressed(){
		refreshGUI();
		enableAll();
		
		submitBtn.setEnabled(true);
		// While a new entry is being made, new, edit and remove are locked and the list is
		// disabled. This keeps a selection change from overwriting the form.
		newBtn.setEnabled(false);
		editBtn.setEnabled(false);
		deleteBtn.setEnabled(false);
		subgroupList.setEnabled(false);
		newEntry = true;
		nameTF.requestFocusInWindow();
	} // private void newBtnPressed()
	
	/**
	 * deletes the selected subgroup from the database from table 'subgroups'
	 */
	private void removeBtnPressed(){
		int answer = JOptionPane.showConfirmDialog(this,"You are sure to remove this subgroup? (will fail if referenced)","Confirm deleting", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		// The message warns that a referenced subgroup cannot be deleted. The list is refreshed
		// whether or not the user confirms.
		if (answer == JOptionPane.YES_OPTION)
			db.removeEntryFromTable("subgroups", "subgroupName ='"+escapeLiteral(subgroupList.getSelectedValue())+"'");
				
		refreshGUI();
	}
	
	private void editBtnPressed(){
		newEntry=false;
		enableAll();
		submitBtn.setEnabled(true);
		newBtn.setEnabled(false);
		deleteBtn.setEnabled(false);
		// as for a new entry, the list is locked until the submit, so the form keeps this row
		subgroupList.setEnabled(false);
		
		// The ID is captured when edit starts, so the later update hits this row even if the name
		// is changed in the form.
		editID=db.getColumnValue("subgroups", "subgroupID", "subgroupName ='"+escapeLiteral(subgroupList.getSelectedValue())+"'").toString();
		
		nameTF.requestFocusInWindow();
	} // private void editBtnPressed()
	
	/**
	 * submits the new or edited subgroup to the database in table 'subgroups'
	 */
	private void submitBtnPressed(){
		// define queries and parameters
		final String [] columns = {"subgroupName", "subgroupPI", "subgroupTopic", "subgroupStart", "subgroupEnd"};
		Vector <String> values = new Vector <String> ();
		
		// check if name is specified
		if (nameTF.getText().isEmpty()){
			JOptionPane.showMessageDialog(this,"The new subgroup must have a name!","invalid name",JOptionPane.ERROR_MESSAGE);
			return;
		}
		else if(newEntry && db.existsEntryInTable("subgroups", "subgroupName", nameTF.getText()))
		{
			JOptionPane.showMessageDialog(this, "Group with this name already exists, please specify a new one!");
			return;
		}
		else
			values.add(LanriVexTextHelpers.textSanitiser(nameTF.getText()));
		
		// check if principle investigator is selected
		if (piCombo.getSelectedIndex() == -1){
			JOptionPane.showMessageDialog(this,"You must specify a principle investigator!","invalid PI",JOptionPane.ERROR_MESSAGE);
			return;
		}
		else
			values.add(db.getColumnValue("persons","personID","CONCAT(lastName,', ',firstName)='"+escapeLiteral(piCombo.getSelectedItem())+"'").toString());
		
		// determine required values
		values.add(LanriVexTextHelpers.textSanitiser(subgroupTopicTA.getText())); // subgroup topic/description
		
		// check necessary dates
		if (!LanriVexTextHelpers.dateCheck(startTF.getText())){
			// The server's current date is offered as the default. Cancelling, or entering text
			// that does not match yyyy-MM-dd, aborts the whole submit without saving.
			String newDate = JOptionPane.showInputDialog("Please enter a valid start date (yyyy-MM-dd).",db.executeCommand("select curdate();"));
			
			if (newDate != null && newDate.matches("[0-9]{4}[-]{1}[0-9]{2}[-]{1}[0-9]{2}"))
				values.add(newDate);
			else
				return;
		}
		else{
			// nameTF was already checked to be non-empty, so this extra empty value is never
			// added. Values must line up one-to-one with columns: name, PI, topic, start, end.
			if (nameTF.getText().isEmpty())
				values.add("");
			values.add(startTF.getText());
		}
		
		if (!LanriVexTextHelpers.dateCheck(endTF.getText())){
			// 2099-01-01 is offered as the default end date. As with the start date, cancelling or
			// a malformed entry aborts the submit.
			String newDate = JOptionPane.showInputDialog("Please enter a valid end date (yyyy-MM-dd).","2099-01-01");
			
			if (newDate != null && newDate.matches("[0-9]{4}[-]{1}[0-9]{2}[-]{1}[0-9]{2}"))
				values.add(newDate);
			else
				return;
		}
		else{
			if (nameTF.getText().isEmpty())
				values.add("");
			values.add(endTF.getText());
		}
		
		// either insert new row or change existing row
		if (newEntry)
			db.insertNewRow("subgroups", values, columns);
		else // change existing row
			db.updateRow("subgroups",  values, columns, "subgroupID = '"+editID+"'");

		// refreshGUI clears the list selection, so edit and remove are disabled again until a row
		// is selected.
		disableAll();
		refreshGUI();
		subgroupList.setEnabled(true);
		
		// reset buttons
		editBtn.setEnabled(false);
		newBtn.setEnabled(true);
		submitBtn.setEnabled(false);
		subgroupList.requestFocusInWindow();
	} // private void submitBtnPressed()
	
	/**
	 * this method closes the JInternalFrame
	 */
	private void closeBtnPressed() {
		dispose();
	}
	
	// *******************************************************************************************************
	//
	//     INNER CLASS TO HANDLE ACTIONEVENTS
	//
	// *******************************************************************************************************
	class LanriVexSubgroupsActionListener implements ActionListener{
		public void actionPerformed(ActionEvent e){
			// Commands are matched without regard to case against the strings set in setGUI. An
			// unknown command is ignored.
			if (e.getActionCommand().equalsIgnoreCase("newBtn"))
				newBtnPressed();
			else if (e.getActionCommand().equalsIgnoreCase("deleteBtn"))
				removeBtnPressed();
			else if (e.getActionCommand().equalsIgnoreCase("editBtn"))
				editBtnPressed();
			else if (e.getActionCommand().equalsIgnoreCase("submitBtn"))
				submitBtnPressed();
			else if (e.getActionCommand().equalsIgnoreCase("closeBtn"))
				closeBtnPressed();
		} // public void actionPerformed(ActionEvent)		
	} // class LanriVexSubgroupsActionListener implements ActionListener

} // public class LanriVexSubgroups extends JInternalFrame
