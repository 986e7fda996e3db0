/*
 * An internal frame that collects a database name, server URL, port and user name, then hands them
 * to the main frame. A comma-separated server or database string becomes a combo box with an extra
 * "new …" entry; a plain string becomes a text field. Pressing ok, or Enter in the user field,
 * validates the fields through LanriVexConnectionDetails setters. It passes the result to
 * mainFrame.setConnection and disposes the frame. Cancel passes null instead.
 */
package LanriVex;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LanriVexLoginWindow extends JInternalFrame{
    
    private LanriVexMain mainFrame;
    private JPanel connectionPanel;
    private JButton dbCancelBtn;
    private JButton dbOkBtn;
    private JTextField dbNameTf;
    private JTextField portTf;
    private JTextField urlTf;
    private JTextField userNameTf;
    private JComboBox urlCombo;
    private JComboBox databaseCombo;
    /**
     * Records which widget was built for the server, so dbOkBtnPressed reads from the combo or the
     * text field accordingly; multiDatabase does the same for the database.
     */
    private boolean multiServer;
    private boolean multiDatabase;
    private LanriVexConnectionDetails connDetails;
    private Container cp;
    /**
     * The splitting loops in setGUI consume server and database, so after construction each field
     * holds only its last comma-separated item.
     */
    private String server;
    private String database;
    /**
     * Remembered choices used to preselect the combos; they stay null when the three-argument
     * constructor is used.
     */
    private String lastServer;
    private String lastDb;
    private LanriVexLoginActionListener al;

    public LanriVexLoginWindow(LanriVexMain f,String s, String db){
        super("Connect to database",true, true,true,true);
        mainFrame=f;
        server = s;
        database=db;
        al = new LanriVexLoginActionListener();
        setGUI(250, 250);
        setVisible(true);
    }
    
    public LanriVexLoginWindow(LanriVexMain f,String s, String db, String prefServer, String prefDb){
        super("Connect to database",true, true,true,true);
        mainFrame=f;
        server = s;
        database=db;
        al = new LanriVexLoginActionListener();
        lastDb=prefDb;
        lastServer=prefServer;
        setGUI(250, 250);
        setVisible(true);
    }
    

    private void setGUI(int width, int height) {
        setSize(width, height);
        // Four rows of label/field pairs: database, server, port and user.
        connectionPanel = new JPanel(new GridLayout(4, 2, 0, 5));
        connectionPanel.setBorder(BorderFactory.createTitledBorder("Connection details"));
        connectionPanel.setPreferredSize(new Dimension(240, 205));
        JLabel databaseLabel = new JLabel("Database:");
        connectionPanel.add(databaseLabel);
        
        // Splitting works as follows. For "a,b,c", the loop adds "a" and "b" and leaves "c", which
        // is appended after the loop, followed by "new database", giving [a, b, c, new database].
        // Empty segments such as in "a,,b" become empty entries.
        if(database.contains(",")){
            multiDatabase=true;
        Vector<String> bases=new Vector<String>();
        while(database.contains(",")){
            bases.add(database.substring(0,database.indexOf(",")));
            database=database.substring(database.indexOf(",")+1);
        }
        bases.add(database);
        bases.add("new database");
        databaseCombo=new JComboBox(bases);
        databaseCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Choosing "new database" prompts for a name and adds it as a selectable
                    // entry; cancelling the prompt leaves nothing selected.
                    if ("new database".equals(databaseCombo.getSelectedItem())) {
                        String newDatabase = JOptionPane.showInputDialog("please give the new database name:");
                        if (newDatabase != null) {
                            databaseCombo.addItem(newDatabase);
                            databaseCombo.setSelectedItem(newDatabase);
                        } else databaseCombo.setSelectedIndex(-1);
                    }
                }
            });
        connectionPanel.add(databaseCombo);
        // Without a remembered database the combo starts with nothing selected, so dbOkBtnPressed
        // receives null for the name.
        if(lastDb!=null && !lastDb.isEmpty())
            databaseCombo.setSelectedItem(lastDb);
        else
            databaseCombo.setSelectedIndex(-1);
            
        
        
        }else{
        multiDatabase=false;
        dbNameTf = new JTextField(database);
        connectionPanel.add(dbNameTf);
            
        }
        
        JLabel serverLabel = new JLabel("Server URL:");
        connectionPanel.add(serverLabel);
        
        // Uses the same splitting and "new" entry handling as the database combo, but for server
        // URLs.
        if(server.contains(",")){
            multiServer=true;
        Vector<String> servers=new Vector<String>();
        while(server.contains(",")){
            servers.add(server.substring(0,server.indexOf(",")));
            server=server.substring(server.indexOf(",")+1);
        }
        servers.add(server);
        servers.add("new server");
        urlCombo=new JComboBox(servers);
        
        urlCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if ("new server".equals(urlCombo.getSelectedItem())) {
                        String newServer = JOptionPane.showInputDialog("please give the new server URL:");
                        if (newServer != null) {
                            urlCombo.addItem(newServer);
                            urlCombo.setSelectedItem(newServer);
                        } else urlCombo.setSelectedIndex(-1);
                    }
                }
            });
        connectionPanel.add(urlCombo);
            // Without a preferred server the combo starts empty, and dbOkBtnPressed asks for a
            // server if the user presses ok without choosing.
            if(lastServer!=null && !lastServer.isEmpty())
                urlCombo.setSelectedItem(lastServer);
            else
                urlCombo.setSelectedIndex(-1);
        
        
        }else{
        multiServer=false;
        urlTf = new JTextField(server);
        connectionPanel.add(urlTf);
        }
        
        JLabel portLabel = new JLabel("Port:");
        connectionPanel.add(portLabel);

        // Defaults to 3306, the usual MySQL port.
        portTf = new JTextField("3306");
        connectionPanel.add(portTf);

        JLabel userLabel = new JLabel("User:");
        // Index 6 is the position after the six components already added (three label/field
        // pairs), so this is the same as appending.
        connectionPanel.add(userLabel, 6);

        userNameTf = new JTextField();
        connectionPanel.add(userNameTf);
        
        //add functionality for the enter key
        userNameTf.addKeyListener(new KeyListener(){

            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // pressing Enter in the user field acts like the ok button
                if(e.getKeyCode()==KeyEvent.VK_ENTER){
                    dbOkBtnPressed();
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }
        
        });

        dbOkBtn = new JButton("ok");
        dbOkBtn.setToolTipText("establish connection to server");
        // The shared listener al dispatches on these action command strings, not on the button
        // objects.
        dbOkBtn.setActionCommand("okBtn");
        dbOkBtn.addActionListener(al);
       

        dbCancelBtn = new JButton("cancel");
        dbCancelBtn.setToolTipText("cancel");
        dbCancelBtn.setActionCommand("cancelBtn");
        dbCancelBtn.addActionListener(al);
        
        
        JPanel btnPanel = new JPanel(new GridLayout(1, 2, 2, 2));
        btnPanel.add(dbOkBtn);
        btnPanel.add(dbCancelBtn);

        cp = getContentPane();
        cp.setLayout(new BorderLayout());
        cp.add(connectionPanel, BorderLayout.CENTER);
        cp.add(btnPanel, BorderLayout.SOUTH);
        
        revalidate();

    }
   

    /**
     * Okay button method in the login dialog
     */
    public void dbOkBtnPressed(){
        connDetails=new LanriVexConnectionDetails();
        boolean okFlag = true;
        
        // These locals shadow the server and database fields, which stay untouched here.
        String database;
        if(multiDatabase){
            database=(String) databaseCombo.getSelectedItem();
        }else{
            database=dbNameTf.getText();
        }
        
        if (!connDetails.setDbName(database)) {
            JOptionPane.showMessageDialog(this, "Enter the name of the database!", "No database entered!", JOptionPane.ERROR_MESSAGE);
            okFlag = false;
        }
        
        String server;
        // When nothing is selected in the combo, getSelectedItem returns null and that null goes
        // to setServerURL.
        if(multiServer){
            server=(String) urlCombo.getSelectedItem();
        }else{
            server=urlTf.getText();
        }
        
        if (okFlag && !connDetails.setServerURL(server)){
            okFlag = false;
            JOptionPane.showMessageDialog(this, "Enter the server URL!", "No URL entered!", JOptionPane.ERROR_MESSAGE);
        }


        if (okFlag && !connDetails.setPort(portTf.getText())) {
            okFlag = false;
            JOptionPane.showMessageDialog(this, "Enter the connection port!", "No Port entered!", JOptionPane.ERROR_MESSAGE);
        }

        if (okFlag && !connDetails.setUserName(userNameTf.getText())) {
            okFlag = false;
            JOptionPane.showMessageDialog(this, "Enter the user name!", "No user name entered!", JOptionPane.ERROR_MESSAGE);
        }
        
        if (okFlag){
            // Reached only when all four setters accepted their input; the frame then closes
            // itself.
            mainFrame.setConnection(connDetails);
            dispose();
        }
    }

 /**
  * Cancel button method in the login dialog
  */
     public void dbCancelBtnPressed(){
        mainFrame.setConnection(null);
        dispose();
    }


     /**
      * Matches commands case-insensitively; any command other than okBtn or cancelBtn is ignored.
      */
     class LanriVexLoginActionListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equalsIgnoreCase("okBtn")) {
                dbOkBtnPressed();
            } else {if (e.getActionCommand().equalsIgnoreCase("cancelBtn")) {
                dbCancelBtnPressed();
            }
            }

        }
    }
}
