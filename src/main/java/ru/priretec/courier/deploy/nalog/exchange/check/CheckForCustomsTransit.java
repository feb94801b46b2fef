/*
 * A file whose upper-cased name starts with the fixed prefix passes only when
 * MNSUtils.checkEqualityOfKNO1AndKNO2XmlNbo accepts its name; any other file passes at once.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.courier.util.MNSUtils;

public class CheckForCustomsTransit extends AbstractCheck {

	private String CUSTOMS_UNION_DOC_FILENAME_PREFIX = "ON_ZVLRPOK";
	
	@Override
	public String check() throws Exception {
		if (!file.getName().toUpperCase().startsWith(CUSTOMS_UNION_DOC_FILENAME_PREFIX))
			return null;
		final StringBuilder msg = new StringBuilder(
				"Для документа ").append(file.getName()).
					append(" пересылка в Территориальные Налоговые Органы запрещена");
		if (MNSUtils.checkEqualityOfKNO1AndKNO2XmlNbo(file.getName()))
			return null;
		return msg.toString();
	}

}
