package LordeDor;

import java.awt.event.MouseListener;

import javax.swing.JTextField;

/**
 * A preset of the dataset import whose value is typed into a text field.
 */
public class LanriVexCheckBoxTextField extends LanriVexCheckBoxPreset {

	private JTextField textField;

	public LanriVexCheckBoxTextField(String label) {
		this(label, new JTextField());
	}

	/**
	 * The private constructor keeps a reference to the same text field that the superclass places
	 * in the panel.
	 */
	private LanriVexCheckBoxTextField(String label, JTextField textField) {
		super(label, textField);
		this.textField = textField;
	}

	public String textFieldGetText() {
		return textField.getText();
	}

	public void textFieldSetText(String text) {
		textField.setText(text);
	}

	/**
	 * The listener goes to the text field only, not to the check box.
	 */
	public void textFieldAddMouseListener(MouseListener listener) {
		textField.addMouseListener(listener);
	}
}
