package LanriVexHelperFunctions;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Text and tree helpers shared by the windows.
 */
public class LanriVexTextHelpers {

	/**
	 * Returns the text as it is to be stored. Callers hand the result to LanriVexAccess.insertNewRow
	 * or updateRow, which bind it as a statement parameter, so nothing is escaped here.
	 * @param text the text typed by the user
	 * @return the text, or "" for null
	 */
	public static String textSanitiser(String text) {
		// Null becomes "" so callers can store the result without a null check.
		return text == null ? "" : text;
	}

	/**
	 * @param date text to check
	 * @return true for a date written as yyyy-MM-dd
	 */
	public static boolean dateCheck(String date) {
		// Checks the shape only: 2024-13-45 passes.
		return date != null && date.matches("[0-9]{4}[-]{1}[0-9]{2}[-]{1}[0-9]{2}");
	}

	/**
	 * @return today as yyyy-MM-dd
	 */
	public static String getDateInMySQLFormat() {
		// Uses the default time zone of the JVM.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * Expands again, after the tree got a new model, the rows whose path reads as one of the paths
	 * expanded before. Parents are expanded before their children, so that the children's rows
	 * exist when they are looked for.
	 * @param tree the tree with its new model
	 * @param expanded the paths expanded in the old model, null when none were
	 */
	public static void expandTree(JTree tree, Enumeration<TreePath> expanded) {
		if (expanded == null) return;
		// The enumeration is used up here and cannot be read again.
		List<TreePath> oldPaths = Collections.list(expanded);
		// Shorter paths first, so parents expand before their children are looked for.
		oldPaths.sort(Comparator.comparingInt(TreePath::getPathCount));
		for (TreePath old : oldPaths) {
			// getRowCount is read on every pass, because each expansion adds rows.
			for (int row = 0; row < tree.getRowCount(); row++) {
				TreePath path = tree.getPathForRow(row);
				// Paths are compared by their text, since the new model's nodes are other objects;
				// only the first row with matching text is expanded.
				if (path.toString().equals(old.toString())) {
					tree.expandPath(path);
					break;
				}
			}
		}
	}
}
