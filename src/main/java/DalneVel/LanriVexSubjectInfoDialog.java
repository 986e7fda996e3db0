/*
 * Shows a modal subject-information window where the user links a project to an existing subject,
 * creates a new one, edits one, or copies one as a template, then saves the result through
 * LanriVexAccess. The save writes to the subjects table and to subjectRegister, which pairs
 * subjects with projects. Both constructors build the widgets with setGUI and then block in
 * setVisible(true), so when a constructor returns the caller can read state and getSubjectID().
 * The newSubject and subjectEdited flags are set by the button handlers; okBtnPressed uses them to
 * choose between insert and update and to decide when a name clash counts. subjectValues holds the
 * row loaded last, so an edit can be compared with the original name.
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

/**
 * Dialog window to specify a subject that is included in the experiment
 */
public class LanriVexSubjectInfoDialog extends JDialog{

	/**
	 * Window that is laid out and shown; message and selection boxes use this object itself as
	 * their parent.
	 */
	private JDialog dialog;
	private LanriVexAccess db;
	private Container cp;
	private String projectID;
	/**
	 * Holds the id as a String from a constructor, cancel or insert, or as whatever getColumnValue
	 * returns; it stays null until a subject is loaded, saved or cancelled.
	 */
	private Object subjectID;
	
	private JTextArea subjectComments;
	private JTextField nameTF, speciesTF, genderTF, birthdayTF;
	/**
	 * newSubject makes okBtnPressed insert instead of update; subjectEdited makes a changed name
	 * go through the duplicate-name check.
	 */
	private boolean newSubject = false, subjectEdited = false;
	
	/**
	 * Set to true only after a successful save through ok; cancel sets it to false.
	 */
	public boolean state = false; 
	/**
	 * Values of the loaded row in the order name, gender, species, birthday, comments, matching
	 * the column lists used for reading and saving.
	 */
	private Object[] subjectValues;
	
	private JButton editSubjectBtn, openSubjectBtn, newSubjectBtn, cancelBtn, reUseBtn;
	

	
	/**
	 * Constructor for path 1: creation of a new subject
	 */	
	public LanriVexSubjectInfoDialog(LanriVexAccess db, String projectID){
		// Every input starts disabled, so the user must press new, link or re-use before anything
		// can be typed.
		this.dialog = new JDialog();
		this.db = db;
		this.projectID = projectID;
		dialog.setModal(true);
		dialog.setTitle("subject information");
		dialog.setLocation(100,100);
		cp = dialog.getContentPane();
		this.setGUI(255,540);
			
		// The dialog is modal, so this call returns only once ok or cancel hides it.
		dialog.setVisible(true);
	}
	
	/**
	 * Constructor for path 2: open selected subject
	 */	
	public LanriVexSubjectInfoDialog(LanriVexAccess db, String projectID, String subjectID){
		dialog = new JDialog();
		this.newSubject = false;
		this.db = db;
		this.projectID = projectID;
		this.subjectID = subjectID;
		dialog.setModal(true);
		dialog.setTitle("subject information");
		dialog.setLocation(100,100);
		cp = dialog.getContentPane();
		this.setGUI(255,540);		
		
		//open subject
		openSubject(subjectID);
		// editSubject enables the inputs and sets subjectEdited, so ok updates this row, and
		// renaming it to an existing name is rejected.
		this.editSubject();
		// set proper state of buttons
		this.editSubjectBtn.setEnabled(false);
		this.openSubjectBtn.setEnabled(false);
		this.reUseBtn.setEnabled(false);
		
		dialog.setVisible(true);
		
	}
	
	/**
	 * Must run before any openSubject call, because it creates the text fields that openSubject
	 * fills.
	 */
	private void setGUI(int width, int height){
		dialog.setSize(width, height);
		cp.setLayout(new BorderLayout());
		cp.add(this.setInputPanel(),BorderLayout.CENTER);
		cp.add(this.setButtonPanel(),BorderLayout.SOUTH);
	}
	
