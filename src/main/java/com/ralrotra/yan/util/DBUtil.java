/*
 * Runs parameterized SQL against a DataSource, taking a fresh connection for each call and closing
 * the result set, statement and connection in a finally block whatever happens. Parameters bind by
 * position from 1, in the order given. An SQLException is logged and becomes a false or null
 * return instead of being thrown. A Mapper turns each row of a query into one element of the
 * returned list.
 */
package com.ralrotra.yan.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class DBUtil {
	private static Logger logger = Logger.getLogger(DBUtil.class); 
	/**
	 * Returns true only if getting the connection, preparing, binding and executing all finish
	 * without an SQLException. A failure at any of those steps returns false.
	 */
	public static boolean execute(DataSource ds, String sqlTemplate,
			Object...parameters) {
		Connection conn = null;
		PreparedStatement stmt = null;
		boolean success = false;
		try {
			conn = ds.getConnection();
			stmt = conn.prepareStatement(sqlTemplate);
			int index=1;
			for(Object o:parameters) {
				stmt.setObject(index, o);
				index++;
			}
			// execute tells whether a result set came back, not whether the statement succeeded
			stmt.execute();
			success = true;
		} catch (SQLException e) {
			success = false;
			logger.error(e);
		} finally {
			closeQuietly(stmt);
			closeQuietly(conn);
		}

		return success;
	}
	
	/**
	 * Returns null when connecting, preparing, binding or executing throws, and an empty list when
	 * no rows match. If the mapper throws partway through, the list already holds the rows mapped
	 * so far and that list is returned.
	 */
	public static <T> List<T> executeQuery(DataSource ds, String sqlTemplate,
			Mapper<T> mapper,Class<T> type, Object...parameters) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<T> results = null;
		try {
			conn = ds.getConnection();
			stmt = conn.prepareStatement(sqlTemplate);
			int index=1;
			for(Object param:parameters) {
				stmt.setObject(index, param);
				index++;
			}
			rs = stmt.executeQuery();
			results = new ArrayList<T>();
			while(rs.next()) {
				results.add(mapper.map(rs));
			}
		} catch (SQLException e) {
			logger.error(e);
		} finally {
			// Closes in the reverse of the order opened: result set, then statement, then
			// connection.
			closeQuietly(rs);
			closeQuietly(stmt);
			closeQuietly(conn);
		}

		return results;
	}

	public static void closeQuietly(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
			}
		}
	}

	public static void closeQuietly(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
			}
		}
	}
	
	public static void closeQuietly(PreparedStatement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
			}
		}
	}

	public static void closeQuietly(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
			}
		}
	}
	
	/**
	 * The query loop has already advanced the cursor to the current row, so map should read only
	 * that row and not call next itself.
	 */
	public static interface Mapper<T> {
		public T map(ResultSet rs) throws SQLException;
	}
	
	
}
