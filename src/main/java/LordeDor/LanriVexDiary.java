/*
 * Shows the current user's diary as a two-pane Swing panel: a table of entries on the left and a
 * text area on the right that shows the selected entry. The constructor only builds the
 * components, so the caller must call fillDiaryTable to load rows. Every table refresh goes
 * through fillDiaryTable and replaces the table model. Its column order (id, date, author, text,
 * project) is what the selection, edit, delete and export code read by index. Two flags,
 * newDiaryEntry and diaryEntryEdited, hold the editing state: new or edit sets one, and submit or
 * cancel clears both. Export and import use a Properties text file with numbered keys per entry.
 */
package LordeDor;

import LanriVex.LanriVexAccess;

import LanriVexHelperFunctions.LanriVexTextHelpers;

import LanriVexRenderer.LanriVexTextCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import sun.swing.table.DefaultTableCellHeaderRenderer;

/**
 * JPanel subclass to display the diary.
 *
 */
public class LanriVexDiary extends JPanel{
	private LanriVexAccess db;
	/**
	 * After fillDiaryTable the model holds columns 0 id, 1 date, 2 author, 3 text, 4 project,
	 * while the view shows only Date and Entry text; the code reads through getModel() so those
	 * indices stay valid.
	 */
	private JTable diaryTable;
	private JButton deleteDiaryEntryBtn, newEntryBtn, editDiaryEntryBtn, searchDiaryEntryBtn, cancelDiaryEditBtn;
	private JButton submitDiaryEntryBtn;
	private JButton exportDiaryBtn,importDiaryBtn;
	/**
	 * When selected, a new entry gets the date returned by the "select curdate()" command; when
	 * cleared, submit asks for a date instead.
	 */
	private JCheckBox autoDiaryDateCheckBox;
	/**
	 * When selected, submitting a new entry asks for one of the user's involved projects;
	 * otherwise the entry is stored with project -1, which the rest of the code treats as no
	 * project.
	 */
	private JCheckBox assignProjectCheckBox;
	/**
	 * Read only except between new or edit and the following submit or cancel.
	 */
	private JTextArea diaryText;
	private JLabel dateLabel,projectLabel;
	//Boolean to check whether diary entry is being edited or is new (no edit). can have only one at a time
	private boolean diaryEntryEdited;
	//Boolean to check if a new entry is being entered
	private boolean newDiaryEntry;
	//database column ID of the diary entry being edited 
	private String diaryEditID;
	//database ID of the current user
	private String userID;
	/**
	 * Holds only the filter part of the most recent search, without the author join and ORDER BY,
	 * so that "search within" can AND a new condition onto it; for example, after a text search
	 * for abc it is text like '%abc%', and a following date search within becomes that text plus
	 * AND date >= ... AND date <= ....
	 */
	private String lastSearch="";
	//projects this user is assigned too
	private Object[] projectNames;
	/**
	 * One listener for every button and popup item; it dispatches on the action command string.
	 */
	private DiaryActionListener al;
	private JScrollPane tableScrollPane;
	/**
	 * Kept as a field so the table selection listener can enable it.
	 */
	private JMenuItem deleteEntryItem;
	/**
	 * JEditorPane allows to use HTML to generate enriched text documents(tables,lists,paragraphs etc) from diary entries.
	 */
	private JEditorPane editor;
	//true while the control key is held down in the entry text area
	private boolean cntrlPressed=false;
	/**
	 * Constructor. 
	 */
	public LanriVexDiary(LanriVexAccess dba, String userID){
		this.userID=userID;
		db=dba;
		// The HTML content type is what makes the export's setText and getText go through the HTML
		// editor kit.
		editor= new JEditorPane();
		editor.setContentType("text/html");
		// getWidth() is still 0 in the constructor, so only the 450 pixel height has an effect.
		this.setPreferredSize(new Dimension(this.getWidth(),450));
		// The listener must exist before setupDiaryContentPanel runs, because the buttons and
		// popup items register it there.
		al= new DiaryActionListener();
		this.setLayout(new BorderLayout());
		// The table starts with an empty model; rows appear only after fillDiaryTable is called.
		this.add(setupDiaryContentPanel(),BorderLayout.CENTER);
	}
	/**
	 * Method called from constructor to set up diary display.
	 * @return the panel containing the entry table and the entry editor
	 */
	private JPanel setupDiaryContentPanel(){
		JPanel panel = new JPanel(new BorderLayout());
		// The second argument turns off continuous layout, so the panes are resized only when the
		// divider drag ends.
		JSplitPane splitPane= new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,false);
		splitPane.setPreferredSize(new Dimension(800,350));
		// Placeholder model; fillDiaryTable swaps in a new model on every refresh.
		DefaultTableModel model= new DefaultTableModel();
		diaryTable= new JTable(model);
		diaryTable.setColumnSelectionAllowed(false);
		diaryTable.setToolTipText("single click an entry to view, double click to edit");
		diaryTable.setRowHeight(35);
		// Single selection means getSelectedRow identifies the one entry shown in the text area.
		diaryTable.setSelectionModel(new DefaultListSelectionModel());
		diaryTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Runs on every selection change: it offers to save pending changes, then loads the
		// selected entry's text, date and project into the right pane.
		diaryTable.getSelectionModel().addListSelectionListener(new ListSelectionListener (){
			public void valueChanged(ListSelectionEvent e){
				if(diaryTable.getSelectedRow()!=-1){
					// The row index is saved before the dialog, because submitting refills the
					// table and replaces its model, which drops the selection.
					int row=diaryTable.getSelectedRow();
					if((newDiaryEntry||diaryEntryEdited)){
						int ans = JOptionPane.showConfirmDialog(diaryTable, "Changes have been made! Do you want to submitt?", "Warning!", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
						if(ans==JOptionPane.YES_OPTION){
							// Submitting clears both flags and the text area; the code below then
							// shows the selected row.
							submitDiaryEntryBtnPressed();
						}
						else{
							// the changes are discarded: the editor shows the selected entry, read only
							cancelDiaryEditBtnPressed();
						}
					}
					// Reselects the remembered index; after a submit this index refers to the
					// refilled, date-ordered rows.
					diaryTable.getSelectionModel().setSelectionInterval(row, row);
					deleteDiaryEntryBtn.setEnabled(true);
					editDiaryEntryBtn.setEnabled(true);
					// Model column 3 holds the full entry text; no row sorter is set, so the view
					// row index is also the model row index.
					String text=diaryTable.getModel().getValueAt(diaryTable.getSelectedRow(),3).toString();
					diaryText.setText(text);
					dateLabel.setText("date: "+diaryTable.getModel().getValueAt(diaryTable.getSelectedRow(),1).toString());
					// Project id -1 means the entry belongs to no project; any other id is
					// resolved to its name with a query on the projects table.
					if(diaryTable.getModel().getValueAt(diaryTable.getSelectedRow(),4).toString().equals("-1")){
						projectLabel.setText("project: n.a.");
					}
					else{
						String project=db.getColumnValue("projects","name", "projectID='"+diaryTable.getModel().getValueAt(diaryTable.getSelectedRow(),4).toString()+"'").toString();
						projectLabel.setText("project: "+project);
					}
					deleteEntryItem.setEnabled(true);
				}
				else{
					// Reached when the selection is cleared, for example by
					// editDiaryEntryBtnPressed or by a model swap, so edit and delete have no
					// target.
					deleteDiaryEntryBtn.setEnabled(false);
					editDiaryEntryBtn.setEnabled(false);
					deleteEntryItem.setEnabled(true);
				}
			}
		}
		);
		diaryTable.addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent e) {
				// The first click of a double click already selected the row through the selection
				// listener, so edit works on that row.
				if(e.getClickCount()>1){
					editDiaryEntryBtnPressed();
				}
			}

