/*
 * Checks a file name with a regular expression built from a configured MessageFormat template
 * filled with the destination code and the organization's INN and KPP. check() gets the INN from
 * getDictValue, the KPP list from getDictValue2 through a FindByRelDict lookup in the second
 * dictionary, and the code from the destination record. The whole file name must then match the
 * expression. It returns null on a match and an error text otherwise.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.courier.app.Session;
import com.priretec.courier.exchange.util.FindByRelDict;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.MsgBox;

import java.text.MessageFormat;
import java.util.List;
import java.util.regex.Pattern;

import ru.priretec.core.Log;

public class CheckFileName2NDFL extends AbstractCheck {

	private static String DICT_NAME = "dictName";
	private static String DICT_NAME2 = "dictName2";
	private static String DICT_KEY_FIELD = "dictKeyField";
	private static String PATTERN = "file-pattern";
	private static String DICT_GET_FIELD = "dictGetField";
	private static String DICT_GET_FIELD2 = "dictGetField2";
	private static String EXTRACT_SEARCH = "exactSearch";

	public String dictName;
	public String dictName2;
	public String dictKeyField;
	public String dictGetField;
	public String dictGetField2;
	public boolean exactSearch;
	public String pattern;

	@Override
	public void initParam(final String name, final String value) {
		if (name.equals(DICT_NAME))
			dictName = value;
		else if (name.equals(DICT_NAME2))
			dictName2 = value;
		else if (name.equals(DICT_KEY_FIELD))
			dictKeyField = value;
		else if (name.equals(DICT_GET_FIELD))
			dictGetField = value;
		else if (name.equals(DICT_GET_FIELD2))
			dictGetField2 = value;
		else if (name.equals(PATTERN))
			pattern = value;
		else if (name.equals(EXTRACT_SEARCH))
			exactSearch = value.equalsIgnoreCase("true");
	}

  @Override
	public String check() throws Exception {
		final String fileName = file.getName();
		try {
			final String inn = getDictValue();
			final List<Object> kpp = getDictValue2();
			final String code = ExchangeUtil.getDestinationFromDB().getSystemName();
			// Both exceptions thrown below end in the catch block, which shows and logs the error
			// and returns null, the same result as a match.
			if (inn.equals("")) {
				throw new Exception(
						"Не найден ИНН для текущей организации в справочнике организаций");
			}
			if (kpp.isEmpty()) {
				throw new Exception(
						"Не найден КПП для текущей организации в справочнике КПП");
			}

			// Only the first KPP found is used, and it is cast to String, so the lookup must
			// return string values.
			final Pattern checkFileNamePattarn = Pattern.compile(getCheckFileName(code, inn,
					(String) kpp.get(0)));
			// matches() needs the whole name to fit the expression, not just a part of it.
			final boolean match = checkFileNamePattarn.matcher(fileName).matches();
			if (match) {
				return null;
			} else {
				return "Ошибочный формат имени файла ("
								+ " " + fileName + " )";
			}
		} catch (final Exception ex) {
      final String msg = "Ошибка при проверке имени файла";
			MsgBox.showErrorMessage(msg, ex);
      Log.error(msg, ex);
			return null;
		}
	}

	public String getDictValue() throws Exception {
		final String orgSystemName = Session.getSession().getCurrentOrg().getSystemName();
		Log.info("orgSystemName: " + orgSystemName);
		Log.info("dictName: " + dictName);
		Log.info("dictKeyField: " + dictKeyField);
		Log.info("dictGetField: " + dictGetField);
		Log.info("exactSearch: " + exactSearch);
		return MNSUtils.getInnBySystemName(orgSystemName); 
	}

	public List<Object> getDictValue2() throws Exception {
		final String orgSystemName = Session.getSession().getCurrentOrg().getSystemName();
	    
		Log.info("orgSystemName: " + orgSystemName);
		Log.info("dictName2: " + dictName2);
		Log.info("dictKeyField: " + dictKeyField);
		Log.info("dictGetField2: " + dictGetField2);
		Log.info("exactSearch: " + exactSearch);
		
		final FindByRelDict find = new FindByRelDict();
		// The key is the current organization's system name, looked up in dictKeyField of
		// dictName2, returning dictGetField2 values; exactSearch is passed through unchanged.
		find.init(dictName2, dictKeyField, orgSystemName, dictGetField2, exactSearch);
		return find.search();
	}

	private String getCheckFileName(final String code, final String inn, final String kpp) {
		// An INN shorter than nine characters leaves the template unformatted. Otherwise {0}
		// becomes the code and {1} the INN joined directly to the KPP, e.g. "7701234567" and
		// "770101001" give "7701234567770101001". MessageFormat reads apostrophes and braces in
		// the template as its own syntax before the regex is compiled.
		if (inn.length()<9) {
			return pattern;
		} else {
			return MessageFormat.format(pattern, new Object[] { code, inn + kpp });
		}
	}
}
