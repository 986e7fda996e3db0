/*
 * Shows the stored attachments one at a time in a non-modal window, stepping through an array of
 * ids. The constructor finds the starting id, builds the buttons and panel, and draws the first
 * view. Each draw reads the attachment's name and type, then picks a view from the type. Image
 * types are copied from the blob column to a temporary file and shown through an ImageIcon. Text
 * types are read into a read-only text area. Any other type gets a plain label. The next and
 * previous buttons move idIndex and wrap at both ends.
 */
package DalneVel;

import LanriVex.LanriVexAccess;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class LanriVexAttachmentViewer extends JDialog
{
	private String id;
	private Object[] attachments;
	private Container cp;
	private LanriVexAccess db;
	private JDialog w = new JDialog();
	private JPanel centerPanel;
	/**
	 * The position in attachments of the shown item. If _id is not found it keeps its default of
	 * 0, and if _id appears more than once the last match wins.
	 */
	int idIndex;
	
	public LanriVexAttachmentViewer(LanriVexAccess db, Object[] _attachments, String _id)
	{
		this.db = db;
		w.setModal(false);
		w.setTitle("Attachment Viewer");
		w.setLocation(250,125);
		cp = w.getContentPane();
		attachments = _attachments;
		id = _id;
		
		for(int i = 0; i < attachments.length; i++)
			if(_attachments[i].toString().equals(id))
				idIndex = i;
		
		// centerPanel must exist before drawCurrentAttachment fills it.
		this.setGUI(400,500);
		this.pack();
		this.drawCurrentAttachment();
		w.setVisible(true);
	}
	
	private void setGUI(int width, int height)
	{
		cp.setLayout(new BorderLayout());
		w.setSize(width, height);
		
		this.centerPanel = new JPanel();
		this.centerPanel.setLayout(new BorderLayout());
		this.centerPanel.setBorder(BorderFactory.createTitledBorder("Attachment: "));
		// This 400x400 size is reused as the preferred size of every view placed in the panel.
		this.centerPanel.setPreferredSize(new Dimension(400,400));
		this.centerPanel.setName("test");
		
		//set buttons
		JButton closeBtn = new JButton("close");
		closeBtn.setPreferredSize(new Dimension(100,20));	
		closeBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0) 
			{
				closeWindowBtnPressed();
			}	
		});

		JButton nextFileBtn = new JButton("next");
		nextFileBtn.setPreferredSize(new Dimension(100,20));
		nextFileBtn.setFont(new Font("SansSerif", Font.PLAIN,9));
		nextFileBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0) 
			{
				// Wraps forward: with three attachments, index 2 goes to 0.
				if(idIndex < attachments.length-1)
					idIndex++;
				else
					idIndex = 0;
				
				drawCurrentAttachment();
			}			
		});
		
		JButton prevFileBtn = new JButton("previous");
		prevFileBtn .setPreferredSize(new Dimension(100,20));
		prevFileBtn.setFont(new Font("SansSerif", Font.PLAIN,9));
		prevFileBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0) 
			{
				// Wraps backward: with three attachments, index 0 goes to 2.
				if(idIndex > 0)
					idIndex--;
				else
					idIndex = attachments.length-1;
				
				drawCurrentAttachment();
			}			
		});
		
		JPanel southPanel = new JPanel();
		southPanel.setPreferredSize(new Dimension(200,30));
		southPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		
		southPanel.add(prevFileBtn);
		southPanel.add(nextFileBtn);
		southPanel.add(closeBtn);
		
		cp.add(this.centerPanel, BorderLayout.CENTER);
		cp.add(southPanel, BorderLayout.SOUTH);
		
		this.setSize(width, height);
	}
	
	private void drawCurrentAttachment()
	{
		// nameType[0] is the display name and nameType[1] the type as a dotted extension such as
		// ".png".
		Object[] nameType = this.db.getSingleRowValues("attachments", new String[]{"name", "type"}, 
				"ID = '"+this.attachments[this.idIndex]+"'");
		
		int desiredWidth = this.centerPanel.getPreferredSize().width;
		int desiredHeight = this.centerPanel.getPreferredSize().height;
		
		// The previous view is cleared before the new one is added.
		this.centerPanel.removeAll();
		((TitledBorder)this.centerPanel.getBorder()).setTitle("Attachment: "+nameType[0]);
		
		// The type is compared ignoring case, so ".PNG" and ".png" both count as images.
		if(nameType[1].toString().equalsIgnoreCase(".jpg") || nameType[1].toString().equalsIgnoreCase(".gif") || 
				nameType[1].toString().equalsIgnoreCase(".tif") || nameType[1].toString().equalsIgnoreCase(".png"))
		{	
			try
			{
				Random rand = new Random();						
				// deleteOnExit removes the temporary file at JVM exit if the explicit delete below
				// is not reached.
				File tmpf = File.createTempFile("tmp"+rand.nextInt(),".tmp");
				tmpf.deleteOnExit();
				db.writeBlobToFile("attachments","file",
						"id='"+this.attachments[this.idIndex]+"'",tmpf);
				// A view is built only when the blob copy left a file behind. Otherwise the panel
				// stays empty apart from its title.
				if(tmpf.exists())
				{
					ImageDrawingComponent image = new ImageDrawingComponent(tmpf.getAbsolutePath(),
							desiredWidth, desiredHeight);
					
					JScrollPane imageScrollPane = new JScrollPane (image);
					imageScrollPane.setBackground(Color.WHITE);
					imageScrollPane.setPreferredSize(this.centerPanel.getPreferredSize());
					this.centerPanel.add(imageScrollPane);	
	            	
	            	// The file can be removed here because the ImageIcon constructor has already
	            	// loaded the image.
	            	tmpf.delete();	            	
				}
			} 
			catch (Exception e)
			{
				JOptionPane.showMessageDialog(this, "IO-Exception: "+ e.getMessage(), 
						"IO-Exception in readBlobFromDB", JOptionPane.WARNING_MESSAGE);
			}
		}
		else if(nameType[1].toString().equalsIgnoreCase(".m") || nameType[1].toString().equalsIgnoreCase(".txt"))
		{
			try
			{
				Random rand = new Random();						
				File tmpf = File.createTempFile("tmp"+rand.nextInt(),".tmp");
				tmpf.deleteOnExit();
				db.writeBlobToFile("attachments","file",
						"id='"+this.attachments[this.idIndex]+"'",tmpf);
				if(tmpf.exists())
				{
					JTextArea text = new JTextArea();
					text.setEditable(false);
					text.setFont(new Font("SansSerif", Font.PLAIN,11));
					// try-with-resources closes the reader before the file is deleted below.
					try(FileReader reader = new FileReader(tmpf)){
						text.read(reader, null);
					}
					JScrollPane imageScrollPane = new JScrollPane (text);
					imageScrollPane.setPreferredSize(this.centerPanel.getPreferredSize());
					this.centerPanel.add(imageScrollPane);								
	            	imageScrollPane.revalidate();
	            	tmpf.delete();	            	
				}
			} 
			catch (Exception e)
			{
				JOptionPane.showMessageDialog(this, "IO-Exception: "+ e.getMessage(), 
						"IO-Exception in readBlobFromDB", JOptionPane.WARNING_MESSAGE);
			}
		}
		else		
		{
			JScrollPane imageScrollPane = new JScrollPane(new JLabel("Unsupported file type."));
			imageScrollPane.setPreferredSize(this.centerPanel.getPreferredSize());
			this.centerPanel.add(imageScrollPane);
        	imageScrollPane.revalidate();
		}
		
		// Growing the window by one pixel and shrinking it back forces a relayout so the new view
		// appears, and the final size stays the same.
		this.w.setSize(w.getWidth()+1, w.getHeight()+1);
		this.w.setSize(w.getWidth()-1, w.getHeight()-1);
	}
	
	private void closeWindowBtnPressed()
	{
		w.dispose();
	}
	
	/**
	 * Shows the icon in a label at its natural size. The enclosing scroll pane lets larger images
	 * be scrolled.
	 */
	class ImageDrawingComponent extends JPanel 
	{
		private ImageIcon icon;
		
		public ImageDrawingComponent(String imageSrc, int width, int height) 
		{
			super(new BorderLayout());
			
			icon = new ImageIcon(imageSrc);
			
			JLabel imgLabel = new JLabel();
			imgLabel.setIcon(icon);
			
			this.add(imgLabel, BorderLayout.CENTER);
		}
	}
}
