package LordeDor;

import LanriVex.LanriVexAccess;
import LanriVex.LanriVexHardware;
import LanriVex.LanriVexSetups;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The Journal's setups tab: the contents of the hardware and the setups windows, one tab each.
 */
public class LanriVexSetupsPanel extends JPanel {

	public LanriVexSetupsPanel(LanriVexAccess db, ImageIcon hardwareLeaf, ImageIcon setupLeaf) {
		super(new BorderLayout());
		JTabbedPane tabs = new JTabbedPane();
		// Whole windows are built and only their content panes are used; the windows are not added
		// to any desktop here.
		tabs.addTab("hardware", hardwareLeaf, new LanriVexHardware(db.getConnection(), hardwareLeaf).getContentPane());
		// Both tabs work on the connection of db.
		tabs.addTab("setups", setupLeaf, new LanriVexSetups(db.getConnection()).getContentPane());
		add(tabs, BorderLayout.CENTER);
	}
}
