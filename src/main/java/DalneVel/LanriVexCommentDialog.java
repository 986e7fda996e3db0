/*
 * Collects free-text comments in a modal Swing window, either one comment or one per data file,
 * and can fill the text from property-file templates or from recording settings stored in the
 * database. Each constructor stores its inputs and then builds and shows the window, and the call
 * blocks until ok or cancel hides it. The button handlers write the result into `comment` or
 * `comments` and set `state`, and callers read them afterwards through the getters. In the
 * template layout, the link button sets `link` so that ok writes the edited text back to the
 * chosen `recSettings` row instead of returning it as a plain comment.
 */
package DalneVel;

import LanriVex.LanriVexAccess;

import LanriVexHelperFunctions.LanriVexTextHelpers;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The visible window is the separate `dialog` built by the setup methods, not this object, which
 * serves as the parent of the option panes.
 */
public class LanriVexCommentDialog extends JDialog
{

	/**
	 * Modal window built anew by each setup method and hidden by `closeInsertComment`, which ends
	 * the blocking `setVisible(true)` call in the constructor.
	 */
	private JDialog dialog;
	private Container contentPane;
	/**
	 * Shared text area that every handler reads from and writes to; `setInputPanel` replaces it
	 * each time it runs.
	 */
	protected JTextArea commentText;

	/**
	 * Single-comment result: sanitised text, "linked to:" plus the settings id, or "" after
	 * cancel.
	 */
	private String comment;

	private String expID;
	private String projectID;
	private String title;

	/**
	 * One entry per data file, at the same index as its name in `dataSetList`; entries start as
	 * null until visited and saved.
	 */
	private String[] comments;

	// labels for buttons
	private JButton nextCommentBtn;
	private JButton prevCommentBtn;
	private JButton cancelBtn;
	private JButton openBtn;
	private JButton openToLinkBtn;
	private JButton fromTemplateBtn;

	// selection type constants
	public static final int SINGLE_COMMENT = 0;
	/**
	 * Also chosen by the constructors that take a type argument, whatever value they pass.
	 */
	public static final int MULTI_COMMENTS = 1;
	public static final int TEMPLATE_COMMENT = 2;

	/**
	 * Exists only in the multi-comment layout; its selected index decides which `comments` entry
	 * is shown and saved.
	 */
	private JList dataSetList;

	/**
	 * Switches ok and cancel between the `comments` array and the single `comment`.
	 */
	private boolean multiComments;

	private LanriVexAccess db;

	protected JPanel inputPanel;

	protected JPanel buttonPanel;

	/**
	 * True only after ok; cancel sets it false, and closing the window from its title bar hides it
	 * with the value unchanged.
	 */
	public boolean state = false;

	/**
	 * Set true by the link button before the settings lookup, and reset to false when no settings
	 * exist or the selection is cancelled or empty.
	 */
	public boolean link = false;

	/**
	 * Id of the `recSettings` row chosen through re-use or link; ok uses it to update the row when
	 * `link` is set.
	 */
	public Object settingsID;

	/**
	 * Keys serve as template names and values as template texts for `newFromTemplateBtnPressed`.
	 */
	private static ResourceBundle resources = null;

	static
	{
		// Initialize properties
		try
		{
			resources = ResourceBundle.getBundle("resources.RecSettings");
		}
		catch (MissingResourceException mre)
		{
			System.err
					.println("resources/RecSettings.properties not found");
			// The class cannot offer templates without the bundle, so the whole process ends while
			// the class loads.
			System.exit(1);
		}
	}

	/**
	 * constructor
	 */
	public LanriVexCommentDialog()
	{
		this.comment = "";
		this.title = "insert comments";
		this.multiComments = false;
		this.setSingleCommentGUI("");
	}

	/**
	 * constructor
	 */
	public LanriVexCommentDialog(LanriVexAccess dbaccess)
	{
		this.db = dbaccess;
		this.title = "insert comments";
		this.comment = "";
		this.multiComments = false;
		this.setSingleCommentGUI("");
	}

	/**
	 * constructor
	 */
	public LanriVexCommentDialog(LanriVexAccess dbaccess, int type, String expID)
	{
		this.db = dbaccess;
		this.title = "insert comments";
		this.expID = expID;
		this.multiComments = false;
		// The `type` argument is not read: the two-argument setup always builds the template
		// layout.
		this.setSingleCommentGUI("", type);
	}

