/*
 * Validates taxpayer INNs from a parsed document against values fetched from a reference
 * dictionary, whose name and fields are configured through name/value parameters. initParam fills
 * the lookup settings, which are read when check runs. check returns null on success, or an error
 * text for the first payer whose INN is missing from the lookup result.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.courier.app.Session;
import com.priretec.courier.exchange.util.FindByRelDict;
import com.priretec.courier.util.MNSUtils;
import com.priretec.mns.doc.MNSPayer;

import java.util.List;

import ru.priretec.core.Log;

/**
* @description
* Проверка ИНН из диктионария
*/
public class CheckINN extends AbstractCheck {
	
	public static String DICT_NAME = "dictName"; // имя справочника
	public static String DICT_KEY_FIELD = "dictKeyField"; // имя поля по которому выбирается
	public static String DICT_GET_FIELD = "dictGetField"; // имя поля которое возвращается
	public static String EXTRACT_SEARCH = "exactSearch"; // строгое соответствие
	public static String CODING = "coding";
	
	/**
	 * Lookup settings filled by initParam; any setting that is never supplied stays null and is
	 * handed to the lookup unchanged.
	 */
	public String dictName, dictKeyField, dictGetField, coding;
	public boolean exactSearch;
	
	public String attachName;
	
	public CheckINN() {
	}
	
	@Override
	public void initParam(String aName, String aValue) {
		// Parameter names that match none of the constants are ignored without error.
		if (aName.equals(DICT_NAME)) {
            dictName = aValue;
		} else if (aName.equals(DICT_KEY_FIELD)) {
            dictKeyField = aValue;
		} else if (aName.equals(DICT_GET_FIELD)) {
            dictGetField = aValue;
		} else if (aName.equals(EXTRACT_SEARCH)) {
            // Only the exact lowercase string "true" enables exact search; "TRUE" or "yes" leave
            // it false.
            exactSearch = aValue.equals("true");
		} else if (aName.equals(CODING)) {
            coding = aValue;
		}
	}	
	
	@Override
	public String check() throws Exception {
		// When the current organization works in ISUP mode the check is skipped entirely and
		// passes.
		if (MNSUtils.getISUP(Session.getSession().getCurrentOrg().getSystemName())) //если работаем через ИСУП
			return null;
		
		// The lookup runs once, before the loop, and its result list serves every payer.
		List<Object> dict = getDictValue();
		
		for(MNSPayer payer: parser.getMNSDocument().getPayers()) {
			String inn = payer.getINN();
			// Payers with a null or blank INN are skipped; contains compares with equals on the
			// untrimmed INN, so " 7700" would not match "7700".
			if (inn != null && !inn.trim().isEmpty() && !dict.contains(inn)) {
				return "Неверно задан ИНН налогоплательщика ("+inn+") в файле" + file.getName();
			}
			
		}
		
		return null;
	}
	
	public List<Object> getDictValue() throws Exception {
		String orgSystemName = Session.getSession().getCurrentOrg().getSystemName();
		Log.info("orgSystemName: "+orgSystemName);
		Log.info("dictName: "+dictName);
		Log.info("dictKeyField: "+dictKeyField);
		Log.info("dictGetField: "+dictGetField);
		Log.info("exactSearch: "+exactSearch);
		
		// The current organization's system name is passed along with the settings, so results
		// depend on which organization is in the session.
		FindByRelDict find = new FindByRelDict();		
		find.init(dictName, dictKeyField, orgSystemName, dictGetField, exactSearch);
		
		return find.search();
		
		
	}

}
