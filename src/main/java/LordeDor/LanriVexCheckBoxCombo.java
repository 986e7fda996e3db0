package LordeDor;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * A preset of the dataset import whose value is chosen in a combo box.
 */
public class LanriVexCheckBoxCombo extends LanriVexCheckBoxPreset {

	private JComboBox combo;

	public LanriVexCheckBoxCombo(String label) {
		this(label, new JComboBox());
	}

	/**
	 * The private constructor keeps a reference to the same combo box that the superclass places
	 * in the panel.
	 */
	private LanriVexCheckBoxCombo(String label, JComboBox combo) {
		super(label, combo);
		this.combo = combo;
	}

	/** @return the selected item, null when there is none */
	public Object comboGetSelectedItem() {
		return combo.getSelectedItem();
	}

	/** selects the item at index, or nothing when the list is shorter */
	public void comboSetSelectedIndex(int index) {
		// An index past the end clears the selection; one below -1 makes JComboBox throw.
		combo.setSelectedIndex(index < combo.getItemCount() ? index : -1);
	}

	public void comboSetSelectedItem(Object item) {
		combo.setSelectedItem(item);
	}

	/** replaces the items of the combo box */
	public void setSelectValues(Object[] values) {
		// Null gives an empty list.
		combo.setModel(new DefaultComboBoxModel(values == null ? new Object[0] : values));
	}
}
