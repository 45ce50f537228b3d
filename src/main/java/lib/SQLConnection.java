/*
 * Holds one JDBC connection, opened in the constructor, and runs parameterized SQL on it:
 * queryToMap runs selects and execute runs other statements, and both bind their arguments through
 * prepare. SQL errors, including a failed connect, are printed as stack traces and not thrown, so
 * a failed query returns an empty or partly filled list.
 */
package lib;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Connection to the MariaDB database welviza on this machine (created by db/setup.sh).
 */
public class SQLConnection {
	
	private Connection con;
	
	public SQLConnection() {
		try {
			con = DriverManager.getConnection("jdbc:mariadb://localhost:3306/welviza", "welviza", "welviza");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * One map per row, keyed by the column labels of the select, values as strings.
	 */
	public ArrayList<HashMap<String, String>> queryToMap(String sql, Object... params) {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		// Try-with-resources closes both the statement and its result set, even when reading a row
		// fails.
		try (PreparedStatement st = prepare(sql, params); ResultSet rs = st.executeQuery()) {
			ResultSetMetaData meta = rs.getMetaData();
			while(rs.next()) {
				HashMap<String, String> row = new HashMap<String, String>();
				for(int i = 1; i <= meta.getColumnCount(); i++) {
					// Labels follow AS aliases, so callers look values up by alias. If two columns
					// share a label, only the later value is kept. getString gives null for SQL
					// NULL.
					row.put(meta.getColumnLabel(i), rs.getString(i));
				}
				rows.add(row);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return rows;
	}
	
	public void execute(String sql, Object... params) {
		try (PreparedStatement st = prepare(sql, params)) {
			st.execute();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void close() {
		try {
			con.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private PreparedStatement prepare(String sql, Object... params) throws SQLException {
		PreparedStatement st = con.prepareStatement(sql);
		for(int i = 0; i < params.length; i++) {
			// JDBC parameters are numbered from 1, so params[0] binds the first question mark.
			st.setObject(i + 1, params[i]);
		}
		return st;
	}
	
}
