// Stand-in for the host platform's query callback: sets a statement's arguments, then reads its result set.
package com.priretec.util.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public interface IResultSetIterator {

	void setArguments(PreparedStatement stmt) throws SQLException;

	void processResultSet(ResultSet rs) throws Exception;
}
