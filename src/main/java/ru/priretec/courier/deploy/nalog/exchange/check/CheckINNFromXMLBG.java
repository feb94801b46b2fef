/*
 * Validates the bank INN (ИННБанк) of files whose name starts with VO_FVBG against the inherited
 * dictionary lookup; any other name leaves the INN null, so the check fails. ISUP mode does not
 * skip it.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.courier.util.MNSUtils;

/**
* @description
* Проверка ИНН из диктионария
*/
public class CheckINNFromXMLBG extends CheckINN {
	
	private final static String ATTR_INNBank = "ИННБанк";
	
	public CheckINNFromXMLBG() {
	}
	
	@Override
	public String check() throws Exception {
		String inn = null;
		
		if (file.getName().startsWith("VO_FVBG")) {
			inn = MNSUtils.getParameter(file, ATTR_INNBank, coding);
		}
		
		if (inn != null && !inn.isEmpty() && getDictValue().contains(inn)) {
			return null;
		}
		
		return "Неверно задан ИНН налогоплательщика ("+inn+") в файле " + file.getName();
		
	}
}
