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
	/**
	 * Each field stays null until its setter accepts a value.
	 */
	private String serverURL;		// server name
	/**
	 * Kept as text so it can be placed directly into a connection string without conversion.
	 */
	private String port;				// port number, stored as string
	private String dbName = null;	// name of the database
/**
 * set the database name
 * @param database name of MySQL database
 * @return true if the name was accepted
 */
	public boolean setDbName(String database) {
		if(database != null && !database.isEmpty()) {
			dbName = database;
			return true;
		} else {
			return false;
		}
	}
/**
 * set the port number
 * @param portNo number of port to be used
 */
	public boolean setPort(String portNo) {
		// Same rule as setDbName: null or empty input is refused and the old port is kept.
		if(portNo != null && !portNo.isEmpty()) {
			port = portNo;
			return true;
		} else {
			return false;
		}
	}
/**
 * set the MySQL user name
 * @param name MySQL user name
 */
	public boolean setUserName(String name) {
		if(name != null && !name.isEmpty()){
			userName = name;
			return true;
		} else {
			return false;
		}
	}
/**
 * set the database server location
 * @param url location of database server
 */
	public boolean setServerURL(String url) {
		if(url != null && !url.isEmpty()) {
			serverURL = url;
			return true;
		} else {
			return false;
		}
	}
	public String getUserName(){
        return userName;
    }
    public String getDbName() {
        return dbName;
    }
    public String getServerURL() {
        return serverURL;
    }
    public String getPort() {
        return port;
    }

}
