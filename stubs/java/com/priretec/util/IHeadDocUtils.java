// Stand-in for the host platform's interface of a module's "head document" test (the module implements it as HeadDocUtils<module name>).
package com.priretec.util;

import java.sql.SQLException;

public interface IHeadDocUtils {

	/**
	 * Документ этого типа - основной (головной): с ним переносятся и отправляются связанные.
	 */
	boolean isHeadDoc(String docTypeSystemName) throws SQLException;
}
