/*
 * Wraps one JDBC Connection for a Swing interface: it runs queries, schema changes and account
 * statements, and reports every failure in an error dialog parented on comp instead of throwing.
 * Most methods share one lazily created Statement s. Each new execution on s closes the ResultSet
 * from the previous one, so results must be read before the next call that uses s. Failure is
 * signalled by the return value, which is null, "", false, -1 or -2 depending on the method.
 * Several methods count rows by jumping to the last row and back, which needs the driver to let
 * the result set scroll.
 */
package LanriVex;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.JOptionPane;

public class LanriVexAccess {

	/**
	 * The single connection every statement here is created or prepared on.
	 */
	private Connection c;
	/**
	 * Shared statement, created by the constructor or by the first method that finds it null.
	 * Executing on it again replaces its current result.
	 */
	private Statement s; 
	private Component comp; // needed for the SQL Exception dialogs

	/**
	 * Keeps the connection and tries to create the shared statement at once. If conn is null, the
	 * NullPointerException is caught and shown, s stays null, and later methods retry creating it.
	 */
	public LanriVexAccess(Component comp, Connection conn){
		c = conn;
		this.comp = comp;
		try{ if(s == null) s = c.createStatement(); } 
		catch(Exception e){ // could throw a SQLException and a NullPointerException
			JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in LanriVexAccess",JOptionPane.ERROR_MESSAGE);
		}
	}

	public Connection getConnection(){
		return c;
	}

