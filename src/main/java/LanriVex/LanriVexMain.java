package LanriVex;

import DalneVel.LanriVexChangePswdDialog;
import DalneVel.LanriVexPasswordWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Starts the program: a frame holding the desktop on which the login window and every work window
 * are shown. It keeps the one database connection that all windows share.
 */
public class LanriVexMain extends JFrame {

	private JDesktopPane desktopPane;
	/**
	 * Null until a login succeeds and after the frame is closed; every window opened from the menu
	 * is handed this same connection.
	 */
	private Connection conn;
	/**
	 * Set by the password window through setDatabasePswd while setConnection waits for that window
	 * to close.
	 */
	private String databasePswd;
	private Properties settings = new Properties();
	private ResourceBundle resources = ResourceBundle.getBundle("LanriVex.LanriVexResources");
	private JMenu windowMenu;
	private JMenuItem changePswdItem;

	/********************************************************
	 * @param settingsFile	file naming the servers and databases offered at login
	 */
	public LanriVexMain(String settingsFile) {
		super("LanriVex");
		// A missing or unreadable settings file is reported, and the login then offers the
		// defaults given in showLogin.
		try (InputStream in = new FileInputStream(settingsFile)) {
			settings.load(in);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Settings file " + settingsFile + " could not be read: " + e.getMessage(), "Settings", JOptionPane.ERROR_MESSAGE);
		}
		desktopPane = new JDesktopPane();
		setContentPane(desktopPane);
		setJMenuBar(createMenuBar());
		// Closing the frame disposes it, which fires windowClosed below; the exit item calls
		// dispose too, so the connection is closed either way.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				closeConnection();
			}
		});
		setSize(1100, 750);
		setVisible(true);
		// Only connect and exit are enabled until this login gives a connection.
		showLogin();
	}

	private JMenuBar createMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu("File");
		menuItem(fileMenu, "connect", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showLogin();
			}
		});
		changePswdItem = menuItem(fileMenu, "change password", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new LanriVexChangePswdDialog(conn);
			}
		});
		menuItem(fileMenu, "exit", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		menuBar.add(fileMenu);
		windowMenu = new JMenu("Windows");
		menuItem(windowMenu, "People", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showFrame(new LanriVexPersons(conn));
			}
		});
		menuItem(windowMenu, "Subgroups", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showFrame(new LanriVexSubgroups(conn));
			}
		});
		menuItem(windowMenu, "Hardware", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The image path is read from the resource bundle and resolved against this
				// class's package.
				showFrame(new LanriVexHardware(conn, new ImageIcon(LanriVexMain.class.getResource(resources.getString("hardwareLeafImage")))));
			}
		});
		menuItem(windowMenu, "Setups", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showFrame(new LanriVexSetups(conn));
			}
		});
		menuItem(windowMenu, "Journal", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showFrame(new LanriVexJournal(conn, desktopPane, resources));
			}
		});
		menuBar.add(windowMenu);
		// Must come after windowMenu and changePswdItem are assigned, which setConnected uses.
		setConnected(false);
		return menuBar;
	}

	private JMenuItem menuItem(JMenu menu, String text, ActionListener action) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(action);
		menu.add(item);
		return item;
	}

	private void setConnected(boolean connected) {
		changePswdItem.setEnabled(connected);
		windowMenu.setEnabled(connected);
	}

	private void showLogin() {
		// Keys missing from the settings file fall back to the defaults given here.
		showFrame(new LanriVexLoginWindow(this, settings.getProperty("servers", "localhost"),
				settings.getProperty("databases", "lanrivex"), settings.getProperty("preferredServer", ""),
				settings.getProperty("preferredDatabase", "")));
	}

	/** adds a window that made itself visible to the desktop and brings it to front */
	private void showFrame(JInternalFrame frame) {
		desktopPane.add(frame);
		frame.toFront();
		try {
			// A vetoed selection is ignored; the window still stands in front.
			frame.setSelected(true);
		} catch (java.beans.PropertyVetoException e) {
		}
	}

	/********************************************************
	 * Called by the login window: null when the login was cancelled, otherwise the details to
	 * connect with once the password is given.
	 */
	public void setConnection(LanriVexConnectionDetails details) {
		if (details == null) return;
		// Cleared first, so that a password from an earlier login cannot count as given now.
		databasePswd = null;
		new LanriVexPasswordWindow(details, this); // modal: returns when the password window is closed
		if (databasePswd == null) return; // cancelled or closed
		String url = "jdbc:mariadb://" + details.getServerURL() + ":" + details.getPort() + "/" + details.getDbName();
		try {
			Connection newConn = DriverManager.getConnection(url, details.getUserName(), databasePswd);
			closeConnection(); // only once the new connection is made; the windows opened on the old one go with it
			// This also disposes the login window that made this call.
			for (JInternalFrame frame : desktopPane.getAllFrames()) frame.dispose();
			conn = newConn;
			setConnected(true);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), "Connection failed", JOptionPane.ERROR_MESSAGE);
			// A failed connection asks again; queued, so the new login window opens after this
			// call has returned.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					showLogin();
				}
			});
		}
	}

	/** Called by the password window: the password, or null when it was cancelled. */
	public void setDatabasePswd(String pswd) {
		databasePswd = pswd;
	}

	private void closeConnection() {
		setConnected(false);
		try {
			if (conn != null) conn.close();
		} catch (Exception e) {
		}
		conn = null;
	}

	public static void main(String[] args) {
		// The settings path comes from the system property lanrivex.settings, else
		// lanrivex.properties in the working directory.
		final String settingsFile = System.getProperty("lanrivex.settings", "lanrivex.properties");
		// The frame and its windows are built on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new LanriVexMain(settingsFile);
			}
		});
	}
}