	private JPanel setInputPanel(){
		JPanel panel = new JPanel();
		panel.setPreferredSize(new Dimension(250,400));
		panel.setLayout(new BorderLayout());
		
		JPanel northPanel = new JPanel();
		northPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		northPanel.setBorder(BorderFactory.createTitledBorder("subject informations"));
		northPanel.setPreferredSize(new Dimension(250, 235));
		
		nameTF = new JTextField();
		nameTF.setToolTipText("enter a subject name");
		nameTF.setPreferredSize(new Dimension(180,20));
		nameTF.setEnabled(false);
		
		speciesTF = new JTextField();
		speciesTF.setToolTipText("enter a subject species");
		speciesTF.setPreferredSize(new Dimension(180,20));
		speciesTF.setEnabled(false);
				
		genderTF = new JTextField();
		genderTF.setToolTipText("enter a subject gender");
		genderTF.setPreferredSize(new Dimension(180,20));
		genderTF.setEnabled(false);
		
		// The default matches the yyyy-MM-dd pattern that okBtnPressed checks.
		birthdayTF = new JTextField("2000-01-01");
		birthdayTF.setToolTipText("enter a subject birthday (format yyyy-MM-dd)");
		birthdayTF.setPreferredSize(new Dimension(180,20));
		birthdayTF.setEnabled(false);
		
		northPanel.add(new JLabel("Name:     "));
		northPanel.add(nameTF);
		northPanel.add(new JLabel("Species:  "));
		northPanel.add(speciesTF);
		northPanel.add(new JLabel("Gender:   "));
		northPanel.add(genderTF);
		northPanel.add(new JLabel("Birthday: "));
		northPanel.add(birthdayTF);
		
		JPanel centerPanel = new JPanel();
		centerPanel.setBorder(BorderFactory.createTitledBorder("comments"));
		centerPanel.setPreferredSize(new Dimension(250, 200));
		centerPanel.setLayout(new BorderLayout());
		
		subjectComments = new JTextArea();
		subjectComments.setWrapStyleWord(true);
		subjectComments.setFont(new Font("SansSerif",Font.PLAIN, 10));
		subjectComments.setEnabled(false);
		
		JScrollPane commentScrollPane = new JScrollPane(subjectComments);
		
		commentScrollPane.setAutoscrolls(true);
		commentScrollPane.setPreferredSize(new Dimension(300, 200));
		
		centerPanel.add(commentScrollPane, BorderLayout.CENTER);
		
		panel.add(northPanel,BorderLayout.NORTH);
		panel.add(centerPanel, BorderLayout.SOUTH);
		
		return panel;
	}
	
