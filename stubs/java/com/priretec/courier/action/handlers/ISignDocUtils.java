// Stand-in for the host platform's interface of a module's legacy-signature rules (the module implements it as SignDocUtils<module name>).
package com.priretec.courier.action.handlers;

import java.sql.SQLException;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.SignFormat;

public interface ISignDocUtils {

	/**
	 * Документ подписывается в старом формате.
	 */
	boolean isLegacySign(Doc doc);

	SignFormat getLegacySignFormat() throws SQLException;

	SignAlgorithm getLegacySignAlg() throws SQLException;

	/**
	 * Ключ старого формата с тем же открытым ключом, что и key; null, если его нет.
	 */
	SignKey getLecacySignKey(SignKey key) throws SQLException;
}