			public void mouseEntered(MouseEvent e) {}

			public void mouseExited(MouseEvent e) {}

			public void mousePressed(MouseEvent e) {}

			public void mouseReleased(MouseEvent e) {}
			
		});
		// Stored as a field so createPopupMenu can attach the popup listener to the empty area
		// below the rows as well.
		tableScrollPane= new JScrollPane(diaryTable);
		tableScrollPane.setPreferredSize(new Dimension(450,350));
		//edit entry button
		editDiaryEntryBtn=new JButton("edit");
		editDiaryEntryBtn.setToolTipText("edit entry");
		editDiaryEntryBtn.setActionCommand("editDiaryEntryBtn");
		editDiaryEntryBtn.addActionListener(al);
		// Edit and delete stay disabled until a row is selected.
		editDiaryEntryBtn.setEnabled(false);
		//delete entry button
		deleteDiaryEntryBtn= new JButton("delete");
		deleteDiaryEntryBtn.setToolTipText("delete entry");
		deleteDiaryEntryBtn.setActionCommand("deleteDiaryEntryBtn");
		deleteDiaryEntryBtn.addActionListener(al);
		deleteDiaryEntryBtn.setEnabled(false);
		//search entry button
		searchDiaryEntryBtn=new JButton("search");
		searchDiaryEntryBtn.setToolTipText("search for entries");
		searchDiaryEntryBtn.setActionCommand("searchDiaryEntryBtn");
		searchDiaryEntryBtn.addActionListener(al);
		searchDiaryEntryBtn.setEnabled(true);
		//new entry button
		newEntryBtn =new JButton("new");
		newEntryBtn.setToolTipText("create a new Entry");
		newEntryBtn.setActionCommand("newDiaryEntryBtn");
		newEntryBtn.addActionListener(al);
		newEntryBtn.setEnabled(true);
		//export diary button
		exportDiaryBtn =new JButton("export");
		exportDiaryBtn.setToolTipText("export the diary as html to view/print or text for later import");
		exportDiaryBtn.setActionCommand("exportDiaryBtn");
		exportDiaryBtn.addActionListener(al);
		exportDiaryBtn.setEnabled(true);
		//import diary button
		importDiaryBtn =new JButton("import");
		importDiaryBtn.setToolTipText("import diary from text file");
		importDiaryBtn.setActionCommand("importDiaryBtn");
		// Left at the JButton default, so import is enabled from the start.
		importDiaryBtn.addActionListener(al);
		//button subpanel (delete, new, and search entry
		JPanel btnPanel= new JPanel(new GridLayout(2,3,2,2));
		btnPanel.setPreferredSize(new Dimension(300,60));
		btnPanel.setBackground(Color.white);
		btnPanel.add(newEntryBtn);
		btnPanel.add(editDiaryEntryBtn);
		btnPanel.add(deleteDiaryEntryBtn);
		btnPanel.add(searchDiaryEntryBtn);
		btnPanel.add(exportDiaryBtn);
		btnPanel.add(importDiaryBtn);
		//subpanel to store recent entries
		JPanel tablePanel= new JPanel(new BorderLayout());
		tablePanel.setPreferredSize(new Dimension(300,300));
		tablePanel.setBorder(BorderFactory.createTitledBorder("diary entries"));
		tablePanel.add(tableScrollPane,BorderLayout.CENTER);
		tablePanel.add(btnPanel,BorderLayout.SOUTH);
		tablePanel.setBackground(Color.white);
		// Must run after diaryTable and tableScrollPane exist, because it attaches mouse listeners
		// to both and creates deleteEntryItem for the selection listener.
		createPopupMenu();
		diaryText= new JTextArea();
		diaryText.setLineWrap(true);
		diaryText.setWrapStyleWord(true);
		// Read only until new or edit makes it editable.
		diaryText.setEditable(false);
		// Lets Ctrl+S submit the entry while typing.
		diaryText.addKeyListener(new DiaryEditorKeyListener());
		JScrollPane textScrollPane= new JScrollPane(diaryText);
		textScrollPane.setPreferredSize(new Dimension(450,150));
		autoDiaryDateCheckBox= new JCheckBox("automatic date");
		autoDiaryDateCheckBox.setSelected(true);
		autoDiaryDateCheckBox.setToolTipText("automatically assigns the date (uncheck to assign the entry date manually)");
		cancelDiaryEditBtn = new JButton("cancel edit");
		cancelDiaryEditBtn.setPreferredSize(new Dimension(90,20));
		cancelDiaryEditBtn.setFont(new Font("SansSerif",Font.BOLD,9));
		cancelDiaryEditBtn.setToolTipText("cancel entry editing");
		cancelDiaryEditBtn.setActionCommand("cancelDiaryEditBtn");
		cancelDiaryEditBtn.addActionListener(al);
		// Cancel and submit are enabled only while a new entry or an edit is in progress.
		cancelDiaryEditBtn.setEnabled(false);
		submitDiaryEntryBtn = new JButton("submit");
		submitDiaryEntryBtn.setPreferredSize(new Dimension(90,20));
		submitDiaryEntryBtn.setFont(new Font("SansSerif",Font.BOLD,9));
		submitDiaryEntryBtn.setToolTipText("submit entry");
		submitDiaryEntryBtn.setActionCommand("submitDiaryEntryBtn");
		submitDiaryEntryBtn.addActionListener(al);
		submitDiaryEntryBtn.setEnabled(false);
		assignProjectCheckBox= new JCheckBox("assign to project");
		assignProjectCheckBox.setToolTipText("assign new entry to a certain project");
		assignProjectCheckBox.setEnabled(true);
		assignProjectCheckBox.setSelected(false);
		//sub Panel to store checkbox,submit and cancel buttons
		JPanel textBtnPanel= new JPanel(new GridLayout(2,2));
		textBtnPanel.setPreferredSize(new Dimension(100,50));
		textBtnPanel.setBackground(Color.white);
		textBtnPanel.add(autoDiaryDateCheckBox);
		textBtnPanel.add(assignProjectCheckBox);
		textBtnPanel.add(cancelDiaryEditBtn);
		textBtnPanel.add(submitDiaryEntryBtn);
		//subpanel to store label for date and project(null if general)
		dateLabel= new JLabel("date:");
		projectLabel= new JLabel("project:");
		JPanel headerPanel= new JPanel(new GridLayout(2,1));
		headerPanel.setPreferredSize(new Dimension(100,50));
		headerPanel.setBackground(Color.white);
		headerPanel.add(dateLabel);
		headerPanel.add(projectLabel);
		JPanel textPanel=new JPanel(new BorderLayout());
		textPanel.setBorder(BorderFactory.createTitledBorder("entry"));
		textPanel.setBackground(Color.white);
		textPanel.add(headerPanel,BorderLayout.NORTH);
		textPanel.add(textScrollPane,BorderLayout.CENTER);
		textPanel.add(textBtnPanel,BorderLayout.SOUTH);
		// Index 0 is the left pane, index 1 the right pane.
		splitPane.add(tablePanel,0);
		splitPane.add(textPanel,1);
		panel.add(splitPane,BorderLayout.CENTER);
		return panel;	
	}
	/**
	 * Method to fill diary with content from table.
	 * Previous search settings can be found in lastSearch variable
	 * @param where the SQL query
	 */
	public void fillDiaryTable(String where){
		// Null selects the default listing: all of the current user's entries, newest first; any
		// other argument must be a complete clause including the d.author = p.personID join and
		// its own ORDER BY, because it is used as is against "diary d, persons p".
		if(where==null){
			where="author = '"+userID+"' AND d.author = p.personID ORDER BY date DESC";
		}
		// The order of this array fixes the model column indices used by every other method: 0 id,
		// 1 date, 2 author, 3 text, 4 project.
		String[] columns={"d.id","d.date","concat(p.firstName,' ', p.lastName) as author","d.text","d.project"};
		Object[][] diaryEntries=db.getColumnValues("diary d, persons p", columns, where);
		if(diaryEntries!=null){		
			// A fresh model on each refresh with no editable cells, so a double click reaches the
			// mouse listener's edit action instead of opening a cell editor.
			DefaultTableModel model=new DefaultTableModel(){
				public boolean isCellEditable(int row, int col){return false;}
			};
			// These header names are the identifiers that the getColumn calls below look up.
			model.setDataVector(diaryEntries,new Object[]{"id","Date","Author","Entry text","Project"});
			diaryTable.setModel(model);
			// The header renderer comes from the internal sun.swing.table package.
			diaryTable.getColumn("Entry text").setHeaderRenderer(new DefaultTableCellHeaderRenderer());
			diaryTable.getColumn("Date").setHeaderRenderer(new DefaultTableCellHeaderRenderer());
			diaryTable.getColumn("Date").setWidth(120);
			diaryTable.getColumn("Date").setMaxWidth(150);
			diaryTable.getColumn("Author").setHeaderRenderer(new DefaultTableCellHeaderRenderer());
			diaryTable.getColumn("Author").setMaxWidth(100);
			// Entry text cells use LanriVexTextCellRenderer.
			diaryTable.getColumn("Entry text").setCellRenderer(new LanriVexTextCellRenderer());
			diaryTable.getColumn("Entry text").setCellRenderer(new LanriVexTextCellRenderer());
			diaryTable.getColumn("id").setHeaderRenderer(new DefaultTableCellHeaderRenderer());
			// Width settings on id and Author have no visible effect, since those columns are
			// removed from the view below.
			diaryTable.getColumn("id").setMaxWidth(10);
			//hide id field with column of diary entry
			diaryTable.removeColumn(diaryTable.getColumn("id"));
			//hide author field with column of diary entry
			diaryTable.removeColumn(diaryTable.getColumn("Author"));
			//hide project field with column of diary entry
			diaryTable.removeColumn(diaryTable.getColumn("Project"));
			//display the table
			diaryTable.doLayout();
		}
		else{
			// When the query yields null the table gets an empty model with no columns.
			DefaultTableModel model=new DefaultTableModel();
			diaryTable.setModel(model);
		}
	}
	/**
	 * Methods to manage diary entry search
	 * @param within boolean to determine whether the query is unique or appended to the last search (subsearch)
	 */
	private void searchDiaryEntryBtnPressed(boolean within){
		// The three search fields offered in the first dialog.
		String[] searchValues={"Date","Text","Project"};
		String where=null;
		// A cancel here leaves where null, so the final fillDiaryTable call shows the full list
		// and lastSearch is unchanged.
		String searchType= (String)JOptionPane.showInputDialog(this,"Please select the field you want to search in.",
				"Field Selection", JOptionPane.QUESTION_MESSAGE,null,searchValues,searchValues[0]);
		if(searchType!=null){
			if(searchType.equals("Date")){
				String dateStart="";
				String dateEnd="";
				// Repeats until the answer has the shape four digits, dash, two digits, dash, two
				// digits; only the shape is checked.
				while(dateStart.equals("")||!dateStart.matches("[0-9]{4}[-]{1}[0-9]{2}[-]{1}[0-9]{2}")){
					dateStart= (String)JOptionPane.showInputDialog(this,"Please specify the start date of the search range.",
							"Start value of date search.", JOptionPane.QUESTION_MESSAGE,null,null,db.executeCommand("select curdate();"));
					// A cancel leaves dateStart null, which skips the end date prompt and leaves
					// where null.
					if(dateStart==null){
						break;
					}
				}
				if(dateStart!=null){
					// The where clause is rebuilt after each answer; the loop ends once an answer
					// has the date shape, and that last clause is used.
					while(dateEnd.equals("")||!dateEnd.matches("[0-9]{4}[-]{1}[0-9]{2}[-]{1}[0-9]{2}")){
						dateEnd= (String)JOptionPane.showInputDialog(this,"Please specify the end date of the search range.",
								"Start value of date search.", JOptionPane.QUESTION_MESSAGE,null,null,db.executeCommand("select curdate();"));
						if(dateEnd==null){
							break;
						}
						else if(within){
							where=lastSearch+" AND "+"date >= '"+dateStart+"' AND date <= '"+dateEnd+"'"+" AND author = '"+userID+"' AND d.author = p.personID ORDER BY date DESC";
							lastSearch=lastSearch+" AND "+"date >= '"+dateStart+"' AND date <= '"+dateEnd+"'";
						}
						else{
							where="date >= '"+dateStart+"' AND date <= '"+dateEnd+"'"+" AND author = '"+userID+"' AND d.author = p.personID ORDER BY date DESC";
							lastSearch="date >= '"+dateStart+"' AND date <= '"+dateEnd+"'";
						}
					}
				}
			}
			else if(searchType.equals("Text")){
				// The user may type % as a wildcard; the code also wraps the phrase in %, so "lab"
				// becomes '%lab%' and matches anywhere in the text.
				String searchText=JOptionPane.showInputDialog(this,"Please enter the phrase you are looking for (use % as wildcard).",
						"Search pattern.", JOptionPane.QUESTION_MESSAGE);
				// A cancel or an empty answer leaves where null.
				if(searchText!=null&&!searchText.equals("")){
					// quoteLiteralText only touches backslashes and quotes, so a % typed by the
					// user stays a wildcard; "it's" becomes '%it''s%'.
					searchText="%"+quoteLiteralText(searchText)+"%";
					if(within){
						where=lastSearch+" AND "+"text like '"+searchText+"' AND author = '"+userID+"' AND d.author = p.personID"+" ORDER BY date DESC";
						lastSearch=lastSearch+" AND "+"text like '"+searchText+"'";
					}
					else{
						where="text like '"+searchText+"' AND author = '"+userID+"' AND d.author = p.personID"+" ORDER BY date DESC";
						lastSearch="text like '"+searchText+"'";
					}
				}
			}
			else if(searchType.equalsIgnoreCase("Project")){
				// Names of the projects the current user is involved in, through the involvements
				// table.
				Object[] involvedProjects = db.getColumnValues("projects p, involvements i", "name", "i.personID = '"+userID+"' AND p.projectID = i.projectID");
				// One extra slot for the "none" choice; for example, two projects give an array of
				// three with "none" last.
				Object[] projects= new Object [involvedProjects.length+1];
				for(int i=0;i<involvedProjects.length;i++){
					 projects[i]=involvedProjects[i];
				}
				projects[projects.length-1]="none";
				//ask user to select projcet he is looking for
				Object ans = JOptionPane.showInputDialog(this,"Select the project you are looking for.",
						"Project Filter", JOptionPane.QUESTION_MESSAGE,null,projects,projects[0]);
				if(ans!=null){
					// "none" maps to project -1, the value stored for entries without a project.
					if(ans.toString().equalsIgnoreCase("none")){
						if(within){
							where=lastSearch+" AND "+"project = '-1'"+" AND author = '"+userID+"' AND d.author = p.personID ORDER BY date DESC";
							lastSearch=lastSearch+" AND "+"project = '-1'";
						}
						else{
							where="project = '-1'"+" AND author = '"+userID+"' AND d.author = p.personID ORDER BY date DESC";
							lastSearch="project = '-1'";
						}
					}
					else{
						if(within){
							where=lastSearch+" AND "+"project = (select projectID from projects where name ='"+quoteLiteralText(ans.toString())+"') AND "+" author = '"+userID+"' AND d.author = p.personID ORDER BY date DESC";
							lastSearch=lastSearch+" AND "+"project = (select projectID from projects where name ='"+quoteLiteralText(ans.toString())+"')";
						}
						else{
							where="project = (select projectID from projects where name ='"+quoteLiteralText(ans.toString())+"') AND "+" author = '"+userID+"' AND d.author = p.personID ORDER BY date DESC";
							lastSearch="project = (select projectID from projects where name ='"+quoteLiteralText(ans.toString())+"')";
						}
					}

				}
			}
		}
		// A null where clause, from any cancel above, falls back to the full listing.
		fillDiaryTable(where);
	}
	/**
	 * Escapes backslashes and single quotes so the text stays inside a quoted SQL string literal.
	 * @param value the text to be placed between single quotes
	 * @return the escaped text
	 */
	private static String quoteLiteralText(String value){
		// Backslashes are doubled and single quotes doubled; for example a\'b becomes a\\''b, so
		// the text cannot end the surrounding quoted literal.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	/**
	 * Method to prepare a new diary entry (new entry in table) for the user
	 *
	 */
	private void newDiaryEntryBtnPressed(){
		// A pending edit of an existing entry is offered for submission first; if it is declined,
		// it is discarded because the text area is cleared next.
		if(diaryEntryEdited){
			int ans = JOptionPane.showConfirmDialog(this,"An entry has been edited. Do you want to submit changes?", "Edit Warning.",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null );
			if(ans==JOptionPane.YES_OPTION){
				submitDiaryEntryBtnPressed();
			}
		}
		diaryText.setEditable(true);
		diaryText.setText("");
		// Clears the date and project labels left from the entry that was viewed.
		dateLabel.setText("data:");
		projectLabel.setText("project:");
		submitDiaryEntryBtn.setEnabled(true);
		cancelDiaryEditBtn.setEnabled(true);
		editDiaryEntryBtn.setEnabled(false);
		// The flags are set after the optional submit, because submit clears them; exactly one of
		// the two is true while editing.
		newDiaryEntry=true;
		diaryEntryEdited=false;
		// Resets the Ctrl state in case the key was released while another component had focus.
		cntrlPressed=false;
		diaryText.requestFocusInWindow();
	}
	/**
	 * Method to set up editing of an existing diary entry 
	 *
	 */
	private void editDiaryEntryBtnPressed(){
		// The text and id are read before the optional submit, because submitting refills the
		// table and the selected row would no longer be there.
		String text=diaryTable.getModel().getValueAt(diaryTable.getSelectedRow(),3).toString();
		diaryEditID=diaryTable.getModel().getValueAt(diaryTable.getSelectedRow(),0).toString();
		// Uses the non-short-circuit | on two booleans, which gives the same result as ||.
		if(newDiaryEntry|diaryEntryEdited){
			Object[] options={"Yes","No"};
			int n = JOptionPane.showOptionDialog(this,"Do you want to save your changes?","Changes have been made!",JOptionPane.YES_NO_OPTION
					,JOptionPane.WARNING_MESSAGE,null, options, options[0]);
			if(n==JOptionPane.YES_OPTION){
				submitDiaryEntryBtnPressed();
			}
		}
		// Clearing the selection disables edit and delete through the listener, and makes a later
		// click on any row, even the same one, fire the listener that asks about unsaved changes.
		diaryTable.getSelectionModel().clearSelection();
		diaryText.setEditable(true);
		submitDiaryEntryBtn.setEnabled(true);
		cancelDiaryEditBtn.setEnabled(true);
		editDiaryEntryBtn.setEnabled(false);
		diaryEntryEdited=true;
		newDiaryEntry=false;
		// The text is set after the optional submit, because submit empties the text area.
		diaryText.setText(text);
		diaryText.requestFocusInWindow();
		cntrlPressed=false;
	}
	/**
	 * Method to abort entering of a new diary entry without writing anything to the database table
	 *
	 */
	private void cancelDiaryEditBtnPressed(){
		// Also called from the selection listener when changes are discarded; that listener then
		// fills in the selected entry.
		diaryText.setText("");
		dateLabel.setText("data:");
		projectLabel.setText("project:");
		submitDiaryEntryBtn.setEnabled(false);
		cancelDiaryEditBtn.setEnabled(false);
		diaryEntryEdited=false;
		newDiaryEntry=false;
		diaryText.setEditable(false);
		// Moves focus back to the table, so the keyboard works on the list again.
		diaryTable.requestFocusInWindow();
	}
	/**
	 * Method to delete an entry from the table and database
	 *
	 */
	private void deleteDiaryEntryBtnPressed(){
		if(diaryTable.getSelectedRowCount()==-1){
			return;
		}
		if(JOptionPane.showConfirmDialog(this, "Do you really want to delete (no undo!)?","Confrim delete.",JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION){
			return;
		}
		// Acts only when a row is selected; model column 0 holds the database id used in the
		// delete condition.
		if(diaryTable.getSelectedRow()>-1){
			Object id= diaryTable.getModel().getValueAt(diaryTable.getSelectedRow(),0);
			db.removeEntryFromTable("diary", "id ='"+id+"'");
			diaryText.setText("");
			submitDiaryEntryBtn.setEnabled(false);
			// The refill uses the default listing, so any active search filter is dropped after a
			// delete.
			fillDiaryTable(null);
		}
	}
	/**
	 * Method to delete (all) entries from the database
	 *
	 */
	private void deleteAllDiaryEntriesBtnPressed(){
		// The first confirmation guards the whole deletion; the second offers an export before
		// anything is removed.
		if(JOptionPane.showConfirmDialog(this, "Do you really want to delete all entries of your diary" +
				"(no undo!)?","Confrim delete.",JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION){
			return;
		}
		// ask for export here ...
		if(JOptionPane.showConfirmDialog(this,"Do you want to export the diary first?","Export diary?.", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){
			if(!exportDiary()){
				return;
			}
		}
		// Removes every diary row authored by the current user, not only the rows currently shown.
		db.removeEntryFromTable("diary","author = '"+userID+"'");
		diaryText.setText("");
		submitDiaryEntryBtn.setEnabled(false);
		fillDiaryTable(null);

	}	
	/**
	 * Method to store a newly entered diary entry in the databasetabel and JTable
	 *
	 */
	private void submitDiaryEntryBtnPressed(){
		// The values must be added in the same order as the columns array of the branch that runs.
		Vector<String> values= new Vector<String>();
		if(newDiaryEntry){	
			// A new row gets the author, the project, the date and the text.
			String[] columns= new String[]{"author","project","date","text"};
			values.add(userID);
			if(assignProjectCheckBox.isSelected()){
				projectNames = db.getColumnValues("projects p,involvements i", "p.name", "p.projectID = i.projectID AND i.personID = '"+userID+"'");
				Object selectedProject= JOptionPane.showInputDialog(this, "select the project this entry shall be assigned to.",
						"Select Project.", JOptionPane.QUESTION_MESSAGE,null,projectNames,projectNames[0]);
				// Cancelling the project choice returns before any insert, so the entry stays
				// editable with its text and flags unchanged.
				if(selectedProject==null){
					return;
				}
				// Maps the chosen project name back to its projectID.
				String projectID= db.getColumnValue("projects", "projectID", "name ='"+quoteLiteralText(selectedProject.toString())+"'").toString();
				values.add(projectID);
			}
			else{
				// -1 stores the entry without a project.
				values.add("-1");
			}
			if(!autoDiaryDateCheckBox.isSelected()){
				String suggestedDate=db.executeCommand("select curdate()").toString();
				String date="";
				// Asks until the answer has the yyyy-MM-dd shape; a cancel returns and leaves the
				// entry in edit mode.
				while(!(date!=""&&date.matches("[0-9]{4}[-]{1}[0-9]{2}[-]{1}[0-9]{2}"))){
					date=JOptionPane.showInputDialog(this,"Please enter a date (yyyy-MM-dd).", suggestedDate);
					if(date==null){
						return;
					}
				}
				values.add(date);
			}
			else{
				// With automatic date on, the date comes from the "select curdate()" command.
				values.add(db.executeCommand("select curdate()").toString());
			}
			values.add(LanriVexTextHelpers.textSanitiser(diaryText.getText()));
			db.insertNewRow("diary", values, columns);
			newDiaryEntry=false;
		}
		else if(diaryEntryEdited){
			// An update writes only author, project and text, so the entry's stored date is kept.
			String[] columns= new String[]{"author","project","text"};
			values.add(userID);
			// The project is read back from the stored row, so editing never changes an entry's
			// project.
			values.add(db.getColumnValue("diary", "project", "id='" +diaryEditID+"'" ).toString());
			values.add(LanriVexTextHelpers.textSanitiser(diaryText.getText()));
			db.updateRow("diary", values, columns, "id ='"+diaryEditID+"'");
			diaryEntryEdited=false;
		}
		// Runs after either branch; when neither flag is set, for example Ctrl+S while only
		// viewing, nothing is written and only this reset and the refresh happen.
		diaryText.setText("");
		diaryText.setEditable(false);
		submitDiaryEntryBtn.setEnabled(false);
		cancelDiaryEditBtn.setEnabled(false);
		// Refills with the default listing, which also drops an active search filter.
		fillDiaryTable(null);
		diaryTable.requestFocusInWindow();
	}
	/**
	 * Method to export the diary as a text file for later import or html to review/print it
	 *
	 */
	private boolean exportDiary(){
		// Clears any report left in the editor by an earlier export.
		editor.setText("");
		Object[] outputStyles={"html","textfile"};
		Object outputStyle=JOptionPane.showInputDialog(this,"Export as (select textfile for later import):",
				"Export as...", JOptionPane.QUESTION_MESSAGE,null,outputStyles,outputStyles[0]);
		// A cancel at the style prompt returns false.
		if(outputStyle==null){
			return false;
		}
		// The order prompt is shown only for html, so a text export keeps this default.
		Object orderOption="chronological";
		if(outputStyle.toString()=="html"){
			Object[] orderOptions ={"chronological","sort by project"};
			orderOption=JOptionPane.showInputDialog(this,"Select output style:",
					"Export option.", JOptionPane.QUESTION_MESSAGE,null,orderOptions,orderOptions[0]);
		}
		if(orderOption==null){
			return false;
		}
		if(outputStyle.toString().equals("html")){
			String head="";
			String body="";
			String report="";
			//export sort by project
			if(orderOption.toString().equalsIgnoreCase("sort by project")){
				Object[] projects= db.getDistinctColumnValues("diary", "project", "author ='"+userID+"'");
				for(int i=0;i<projects.length;i++){
					body=body+this.exportProject(projects[i], outputStyle);
				}
			}
			//export chronological
			else{
				// Chronological export reads the rows currently in the table, so an active search
				// limits what is exported.
				body+=exportAll(outputStyle);
			}
			//set up header
			head="<head><meta name=\"description\" content=\"LabLog diary entries.\"><meta name=\"author\" content=\"LabLog\"><meta name=\"date\" content=\""+
			db.executeCommand("select curdate()")+"T"+db.executeCommand("select current_time();")+"+00:00\"></head>";
			// The title carries the user's full name from the persons table.
			String title="<h1>LabLog Diary of "+db.getColumnValue("persons", "CONCAT(firstName,' ',lastName)", "personID = '"+userID+"'")+"</h1>";
			title+="<p STYLE=\"margin-left: 1cm\"><b>generated: "+ db.executeCommand("select curdate()")+"</b><br>";
			//put it together
			body="<body>"+body+"</body>";
			report="<html>"+head+title+body+"</html>";
			//hand text over to the JEditorPane which is generating the html based report
			editor.setText(report);
			//save it
			try{
				JFileChooser chooser = new JFileChooser();
				// The chooser is given no file filters, and the accept-all filter is switched off.
				chooser.setAcceptAllFileFilterUsed(false);
			    String defaultFile = "labLogDiary.html";
			    chooser.setSelectedFile(new File(defaultFile));
			    int state = chooser.showSaveDialog( null );
			    File file = chooser.getSelectedFile();
			    // The file is written only when the user approves the save; getBytes uses the
			    // platform default charset.
			    if ( file != null && state==JFileChooser.APPROVE_OPTION ){
			    	FileOutputStream fStream= new FileOutputStream(file);
					fStream.write(editor.getText().getBytes());
					fStream.close();
			    }
			}
			catch(Exception e){
				// Any failure is only printed to standard output; the user sees no message.
				System.out.println(e.getLocalizedMessage());
			}
		}
		//text export will contain all entries and a content tracker (here content is lablogDiary)
		//this allows easy import of exported entries
		else{
			// For the text format exportAll shows its own save dialog and writes the file; its
			// return value is not used here.
			exportAll(outputStyle);
		}
		return false;
	}
	/**
	 * Method to generate a report for all diary entries in the diary table
	 */
	private String exportAll(Object style){
		String text="";
		// Works on the table's current model, so the export covers exactly the rows loaded by the
		// last fillDiaryTable call.
		DefaultTableModel m = (DefaultTableModel)diaryTable.getModel();
		if(style.toString().equals("html")){
			// Walks from the last row up; with the default newest-first listing this writes the
			// HTML oldest entry first.
			for(int i=diaryTable.getRowCount()-1; i>=0;i--){
				text+="<p STYLE=\"margin-left: 1cm\"><b>"+m.getValueAt(i, 1)+"</b><br>";
				// Model column 4 holds the project id; -1 is written as n.a.
				Object id= m.getValueAt(i, 4);
				String project="n.a.";
				if(!id.toString().equals("-1")){
					// One projects query per row that has a project.
					project=db.getColumnValue("projects", "name", "projectID= '"+id+"'").toString();
				}
				text+="<p STYLE=\"margin-left: 1cm\"><b>Project: </b>"+project+"<br>";
				// The entry text goes into the HTML as it is, without escaping.
				text+="<p STYLE=\"margin-left: 1.5cm\">"+m.getValueAt(i, 3)+"<br>";
				text+="<br>"+"<br>";
			}
			return text;
		}
		//export as text which later will be reimported
		else{
			//use properties to set up the outputfile in a format which can be reimported
			Properties diaryExport= new Properties();
			String entryKey="";
			for(int i=0; i<m.getRowCount();i++){
				entryKey="entry"+i;
				diaryExport.put(entryKey+"date",m.getValueAt(i, 1).toString());
				diaryExport.put(entryKey+"author",m.getValueAt(i, 2).toString());
				Object id= m.getValueAt(i, 4);
				String project="n.a.";
				// The project is stored by name, not id, so import can match it against the
				// projects of the user who imports it.
				if(!id.toString().equals("-1")){
					project=db.getColumnValue("projects", "name", "projectID= '"+id+"'").toString();
				}
				else{
					project="n.a.";
				}
				diaryExport.put(entryKey+"project",project);
				diaryExport.put(entryKey+"text",m.getValueAt(i, 3).toString());
			}
			try{
				String comment="diary export by lablog";
				// The content key is what import checks, case-insensitively, to accept the file.
				diaryExport.put("version", "1");
				diaryExport.put("content", "lablogDiary");
				JFileChooser chooser = new JFileChooser();
				chooser.setAcceptAllFileFilterUsed(false);
			    String defaultFile = "labLogDiary.text";
			    chooser.setSelectedFile(new File(defaultFile));
			    int state = chooser.showSaveDialog( null );
			    File file = chooser.getSelectedFile();
			    if ( file != null && state==JFileChooser.APPROVE_OPTION ){
			    	// Properties.store writes the entries with the given comment as a header line;
			    	// if the save is cancelled, nothing is written.
			    	diaryExport.store(new FileOutputStream(file),comment);
			    }
				// Returns "" after a completed or cancelled save and null on an IOException.
				return "";
			}
			catch(IOException e){
				return null;
			}
			
		}
	}
	/**
	 * Method to generate a report for all diary entries related to a certain project from table
	 * @param projectID database column ID of the project to be exported
	 */
	private String exportProject(Object projectID, Object style){
		String text="";
		if(style.toString().equals("html")){
			// Section heading with the project's name, looked up by id.
			text+="<h2>"+db.getColumnValue("projects", "name", "projectID = '"+projectID+"'")+"</h2>";
			// This project's entries for the current user, oldest first, read straight from the
			// database and not from the table.
			Object[][] values=db.getColumnValues("diary", new String[]{"date","text"}, "author = '"+userID+"'"+" AND project = '"+projectID+"' ORDER BY date");
			for(int i=0;i<values.length;i++){
				text+="<p STYLE=\"margin-left: 1cm\"><b>"+values[i][0]+"</b><br>";
				text+="<p STYLE=\"margin-left: 1.5cm\">"+values[i][1]+"<br>";
				text+="<br>"+"<br>";
			}
			return text;
		}
		//text based export not supported for this
		else{
			// Only HTML is produced per project; any other style gets an empty string.
			return "";
		}
	}
	/**
	 * Method to import diary entries from a properties exported text file
	 */
	private boolean importDiaryEntries(){
		Properties diaryImport= new Properties();
		JFileChooser chooser = new JFileChooser();
		chooser.setAcceptAllFileFilterUsed(false);
	    chooser.setSelectedFile(null);
	    // The chooser has no parent component and no filters.
	    int state = chooser.showOpenDialog( null );
	    File file = chooser.getSelectedFile();
	    // A cancelled dialog returns false before anything is read.
	    if ( file != null && state==JFileChooser.APPROVE_OPTION ){
	    	try{
	    		// A file that cannot be read or parsed makes the method return false with no
	    		// message.
	    		diaryImport.load(new FileInputStream(file));
	    	}
	    	catch(Exception e){
	    		return false;
	    	}
	    	if(diaryImport.containsKey("content")){
		    	// The content marker must equal lablogDiary, ignoring case, as written by
		    	// exportAll.
		    	if(diaryImport.get("content").toString().equalsIgnoreCase("labLogDiary")){
		    		String author=db.getColumnValue("persons", "Concat(firstName,' ',lastName)","personID ='"+userID+"'").toString();
		    		// Only the first entry's author is compared with the current user's full name,
		    		// ignoring case; every imported row is then stored with the current userID as
		    		// author.
		    		if(diaryImport.get("entry0author").toString().equalsIgnoreCase(author)){
		    			String[] columns={"author","project","date","text"};
		    			//projects which need to be created because they do no exist anymore
		    			Vector<String> unknownProjects=new Vector<String>();
		    			//projects which still exist (use their ID and assign data)
		    			Vector<String> existingProjects=new Vector<String>();
		    			Vector<String> existingProjectIDs=new Vector<String>();
		    			// Names and ids are fetched with the same ORDER BY p.projectID, so index i
		    			// in both arrays refers to the same project; the lookup by indexOf below
		    			// depends on that pairing.
		    			Object[] projectNames=db.getColumnValues("projects p, involvements i", "p.name", "i.projectID = p.projectID AND i.personID = '"+userID+"' ORDER BY p.projectID");
		    			Object[] projectIDs=db.getColumnValues("projects p, involvements i", "p.projectID", "i.projectID = p.projectID AND i.personID = '"+userID+"' ORDER BY p.projectID");
		    			if(projectNames!=null){
		    				for(int i=0;i<projectNames.length;i++){
		    					existingProjects.add(projectNames[i].toString());
		    					existingProjectIDs.add(projectIDs[i].toString());
		    				}
		    			}
		    			//project names and ids set up to find which project id is which
		    			//read file entries into diary table
		    			Vector<String> values=new Vector<String>();
		    			// Set when an entry's project is unknown, so its name is kept in the text
		    			// instead.
		    			boolean appendProjectFlag=false;
		    			int i=0;
		    			// Reads entry0, entry1 and so on until the first missing index; a gap in
		    			// the numbering ends the import there.
		    			while(diaryImport.containsKey("entry"+i+"author")){
		    				values.removeAllElements();
		    				values.add(userID);
		    				String entryProject=diaryImport.get("entry"+i+"project").toString();
		    				//project doesnt need to be submitted
		    				if(entryProject.equals("n.a.")){
		    					// Entries exported without a project stay without one.
		    					values.add("-1");
		    					appendProjectFlag=false;
		    				}
		    				//project does not exist anymore
		    				else if(!existingProjects.contains(entryProject)){
		    					unknownProjects.add(entryProject);
		    					values.add("-1");
		    					appendProjectFlag=true;
		    				}
		    				//project exists, assign id
		    				else{
		    					// Maps the project name to the id at the same position.
		    					values.add(existingProjectIDs.get(existingProjects.indexOf(entryProject)));
		    					appendProjectFlag=false;
		    				}
		    				// The date is taken from the file unchanged.
		    				values.add(diaryImport.get("entry"+i+"date").toString());
			    			if(appendProjectFlag){
			    				values.add( "["+entryProject+"] - "+diaryImport.get("entry"+i+"text").toString());
		    				}
			    			else{
			    				values.add(diaryImport.get("entry"+i+"text").toString());
			    			}
			    			// There is no check for duplicates, so importing the same file twice
			    			// inserts every entry twice.
			    			db.insertNewRow("diary", values, columns);
			    			i++;
		    			} 
		    		}
		    		else{
		    			JOptionPane.showMessageDialog(this, "You are not the author stored in the import file. Import aborted!","An error occurred!",JOptionPane.ERROR_MESSAGE);
		    			return false;
		    		}
	    		}
	    		else{
		    		JOptionPane.showMessageDialog(this, "File does not contain diary information.","An error occurred!",JOptionPane.ERROR_MESSAGE);
		    	}
	    	}
	    	else{
	    		return false;
	    	}
	   }
	   else{
		   return false;
	    }
 		// Refreshes the table with the default listing so that the imported entries appear.
 		fillDiaryTable(null);
		return true;
	}
	/**
	 * method to generate the popup menu of the diary table
	 */
	public void createPopupMenu(){
		// Each popup item sends its own action command to the shared listener, which maps it to
		// the same method as the matching button.
		JMenuItem newItem= new JMenuItem("new");
		newItem.setActionCommand("newItem");
		newItem.addActionListener(al);	
		JMenuItem showAllItem= new JMenuItem("show all");
		showAllItem.setActionCommand("showAllItem");
		showAllItem.addActionListener(al);	
		JMenuItem searchItem= new JMenuItem("search");
		searchItem.setActionCommand("searchEntryItem");
		searchItem.addActionListener(al);	
		JMenuItem searchWithinItem= new JMenuItem("search within");
		searchWithinItem.setActionCommand("searchWithinItem");
		searchWithinItem.addActionListener(al);
		deleteEntryItem = new JMenuItem("delete");
		deleteEntryItem.setActionCommand("deleteEntryItem");
		deleteEntryItem.addActionListener(al);
		JMenuItem deleteAllItem = new JMenuItem("delete all");
		deleteAllItem.setActionCommand("deleteAllItem");
		deleteAllItem.setEnabled(false);
		deleteAllItem.addActionListener(al);
		JPopupMenu popup = new JPopupMenu();
		popup.add(newItem);
		popup.addSeparator();
		popup.add(showAllItem);
		popup.addSeparator();
		popup.add(searchItem);
		popup.add(searchWithinItem);
		popup.addSeparator();
		popup.add(deleteEntryItem);
		popup.add(deleteAllItem);
		// Attached to both the table and its scroll pane, so the menu opens over rows and over the
		// empty area below them.
		MouseListener popupListener = new PopupListener(popup);
		tableScrollPane.addMouseListener(popupListener);
		diaryTable.addMouseListener(popupListener);
	}
	/**
	 * Portable PopupManager to make the functionlity available on every platform 
	 *
	 */
	private class PopupListener extends MouseAdapter {
        /**
         * The menu that this listener opens.
         */
        JPopupMenu popup;

        PopupListener(JPopupMenu popupMenu) {
            popup = popupMenu;
        }

        /**
         * Press and release are both checked, because platforms differ in which of the two mouse
         * events isPopupTrigger reports as the popup trigger.
         */
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                // Opens the menu at the click point, relative to the component that was clicked.
                popup.show(e.getComponent(),
                           e.getX(), e.getY());
            }
        }
    }
	/**
	 * ActionListener to handle user input in the button subpanel. 
	 */
	private class DiaryActionListener implements ActionListener{
		/**
		 * Compares commands ignoring case; the search button and item start a fresh search,
		 * "searchWithinItem" narrows the last one, and commands not listed are ignored.
		 */
		public void actionPerformed(ActionEvent e) {
			if(e.getActionCommand().equalsIgnoreCase("searchDiaryEntryBtn")){
				searchDiaryEntryBtnPressed(false);
			}
			else if(e.getActionCommand().equalsIgnoreCase("searchEntryItem")){
				searchDiaryEntryBtnPressed(false);
			}
			else if(e.getActionCommand().equalsIgnoreCase("searchWithinItem")){
				searchDiaryEntryBtnPressed(true);
			}
			else if(e.getActionCommand().equalsIgnoreCase("editEntryItem")){
				editDiaryEntryBtnPressed();
			}
			else if(e.getActionCommand().equalsIgnoreCase("editDiaryEntryBtn")){
				editDiaryEntryBtnPressed();
			}
			else if(e.getActionCommand().equalsIgnoreCase("deleteDiaryEntryBtn")){
				deleteDiaryEntryBtnPressed();
			}
			else if(e.getActionCommand().equalsIgnoreCase("deleteEntryItem")){
				deleteDiaryEntryBtnPressed();
			}
			else if(e.getActionCommand().equalsIgnoreCase("deleteAllItem")){
				deleteAllDiaryEntriesBtnPressed();
			}
			else if(e.getActionCommand().equalsIgnoreCase("submitDiaryEntryBtn")){
				submitDiaryEntryBtnPressed();
			}
			else if(e.getActionCommand().equalsIgnoreCase("cancelDiaryEditBtn")){
				cancelDiaryEditBtnPressed();
			}
			else if(e.getActionCommand().equalsIgnoreCase("newDiaryEntryBtn")){
				newDiaryEntryBtnPressed();
			}
			else if(e.getActionCommand().equalsIgnoreCase("newItem")){
				newDiaryEntryBtnPressed();
			}
			else if(e.getActionCommand().equalsIgnoreCase("showAllItem")){
				fillDiaryTable(null);
			}
			else if(e.getActionCommand().equalsIgnoreCase("exportDiaryBtn")){
				exportDiary();
			}
			else if(e.getActionCommand().equalsIgnoreCase("importDiaryBtn")){
				importDiaryEntries();
			}
		}
	}
	/**
	 * KeyListener of the entry text area, submits the entry on Ctrl+S
	 */
	private class DiaryEditorKeyListener implements KeyListener{

		/**
		 * Ctrl sets the flag; an S pressed while the flag is set calls submit, which works on the
		 * entry being written or, when nothing is being edited, only resets the panel.
		 */
		public void keyPressed(KeyEvent e) {
			if(e.getKeyCode()==KeyEvent.VK_CONTROL){
				cntrlPressed=true;
			}
			if(cntrlPressed&&e.getKeyCode()==KeyEvent.VK_S){
				submitDiaryEntryBtnPressed();
			}
		}

		public void keyReleased(KeyEvent e) {
			// The flag clears only if the Ctrl release reaches this text area;
			// newDiaryEntryBtnPressed and editDiaryEntryBtnPressed also reset it.
			if(e.getKeyCode()==KeyEvent.VK_CONTROL){
				cntrlPressed=false;
			}
		}

		/**
		 * Typed characters need no handling; the shortcut is detected from the key codes above.
		 */
		public void keyTyped(KeyEvent e) {
			
		}
		
	}
}