	private JPanel setButtonPanel(){
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		panel.setPreferredSize(new Dimension(255,75));
		
		openSubjectBtn = new JButton("link to existing");
		openSubjectBtn.setMargin(new Insets(1,1,1,1));
		openSubjectBtn.setToolTipText("open already specified subject and link data to it");
		openSubjectBtn.setPreferredSize(new Dimension(75,25));
		openSubjectBtn.setFont(new Font("SansSerif",Font.BOLD, 9));
		openSubjectBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				selectSubject();
			}
		});
		
		newSubjectBtn = new JButton("new");
		newSubjectBtn.setToolTipText("create new subject and specify");
		newSubjectBtn.setPreferredSize(new Dimension(75,25));
		newSubjectBtn.setFont(new Font("SansSerif",Font.BOLD, 9));
		newSubjectBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				newSubject();
			}
		});
		
		cancelBtn = new JButton("cancel");
		cancelBtn.setToolTipText("canel input and return without saving");
		cancelBtn.setPreferredSize(new Dimension(75,25));
		cancelBtn.setFont(new Font("SansSerif",Font.BOLD, 9));
		cancelBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// "-1" is the id reported for a cancelled dialog, and getSubjectID returns it as
				// is.
				subjectID = "-1";
				state = false;
				closeSubjectInformation();
			}
		});
		
		reUseBtn = new JButton("re-use");
		reUseBtn.setToolTipText("new from template - create new subject entry but re-use old subject information");
		reUseBtn.setPreferredSize(new Dimension(75,25));
		reUseBtn.setFont(new Font("SansSerif",Font.BOLD, 9));
		reUseBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				reUseSubjectInformation();
			}
		});
		
		JButton okBtn = new JButton("ok");
		okBtn.setToolTipText("save entered information (if new) and link data to it");
		okBtn.setPreferredSize(new Dimension(75,25));
		okBtn.setFont(new Font("SansSerif",Font.BOLD, 9));
		okBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				okBtnPressed();
			}
		});
		
		editSubjectBtn = new JButton("edit");
		editSubjectBtn.setToolTipText("edit existing subject information");
		editSubjectBtn.setPreferredSize(new Dimension(75,25));
		editSubjectBtn.setFont(new Font("SansSerif",Font.BOLD, 9));
		// Enabled only by selectSubject after an existing subject has been linked.
		editSubjectBtn.setEnabled(false);
		editSubjectBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				editSubject();
			}
		});
		
		panel.add(openSubjectBtn);
		panel.add(newSubjectBtn);
		panel.add(okBtn);
		
		panel.add(editSubjectBtn);
		panel.add(reUseBtn);
		panel.add(cancelBtn);
		
		return panel;
	}
	 
	/**
	 * Loads a chosen subject's values into editable fields but marks the entry as new, so ok
	 * inserts a fresh row; because the copied name already exists, the duplicate check makes the
	 * user enter a different name before saving.
	 */
	private void reUseSubjectInformation(){
		newSubject = true;
		openSubject();
		this.nameTF.setEnabled(true);
		this.genderTF.setEnabled(true);
		this.speciesTF.setEnabled(true);
		this.birthdayTF.setEnabled(true);
		this.subjectComments.setEnabled(true);
	}
		
	private void selectSubject(){
		this.openSubject();
		// no subject chosen: the dialog stays as it was
		if (subjectID == null) return;
		// Linking keeps the loaded values read-only; ok will then update the row with those same
		// values and add the project link if it is missing.
		newSubject = false;
		this.editSubjectBtn.setEnabled(true);
		this.newSubjectBtn.setEnabled(false);
		this.reUseBtn.setEnabled(false);
		this.nameTF.setEnabled(false);
		this.genderTF.setEnabled(false);
		this.speciesTF.setEnabled(false);
		this.birthdayTF.setEnabled(false);
		this.subjectComments.setEnabled(false);
	}
	
	private void editSubject(){
		subjectEdited = true;
		this.nameTF.setEnabled(true);
		this.genderTF.setEnabled(true);
		this.speciesTF.setEnabled(true);
		this.birthdayTF.setEnabled(true);
		this.subjectComments.setEnabled(true);
	}
	
	/**
	 * Clears every field, including the birthday, which is allowed to stay empty.
	 */
	private void newSubject(){
		newSubject = true;
		this.openSubjectBtn.setEnabled(false);
		this.reUseBtn.setEnabled(false);
		this.nameTF.setText("");
		this.genderTF.setText("");
		this.speciesTF.setText("");
		this.birthdayTF.setText("");
		this.subjectComments.setText("");
		this.nameTF.setEnabled(true);
		this.genderTF.setEnabled(true);
		this.speciesTF.setEnabled(true);
		this.birthdayTF.setEnabled(true);
		this.subjectComments.setEnabled(true);
	
	}
	
	/**
	 * get all subjects according to projectID via subjectRegister
	 * and load the values of the selected subject into the fields.
	 */
	private void openSubject(){
		// Joins subjects with subjectRegister, so only names of subjects registered to this
		// project are offered; with none found, nothing happens and the fields keep their
		// contents.
		Object[] subjectNames = db.getColumnValues(
				"subjects,subjectRegister", 
				"subjects.name", 
				"subjects.subjectID = subjectRegister.subjectID AND subjectRegister.projectID ='"+this.projectID+"'"); 
		if (subjectNames.length>0) {
			// Passing an array of choices gives a selection box; the result is null when the user
			// cancels it.
			String subject = (String) JOptionPane.showInputDialog(this,
						"Select a subject.",
						"Subject selection",
						JOptionPane.QUESTION_MESSAGE,
						null,
						subjectNames,
						subjectNames[0]);

			if (subject!=null) {
				//get the subjectID
				subjectID = db.getColumnValue("subjects","subjectID", "name = '"+escapeSqlLiteral(subject)+"'");
				// The column order here fixes the indexes 0 to 4 read below.
				subjectValues = db.getSingleRowValues(
										"subjects", 
										new String[] {"name", "gender", "species", "birthday", "comments"}, 
										"subjectID = '"+subjectID+"'");
				nameTF.setText(subjectValues[0].toString());
				genderTF.setText(subjectValues[1].toString());
				speciesTF.setText(subjectValues[2].toString());
 				birthdayTF.setText(subjectValues[3].toString());
				subjectComments.setText(subjectValues[4].toString());
			}
		}	
		
	}	
	
	/**
	 * Doubles each backslash and each single quote so the value can sit inside a quoted SQL
	 * literal, for example O'Neil becomes O''Neil and a\b becomes a\\b.
	 */
	private static String escapeSqlLiteral(String value){
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * load the values of the given subject into the fields
	 */
	private void openSubject(String subjectID){
		// Loads the row for an id that is already known, without showing a chooser; used by the
		// constructor that opens a given subject.
		subjectValues = db.getSingleRowValues(
				"subjects", 
				new String[] {"name", "gender", "species", "birthday", "comments"}, 
				"subjectID = '"+subjectID+"'");
		nameTF.setText(subjectValues[0].toString());
		genderTF.setText(subjectValues[1].toString());
		speciesTF.setText(subjectValues[2].toString());
		birthdayTF.setText(subjectValues[3].toString());
		subjectComments.setText(subjectValues[4].toString());
		
	}
	
	/**
	 * Runs every check in turn and shows a separate error box for each one that fails, so several
	 * boxes can appear; data is written only when all checks pass.
	 */
	private void okBtnPressed(){
		boolean ok=true;
		
		Vector<String> values = new Vector<String>();
		String[] columns={"name","gender","species","birthday","comments"};
		
		// The name clash matters when creating (new or re-use), or when editing with a changed
		// name: keeping "rat1" while editing rat1 passes, but renaming it to an existing "rat2"
		// fails.
		if (this.nameTF.getText().isEmpty()){
			ok=false;
			JOptionPane.showMessageDialog(this, "You should specify a subject name.","Error!",JOptionPane.ERROR_MESSAGE);
		}
		else if (db.existsEntryInTable("subjects","name",this.nameTF.getText()) && (this.newSubject
				|| (this.subjectEdited && !this.nameTF.getText().equals(subjectValues[0].toString())))){
			ok=false;
			JOptionPane.showMessageDialog(this, "Subject with this name already exists! Please choose another name.","Error!",JOptionPane.ERROR_MESSAGE);
		}
		if (this.genderTF.getText().isEmpty()){
			ok=false;
			JOptionPane.showMessageDialog(this, "You should specify a subject gender.","Error!",JOptionPane.ERROR_MESSAGE);
			}
		if (this.speciesTF.getText().isEmpty()){
			ok=false;
			JOptionPane.showMessageDialog(this, "You should specify a subject species.","Error!",JOptionPane.ERROR_MESSAGE);
		}
		// The birthday is optional; if given it must look like 2000-01-01, and 2000-1-1 fails.
		// Only the shape is checked, not the month or day range.
		if (!this.birthdayTF.getText().isEmpty() && !this.birthdayTF.getText().matches("[0-9]{4}[-]{1}[0-9]{2}[-]{1}[0-9]{2}")){
			ok=false;
			JOptionPane.showMessageDialog(this, "You should specify a subject birthday (check for the correct date format).","Error!",JOptionPane.ERROR_MESSAGE);
		}
		
		// Values are added in the same order as the columns array they are written with.
		if (ok){
			
			values.add(LanriVexTextHelpers.textSanitiser(this.nameTF.getText()));
			values.add(LanriVexTextHelpers.textSanitiser(this.genderTF.getText()));
			values.add(LanriVexTextHelpers.textSanitiser(this.speciesTF.getText()));
			// An empty birthday is stored as an empty string without going through the sanitiser.
			if (this.birthdayTF.getText().isEmpty()) values.add("");
			else values.add(LanriVexTextHelpers.textSanitiser(this.birthdayTF.getText()));
			values.add(LanriVexTextHelpers.textSanitiser(this.subjectComments.getText()));
			
			if (newSubject){
				
				// The returned key of the new subject row is used for the project link and becomes
				// the id that getSubjectID reports.
				int newID = db.insertNewRow("subjects",values,columns);
				
				Vector<String> registerValues = new Vector<String>();
				registerValues.add(Integer.toString(newID));
				registerValues.add(projectID);
				db.insertNewRow(
						"subjectRegister",
						registerValues,
						new String[] {"subjectID","projectID"});
				subjectID = Integer.toString(newID);
			}
			else{
				// Updates the row by its id, then adds a subject-project link only when that pair
				// is missing, so the link is never stored twice.
				db.updateRow("subjects",values,columns,"subjectID ='"+this.subjectID+"'");
				if (!db.existsEntryInTable(
						"subjectRegister", 
						new String[] {"subjectID", "projectID"}, 
						new String[] {this.subjectID.toString(), this.projectID},
						new String[] {" AND "})){
					Vector<String> registerValues = new Vector<String>();
					registerValues.add(this.subjectID.toString());
				    registerValues.add(this.projectID);
				    db.insertNewRow(
				    		"subjectRegister",
				    		registerValues,
				    		new String[] {"subjectID","projectID"});
				}
			}			
			// Marks success and hides the window, which lets the blocked constructor return.
			state =  true;
			this.closeSubjectInformation();
		}
	}
	
	/**
	 * Hides rather than disposes, so the caller can still read state and the id afterwards.
	 */
	private void closeSubjectInformation(){	
		this.dialog.setVisible(false);
	}
	
	/**
	 * Returns "-1" while no id has been set, the same value cancel produces.
	 */
	public String getSubjectID(){
		// a dialog closed by its window control gives the id of cancel
		return this.subjectID == null ? "-1" : this.subjectID.toString();
	}
	
}
