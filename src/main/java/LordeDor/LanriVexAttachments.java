/*
 * Manages the attachments of the one row currently identified by id, through a link table and id
 * column that can be switched. refreshAttachmentList loads matching attachment IDs and names into
 * two parallel arrays; the names go to the JList, and the IDs are used by view and remove, looked
 * up by list index. Adding a file inserts an attachments row, writes the file into that row's
 * blob, then links it. Removing deletes the link before the attachment. The id "-1" means no
 * current row and disables the list and buttons.
 */
package LordeDor;

import DalneVel.LanriVexAttachmentViewer;
import LanriVex.LanriVexAccess;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lists the files attached to one row of a table and lets the user add, view and remove them.
 * The files are stored in attachments (ID, name, type, file); the link table holds the pairs
 * (idColumn, attachmentID).
 */
public class LanriVexAttachments extends JPanel {

	private LanriVexAccess db;
	private String linkTable;
	private String idColumn;
	/**
	 * "-1" stands for no current row. Every action that depends on the row checks for it or relies
	 * on the disabled buttons.
	 */
	private String id = "-1";
	private JList attachmentList;
	/**
	 * Parallel to the list's items: the entry at index i is the ID of the name shown at index i.
	 */
	private Object[] attachmentIDs = new Object[0];
	private JButton addBtn;
	private JButton viewBtn;
	private JButton removeBtn;

	public LanriVexAttachments(LanriVexAccess db, String linkTable, String idColumn) {
		super(new BorderLayout());
		this.db = db;
		this.linkTable = linkTable;
		this.idColumn = idColumn;
		setPreferredSize(new Dimension(160,140));
		setBorder(BorderFactory.createTitledBorder("attachments"));
		setGui();
		// The panel starts disabled until a real row is given.
		disableAttachmentList();
	}

	public LanriVexAttachments(LanriVexAccess db, String linkTable, String idColumn, Color background) {
		this(db, linkTable, idColumn);
		setBackground(background);
	}

	private void setGui() {
		attachmentList = new JList();
		attachmentList.setFont(new Font("SansSerif", Font.BOLD, 9));
		attachmentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane attachmentScrollPane = new JScrollPane(attachmentList);
		attachmentScrollPane.setPreferredSize(new Dimension(150,110));

		addBtn = createButton("add", "attach a file", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addBtnPressed();
			}
		});
		viewBtn = createButton("view", "view the attached files", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewBtnPressed();
			}
		});
		removeBtn = createButton("remove", "remove the selected attachment", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeBtnPressed();
			}
		});
		JPanel btnPanel = new JPanel(new GridLayout(1,3));
		btnPanel.setPreferredSize(new Dimension(150,20));
		btnPanel.add(addBtn);
		btnPanel.add(viewBtn);
		btnPanel.add(removeBtn);

		add(attachmentScrollPane, BorderLayout.CENTER);
		add(btnPanel, BorderLayout.SOUTH);
	}

	private JButton createButton(String text, String tip, ActionListener listener) {
		JButton btn = new JButton(text);
		btn.setFont(new Font("SansSerif", Font.BOLD, 9));
		btn.setMargin(new Insets(1,1,1,1));
		btn.setToolTipText(tip);
		btn.addActionListener(listener);
		return btn;
	}

	/**
	 * Makes id the current row and lists its attachments; "-1" empties and disables the list.
	 */
	public void refreshAttachmentList(String id) {
		this.id = id;
		if (id.equals("-1")) {
			attachmentIDs = new Object[0];
			attachmentList.setListData(attachmentIDs);
			disableAttachmentList();
			return;
		}
		// The table and column names are placed into the SQL text, while id is bound as a
		// parameter. ORDER BY fixes the order so the arrays and the list match.
		Object[][] rows = db.getRows("SELECT a.ID, a.name FROM " + linkTable + " l, attachments a WHERE a.ID = l.attachmentID AND l."
				+ idColumn + " = ? ORDER BY a.ID", id);
		attachmentIDs = new Object[rows.length];
		Object[] names = new Object[rows.length];
		for (int i = 0; i < rows.length; i++) {
			attachmentIDs[i] = rows[i][0];
			names[i] = rows[i][1];
		}
		attachmentList.setListData(names);
		enableAttachmentList();
	}

	/**
	 * Switches to another link table before listing the attachments of id.
	 */
	public void refreshAttachmentList(String id, String linkTable, String idColumn) {
		// Both fields must be set before the refresh, because the refresh builds its query from
		// them.
		this.linkTable = linkTable;
		this.idColumn = idColumn;
		refreshAttachmentList(id);
	}

	public void enableAttachmentList() {
		setListEnabled(true);
	}

	public void disableAttachmentList() {
		setListEnabled(false);
	}

	private void setListEnabled(boolean enabled) {
		attachmentList.setEnabled(enabled);
		addBtn.setEnabled(enabled);
		viewBtn.setEnabled(enabled);
		removeBtn.setEnabled(enabled);
	}

	private void addBtnPressed() {
		JFileChooser chooser = new JFileChooser();
		// The id check comes first, so no file chooser opens when there is no current row.
		if (id.equals("-1") || chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
		File file = chooser.getSelectedFile();
		String name = file.getName();
		Vector<String> values = new Vector<String>();
		values.add(name);
		// The type is the extension, dot included: "scan.tif" gives ".tif", "a.b.pdf" gives
		// ".pdf", and "README" gives "".
		values.add(name.contains(".") ? name.substring(name.lastIndexOf(".")) : "");
		int attachmentID = db.insertNewRow("attachments", values, new String[]{"name", "type"});
		// A negative ID means the insert failed. Returning here means no blob and no link are
		// written.
		if (attachmentID < 0) return;
		// The blob is written only after the row exists, because it is addressed by the new row's
		// ID.
		db.writeFileToBlob("attachments", file, "file", "ID = '" + attachmentID + "'");
		Vector<String> link = new Vector<String>();
		link.add(id);
		link.add(Integer.toString(attachmentID));
		db.insertNewRow(linkTable, link, new String[]{idColumn, "attachmentID"});
		refreshAttachmentList(id);
	}

	private void viewBtnPressed() {
		if (attachmentIDs.length == 0) return;
		// With nothing selected, the viewer opens at the first attachment. It receives every ID of
		// the row.
		int index = Math.max(attachmentList.getSelectedIndex(), 0);
		new LanriVexAttachmentViewer(db, attachmentIDs, attachmentIDs[index].toString());
	}

	private void removeBtnPressed() {
		// With nothing selected, nothing is removed.
		if (attachmentList.getSelectedIndex() == -1) return;
		deleteAttachment(attachmentIDs[attachmentList.getSelectedIndex()]);
		refreshAttachmentList(id);
	}

	private void deleteAttachment(Object attachmentID) {
		// The link row is deleted before the attachment row it points to.
		db.executeUpdate("DELETE FROM " + linkTable + " WHERE " + idColumn + " = ? AND attachmentID = ?", id, attachmentID);
		db.executeUpdate("DELETE FROM attachments WHERE ID = ?", attachmentID);
	}

	/**
	 * Deletes the links and the attachments of the current row. The callers hold their own
	 * transaction around it.
	 */
	public void deleteAllAttachments() {
		// The IDs are read from the link table, not from the list, so this also deletes links made
		// since the last refresh.
		for (Object[] row : db.getRows("SELECT attachmentID FROM " + linkTable + " WHERE " + idColumn + " = ?", id))
			deleteAttachment(row[0]);
		attachmentIDs = new Object[0];
		attachmentList.setListData(attachmentIDs);
	}
}
