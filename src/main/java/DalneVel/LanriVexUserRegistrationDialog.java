/*
 * Shows a modal window that creates or removes a database-server login for one row of persons. The
 * constructor builds its own LanriVexAccess on the given connection, lays out the window, and
 * blocks in setVisible until close disposes it. A non-empty persons.userName marks the person as
 * registered and disables account creation. Creating an account checks that value and mysql.user,
 * calls createUser, stores the login name and commits. Removing one drops the server user, blanks
 * userName and commits.
 */
package DalneVel;

import LanriVex.LanriVexAccess;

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

/**
 * Registration dialog for new users of lanriVex
 */
public class LanriVexUserRegistrationDialog extends JDialog{

	/**
	 * personID of the persons row this window acts on.
	 */
	private int id;
	private Connection conn;
	private LanriVexAccess db;

	public LanriVexUserRegistrationDialog(Connection connection, int userID) {	

		this.setModal(true);
		this.setTitle("register user on databse-server");
		this.conn = connection;
		// db has to exist before setGUI, which queries it for the person's name and registration
		// state.
		this.db = new LanriVexAccess(this,this.conn);
		id = userID;
		this.setGUI(400,250);
		this.setVisible(true);
	}	
	
	
	private void setGUI(int width, int height) {
		this.setBounds(150,150,width,height);
		FlowLayout fl = new FlowLayout();
		fl.setAlignment(FlowLayout.LEFT);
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
		
		JPanel dbRegisterPanel = new JPanel();
		dbRegisterPanel.setPreferredSize(new Dimension(300,300));
		dbRegisterPanel.setBorder(BorderFactory.createTitledBorder("register user"));
		dbRegisterPanel.setLayout(new GridLayout(4,2,5,5));
		dbRegisterPanel.add(new JLabel("Register this person on the server:"));	
		
		// Shows first and last name joined by a space through SQL CONCAT.
		dbRegisterPanel.add(new JLabel( 
				db.getColumnValue(
						"persons", 
						"CONCAT(firstName,' ',lastName)",
						"personID ='"+id+"'").toString()));
		
		// Final so the create button's listener can read the typed values when clicked.
		final JTextField loginNameTF = new JTextField();
		loginNameTF.setPreferredSize(new Dimension(150,20));
		final JTextField passwordTF = new JTextField();
		passwordTF.setPreferredSize(new Dimension(150,20));
		
		JButton createAccountBtn = new JButton("create account");
		createAccountBtn.setPreferredSize(new Dimension(120,20));
		createAccountBtn.setToolTipText("create new account");
		createAccountBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				createAccount(
						id,
						loginNameTF.getText(),
						passwordTF.getText());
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
		// An empty userName means not registered; any other value disables the creation inputs and
		// adds a note to the title.
		if (!db.getColumnValue(				
				"persons",
				"userName",
				"personID ='"+Integer.toString(id)+"'").toString().isEmpty()){
			this.setTitle(this.getTitle()+" - already registered -");
			createAccountBtn.setEnabled(false);
			loginNameTF.setEnabled(false);
			passwordTF.setEnabled(false);
		}
		
		Container cp = this.getContentPane();
		cp.setLayout(new BorderLayout());
		cp.add(dbRegisterPanel,BorderLayout.CENTER);
		cp.add(southPanel,BorderLayout.SOUTH);		
	}	

	
	private void createAccount(int personID, String loginName, String password){
		
		// Re-reads userName from the database on each click, so a second click after a successful
		// creation reports that the user exists.
		if (!db.getColumnValue(				
				"persons",
				"userName",
				"personID ='"+Integer.toString(id)+"'").toString().isEmpty()){
			JOptionPane.showMessageDialog(LanriVexUserRegistrationDialog.this,"User already exists!");
		}
		else if (db.existsEntryInTable("mysql.user", "User", loginName)) {
			JOptionPane.showMessageDialog(LanriVexUserRegistrationDialog.this,"login name already exists!");    	
		}
		else {
			// persons is updated and the change committed only when createUser reports success.
			if (db.createUser(loginName,password)){
				Vector<String> values = new Vector<String>();
				values.add(loginName);
				String[] columns = {"userName"};
				db.updateRow("persons",values,columns,"personID='"+personID+"'");			
						
				db.setTransactionCommit();
			}
		}
	}  
	    
	
	/**
	 * Drops the server user named in persons, then sets userName to an empty string so the person
	 * counts as unregistered next time.
	 */
	private void dropAccount(int personID){
		db.dropUser(
				db.getColumnValue(
						"persons",
						"username", 
						"personID = '"+personID+"'").toString());

		Vector<String> values = new Vector<String>();
		values.add("");
		String[] columns = {"userName"};
		db.updateRow("persons",values,columns,"personID = '"+personID+"'");	
		db.setTransactionCommit();
	}
	

	/**
	 * Disposing the modal window lets the constructor's setVisible call return.
	 */
	private void closeRegistration() {
		this.dispose();
		
	}
		
}
