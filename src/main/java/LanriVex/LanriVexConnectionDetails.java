package LanriVex;

/**
 *
 * Container for MySQL database connection. To be seriously polished before
 * use in real-world environments, particularly with respect to the storage of
 * MySQL database login credentials.
 *
 */
public class LanriVexConnectionDetails {

	// class components
	private String userName;		// MySQL user name
	private String serverURL;		// server name
	private String port;				// port number, stored as string
	private String dbName = null;	// name of the database
	private String stringRet = null;
	private boolean boolRet = true;
/**
 * set the database name
 * @param database name of MySQL database
 * @return true if the name was accepted
 */
	public boolean setDbName(String database) {
		if(database != null && !database.equals(new String(""))) {
			dbName = database;
			boolRet = true;
		} else {
			boolRet = false;
		}
		return boolRet;
	}
/**
 * set the port number
 * @param portNo number of port to be used
 */
	public boolean setPort(String portNo) {
		if(portNo != null && !portNo.equals(new String(""))) {
			port = portNo;
			boolRet = true;
		} else {
			boolRet = false;
		}
		return boolRet;
	}
/**
 * set the MySQL user name
 * @param name MySQL user name
 */
	public boolean setUserName(String name) {
		if(name != null && !name.equals(new String(""))){
			userName = name;
			boolRet = true;
		} else {
			boolRet = false;
		}
		return boolRet;
	}
/**
 * set the database server location
 * @param url location of database server
 */
	public boolean setServerURL(String url) {
		if(url != null && !url.equals(new String(""))) {
			serverURL = url;
			boolRet = true;
		} else {
			boolRet = false;
		}
		return boolRet;
	}
	public String getUserName(){
		if(userName != null) {
			stringRet = userName;
		} else {
			stringRet = null;
		}
        return stringRet;
    }
    public String getDbName() {
    	if(dbName != null) {
    		stringRet = dbName;
    	} else {
    		stringRet = null;
    	}
        return stringRet;
    }
    public String getServerURL() {
    	if(serverURL != null) {
    		stringRet = serverURL;
    	} else {
    		stringRet = null;
    	}
        return stringRet;
    }
    public String getPort() {
		if(port != null) {
			stringRet = port;
		} else {
			stringRet = null;
		}
        return stringRet;
    }

}