	/**
	 * constructor
	 */
	public LanriVexCommentDialog(LanriVexAccess dbaccess, String title,
			String oldComment, int type, String expID, String projectID)
	{
		this.db = dbaccess;
		this.expID = expID;
		this.projectID = projectID;
		this.title = title;
		this.multiComments = false;
		this.setSingleCommentGUI(oldComment, type);
	}

	/**
	 * constructor
	 */
	public LanriVexCommentDialog(String oldComment, LanriVexAccess dbaccess)
	{
		this.db = dbaccess;
		this.title = "insert comments";
		this.comment = "";
		this.multiComments = false;
		this.setSingleCommentGUI(oldComment);
	}

	/**
	 * constructor
	 * 
	 * @param dataFiles
	 *          , data files under edit, their names are displayed
	 */
	public LanriVexCommentDialog(File[] dataFiles, LanriVexAccess dbaccess)
	{
		this.db = dbaccess;
		this.title = "insert comments";
		// Sized so that index i matches the i-th file name in the list.
		this.comments = new String[dataFiles.length];
		// The flag is set before setMultiCommentsGUI, which blocks until the modal dialog has
		// closed, so that ok and cancel handle the several comments.
		this.multiComments = true;
		this.setMultiCommentsGUI(dataFiles);
	}

	// set the GUI for a single comment, e.g. comment for new recording setting
	private void setSingleCommentGUI(String initialText)
	{
		this.dialog = new JDialog();
		// Being modal, the `setVisible(true)` call at the end blocks until ok or cancel hides the
		// window.
		this.dialog.setModal(true);
		this.dialog.setTitle(this.title);
		this.dialog.setLocation(100, 100);
		this.contentPane = this.dialog.getContentPane();
		this.dialog.setSize(255, 300);
		this.contentPane.setLayout(new BorderLayout());
		this.inputPanel = this.setInputPanel(SINGLE_COMMENT);
		this.buttonPanel = this.setButtonPanel(SINGLE_COMMENT);
		this.contentPane.add(inputPanel, BorderLayout.CENTER);
		this.contentPane.add(buttonPanel, BorderLayout.SOUTH);
		// set the initial Text
		this.commentText.setText(initialText);
		this.dialog.setVisible(true);
	}

	// set the GUI for a single comment, e.g. comment for new recording setting
	private void setSingleCommentGUI(String initialText, int type)
	{
		this.dialog = new JDialog();
		this.dialog.setModal(true);
		this.dialog.setTitle(this.title);
		this.dialog.setLocation(100, 100);
		this.contentPane = this.dialog.getContentPane();
		this.dialog.setSize(255, 300);
		this.contentPane.setLayout(new BorderLayout());
		// Unlike the one-argument variant, this layout adds the template, re-use and link buttons.
		this.inputPanel = this.setInputPanel(TEMPLATE_COMMENT);
		this.buttonPanel = this.setButtonPanel(TEMPLATE_COMMENT);
		this.contentPane.add(inputPanel, BorderLayout.CENTER);
		this.contentPane.add(buttonPanel, BorderLayout.SOUTH);
		// set the initial Text
		this.commentText.setText(initialText);
		this.dialog.setVisible(true);
	}

	// set up gui for multi comment input
	private void setMultiCommentsGUI(File[] dataFiles)
	{
		this.dialog = new JDialog();
		this.dialog.setModal(true);
		this.dialog.setTitle(this.title);
		this.dialog.setLocation(100, 100);
		this.contentPane = this.dialog.getContentPane();
		// Taller than the single layout to make room for the 165-pixel dataset panel above the
		// comment area.
		this.dialog.setSize(255, 470);
		this.contentPane.setLayout(new BorderLayout());
		this.inputPanel = this.setInputPanel(MULTI_COMMENTS);
		this.buttonPanel = this.setButtonPanel(MULTI_COMMENTS);
		this.contentPane.add(inputPanel, BorderLayout.CENTER);
		this.contentPane.add(buttonPanel, BorderLayout.SOUTH);
		// Selecting index 0 here fires the list listener, which shows `comments[0]` before the
		// window becomes visible.
		this.fillDataSetList(dataFiles);
		this.dialog.setVisible(true);
	}

	/**
	 * Builds ok and cancel for every layout, then adds the extra buttons the layout needs; the
	 * fields for next, previous, template, re-use and link stay null in layouts that lack them.
	 */
	private JPanel setButtonPanel(int type)
	{
		JPanel centerButtonPanel = new JPanel();
		centerButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		centerButtonPanel.setPreferredSize(new Dimension(255, 75));

		this.cancelBtn = new JButton("cancel");
		this.cancelBtn.setToolTipText("canel input and return without saving");
		this.cancelBtn.setPreferredSize(new Dimension(75, 25));
		this.cancelBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
		this.cancelBtn.addActionListener(new java.awt.event.ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{

				cancelBtnPressed();
			}
		});

