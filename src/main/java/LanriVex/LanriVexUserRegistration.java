/*
 * A modal dialog for creating or removing a database-server login for the person whose personID is
 * passed in. The constructor builds the form with setGUI and then shows it. Because the dialog is
 * modal, that call blocks until the dialog is disposed. Whether the person's userName column in
 * "persons" is empty decides whether account creation is offered. createAccount rejects
 * duplicates, calls db.createUser, then stores the login name and calls setTransactionCommit.
 * dropAccount drops the stored login and blanks the column.
 */
package LanriVex;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LanriVexUserRegistration extends JDialog{
	/**
	 * personID of the person this dialog works on; every query and both account buttons read it.
	 */
	private int id;
	private Connection conn;
	private LanriVexAccess db;
	
	public LanriVexUserRegistration(Connection c,int userID) {
		// sets modality of JDialog making the windows input modal
		this.setModal(true);

		this.setTitle("register user on databse-server");
		this.conn = c;
		this.db = new LanriVexAccess(this,c);
		this.id = userID;
		
		setGUI(400,250);

		// Must stay the last step: with modality set, setVisible(true) returns only after dispose,
		// so any code placed after it would run once the dialog is closed.
		this.setVisible(true);
	}

	private void setGUI(int width, int height) {
		setBounds(150,150,width,height);
		FlowLayout fl = new FlowLayout();
		fl.setAlignment(FlowLayout.LEFT);		
		
		// sets functions for the buttons
		JButton closeBtn = new JButton("close");
		closeBtn.setToolTipText("close registration window");
		closeBtn.setPreferredSize(new Dimension(100,20));
		closeBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				closeRegistration();
			}
		});
		
		JPanel southPanel = new JPanel();
		southPanel.setLayout(fl);
		southPanel.add(closeBtn);
		
		JPanel dbRegisterPanel= new JPanel();
		dbRegisterPanel.setPreferredSize(new Dimension(300,300));
		dbRegisterPanel.setBorder(BorderFactory.createTitledBorder("register user"));
		// The eight components added below fill the 4x2 grid row by row: caption and name, login
		// label and field, password label and field, then the two buttons.
		dbRegisterPanel.setLayout(new GridLayout(4,2,5,5));
		dbRegisterPanel.add(new JLabel("Register this person on the server:"));
		String personName = db.getColumnValue("persons","CONCAT(firstName,' ',lastName)","personID ='"+this.id+"'").toString(); 
		dbRegisterPanel.add(new JLabel(personName));
		
		// Declared final so the anonymous listeners can read the field text when the button is
		// clicked rather than when the form is built.
		final JTextField loginNameTF = new JTextField();
		loginNameTF.setPreferredSize(new Dimension(150,20));
		final JTextField passwordTF = new JTextField();
		passwordTF.setPreferredSize(new Dimension(150,20));
		
		JButton createAccountBtn = new JButton("create account");
		createAccountBtn.setPreferredSize(new Dimension(120,20));
		createAccountBtn.setToolTipText("create new account");
		createAccountBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				createAccount(id, loginNameTF.getText(),passwordTF.getText());
			}
		});
		
		JButton removeAccountBtn = new JButton("remove account");
		removeAccountBtn.setPreferredSize(new Dimension(120,20));
		removeAccountBtn.setToolTipText("remove account");
		removeAccountBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				dropAccount(id);
			}
		});
		
		dbRegisterPanel.add(new JLabel("Please enter a login name:"));
		dbRegisterPanel.add(loginNameTF);
		dbRegisterPanel.add(new JLabel("Please enter a initial password:"));
		dbRegisterPanel.add(passwordTF);
		dbRegisterPanel.add(createAccountBtn);
		dbRegisterPanel.add(removeAccountBtn);
		
		// A non-empty stored userName counts as already registered, so only "remove account" stays
		// usable; a person whose userName is "" gets the full form.
		if (!db.getColumnValue("persons", "userName","personID ='"+Integer.toString(id)+"'").toString().isEmpty()){
			this.setTitle(this.getTitle()+ " - already registered -");
			createAccountBtn.setEnabled(false);
			loginNameTF.setEnabled(false);
			passwordTF.setEnabled(false);
		}
		
		Container cp = this.getContentPane();
		cp.setLayout(new BorderLayout());
		cp.add(dbRegisterPanel,BorderLayout.CENTER);
		cp.add(southPanel,BorderLayout.SOUTH);
		
	} // private void setGUI(int, int)
	
	private void createAccount(int personID, String loginName, String password) {
		boolean successful;
		
		// Repeats the registration check at click time; it reads the field id, not the personID
		// parameter, which the only caller fills with the same id.
		if (!db.getColumnValue("persons", "userName","personID ='"+Integer.toString(id)+"'").toString().isEmpty()){
			JOptionPane.showMessageDialog(this,"User already exists!");
			return;
		}
		// The login name is also checked against the User column of mysql.user, so a server login
		// that already belongs to anyone blocks creation.
		if (db.existsEntryInTable("mysql.user", "User", loginName)) { 
			JOptionPane.showMessageDialog(this,"login name already exists!");
			return;
		} 
		
		successful = db.createUser(loginName,password);
		
		// "persons" is updated only when createUser returns true; on false nothing is stored and
		// no commit is made.
		if (successful)
		{
			// store login name for the person, then reset the access class to commit state
			Vector<String> values = new Vector<String>();
			values.add(loginName);
			String [] columns = { "userName"};
			db.updateRow("persons",values,columns,"personID='"+personID+"'");
			db.setTransactionCommit();
		}
	} // private void createAccount(int, String, String)
	
	private void dropAccount(int personID) {
		// The stored user name is read before the update below blanks it; reversing the order
		// would pass an empty name to dropUser.
		db.dropUser(db.getColumnValue("persons", "username","personID = '"+personID+"'").toString());		
		
		// clear the user name of the person in table "persons"
		Vector<String> values = new Vector<String>();
		// Blank rather than null, because setGUI and createAccount treat an empty userName as
		// unregistered.
		values.add("");
		String [] columns = { "userName"};
		db.updateRow("persons",values,columns,"personID = '"+personID+"'");
		db.setTransactionCommit();
	} // private void dropAccount(int) 
	
	private void closeRegistration() {
		this.dispose();
	}

} // public class LanriVexUserRegistration extends JDialog
