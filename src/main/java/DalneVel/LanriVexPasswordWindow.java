package DalneVel;

import LanriVex.LanriVexConnectionDetails;
import LanriVex.LanriVexMain;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.WindowConstants;

/**
 * 
 * Provides dialog for password input.
 *
 */
public class LanriVexPasswordWindow extends JDialog {
	/**
	 * All components are shown in this separate dialog, not in this object itself.
	 */
	private JDialog w = new JDialog();
	private Container cp;
	private LanriVexMain mainFrame; // main class
	private LanriVexConnectionDetails connDetails; // class containing all necessary details

	private JPasswordField pswdTf; // textfield for password entry
	private JPanel pswdPanel; // panel containing textfield + label
	private JPanel btnPanel; // panel containing the control buttons (ok, cancel)

	/**
	 * Dialog which allows to enter database password.
	 * 
	 * @param cDetails LanriVexConnectionDetails holding all necessary connection details
	 * @param f the main frame of this application
	 */
	public LanriVexPasswordWindow(LanriVexConnectionDetails cDetails, LanriVexMain f) {

		// ---------- Initializing variables ----------//
		this.mainFrame = f;
		this.connDetails = cDetails;
		
		// ---------- Setting window's basic properties -----------//
		this.setWindowBasics();

	}

	/**
	 * Sets the main window's basics
	 */
	private void setWindowBasics() {
		// The dialog is modal, so the setVisible call at the end blocks the constructor until ok,
		// cancel or close.
		this.w.setModal(true);
		this.w.setTitle("Enter password!");
		this.w.setBounds(512, 384, 250, 120);
		// Closing with the window frame disposes without calling setDatabasePswd, so the main
		// frame's password stays as it was.
		this.w.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		// ---------- Generate ok & cancel button ----------//
		JButton okBtn = new JButton("ok");
		okBtn.setActionCommand("okBtn");
		okBtn.addActionListener(new LanriVexPasswordActionListener());
		okBtn.setToolTipText("connect to database");

		JButton cancelBtn = new JButton("cancel");
		cancelBtn.setToolTipText("discard and close window");
		cancelBtn.setActionCommand("cancelBtn");
		cancelBtn.addActionListener(new LanriVexPasswordActionListener());

		// ---------- Button Panel ----------//
		this.btnPanel = new JPanel(new GridLayout(1, 2, 2, 2));
		this.btnPanel.add(okBtn);
		this.btnPanel.add(cancelBtn);

		// ---------- Password panel ----------//
		JLabel pswdLabel = new JLabel("password:");
		pswdLabel.setPreferredSize(new java.awt.Dimension(200, 20));
		this.pswdTf = new JPasswordField();
		this.pswdTf.setPreferredSize(new java.awt.Dimension(200, 20));
		// Enter in the password field acts as ok.
		this.pswdTf.addKeyListener(new java.awt.event.KeyListener() {

			public void keyPressed(java.awt.event.KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					okBtnPressed();
				}
			}

			public void keyReleased(KeyEvent e) {
			}

			public void keyTyped(KeyEvent e) {
			}
		});

		this.pswdPanel = new JPanel();
		this.pswdPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		this.pswdPanel.add(pswdLabel);
		this.pswdPanel.add(this.pswdTf);

		// ---------- Main panel ----------//
		this.cp = this.w.getContentPane();
		this.cp.setLayout(new BorderLayout());
		this.cp.add(this.pswdPanel, BorderLayout.CENTER);
		this.cp.add(this.btnPanel, BorderLayout.SOUTH);
		this.cp.validate();

		this.w.setVisible(true);
	}

	/**
	 * Will be called when action is performed by the okBtn
	 */
	public final void okBtnPressed() {
		// An empty field passes "", never null. Null comes only from cancel.
		this.mainFrame.setDatabasePswd(String.valueOf(this.pswdTf.getPassword())); // setting password
		this.w.dispose();
	}

	/**
	 * will be called when action is performed by the cancelBtn
	 */
	public void cancelBtnPressed() {
		// Null tells the main frame that input was cancelled.
		this.mainFrame.setDatabasePswd(null);
		this.w.dispose();
	}

	/**
	 * 
	 * Listener to user interaction (button clicks, etc.)
	 *
	 */
	class LanriVexPasswordActionListener implements ActionListener {

		/**
		 * determines source and invokes appropriate actions
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// Buttons are told apart by action command, ignoring case.
			if (e.getActionCommand().equalsIgnoreCase("okBtn")) {
				okBtnPressed();
			} else if (e.getActionCommand().equalsIgnoreCase("cancelBtn")) {
				cancelBtnPressed();
			}

		}
	}
}