		JButton okBtn = new JButton("ok");
		okBtn.setToolTipText("save entered information (if new) and link data to it");
		okBtn.setPreferredSize(new Dimension(75, 25));
		okBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
		okBtn.addActionListener(new java.awt.event.ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{

				okBtnPressed();
			}
		});

		switch (type)
		{
			case SINGLE_COMMENT:
				centerButtonPanel.add(okBtn);
				centerButtonPanel.add(cancelBtn);
				break;
			case MULTI_COMMENTS:
				this.nextCommentBtn = new JButton("next");
				this.nextCommentBtn.setToolTipText("accept comment and go to next dataset");
				this.nextCommentBtn.setPreferredSize(new Dimension(75, 25));
				this.nextCommentBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
				this.nextCommentBtn.addActionListener(new java.awt.event.ActionListener()
				{

					public void actionPerformed(ActionEvent e)
					{

						nextDataSetBtnPressed();
					}
				});

				this.prevCommentBtn = new JButton("previous");
				this.prevCommentBtn.setToolTipText("accept actual comment and go back to previos dataset");
				this.prevCommentBtn.setPreferredSize(new Dimension(75, 25));
				this.prevCommentBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
				this.prevCommentBtn.addActionListener(new java.awt.event.ActionListener()
				{

					public void actionPerformed(ActionEvent e)
					{

						prevDataSetBtnPressed();
					}
				});

				centerButtonPanel.add(nextCommentBtn);
				centerButtonPanel.add(prevCommentBtn);
				centerButtonPanel.add(okBtn);
				centerButtonPanel.add(cancelBtn);
				break;
			case TEMPLATE_COMMENT:
				this.fromTemplateBtn = new JButton("open template");
				this.fromTemplateBtn
						.setToolTipText("new setting according to predefined template");
				this.fromTemplateBtn.setPreferredSize(new Dimension(75, 25));
				this.fromTemplateBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
				this.fromTemplateBtn.setMargin(new Insets(2, 2, 2, 2));
				this.fromTemplateBtn
						.addActionListener(new java.awt.event.ActionListener()
						{

							public void actionPerformed(ActionEvent e)
							{

								newFromTemplateBtnPressed();
							}
						});

				this.openBtn = new JButton("re-use existing");
				openBtn.setToolTipText("new entry but re-use settings specified for another dataset");
				openBtn.setMargin(new Insets(2, 2, 2, 2));
				openBtn.setPreferredSize(new Dimension(75, 25));
				openBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
				openBtn.addActionListener(new java.awt.event.ActionListener()
				{

					public void actionPerformed(ActionEvent e)
					{

						openSettingsBtnPressed();
					}
				});

				this.openToLinkBtn = new JButton("link to  existing");
				openToLinkBtn
						.setToolTipText("open settings specified for another dataset and link to them");
				openToLinkBtn.setMargin(new Insets(1, 1, 1, 1));
				openToLinkBtn.setPreferredSize(new Dimension(75, 25));
				openToLinkBtn.setFont(new Font("SansSerif", Font.BOLD, 9));
				openToLinkBtn.addActionListener(new java.awt.event.ActionListener()
				{

					public void actionPerformed(ActionEvent e)
					{

						// The flag must be set before the lookup, which clears it again when
						// nothing suitable is chosen.
						link = true;
						openSettingsBtnPressed();
					}
				});

				// Only re-use is disabled for an experiment id of "-1"; link stays available.
				if ("-1".equals(expID))
				{
					openBtn.setEnabled(false);
				}

				centerButtonPanel.add(openToLinkBtn);
				centerButtonPanel.add(openBtn);
				centerButtonPanel.add(okBtn);
				centerButtonPanel.add(fromTemplateBtn);
				centerButtonPanel.add(cancelBtn);

				break;
		}
		return centerButtonPanel;
	}
	

	/**
	 * Builds the comment area for every layout and, for MULTI_COMMENTS only, the dataset list
	 * above it.
	 */
	private JPanel setInputPanel(int type)
	{
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BorderLayout());
		JPanel commentPanel = new JPanel();

		commentPanel.setBorder(BorderFactory.createTitledBorder("comments"));
		commentPanel.setPreferredSize(new Dimension(250, 200));
		commentPanel.setLayout(new BorderLayout());

		commentText = new JTextArea();
		commentText.setWrapStyleWord(true);
		commentText.setFont(new Font("SansSerif", Font.PLAIN, 10));
		commentText.setEnabled(true);

		JScrollPane commentScrollPane = new JScrollPane(commentText);
		commentScrollPane.setAutoscrolls(true);
		commentScrollPane.setPreferredSize(new Dimension(300, 200));

		commentPanel.add(commentScrollPane, BorderLayout.CENTER);

		centerPanel.add(commentPanel, BorderLayout.CENTER);

		if (type == MULTI_COMMENTS)
		{
			JPanel dataSetPanel = new JPanel();
			dataSetPanel.setLayout(new BorderLayout());
			dataSetPanel.setBorder(BorderFactory.createTitledBorder("datasets"));
			dataSetPanel.setPreferredSize(new Dimension(250, 165));

			DefaultListModel model = new DefaultListModel();
			dataSetList = new JList(model);
			dataSetList.setEnabled(true);
			dataSetList.addListSelectionListener(new ListSelectionListener()
			{

				public void valueChanged(ListSelectionEvent e)
				{

					// Index -1 means nothing is selected, for example while the model is cleared,
					// and would be out of range for `comments`.
					if (dataSetList.getSelectedIndex() != -1)
					{
						commentText.setText(comments[dataSetList.getSelectedIndex()]);
					}
				}
			});
			JScrollPane dataSetScrollPane = new JScrollPane(dataSetList);
			dataSetPanel.add(dataSetScrollPane, BorderLayout.NORTH);
			centerPanel.add(dataSetPanel, BorderLayout.NORTH);

		}
		return centerPanel;
	}

	/**
	 * Shows file names only, with no paths, and selects the first entry; an empty file array
	 * leaves nothing selected.
	 */
	private void fillDataSetList(File[] dataFiles)
	{
		DefaultListModel model = (DefaultListModel) this.dataSetList.getModel();
		model.removeAllElements();

		for (int i = 0; i < dataFiles.length; i++)
		{
			model.addElement(dataFiles[i].getName());
		}
		this.dataSetList.setSelectedIndex(0);
	}

	/**
	 * Saves the shown text into the current entry, then moves forward and wraps at the end: with 3
	 * files, index 2 goes to 0.
	 */
	private void nextDataSetBtnPressed()
	{
		comments[this.dataSetList.getSelectedIndex()] = this.commentText.getText();
		// The bound is `comments.length`, which equals the number of list entries.
		if (this.dataSetList.getSelectedIndex() + 1 < comments.length)
		{
			this.dataSetList.setSelectedIndex(this.dataSetList.getSelectedIndex() + 1);
		}
		else
		{
			this.dataSetList.setSelectedIndex(0);
		}
		// The selection change has already loaded this text through the listener; setting it again
		// here does the same.
		this.commentText.setText(comments[this.dataSetList.getSelectedIndex()]);
	}

	/**
	 * Mirror of next: with 3 files, index 0 wraps to 2.
	 */
	private void prevDataSetBtnPressed()
	{
		comments[this.dataSetList.getSelectedIndex()] = this.commentText.getText();
		if (this.dataSetList.getSelectedIndex() > 0)
		{
			this.dataSetList.setSelectedIndex(this.dataSetList.getSelectedIndex() - 1);
		}
		else
		{
			this.dataSetList.setSelectedIndex(comments.length - 1);
		}
		this.commentText.setText(comments[this.dataSetList.getSelectedIndex()]);
	}

	/**
	 * Replaces the current text with a template chosen from the bundle's keys; cancelling the
	 * choice leaves the text unchanged.
	 */
	private void newFromTemplateBtnPressed()
	{
		// open a template from list of predefined templates
		Set<String> keys = resources.keySet();
		// The first key becomes the preselected choice.
		Object[] options = keys.toArray();
		Object template = JOptionPane.showInputDialog(this,
				"Please select the template:", "Select template",
				JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		
		if (template != null)
		{
			this.commentText.setText(resources.getString(template.toString()));
		}
	}

	/**
	 * Offers every recording-settings id used by a dataset in this project, labelled "dataset -
	 * experiment", and loads the chosen settings text into the area.
	 */
	private void openSettingsBtnPressed()
	{

		// get list of all recSettingsID from datasets belonging to this project
		// get the names of the datasets and
		// present a selection of the datasets to select from

		Object[] settingsIDs = this.db.getDistinctColumnValues(
				"datasets d, experimentRegister er", "d.recSettingsID",
				"d.experimentID = er.experimentID AND er.projectID = '"
						+ escapeSqlLiteral(String.valueOf(this.projectID))
						+ "' AND d.recSettingsID IS NOT null");
		// With no ids found the selection pane is not shown, because `datasetNames[0]` would not
		// exist.
		if (settingsIDs.length > 0)
		{
			// Parallel to `settingsIDs`: label i describes the dataset that uses id i.
			Object[] datasetNames = new Object[settingsIDs.length];
			for (int i = 0; i < settingsIDs.length; i++)
			{
				datasetNames[i] = this.db.getColumnValue(
						"datasets d, experiments e",
						"CONCAT(d.name,' - ',e.name)", "d.recSettingsID ='"
								+ escapeSqlLiteral(String.valueOf(settingsIDs[i]))
								+ "' AND d.experimentID = e.ID");
			}
			// ask for dataset
			Object dataset = JOptionPane.showInputDialog(this,
					"Please select the dataset of which you want to recSettings:",
					"Select dataset", JOptionPane.QUESTION_MESSAGE, null, datasetNames,
					datasetNames[0]);
			// A null choice means the selection pane was cancelled.
			if (dataset != null)
			{
				if (!dataset.toString().isEmpty())
					{
					// present the recording settings as comment

					// get settingsID of dataset: the chosen label's position is that of its ID,
					// as names may hold hyphens themselves
					this.settingsID = settingsIDs[java.util.Arrays.asList(datasetNames).indexOf(dataset)];

					// get comment
					String comment = this.db.getColumnValue("recSettings",
							"settings", "id ='"
									+ escapeSqlLiteral(String.valueOf(this.settingsID)) + "'").toString();

					// This local `comment` hides the field, so only the text area changes here; ok
					// decides what is stored.
					this.commentText.setText(comment);
				}
				else
				{
					this.link = false;
				}

			}
			else
			{
				this.link = false;
			}
		}
		else
		{
			// no recording settings to link to
			this.link = false;
		}
	}

	private void openCommentBtnPressed()
	{
	}

	// escape a value for use inside a quoted SQL string literal
	private static String escapeSqlLiteral(String value)
	{
		// Backslashes are doubled first so the quote step adds no backslashes that would be
		// doubled again: O'Brien becomes O''Brien and a\b becomes a\\b.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Stores the result according to the mode, marks success and hides the window, which lets the
	 * constructor return.
	 */
	private void okBtnPressed()
	{
		// Only the entry now on screen is sanitised and stored here; other entries keep what next
		// and previous saved.
		if (this.multiComments)
		{
			// add the text to the comments string array
			comments[this.dataSetList.getSelectedIndex()] = LanriVexTextHelpers
					.textSanitiser(this.commentText.getText());
		}
		else
		{
			// Linking edits the shared settings row itself, so the caller receives a reference to
			// it instead of the text.
			if (this.link)
			{
				// write the edited text back to the linked settings
				Vector<String> values = new Vector<String>();
				values.add(LanriVexTextHelpers.textSanitiser(this.commentText.getText()));
				this.db.updateRow("recSettings", values, new String[]{"settings"}, "id ='"
						+ escapeSqlLiteral(String.valueOf(this.settingsID)) + "'");
				// Callers get the marker "linked to:" followed by the id, for example "linked
				// to:42".
				this.comment = "linked to:" + this.settingsID;
			}
			else
			{
				this.comment = LanriVexTextHelpers.textSanitiser(this.commentText.getText());
			}
		}
		// Set before hiding, so the value is final once the blocking constructor returns.
		this.state = true;
		this.closeInsertComment();
	}

	private void cancelBtnPressed()
	{
		// Every entry is cleared, including those saved with next and previous, so callers get no
		// partial input.
		if (this.multiComments)
		{
			for (int i = 0; i < comments.length; i++)
			{
				comments[i] = "";
			}
		}
		else
		{
			this.comment = "";
		}
		// Callers tell a cancel from an empty ok by this flag, as both can leave empty text.
		this.state = false;
		this.closeInsertComment();
	}

	/**
	 * Returns the array itself; it is null unless the File[] constructor was used.
	 */
	public String[] getComments()
	{
		return this.comments;
	}

	/**
	 * Null is possible for the constructors that do not set `comment` when the window is closed
	 * without ok or cancel.
	 */
	public String getComment()
	{
		return this.comment;
	}

	/**
	 * Hides rather than disposes, so the window is not released after this call.
	 */
	private void closeInsertComment()
	{
		this.dialog.setVisible(false);
	}

}
