/*
 * A single text area is reused to paint every cell. Each call resets the colours, font and text
 * before returning itself, so no setting carries over from the previous cell.
 */
package LanriVexRenderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a table cell's text wrapped over several lines, in the table's colours and selection.
 */
public class LanriVexTextCellRenderer extends JTextArea implements TableCellRenderer {

	public LanriVexTextCellRenderer() {
		// Wrapping at word boundaries breaks long text between words rather than inside them.
		setLineWrap(true);
		setWrapStyleWord(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setFont(table.getFont());
		// A null value is shown as an empty cell.
		setText(value == null ? "" : value.toString());
		return this;
	}
}