	/**
	 * Sends BEGIN as plain SQL through the shared statement. It pairs with setTransactionCommit or
	 * setTransactionRollback, which end the transaction the same way. Returns false after a dialog
	 * if the statement cannot be created or run.
	 */
	public boolean setTransactionBegin(){
		String cmd = "BEGIN;";
		try{
			if(s == null) s = c.createStatement();
			s.execute(cmd);
			return true;
		}catch(Exception e){ // could throw a SQLException and a NullPointerException
			JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in setTransactionBegin",JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	
	public boolean setTransactionCommit(){
		String cmd = "COMMIT;";
		try{
			if(s == null) s = c.createStatement();
			s.execute(cmd);
			return true;
		}catch(Exception e){ // could throw a SQLException and a NullPointerException
			JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in setTransactionCommit",JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	
	public boolean setTransactionRollback(){
		String cmd = "ROLLBACK;";
		try{
			if(s == null) s = c.createStatement();
			s.execute(cmd);
			return true;
		}catch(Exception e){ // could throw a SQLException and a NullPointerException
			JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in setTransactionRollback",JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	
	/**
	 * Returns the account name part of the server's USER() value. Returns null after a dialog on
	 * any failure, including when no row comes back, because the unchecked next() leaves getObject
	 * to throw.
	 */
	public String getCurrentUser(){
		String user = "";
		String cmd = "SELECT USER();";
		String userOnly; 
		try{
			if(s == null) s = c.createStatement();
			s.execute(cmd);
			ResultSet rs = s.getResultSet();
			rs.next();
			user = rs.getObject(1).toString();
			// USER() returns "username@host".
			// Hence, the hostname (and @) needs to be cut.
		}catch(Exception e){ // could throw a SQLException and a NullPointerException
			JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in getCurrentUser",JOptionPane.ERROR_MESSAGE);
			return null;
		}
		// For "editor@localhost", indexOf gives 6 and the result is "editor". A value without '@'
		// is returned whole.
		if(user.contains("@"))
			userOnly = user.substring(0, user.indexOf("@"));
		else
			userOnly = user;
			return userOnly;
	}

	/**
	 * Returns "" when the query yields no row. A SQL NULL in the first column makes toString
	 * throw, and the catch then returns null after a dialog.
	 */
	public String getCurrentDatabase(){
		String database = "";
		String cmd = "SELECT DATABASE();";
		try{
			if(s == null) s = c.createStatement();
			s.execute(cmd);
			ResultSet rs = s.getResultSet();
			if(rs.next()) database = rs.getObject(1).toString();
		}catch(Exception e){ // could throw a SQLException and a NullPointerException
			JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in getCurrentDatabase",JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return database;
	}
	
	/**
	 * Name and password are bound as parameters. After CREATE USER succeeds, grantBasicRights
	 * runs, and true is returned without checking the grant's result; a failed grant shows its own
	 * dialog.
	 */
	public boolean createUser(String name, String password){				
		String cmd = "CREATE USER ? IDENTIFIED BY ?;";
		try(PreparedStatement prepStatement = c.prepareStatement(cmd)){
			prepStatement.setString(1, name);
			prepStatement.setString(2, password);
			prepStatement.execute();
			grantBasicRights(name);
			return true;
		}catch(Exception e){ // could throw a SQLException and a NullPointerException
			JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in createUser",JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	
	public void dropUser(String name){				
		String cmd = "DROP USER ?;";
		try(PreparedStatement prepStatement = c.prepareStatement(cmd)){
			prepStatement.setString(1, name);
			prepStatement.execute();
		}catch(Exception e){ // could throw a SQLException and a NullPointerException
			JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in dropUser",JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * The schema name from getCurrentDatabase is concatenated into the statement text, and only
	 * the user name is bound. The grant is for host '%'. If the lookup returned null,
	 * concatenation writes the text null before ".*".
	 */
	public boolean grantBasicRights(String user){
		String db = getCurrentDatabase();
		String dbRights = "GRANT SELECT,INSERT,UPDATE,DELETE ON "+db+".* TO ?@'%' ";
		dbRights += "WITH MAX_QUERIES_PER_HOUR 0 MAX_CONNECTIONS_PER_HOUR 0 MAX_UPDATES_PER_HOUR 0 MAX_USER_CONNECTIONS 1";
		try(PreparedStatement prepStatement = c.prepareStatement(dbRights)){
			prepStatement.setString(1, user);
			prepStatement.execute();		
			return true;
        }catch(Exception e){ // could throw a SQLException and a NullPointerException
    	  	JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in grantBasicRights",JOptionPane.ERROR_MESSAGE);
    	  	return false;	
		}
	}
	
	
	
	/**
	 * SET PASSWORD without a FOR clause applies to the account of the current session. The new
	 * password is bound and passed through the server's PASSWORD() function.
	 */
	public boolean changePassword(String password){
		String cmd = "set password = PASSWORD(?);";
		try{ 
			PreparedStatement prepStatement = c.prepareStatement(cmd);
			prepStatement.setString(1, password);
			prepStatement.execute();
			prepStatement.close();
			return true;	
		}catch(Exception e){	// could throw a SQLException and a NullPointerException
			JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in changePassword",JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	
	
	/**
	 * Sizes the array from the row number of the last row, then rewinds and copies column 1 of
	 * each row. With no tables, getRow gives 0 and an empty array is returned. If failure comes
	 * before allocation the result is null.
	 */
	public Object[] getExistingTables(){ 
		Object[] tables = null;
		String cmd = "show tables;";
		try{ 
			if(s == null) s = c.createStatement();
			s.execute(cmd);
			ResultSet rs = s.getResultSet();
			rs.last();
			int rows = rs.getRow();
			rs.beforeFirst();
			tables = new Object[rows];			
			int i=0;
			while(rs.next()){
				tables[i]= rs.getObject(1);
				i++;
			}
			return tables;		
		}catch(Exception e){	// could throw a SQLException and a NullPointerException
			JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in getExistingTables",JOptionPane.ERROR_MESSAGE);
		}
		return tables;
	}
	
	/**
	 * Runs DESCRIBE on the table and scans for the row whose first column (the field name) equals
	 * columnName. Returns that row's Type text, such as "enum('a','b')". Returns "" when the
	 * column is absent or the query fails.
	 */
	public String getColumnType(String table, String columnName){
		String type = "";
		try{ if(s == null) s = c.createStatement();
			 s.execute("DESCRIBE " + table + ";");
			 ResultSet rs = s.getResultSet();
			 while(rs.next()){
				 if(rs.getObject(1).equals(columnName)){
					 type = rs.getObject("Type").toString();
					 break;
				 }
			 }
			 rs.close();
			 return type;
		}catch(Exception e){
			JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in getColumnType",JOptionPane.ERROR_MESSAGE);
		}
		return type;
	}
	
	/**
	 * True only when the DESCRIBE Key column reads "MUL". Keys shown as "PRI" or "UNI", an empty
	 * key, an unknown column or a failure all give false.
	 */
	public boolean isColumnForeignKey(String tableName, String columnName){
		String tmp = "";
		try{ if(s == null) s = c.createStatement();
		s.execute("DESCRIBE "+ tableName+";");
		ResultSet rs = s.getResultSet();
		while(rs.next()){
			if(rs.getObject("Field").toString().equals(columnName)){
				tmp = rs.getObject("Key").toString();
				break;
			}
		}
		 rs.close();
		return (tmp.equals("MUL"));
		}catch(Exception e){
			JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in isColumnForeignKey",JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	
	/**
	 * Parses the enum list out of the column type text. Returns null when the type does not
	 * contain "enum", including the "" from a failed lookup. The parsing expects single-quoted
	 * values separated by commas.
	 */
	public Vector<String> getEnumerations(String table, String columnName){
		Vector<String> enums =  new Vector<String>();
		String colType = getColumnType(table, columnName);
		if(!colType.contains("enum")){
			return null;
		}
		else{
			// Index 5 skips "enum(" and length-1 drops ")". For "enum('a','bc')" this leaves
			// "'a','bc'".
			colType = colType.substring(5,colType.length()-1);
			while(colType.contains(",")){
				// Start 1 and end indexOf(",")-1 strip the quotes. In "'a','bc'", the comma is at
				// 3, so "a" is added and the rest trims to "'bc'".
				enums.add(colType.substring(1,colType.indexOf(",")-1));
				colType = colType.substring(colType.indexOf(",")+1,colType.length());
				colType = colType.trim();
			}
			// The last value has no trailing comma, so it is cut by its own quotes: "'bc'" becomes
			// "bc".
			enums.add(colType.substring(1, colType.length()-1));
			return enums;
		}
	}
	
	/**
	 * Requires an enum column; otherwise getEnumerations returns null and the contains call throws
	 * outside any try. The value is appended only if missing, and the full list is rewritten. For
	 * ['a','b'] plus "c" the command is "ALTER TABLE t MODIFY col enum('a','b','c');". The MODIFY
	 * clause carries only the enum list.
	 */
	public void addEnumType(String table, String column, String newEnum){		
		Vector<String> enums = getEnumerations(table,column);
		if(!enums.contains(newEnum)){
			enums.add(newEnum);
		}
		String cmd = "ALTER TABLE "+ table+ " MODIFY "+ column +" enum(";
		for(int i=0; i<enums.size();i++){
			cmd+="'"+enums.get(i)+"'";
			if(i < enums.size()-1) cmd += ",";
		}
		cmd += ");"; 	
		try{ if(s == null) s = c.createStatement();
			 s.execute(cmd);
		} catch(Exception e){
			JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in addEnumType",JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Same enum-column precondition as addEnumType. Vector.remove drops only the first equal
	 * element. If oldEnum is absent, the column is redefined with its unchanged list.
	 */
	public void removeEnumType(String table, String column, String oldEnum){
		Vector<String> enums = getEnumerations(table,column);
		enums.remove(oldEnum);
		String cmd = "ALTER TABLE "+ table+ " MODIFY "+ column +" enum(";
		for(int i=0; i<enums.size();i++){
			cmd+="'"+enums.get(i)+"'";
			if(i < enums.size()-1) cmd += ",";
		}
		cmd += ");"; 	
		try{ if(s == null) s = c.createStatement();
			 s.execute(cmd);
		} catch(Exception e){
			JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in removeEnumType",JOptionPane.ERROR_MESSAGE);
		}	
	}
	
	/**
	 * Names come back in DESCRIBE order, which is the table's column order. insertNewRow depends
	 * on this order for its positional VALUES list. On failure, the names gathered so far are
	 * returned.
	 */
	public Vector<String> getTableColumnNames(String table){
		Vector<String> colNames = new Vector<String>();
		try{ if(s == null) s = c.createStatement();
		     s.execute("DESCRIBE " + table + ";");
		     ResultSet rs = s.getResultSet();
		     while(rs.next()){
		    	 colNames.add(rs.getObject(1).toString());
		     }
		     return colNames;
		}catch(Exception e){
			JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in getColumnNames",JOptionPane.ERROR_MESSAGE);
		}
		return colNames;
	}
	
	/**
	 * Returns the DESCRIBE Default value for the column. A SQL NULL default and a missing column
	 * both give "". JDBC column labels are case-insensitive, so "default" matches the Default
	 * column.
	 */
	public String getColumnDefault(String table, String column){
		String defaultValue = "";
		try{ if(s == null) s = c.createStatement();
			 s.execute("DESCRIBE " + table + ";");
			 ResultSet rs = s.getResultSet();
			 while(rs.next()){
				 if(rs.getObject(1).toString().equals(column)){
					 if(rs.getObject("default") != null)
						 defaultValue = rs.getObject("default").toString();
					 else
						 defaultValue = "";
					 break;
				 }
			 }
			 return defaultValue;
			}catch(Exception e){
				JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in getColumnDefault",JOptionPane.ERROR_MESSAGE);
			}
		return defaultValue;
	}
	
	/* Returns the value of a given column in a given table according to the WHERE condition. */
	public Object getColumnValue(String table, String columnName, String whereCondition){
			// The table, column and condition are concatenated as SQL text, so whereCondition is a
			// raw clause such as "id=5". No row or SQL NULL gives "". The bare Object survives
			// only when an exception comes before any assignment.
			Object value = new Object();
			String cmd = "SELECT "+ columnName +" FROM "+ table + " WHERE "+ whereCondition +";"; 
			try{
				if(s == null) s = c.createStatement();
				s.execute(cmd);
				ResultSet rs = s.getResultSet();
				if(rs.next()){
					if(rs.getObject(1) == null)
						value = "";
					else
					value = rs.getObject(1);
				}
				else
					value = "";
				rs.close();
			} catch(Exception e){
				JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in getColumnValue",JOptionPane.ERROR_MESSAGE);	 
		}
		return value;
	}
	
	/* Returns the values of a given column in a given table according to the WHERE condition. */
	public Object[] getColumnValues(String table, String columnName, String whereCondition){
		// Values are read by label, so columnName must match the result column's label exactly.
		// Each value is turned into text with toString, and SQL NULL becomes "". No rows gives an
		// empty array and failure gives null.
		String[] values = null;
		String cmd = "SELECT "+ columnName +" FROM "+ table + " WHERE "+ whereCondition +";"; 
		try{ if(s == null) s = c.createStatement();
		   	 s.execute(cmd) ;
		   	 ResultSet rs = s.getResultSet();
			 rs.last();
			 int rows = rs.getRow();
			 rs.beforeFirst();
			 values = new String[rows];
			 int i=0;
			 while(rs.next()){
				 if(rs.getObject(columnName) == null)
					 values[i] = "";
				 else
					 values[i] = rs.getObject(columnName).toString();
				 i++;
			 }
			rs.close();		   	 
			return values;
		} catch(Exception e){
			JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in getSingleColumnValues",JOptionPane.ERROR_MESSAGE);
			return null;
	   }
	}	

	/* Returns the values of given columns in a given table according to the WHERE condition as a Object[][]. */
	public Object[][] getColumnValues(String table, String[] columnNames, String condition){
		// At least one column name is required, since the last one is appended by index length-1.
		// For {"id","name"} the list is "id,name".
		String columns = "";
		for(int i = 0; i<columnNames.length-1; i++)
			columns+=columnNames[i]+",";
		columns+=columnNames[columnNames.length-1];
		String cmd = "SELECT "+ columns +" FROM "+ table + " WHERE "+ condition +";";
		Object[][] values = null;	// initialized using the resultset's #rows
		try{
			if(s == null) s = c.createStatement(); 
			s.execute(cmd);
			ResultSet rs = s.getResultSet();
			rs.last();					// set cursor at last row of the resultset ...
			int rows = rs.getRow();		// ... for it's row# as this is the number of returned entries
			rs.beforeFirst();			// reset cursor to be able to use rs.next()
			// Unlike the single-column overloads, zero matching rows leaves values null rather
			// than an empty array.
			if(rows>0){
				int row = 0;
				values = new Object[rows][columnNames.length];		// row#,column#
				while(rs.next()){
					for(int i=0; i<columnNames.length; i++){
						if(rs.getObject(i+1) == null)
							values[row][i] = "";				// null values are returned as empty strings
						else
							values[row][i] = rs.getObject(i+1);	// return the column value's respective type
					}
					row++;
				}
				return values;
			}
		}catch(Exception e){ 	// could throw a SQLException and a NullPointerException
			JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in getColumnValues",JOptionPane.ERROR_MESSAGE);
		}
		return values;
	}
	
	/**
	 * Reads every row without a filter, by position 1, so columnName may be an expression. Values
	 * keep their JDBC types and SQL NULL becomes "". Failure before allocation returns null.
	 */
	public Object[] getColumnValues(String table, String columnName){
		String cmd = "SELECT "+ columnName +" FROM "+ table + ";"; 
		Object[] columnContent = null;
		try{ if(s == null) s = c.createStatement();
		   	 s.execute(cmd);
		   	 ResultSet rs = s.getResultSet();
			 rs.last();
			 int rows = rs.getRow();
			 rs.beforeFirst();
			 columnContent = new Object[rows];
			 int row = 0;
			 while(rs.next()){
				 if(rs.getObject(1) == null)
					columnContent[row] = "";
				 else
				 	columnContent[row] = rs.getObject(1);
				 row++;
			 }
		} catch(Exception e){
				JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in getColumnValues",JOptionPane.ERROR_MESSAGE);	 
		}
		return columnContent;	
	}
	
	/**
	 * Same as the filtered single-column getColumnValues, but with DISTINCT, so duplicate values
	 * appear once.
	 */
	public Object[] getDistinctColumnValues(String table, String columnName, String whereCondition){
		String[] values = null;
		String cmd = "SELECT DISTINCT "+ columnName +" FROM "+ table + " WHERE " + whereCondition + ";"; 
		try{
			if(s == null) s = c.createStatement();
		   	s.execute(cmd);
		   	ResultSet rs = s.getResultSet();
		   	rs.last();
		   	int rows = rs.getRow();
		   	rs.beforeFirst();
		   	values = new String[rows];
		   	int i=0;
		   	while(rs.next()){
		   		if(rs.getObject(columnName) == null)
		   			values[i] = "";
		   		else
		   			values[i] = rs.getObject(columnName).toString();
			 i++;
		   	}
	   	  rs.close();
	   	  return values;
		} catch(Exception e){
			JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in getDistinctColumnValues",JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}
	
	/* Returns the values of given columns in a given table according to the WHERE condition. */
	public Object[] getSingleRowValues(String table, String[] columnNames, String whereCondition){
		// Only the first matching row is read, and values are taken by each given name from SELECT
		// *. With no match, the array keeps its Java default nulls, for example {null,null}. A SQL
		// NULL in a matched row becomes "".
		String[] values = new String[columnNames.length];
		String cmd = "SELECT * FROM "+ table + " WHERE "+ whereCondition +";"; 
		try{ if(s == null) s = c.createStatement();
		     s.execute(cmd);
		     ResultSet rs = s.getResultSet();
		     if(rs.next()){
		    	  for(int i=0; i<columnNames.length; i++){
		       		  if(rs.getObject(columnNames[i]) == null)
						  values[i] = "";
					  else
						  values[i] = rs.getObject(columnNames[i]).toString();
				  }
	       }
	       rs.close();		   	 
	    } catch(Exception e){
			JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in getSingleRowValues",JOptionPane.ERROR_MESSAGE);
	   }
	   return values;
	}
	
	/**
	 * cmd must produce a result set, because getResultSet returns null otherwise and beforeFirst
	 * then throws into the catch. Returns the first column of the first row, or null.
	 */
	public Object executeCommand(String cmd){
		Object value = null;
		try{ if(s == null) s = c.createStatement();
			 s.execute(cmd);
			 ResultSet rs = s.getResultSet();
			 rs.beforeFirst();
			 if(rs.next())
				 value = rs.getObject(1);
		} catch(Exception e)
		{
			JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in executeCommand",JOptionPane.ERROR_MESSAGE);			
		}
		return value;
	}

	/**
	 * The returned ResultSet belongs to the shared statement. The next method here that executes
	 * on s closes it, so the caller must finish reading first.
	 */
	public ResultSet executeSelectCommand(String cmd){
		try{ if(s == null) s = c.createStatement();
			 s.execute(cmd);
			 ResultSet rs = s.getResultSet();
			 return rs;
		}catch(Exception e){
			JOptionPane.showMessageDialog(comp,"SQLException: " + e.getMessage(),"SQL Exception in executeSelectCommand",JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}
	

	/* Returns the rows of a query whose values are bound as parameters; null values are returned as empty strings. */
	public Object[][] getRows(String cmd, Object... params){
		Vector<Object[]> rows = new Vector<Object[]>();
		try{
			// Each parameter is bound in order as text from toString, so a null parameter throws
			// and the method returns the rows gathered so far. Column count comes from the
			// metadata, and SQL NULL becomes "".
			PreparedStatement prepStatement = c.prepareStatement(cmd);
			for(int i=0; i<params.length; i++)
				prepStatement.setString(i+1, params[i].toString());
			ResultSet rs = prepStatement.executeQuery();
			int columns = rs.getMetaData().getColumnCount();
			while(rs.next()){
				Object[] row = new Object[columns];
				for(int i=0; i<columns; i++)
					row[i] = rs.getObject(i+1) == null ? "" : rs.getObject(i+1);
				rows.add(row);
			}
			prepStatement.close();
		}catch(Exception e){
			JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in getRows",JOptionPane.ERROR_MESSAGE);
		}
		return rows.toArray(new Object[0][]);
	}

	/* Runs a command whose values are bound as parameters. */
	public boolean executeUpdate(String cmd, Object... params){
		// Binds parameters as getRows does. Returns true whenever execution does not throw,
		// whatever number of rows is affected.
		try{
			PreparedStatement prepStatement = c.prepareStatement(cmd);
			for(int i=0; i<params.length; i++)
				prepStatement.setString(i+1, params[i].toString());
			prepStatement.execute();
			prepStatement.close();
			return true;
		}catch(Exception e){
			JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in executeUpdate",JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Returns the first column of the first row as text, or "" when no row matches. A SQL NULL
	 * value makes toString throw, which the catch turns into "" after a dialog.
	 */
	public String resolveForeignKey(String referencedTable, String field, String condition){
		try{ 
			String cmd = "SELECT "+ field+ " FROM "+ referencedTable + " WHERE " + condition;
			if(s == null) s = c.createStatement();
			s.execute(cmd);
			ResultSet rs = s.getResultSet();
			if(rs.next()){
				String tmp = rs.getObject(1).toString();
				rs.close();
				return tmp;
			}
			else{
				rs.close();
				return "";
			}
		}catch(Exception e){
			JOptionPane.showMessageDialog(comp,"SQLException: " + e.getMessage(),"SQL Exception in resolveForeignKey",JOptionPane.ERROR_MESSAGE);
			return "";
		}	
	}
	
	/**
	 * values is indexed in step with columnNames. An empty value takes the column default as a
	 * bound parameter, or SQL NULL when there is none, and the literal text "null" writes SQL
	 * NULL. Example: names {"name","qty"}, values {"","null"}, default "x" gives "UPDATE t SET
	 * name=?,qty=null WHERE cond;" with params ["x"].
	 */
	public boolean updateRow(String table, Vector<String> values, String[] columnNames, String condition){
		String cmd = "UPDATE "+ table +" SET ";
		Vector<String> params = new Vector<String>();
			for(int i=0; i<columnNames.length; i++){
				String tmp = values.elementAt(i);
				if("".equals(tmp)){
					String dfltValue = getColumnDefault(table, columnNames[i]);
					// getColumnDefault returns its own "" literal when there is no default, and
					// string literals are interned, so this identity check matches that case.
					if(dfltValue =="")
						cmd += columnNames[i] + "=null" ;
					else{
						cmd += columnNames[i] + "=?";
						params.add(dfltValue);
					}
				}	
				else if("null".equals(tmp))
				   cmd += columnNames[i] + "=null" ;	
				else{
					cmd += columnNames[i] + "=?";
					params.add(tmp);
				}
				// The comma goes after every assignment except the last.
				if(i!=columnNames.length-1)
					cmd += ",";
			}
		cmd +=" WHERE "+ condition + ";";
		try{ PreparedStatement prepStatement = c.prepareStatement(cmd);
			 for(int i=0; i<params.size(); i++)
				 prepStatement.setString(i+1, params.elementAt(i));
			 prepStatement.execute();
			 prepStatement.close();
			 return true;
		}catch(Exception e){
			JOptionPane.showMessageDialog(comp,"SQLException: " + e.getMessage(),"SQL Exception in updateThisRow",JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	
	
	/**
	 * Builds a positional VALUES list over every table column in DESCRIBE order. Columns not named
	 * in columns get null, and values is indexed by each name's position in columns. Returns the
	 * generated key, -1 when none comes back, or -2 on failure. Unlike updateRow, the text "null"
	 * here is bound as a string.
	 */
	public int insertNewRow(String table, Vector<String> values, String[] columns){					
		int newID = -1;
	    String cmd = "INSERT INTO "+ table +" VALUES(";
	    Vector<String> names = getTableColumnNames(table);
	    Vector<String> tmp = new Vector<String>();
	    Vector<String> params = new Vector<String>();
	    for(int i=0; i<columns.length; i++) tmp.add(columns[i]);
	    // Example: table columns (id,name,qty), columns {"name"}, values {"box"} gives "INSERT
	    // INTO t VALUES(null,?,null);" with params ["box"].
	    for(int i=0; i<names.size(); i++){	    		
	    	if(tmp.contains(names.elementAt(i))){
	    		String value = values.elementAt(tmp.indexOf(names.elementAt(i)));
	    		if (value.isEmpty()){ 	// value was not specified
	    			String defaultValue = getColumnDefault(table, names.elementAt(i));
	    			// Identity test against the interned "" that getColumnDefault returns when
	    			// there is no default, as in updateRow.
	    			if(defaultValue != ""){	// value has a default value specifies
	    				params.add(defaultValue);
	    				value = "?";
	    			}
	    			else	// value has no default value specified
	    				value = "null";		
	    		}
	    		else{
	    			params.add(value);
	    			value = "?";
	    		}
	    		cmd+= value;

		}
		else
			cmd += "null";
		// The last column closes the list. If DESCRIBE failed and names is empty, the command
		// stays unfinished, preparing it fails, and -2 results.
		if(i==names.size()-1) cmd +=");";
		else cmd +=",";
	}
	try{
		PreparedStatement prepStatement = c.prepareStatement(cmd, Statement.RETURN_GENERATED_KEYS);
		for(int i=0; i<params.size(); i++)
			prepStatement.setString(i+1, params.elementAt(i));
		prepStatement.execute();
		ResultSet rs = prepStatement.getGeneratedKeys();
		if(rs.next()){
			// The key goes through its text form. A key outside int range throws
			// NumberFormatException, which gives -2 even though the row was inserted.
			newID = Integer.valueOf(rs.getObject(1).toString());
		}
		else{
			newID = -1;
		}
		rs.close();
		prepStatement.close();
		return newID;
	}catch(Exception e){
		JOptionPane.showMessageDialog(comp,"SQLException: " + e.getMessage(),"SQL Exception in insertNewRow",JOptionPane.ERROR_MESSAGE);
		newID = -2;
		return newID;
	  }
	}
	
	/**
	 * condition is raw SQL text. True means only that the statement ran, even when no row matched.
	 */
	public boolean removeEntryFromTable(String table, String condition){
		String cmd = "DELETE FROM "+table+" WHERE "+ condition+";"; 		
		try{
			if(s == null) s = c.createStatement();
			s.execute(cmd);
			return true;
		}catch(Exception e){
			JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in removeEntryFromTable",JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	
	/**
	 * The field name is concatenated into the text and the value is bound. True as soon as one row
	 * matches; failure gives false after a dialog.
	 */
	public boolean existsEntryInTable(String table, String field, String value){ 		
		String cmd = "SELECT * FROM "+ table + " WHERE " + field + "=?;"; 		
		try{
			PreparedStatement prepStatement = c.prepareStatement(cmd);
			prepStatement.setString(1, value);
			ResultSet rs = prepStatement.executeQuery();
			if (rs.next()){ // there are entries found with this value on the same field
				return true;
			}
			else
				return false;
		}catch(Exception e){
			JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in existsEntryInTable",JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	
	/**
	 * Builds "f0=? c0 f1=? ...", where each connection entry such as "AND" joins neighbouring
	 * conditions. field needs value.length entries and connection needs value.length-1. Example:
	 * {"a","b"} with {"AND"} gives "a=? AND b=?".
	 */
	public boolean existsEntryInTable(String table, String[] field, String[] value, String[] connection){ 		
		String cmd = "SELECT * FROM "+ table + " WHERE ";
		for(int i=0; i<value.length; i++){
			cmd+= field[i]+"=?";
			if(i < value.length-1) cmd +=" "+connection[i]+" ";
		}
		cmd +=";";
		try{
			PreparedStatement prepStatement = c.prepareStatement(cmd);
			for(int i=0; i<value.length; i++)
				prepStatement.setString(i+1, value[i]);
			ResultSet rs = prepStatement.executeQuery();
			if (rs.next()){ // there are entries found matching the combined condition
				return true;
			}
			else
				return false;
		}catch(Exception e){
			JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in existsEntryInTable",JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Matching uses LIKE, so % and _ in identifier act as wildcards. Only exactly one matching row
	 * yields an id. Zero rows, several rows or failure give -1.
	 */
	public int getThisEntryID(String table, String definingColumn, String idColumn, String identifier){
		int ID;
		try{
			String cmd = "SELECT "+ idColumn +" FROM "+ table +" WHERE " + definingColumn + " LIKE ?;";
			PreparedStatement prepStatement = c.prepareStatement(cmd);
			prepStatement.setString(1, identifier);
			ResultSet rs = prepStatement.executeQuery();
			rs.last();
			int rows = rs.getRow();
			rs.beforeFirst();
			if(rows == 1){
				rs.next();
				ID = Integer.valueOf(rs.getObject(1).toString());
			}
			else
				ID =-1; /* error code indicating that no entry with the given identifier was found 
				 		   or multiple entries exist with this identifier showing an error in the DB */
		} catch(Exception e){
			JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in getThisEntryID",JOptionPane.ERROR_MESSAGE);
			ID = -1;
		}
		return ID;
	}

	/**
	 * Streams the file into the blob column of the rows matching condition, with the file length
	 * cast to int. Try-with-resources closes the stream and statement. Every exception type ends
	 * in an error dialog, and nothing is returned.
	 */
	public void writeFileToBlob(String table, File file, String blobColumn, String condition){
		try(FileInputStream in = new FileInputStream(file);
				PreparedStatement prepStatement = c.prepareStatement("UPDATE "+table+" SET "+blobColumn+" ="+"(?)"+" WHERE "+ condition +";")){
			prepStatement.setBinaryStream(1, in, (int)(file.length()));
			prepStatement.execute();
		}catch (Exception e){
			if(e instanceof SQLException)
				JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in writeFileToBlob",JOptionPane.ERROR_MESSAGE);
			else if(e instanceof IOException)
				JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in writeFileToBlob",JOptionPane.ERROR_MESSAGE);
			else
				JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in writeFileToBlob",JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Writes the first matching row's blob to fileName, placed in the prefix of the working
	 * directory's absolute path. Returns the file, or null when there is no row, the blob is NULL,
	 * or a failure occurs. A local Statement shadows the shared one, so results held on s stay
	 * open.
	 */
	public File writeBlobToFile(String table, String blobColumn, String condition, String fileName){
		String cmd = "SELECT " + blobColumn + " FROM " + table + " WHERE " + condition + ";";
		File outFile = new File("");  
		File workingDir = new File (".");
		// The prefix ends just before the first '.' in the absolute path. For "/home/app/." it is
		// "/home/app/", so the file lands in the working directory.
		String path = workingDir.getAbsolutePath().substring(0, workingDir.getAbsolutePath().indexOf(workingDir.getName()));
		try(Statement s = c.createStatement()){
			s.execute(cmd);
			ResultSet rs = s.getResultSet();
			// Short-circuit: with no row, getObject is never called. Both the no-row case and a
			// NULL blob show a warning instead of an error.
			if(!rs.next() || rs.getObject(1) == null){
				JOptionPane.showMessageDialog(comp,"No document attached to this entry.", "Blob empty.", JOptionPane.WARNING_MESSAGE); 
				return null;
			}
			else{
				byte buffer[] = new byte[0xffffff]; // read buffer of ~16 MB
				int bytesRead = 0;		
				outFile = new File(path+fileName);
				try(InputStream inputStream = rs.getBinaryStream(blobColumn);
						FileOutputStream fileOutputStream = new FileOutputStream(outFile)){
					// Copies in chunks until read returns -1 at end of stream. Only the filled
					// part of the buffer is written each time.
					while ((bytesRead = inputStream.read(buffer)) > 0){
						fileOutputStream.write(buffer, 0, bytesRead);
					}
					fileOutputStream.flush();
				}
				rs.close();
				return outFile;
			}
		}catch(Exception e){
			if(e instanceof SQLException)
				JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in readBlobToFile",JOptionPane.ERROR_MESSAGE);
			else if(e instanceof IOException)
				JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in readBlobToFile",JOptionPane.ERROR_MESSAGE);
			else
				JOptionPane.showMessageDialog(comp, "SQLException: " + e.getMessage(), "SQL Exception in readBlobToFile",JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}
	
	/**
	 * Same copy as the overload above, but to a caller-given file and without a return value. Its
	 * dialogs name the exception kind and show getCause for other exceptions.
	 */
	public void writeBlobToFile(String table, String blobColumn, String condition, File file){
		String cmd = "SELECT " + blobColumn + " FROM " + table + " WHERE " + condition + ";";
		try(Statement s = c.createStatement()){ 
			s.execute(cmd);
			ResultSet rs = s.getResultSet();
			if(!rs.next() || rs.getObject(1) == null){
				JOptionPane.showMessageDialog(comp,"No document attached to this entry.", "Blob empty.", JOptionPane.WARNING_MESSAGE); 
			}
			else{
				byte buffer[] = new byte[0xffffff]; // read buffer of ~16 MB
				int bytesRead = 0;
				try(InputStream inputStream = rs.getBinaryStream(blobColumn);
						FileOutputStream fileOutputStream = new FileOutputStream(file)){
					while ((bytesRead = inputStream.read(buffer)) > 0){
						fileOutputStream.write(buffer, 0, bytesRead);
					}
					fileOutputStream.flush();
				}
			}
			// Reached on both branches, so the result set is closed whether or not a blob was
			// written.
			rs.close();
		}catch(Exception e){
			if(e instanceof SQLException)
				JOptionPane.showMessageDialog(comp, "SQL-Exception: " + e.getMessage(), "SQL Exception in readBlobToFile",JOptionPane.ERROR_MESSAGE);
			else if(e instanceof IOException)
				JOptionPane.showMessageDialog(comp, "IO-Exception: " + e.getMessage(), "IO-Exception: in readBlobToFile",JOptionPane.ERROR_MESSAGE);
			else
				JOptionPane.showMessageDialog(comp, "Exception: " + e.getCause(), "Exception in readBlobToFile",JOptionPane.ERROR_MESSAGE);
		}
	}
}
