package LanriVex;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** Drives the program's windows from a test thread: modal dialogs block the event thread. */
public class GuiTestSupport {

	public static final String DATABASE = System.getProperty("lanrivex.test.database", "lanrivex_test");
	public static final String ACCOUNT = System.getProperty("lanrivex.test.account", "labtest");
	public static final String PASSWORD = System.getProperty("lanrivex.test.password", "labtest");

	/** what the event thread threw, kept for assertNoEdtError */
	private static final List<Throwable> edtErrors = new java.util.concurrent.CopyOnWriteArrayList<Throwable>();

	static {
		// Every thread's uncaught exception is recorded here, including exceptions from listeners
		// run by the event thread. Otherwise those would only be printed and no test would fail.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			edtErrors.add(e);
			e.printStackTrace();
		});
	}

	/** fails with the first exception the event thread threw since the last call */
	public static void assertNoEdtError() throws Exception {
		// Clicks are posted with invokeLater, so they are flushed first; their exceptions are then
		// recorded before the list is read.
		sync();
		// Copying and then clearing reports to each call only what was thrown since the previous
		// call.
		List<Throwable> thrown = new ArrayList<Throwable>(edtErrors);
		edtErrors.clear();
		if (!thrown.isEmpty()) throw new AssertionError("the event thread threw", thrown.get(0));
	}

	/** starts the program as its main method does, with settings naming the test database */
	public static LanriVexMain startMain() throws Exception {
		File settings = File.createTempFile("lanrivex", ".properties");
		settings.deleteOnExit();
		try (FileWriter w = new FileWriter(settings)) {
			// The settings name only localhost and DATABASE, so the program connects to the same
			// database that jdbc() reads.
			w.write("servers=localhost\ndatabases=" + DATABASE + "\n");
		}
		// Swing components are constructed on the event thread.
		return onEdt(() -> new LanriVexMain(settings.getPath()));
	}

	/** logs in through the login and password windows and waits until the program is connected */
	public static void login(LanriVexMain main, String user, String password) throws Exception {
		submitLogin(main, user);
		JDialog pswd = waitForDialog("Enter password!");
		onEdt(() -> { find(pswd, JPasswordField.class, f -> true).setText(password); return null; });
		click(pswd, "ok");
	}

	/** fills the user into the login window and presses its ok */
	public static void submitLogin(LanriVexMain main, String user) throws Exception {
		JInternalFrame login = waitFor(() -> find(main.getContentPane(), LanriVexLoginWindow.class, f -> f.isVisible()));
		List<JTextField> fields = findAll(login, JTextField.class, f -> true);
		// The user goes into the login window's last text field; earlier fields keep their values.
		onEdt(() -> { fields.get(fields.size() - 1).setText(user); return null; });
		click(login, "ok");
	}

	public static void loginAsTestAccount(LanriVexMain main) throws Exception {
		login(main, ACCOUNT, PASSWORD);
		// waitFor treats null as "not yet", so a false is turned into null. Login counts as
		// finished once "change password" is enabled.
		waitFor(() -> menuItem(main, "change password").isEnabled() ? true : null);
	}

	public static JMenuItem menuItem(LanriVexMain main, String text) {
		for (int m = 0; m < main.getJMenuBar().getMenuCount(); m++)
			for (Component c : main.getJMenuBar().getMenu(m).getMenuComponents())
				if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) return (JMenuItem) c;
		// A missing item fails the test here, while the popup overload below returns null instead.
		throw new AssertionError("no menu item " + text);
	}

	/** chooses a menu item without waiting for what it opens */
	public static void chooseMenu(LanriVexMain main, String text) throws Exception {
		JMenuItem item = onEdt(() -> menuItem(main, text));
		// The click is posted with invokeLater rather than run through onEdt. If the item opens a
		// modal dialog, doClick does not return until that dialog closes, so waiting on it would
		// block the test thread.
		SwingUtilities.invokeLater(() -> item.doClick());
		// This returns once the click has run, or once it has reached a modal dialog whose own
		// event loop then runs sync's empty task.
		sync();
	}

	/** starts the program, logs in as the test account and opens a work window from the menu */
	public static <T extends JInternalFrame> T startAndOpen(String menu, Class<T> type) throws Exception {
		LanriVexMain main = startMain();
		loginAsTestAccount(main);
		return openWindow(main, menu, type);
	}

	/** opens a work window from the menu and waits for it on the desktop */
	public static <T extends JInternalFrame> T openWindow(LanriVexMain main, String menu, Class<T> type) throws Exception {
		chooseMenu(main, menu);
		return waitFor(() -> find(main.getContentPane(), type, f -> f.isVisible()));
	}

	/** presses the button with this text or action command, without waiting for what it opens */
	public static void click(Container in, String text) throws Exception {
		// Matching by action command finds buttons whose text differs from their command name.
		AbstractButton b = waitFor(() -> find(in, AbstractButton.class,
				x -> text.equals(x.getText()) || text.equals(x.getActionCommand())));
		SwingUtilities.invokeLater(() -> b.doClick());
		sync();
	}

	/** waits for a message or option dialog, returns its message and presses the button named */
	public static String answer(String title, String button) throws Exception {
		JDialog d = waitForDialog(title);
		JOptionPane pane = onEdt(() -> find(d, JOptionPane.class, p -> true));
		String message = String.valueOf(pane.getMessage());
		click(d, button);
		return message;
	}

	/** answers an input dialog: types the value, or chooses it from the dialog's list */
	public static void input(String title, Object value) throws Exception {
		JDialog d = waitForDialog(title);
		onEdt(() -> {
			// The editable filter skips read-only fields. The text field is used only when the
			// dialog has neither a combo box nor a list.
			JTextField field = find(d, JTextField.class, f -> f.isEditable());
			JComboBox<?> combo = find(d, JComboBox.class, c -> true);
			JList<?> list = find(d, JList.class, l -> true);
			if (combo != null) combo.setSelectedItem(value);
			else if (list != null) list.setSelectedValue(value, true);
			else field.setText(String.valueOf(value));
			return null;
		});
		click(d, "OK");
	}

	public static JDialog waitForDialog(String title) throws Exception {
		return waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) return (JDialog) w;
			return null;
		});
	}

	public static boolean dialogShowing(String title) {
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) return true;
		return false;
	}

	/** the field that follows the label starting with this text in its panel */
	public static Component fieldAfter(Container in, String label) throws Exception {
		return onEdt(() -> {
			// This is a prefix match, so the label may read longer than the text given.
			JLabel l = find(in, JLabel.class, x -> x.getText() != null && x.getText().startsWith(label));
			Container parent = l.getParent();
			// This returns the label's next sibling in its own parent, or null when the label is
			// the last component.
			for (int i = 0; i < parent.getComponentCount() - 1; i++)
				if (parent.getComponent(i) == l) return parent.getComponent(i + 1);
			return null;
		});
	}

	/** types into the text field that follows a label */
	public static void type(Container in, String label, String text) throws Exception {
		JTextField f = (JTextField) fieldAfter(in, label);
		onEdt(() -> { f.setText(text); return null; });
	}

	/** selects a list's item */
	public static void select(JList<?> list, Object value) throws Exception {
		onEdt(() -> { list.setSelectedValue(value, true); return null; });
	}

	/** the first node of a tree whose text is this, or null */
	public static DefaultMutableTreeNode node(JTree tree, String text) throws Exception {
		return onEdt(() -> {
			// Depth-first order visits children before their parents, so a deeper node wins over
			// an ancestor with the same text.
			Enumeration<?> e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration();
			while (e.hasMoreElements()) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
				if (text.equals(String.valueOf(node.getUserObject()))) return node;
			}
			return null;
		});
	}

	/** selects the first node of a tree whose text is this */
	public static void selectNode(JTree tree, String text) throws Exception {
		DefaultMutableTreeNode node = node(tree, text);
		if (node == null) throw new AssertionError("no node " + text);
		onEdt(() -> {
			TreePath path = new TreePath(node.getPath());
			// The parent is expanded so the selected node is visible.
			tree.expandPath(path.getParentPath());
			tree.setSelectionPath(path);
			return null;
		});
	}

	/** chooses the item with this action command from the popup menu a component's mouse listener shows */
	public static void choosePopupItem(Component owner, String command) throws Exception {
		JMenuItem item = onEdt(() -> {
			// The popup is reached by reflection: every JPopupMenu-typed field of each of the
			// owner's mouse listeners is searched. The first item with a matching action command
			// wins.
			for (MouseListener l : owner.getMouseListeners())
				for (Field f : l.getClass().getDeclaredFields())
					if (JPopupMenu.class.isAssignableFrom(f.getType())) {
						// This lets fields that are not public be read.
						f.setAccessible(true);
						JMenuItem found = menuItem((JPopupMenu) f.get(l), command);
						if (found != null) return found;
					}
			return null;
		});
		SwingUtilities.invokeLater(() -> item.doClick());
		sync();
	}

	private static JMenuItem menuItem(MenuElement menu, String command) {
		for (MenuElement e : menu.getSubElements()) {
			// Items are matched by action command, not text. The recursion also reaches items
			// inside submenus.
			if (e instanceof JMenuItem && command.equals(((JMenuItem) e).getActionCommand())) return (JMenuItem) e;
			JMenuItem inner = menuItem(e, command);
			if (inner != null) return inner;
		}
		return null;
	}

	/** chooses one file, or several, in the open file chooser dialog */
	public static void chooseFile(File... files) throws Exception {
		JDialog d = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && find((JDialog) w, JFileChooser.class, c -> true) != null) return (JDialog) w;
			return null;
		});
		onEdt(() -> {
			JFileChooser chooser = find(d, JFileChooser.class, c -> true);
			if (files.length == 1) chooser.setSelectedFile(files[0]);
			else chooser.setSelectedFiles(files);
			// This closes the chooser as its approve button would.
			chooser.approveSelection();
			return null;
		});
		sync();
	}

	public static <T> T find(Container in, Class<T> type, Predicate<T> test) {
		List<T> all = findAll(in, type, test);
		return all.isEmpty() ? null : all.get(0);
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> findAll(Container in, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<T>();
		for (Component c : in.getComponents()) {
			if (type.isInstance(c) && test.test((T) c)) found.add((T) c);
			if (c instanceof Container) found.addAll(findAll((Container) c, type, test));
		}
		return found;
	}

	public static <T> T waitFor(Callable<T> probe) throws Exception {
		// The budget is 15 seconds with a probe every 50 ms, which is about 300 probes before
		// failing.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Each probe runs on the event thread, so it reads component state the event thread is
			// not changing at that moment.
			T t = onEdt(probe);
			if (t != null) return t;
			Thread.sleep(50);
		}
		fail("timed out waiting");
		return null;
	}

	public static <T> T onEdt(Callable<T> call) throws Exception {
		// When the caller is already on the event thread, the call runs directly, because
		// invokeAndWait throws an Error when called from the event thread.
		if (SwingUtilities.isEventDispatchThread()) return call.call();
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			// The exception is kept and rethrown on the calling thread, so it fails the test there
			// instead of reaching the uncaught handler.
			try { result.set(call.call()); } catch (Exception e) { error.set(e); }
		});
		if (error.get() != null) throw error.get();
		return result.get();
	}

	public static void sync() throws Exception {
		// This is an empty round trip: it returns once every event queued before it has been
		// processed.
		onEdt(() -> null);
	}

	/** closes every window the test left */
	public static void closeAll() throws Exception {
		// Event thread errors are checked before the windows are disposed, so the failure is
		// charged to the test that caused it.
		assertNoEdtError();
		onEdt(() -> {
			for (Window w : Window.getWindows()) w.dispose();
			return null;
		});
	}

	public static Connection jdbc(String user, String password) throws Exception {
		// This uses the MariaDB driver on localhost's default port 3306.
		return DriverManager.getConnection("jdbc:mariadb://localhost:3306/" + DATABASE, user, password);
	}

	public static PreparedStatement prepare(Connection c, String sql, Object... params) throws Exception {
		PreparedStatement s = c.prepareStatement(sql);
		// JDBC parameter indexes start at 1.
		for (int i = 0; i < params.length; i++) s.setObject(i + 1, params[i]);
		return s;
	}

	/** the first column of the first row of a query, read as the test account */
	public static Object query(String sql, Object... params) throws Exception {
		// Each call opens its own connection. A missing row and an SQL NULL in the first column
		// both give null.
		try (Connection c = jdbc(ACCOUNT, PASSWORD); ResultSet rs = prepare(c, sql, params).executeQuery()) {
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	public static void execute(String sql, Object... params) throws Exception {
		try (Connection c = jdbc(ACCOUNT, PASSWORD)) {
			prepare(c, sql, params).execute();
		}
	}
}
