/*
 * When ExchangeUtil.isMainOrg is false, resolves the inspection code in the configured field to an
 * external organisation. It then fails unless that organisation exists and is in
 * ExchangeUtil.getMNSExtOrg. For the main organisation no check is made, and the field name stays
 * empty until init reads its field attribute.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.ExchangeUtil;

import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.priretec.core.Log;

/**
 * <p>
 * Класс для проверки наличия инспекции в справочнике корреспондентов при
 * выключенном режиме "одно окно".
 * </p>
 */
public class CheckKNO2OnExchangeConfig extends AbstractCheckProc {
	/** поле инспекции */
	private String kno2 = "";
	/**
	 * <p>
	 * Конструктор по умолчанию.
	 * </p>
	 */
	public CheckKNO2OnExchangeConfig() {
		super("Проверка наличия инспекции в справочнике корреспондентов при выключенном режиме \"одно окно\"");
	}
	@Override
	public void init(Element xnode) {
		super.init(xnode);
		kno2 = xnode.getAttribute("field");
	}
	
	public void checkDoc(DocContent doc) throws ECheckFailed {
		
		if ( !ExchangeUtil.isMainOrg() ) {

			ExternalOrg mns = null;
			try {
				mns = Session
						.getSession()
						.getCurrentCoreManager()
						.getOrgManager()
						.getExternalOrgBySystemName(
								doc.getField(kno2).getValue());
			} catch (SQLException e) {
				// A database error is logged and fails with a message that covers both a lookup
				// error and an unregistered code.
				String msg = "Ошибка при выборке списка зарегистрированных инспекций\n Или номер инспекци не зарегистрирован как корреспондент.";
				Log.error(msg, e);
				fail(doc, kno2, msg);
			}
			if (null == mns) {
				String msg = "Инспекция не найдена в справочнике корреспондентов.";
				Log.error(msg);
				fail(doc, kno2, msg);
			}
			// Finding the record is not enough: it must also be in the registered correspondent
			// list.
			if (!ExchangeUtil.getMNSExtOrg().contains(mns)) {
				fail(doc, kno2, "Выбранная инспекция не зарегистрирована как корреспондент.");
			}
		}
	}

}
