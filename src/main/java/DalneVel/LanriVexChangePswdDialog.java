/*
 * Asks for a new password twice in a modal window and, if both entries match and are not empty,
 * stores it with LanriVexAccess.changePassword on the given connection. The window closes after a
 * successful change, on cancel, or from its close control; on a mismatch or a failed change it
 * stays open so the user can try again.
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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.WindowConstants;

public class LanriVexChangePswdDialog extends JDialog 
										   {
		/**
		 * This window is the one shown; the class instance is only handed to LanriVexAccess and
		 * used as the parent of the message dialogs.
		 */
		private JDialog w = new JDialog();
		private Container cp;
		private JPasswordField pswdTf;
		private JPasswordField repeatPswdTf;
		private LanriVexAccess db;
		
			
			
			
			public LanriVexChangePswdDialog(Connection conn){
				
				
				w.setModal(true);
				// The access object wraps the connection the caller passed in.
				db = new LanriVexAccess(this,conn);
				setGUI();
				// Blocks until the window is disposed.
				w.setVisible(true);
			} 
			
			private void setGUI (){
						
					
				    w.setModal(true);
					w.setTitle("Change password");
					w.setBounds(512, 384, 250, 120);
					// Closing from the window control discards the input in the same way as
					// cancel.
					w.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
					cp = w.getContentPane();
					cp.setLayout(new BorderLayout());
					
					//create buttons
					JButton okBtn= new JButton("ok");
					okBtn.setPreferredSize(new Dimension(95,20));
					okBtn.setActionCommand("connectWindowOkBtn");
					okBtn.addActionListener(new ActionListener() {
						public void actionPerformed (ActionEvent event) {
							okBtnPressed();
						}
					});
					okBtn.setToolTipText("connect to database");
			
					JButton cancelBtn= new JButton("cancel");
					cancelBtn.setPreferredSize(new Dimension(95,20));
					cancelBtn.setToolTipText("discard and close window");
					cancelBtn.setActionCommand("connectWindowCancelBtn");
					cancelBtn.addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent event){
							w.dispose();
						}

					});
					
					JPanel btnPanel = new JPanel();
					btnPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
					btnPanel.add(okBtn);
					btnPanel.add(cancelBtn);
					
					
					JLabel pswdLabel = new JLabel("enter new password: ");
					pswdTf = new JPasswordField();
					pswdTf.setPreferredSize(new Dimension(120,25));
					JLabel repeatPswdLabel = new JLabel("repeat new password:");
					repeatPswdTf = new JPasswordField();
					repeatPswdTf.setPreferredSize(new Dimension(120,25));
					JPanel pswdPanel = new JPanel();
					// A 2x2 grid puts each label next to its password field.
					pswdPanel.setLayout(new GridLayout(2,2,5,5));
					pswdPanel.add(pswdLabel);
					pswdPanel.add(pswdTf);
					pswdPanel.add(repeatPswdLabel);
					pswdPanel.add(repeatPswdTf);
					
					
					
					//rearrange elements
					cp.add(pswdPanel,BorderLayout.CENTER);
					
					cp.add(btnPanel,BorderLayout.SOUTH);
					cp.validate();
				
				
			} // end of setGUI()
			
			private void okBtnPressed() {
				//check for empty values in dialog
				if (pswdTf.getPassword().length == 0||repeatPswdTf.getPassword().length == 0 ) {
					// If the user left the password blank...
					JOptionPane.showMessageDialog(this, "The entered Passwords do noth match", "Password mismatch", JOptionPane.ERROR_MESSAGE, null);
			     } else {
			    	 // getPassword returns char arrays, so both are turned into Strings before
			    	 // comparing; for example "abc" and "abd" fail here.
			    	 if(String.valueOf(pswdTf.getPassword()).equals(String.valueOf(repeatPswdTf.getPassword()))){
			    		 // The window closes only when changePassword returns true; on false the
			    		 // error is shown and both entries are kept.
			    		 if(db.changePassword(String.valueOf(pswdTf.getPassword()))){
							 JOptionPane.showMessageDialog(this, "New password stored in database.", "Information",JOptionPane.INFORMATION_MESSAGE,null);
							 w.dispose();
						 } else
							 JOptionPane.showMessageDialog(this, "Password could not be set", "Error",JOptionPane.ERROR_MESSAGE,null);
		
			    	 } else
			    		 JOptionPane.showMessageDialog(this, "The entered Passwords do noth match", "Password mismatch", JOptionPane.ERROR_MESSAGE, null);
			     }
		
			}
}
