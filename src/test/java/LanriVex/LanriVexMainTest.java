/*
 * Drives the main window's login, reconnection and password change, and checks each outcome both
 * on screen and in the database. Server sessions are read from information_schema.processlist, so
 * a login can be tied to exactly one new connection and a replacing login to a different one. Each
 * test starts its own window and the AfterEach hook closes all of them. The password test sets the
 * account's password back in a finally block, so the other tests can still log in with PASSWORD.
 */
package LanriVex;

import static LanriVex.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JPasswordField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LanriVexMainTest {

	@AfterEach
	void close() throws Exception {
		closeAll();
	}

	/** ids of the test account's connections to the test database, other than the one asking */
	private static Set<String> sessions() throws Exception {
		// GROUP_CONCAT folds every matching connection id into one comma-separated value, or SQL
		// NULL when there is none. The query's own connection is left out, so only the
		// application's sessions are counted.
		Object ids = query("SELECT GROUP_CONCAT(id) FROM information_schema.processlist WHERE user = ? AND db = ? AND id <> CONNECTION_ID()",
				ACCOUNT, DATABASE);
		// Null becomes an empty set; otherwise the text is split, so "12,15" gives {"12", "15"}.
		return ids == null ? new HashSet<String>() : new HashSet<String>(Arrays.asList(ids.toString().split(",")));
	}

	@Test
	void loginConnectsAndASecondLoginReplacesTheSessionOnlyWhenItSucceeds() throws Exception {
		Set<String> before = sessions();
		LanriVexMain main = startMain();
		loginAsTestAccount(main);
		Set<String> first = sessions();
		// Subtracting the sessions that existed before leaves only those the login opened, which
		// must be exactly one.
		first.removeAll(before);
		assertEquals(1, first.size());
		LanriVexPersons people = openWindow(main, "People", LanriVexPersons.class);
		// a failed second login keeps the session and its windows
		chooseMenu(main, "connect");
		login(main, ACCOUNT, "wrong");
		answer("Connection failed", "OK");
		assertTrue(onEdt(() -> menuItem(main, "change password").isEnabled() && people.isDisplayable()));
		assertTrue(sessions().containsAll(first));
		// a successful one closes the old session and the windows opened on it
		login(main, ACCOUNT, PASSWORD);
		// The condition returns null until the People window is no longer displayable, that is,
		// until it has been disposed with the old session.
		waitFor(() -> people.isDisplayable() ? null : true);
		waitFor(() -> {
			Set<String> now = sessions();
			now.removeAll(before);
			// Exactly one new session that differs from the first shows that the old connection
			// was replaced, not joined by a second one.
			return now.size() == 1 && !now.equals(first) ? true : null;
		});
		assertTrue(menuItem(main, "change password").isEnabled());
	}

	@Test
	void loginRefusesEmptyUserAndWrongPassword() throws Exception {
		LanriVexMain main = startMain();
		submitLogin(main, "");
		// the window answers before any password is asked
		assertEquals("Enter the user name!", answer("No user name entered!", "OK"));
		// No password dialog may have appeared, and the menu stays logged out: change password is
		// disabled while exit is still enabled.
		assertFalse(dialogShowing("Enter password!"));
		assertFalse(menuItem(main, "change password").isEnabled());
		assertTrue(menuItem(main, "exit").isEnabled());
		// a wrong password shows the driver's message and opens the login again
		closeAll();
		LanriVexMain retry = startMain();
		login(retry, ACCOUNT, "wrong");
		assertTrue(answer("Connection failed", "OK").contains("Access denied"));
		login(retry, ACCOUNT, PASSWORD);
		waitFor(() -> menuItem(retry, "change password").isEnabled() ? true : null);
	}

	@Test
	void serverAndDatabaseListsStartUnchosenAndACancelledNewEntryAddsNothing() throws Exception {
		java.io.File settings = java.io.File.createTempFile("lanrivex", ".properties");
		settings.deleteOnExit();
		java.nio.file.Files.writeString(settings.toPath(), "servers=localhost,elsewhere\ndatabases=" + DATABASE + ",other\n");
		LanriVexMain main = onEdt(() -> new LanriVexMain(settings.getPath()));
		LanriVexLoginWindow login = waitFor(() -> find(main.getContentPane(), LanriVexLoginWindow.class, f -> f.isVisible()));
		java.util.List<javax.swing.JComboBox> combos = onEdt(() -> findAll(login, javax.swing.JComboBox.class, c -> true));
		submitLogin(main, ACCOUNT);
		// With a user given but nothing chosen in either list, the window refuses for want of a
		// database, which shows that the lists start with no selection.
		assertEquals("Enter the name of the database!", answer("No database entered!", "OK"));
		for (javax.swing.JComboBox<?> combo : combos) {
			int items = onEdt(() -> combo.getItemCount());
			// Selecting the last item opens an Input dialog. The selection is queued with
			// invokeLater, so the test thread stays free to cancel that dialog.
			javax.swing.SwingUtilities.invokeLater(() -> combo.setSelectedIndex(items - 1));
			click(waitForDialog("Input"), "Cancel");
			assertEquals(-1, (int) onEdt(() -> combo.getSelectedIndex()));
			assertEquals(items, (int) onEdt(() -> combo.getItemCount()));
		}
		onEdt(() -> { combos.get(0).setSelectedItem(DATABASE); combos.get(1).setSelectedItem("localhost"); return null; });
		loginAsTestAccount(main);
	}

	@Test
	void changePasswordThenLogInWithIt() throws Exception {
		LanriVexMain main = startMain();
		loginAsTestAccount(main);
		chooseMenu(main, "change password");
		JDialog d = waitForDialog("Change password");
		click(d, "ok");
		assertEquals("The entered Passwords do noth match", answer("Password mismatch", "OK"));
		onEdt(() -> {
			List<JPasswordField> f = findAll(d, JPasswordField.class, x -> true);
			f.get(0).setText("one");
			f.get(1).setText("other");
			return null;
		});
		click(d, "ok");
		assertEquals("The entered Passwords do noth match", answer("Password mismatch", "OK"));
		// The finally block logs in with the new password and sets it back to PASSWORD. If the
		// change never took effect, that login fails and the exception is ignored, leaving the old
		// password in place.
		try {
			onEdt(() -> {
				for (JPasswordField f : findAll(d, JPasswordField.class, f -> true)) f.setText("changed1");
				return null;
			});
			click(d, "ok");
			assertEquals("New password stored in database.", answer("Information", "OK"));
			closeAll();
			LanriVexMain again = startMain();
			login(again, ACCOUNT, "changed1");
			waitFor(() -> menuItem(again, "change password").isEnabled() ? true : null);
		} finally {
			try (var c = jdbc(ACCOUNT, "changed1")) {
				prepare(c, "SET PASSWORD = PASSWORD(?)", PASSWORD).execute();
			} catch (Exception notChanged) {
			}
		}
	}
}
