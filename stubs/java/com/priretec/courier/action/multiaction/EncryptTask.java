// Stand-in for the host platform's task that makes the outgoing packets of local organisations (through the exchange engine's send).
package com.priretec.courier.action.multiaction;

import java.util.Collections;
import java.util.List;

import com.priretec.courier.doc.LocalOrg;

import ru.priretec.courier.core.Courier;
import ru.priretec.courier.core.ExchangeEngine;

/**
 * Пакеты организации делает отправка программы: документы папки "ToSend" -> формат обмена
 * (подписанные и зашифрованные им файлы) -> папка маршрута к адресату; документы - в "Sent".
 */
public class EncryptTask extends ProcessTask {

	public void makeOutput(List<LocalOrg> orgs) {
		for (LocalOrg org : orgs) {
			report("Формирование пакетов организации " + org);
			try {
				if (!new ExchangeEngine(Courier.getInstance(), reportStream()).send(Collections.singletonList(org.getSystemName())))
					registerTaskError("Не все документы организации " + org + " включены в пакеты", null);
			} catch (Exception ex) {
				registerTaskError("Ошибка формирования пакетов организации " + org, ex);
			}
		}
	}
}
