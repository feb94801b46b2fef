/*
 * Validates each payer's KPP against the inherited dictionary lookup, without the ISUP skip, and
 * reports the first non-blank KPP missing from the lookup.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.mns.doc.MNSPayer;

import java.util.List;

/**
* @description
* Проверка КПП из диктионария
*/
public class CheckKPP extends CheckINN {
	
	@Override
	public String check() throws Exception {
		
		List<Object> dict = getDictValue();
		
		for(MNSPayer payer: parser.getMNSDocument().getPayers()) {
			String kpp = payer.getKPP();
			if (kpp != null && !kpp.trim().isEmpty() && !dict.contains(kpp)) {
				return "Неверно задан КПП налогоплательщика ("+kpp+") в файле";
			}
			
		}
		
		return null;
	}

}
