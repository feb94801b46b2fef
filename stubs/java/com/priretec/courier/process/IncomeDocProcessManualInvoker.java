// Stand-in for the host platform's incoming processing started by hand: the incoming processes of the module configuration on chosen documents.
package com.priretec.courier.process;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.w3c.dom.Element;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.proc.process.AbstractProcessProc;
import com.priretec.util.DBMS;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.ModuleConfig;

/**
 * Каждый обработанный документ - результат процесса (успех). Входящие процессы - раздел конфигурации модуля
 * {@code <incomingProcesses><proc class="..." docType="ТИП"/></incomingProcesses>}
 * (без docType - для документов всех типов). Обработанный документ отмечается в таблице
 * IncomingProcessed.
 */
public class IncomeDocProcessManualInvoker extends DocListProcess {

	@Override
	public boolean execute(Doc doc) throws Exception {
		processIncoming(doc);
		fireProcessResult(new ProcessResult(doc));
		return true;
	}

	/**
	 * Выполняет над документом входящие процессы его типа по порядку конфигурации и отмечает
	 * документ обработанным; ошибка процесса не останавливает остальные, ошибки - в исключении.
	 */
	public static void processIncoming(Doc doc) throws Exception {
		StringBuilder errors = new StringBuilder();
		Exception first = null;
		Element section = ModuleConfig.child(Courier.getInstance().getModuleConfig().getRoot(), "incomingProcesses");
		for (Element e : ModuleConfig.children(section, "proc")) {
			if (!e.getAttribute("docType").isEmpty() && !e.getAttribute("docType").equalsIgnoreCase(doc.getType().getSystemName()))
				continue;
			try {
				ModuleConfig.<AbstractProcessProc>createProc(e).processDoc(doc);
			} catch (Exception ex) {
				first = first == null ? ex : first;
				errors.append(errors.length() == 0 ? "" : "; ").append(e.getAttribute("class")).append(": ").append(ex.getMessage());
			}
		}
		markProcessed(doc);
		if (first != null)
			throw new Exception("Ошибка обработки входящего документа " + doc + ": " + errors, first);
	}

	/**
	 * Документ уже прошел входящую обработку.
	 */
	public static boolean isProcessed(Doc doc) throws SQLException {
		DBMS db = Session.getCoreManager().getDBMS();
		db.lockConnection();
		try (PreparedStatement st = db.prepareStatement("SELECT Doc FROM IncomingProcessed WHERE Doc=?")) {
			st.setInt(1, doc.getDBID());
			try (ResultSet rs = st.executeQuery()) {
				return rs.next();
			}
		} finally {
			db.releaseConnection();
		}
	}

	public static void markProcessed(Doc doc) throws SQLException {
		if (doc.getDBID() == 0 || isProcessed(doc))
			return;
		DBMS db = Session.getCoreManager().getDBMS();
		db.lockConnection();
		try (PreparedStatement st = db.prepareStatement("INSERT INTO IncomingProcessed (Doc, ProcessDate) VALUES (?,?)")) {
			st.setInt(1, doc.getDBID());
			st.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			st.executeUpdate();
		} finally {
			db.releaseConnection();
		}
	}
}
