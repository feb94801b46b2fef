// Stand-in for the host platform's exchange task: one exchange session of a local organisation, run by the exchange engine's send and receive.
package com.priretec.courier.action.multiaction.communic;

import java.util.Collections;
import java.util.List;

import com.priretec.courier.action.multiaction.ProcessTask;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.ExchangeEngine;

public class ExchangeTask extends ProcessTask {

	private final ExchangeStint stint;

	public ExchangeTask(ExchangeStint stint) {
		this.stint = stint;
	}

	/**
	 * Отправка, затем прием (что из них задано сеансом) с паролем транспорта сеанса, если он задан;
	 * ход обмена - сообщения индикатору, ошибки - слушателям.
	 */
	public void run() {
		List<String> org = Collections.singletonList(stint.getOrg().getSystemName());
		String access = stint.getNetworkAccess() == null ? "" : " (" + stint.getNetworkAccess().getName() + ")";
		ExchangeEngine engine = new ExchangeEngine(Courier.getInstance(), reportStream());
		if (stint.getPassword() != null && !stint.getPassword().isEmpty())
			engine.setPassword(stint.getPassword());
		if (stint.isDoSend()) {
			report("Отправка документов организации " + stint.getOrg() + access);
			try {
				if (!engine.send(org))
					registerTaskError("Отправка документов организации " + stint.getOrg() + " выполнена с ошибками", null);
			} catch (Exception ex) {
				registerTaskError("Ошибка отправки документов организации " + stint.getOrg(), ex);
			}
		}
		if (stint.isDoReceive()) {
			report("Прием документов организации " + stint.getOrg() + access);
			try {
				if (!engine.receive(org))
					registerTaskError("Прием документов организации " + stint.getOrg() + " выполнен с ошибками", null);
			} catch (Exception ex) {
				registerTaskError("Ошибка приема документов организации " + stint.getOrg(), ex);
			}
		}
	}
}
