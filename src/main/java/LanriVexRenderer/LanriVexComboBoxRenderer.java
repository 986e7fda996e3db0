package LanriVexRenderer;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Draws the items of a combo box as usual and shows the tip of the item under the mouse.
 */
public class LanriVexComboBoxRenderer extends BasicComboBoxRenderer {

	private String[] tips;

	/**
	 * @param tips one tooltip per item, in the order of the items
	 */
	public LanriVexComboBoxRenderer(String[] tips) {
		this.tips = tips;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The label is set up by the superclass; only the tooltip is added here.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// the item under the mouse is the selected one while the list is open
		if (isSelected && index > -1 && index < tips.length)
			list.setToolTipText(tips[index]);
		return this;
	}
}
