// Stand-in for the host platform's batch-update callback: sets the arguments of the count-th execution.
package com.priretec.util.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface IStatementArgumentIterator {

	void setArguments(PreparedStatement stmt, int count) throws SQLException;

	int size();
}
