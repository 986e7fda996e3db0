package LordeDor;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A preset of the dataset import: a check box that switches the preset on, over the field
 * holding its value. The field is enabled while the check box is enabled and selected.
 */
abstract class LanriVexCheckBoxPreset extends JPanel {

	private JCheckBox checkbox;
	private JComponent field;

	LanriVexCheckBoxPreset(String label, JComponent field) {
		// The check box sits above its field.
		super(new GridLayout(2, 1));
		setPreferredSize(new Dimension(100, 42));
		this.checkbox = new JCheckBox(label);
		this.field = field;
		checkbox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Toggling the box re-applies the rule, so the field follows the selection.
				checkboxSetEnabled(checkbox.isEnabled());
			}
		});
		add(checkbox);
		add(field);
		// Every preset starts disabled, its field with it.
		checkboxSetEnabled(false);
	}

	public void checkboxAddActionListener(ActionListener listener) {
		checkbox.addActionListener(listener);
	}

	public boolean checkboxIsSelected() {
		return checkbox.isSelected();
	}

	public void checkboxSetEnabled(boolean enabled) {
		checkbox.setEnabled(enabled);
		// Disabling the box always disables the field as well.
		field.setEnabled(enabled && checkbox.isSelected());
	}

	public void setPresetTipText(String text) {
		checkbox.setToolTipText(text);
		field.setToolTipText(text);
	}
}
