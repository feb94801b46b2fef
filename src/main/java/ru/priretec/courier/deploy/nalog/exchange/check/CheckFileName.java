/*
 * Checks an incoming file's name against a configured template filled with the current
 * organization's INN, its KPP list and the destination system name. initParam stores the template,
 * an optional old template and dictionary settings. check() gets the INN through getDictValue,
 * builds concrete names with getCheckFileName and tests the file name through
 * CommonUtils.isPattern. It returns null when the name passes and the rejection text otherwise.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.courier.app.Session;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.MsgBox;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import ru.priretec.core.Log;

public class CheckFileName extends AbstractCheck {

	public Map<String, String> docField;

	private static String DICT_NAME = "dictName";
	private static String DICT_KEY_FIELD = "dictKeyField";
	private static String PATTERN = "file-pattern";
	private static String OLD_PATTERN="old-file-pattern";
	private static String DICT_GET_FIELD = "dictGetField";
	private static String EXTRACT_SEARCH = "exactSearch";

	public String dictName;
	public String dictKeyField;
	public String dictGetField;
	public boolean exactSearch;
	public String pattern;
	public String oldPattern;

  @Override
	protected void initParam(final String name, final String value) {
		// Unknown parameter names are ignored; exactSearch becomes true only for the text "true"
		// in any letter case.
		if (name.equals(DICT_NAME))
			dictName = value;
		else if (name.equals(DICT_KEY_FIELD))
			dictKeyField = value;
		else if (name.equals(DICT_GET_FIELD))
			dictGetField = value;
		else if (name.equals(PATTERN))
			pattern = value;
    else if (name.equals(OLD_PATTERN))
      oldPattern = value;
		else if (name.equals(EXTRACT_SEARCH))
			exactSearch = value.equalsIgnoreCase("true");
	}

  @Override
	public String check() throws Exception {
		final String fileName = file.getName();

		try {
			// Any exception from here on, including the missing-INN one, ends in the catch below,
			// which shows a dialog, logs it and returns null, the same result as a passing name.
			final String inn = getDictValue();
			if (inn == null || inn.equals("")) {
				throw new Exception(
						"Не найден ИНН для текущей организации в справочнике организаций");
			}
			// The old template is tried first, so a name that fits it is rejected even if it would
			// also fit the current template.
			if (oldPattern != null && CommonUtils.isPattern(fileName, getCheckFileName(inn, oldPattern))) {
        return "Недействительный формат имени файла. Документ <" + fileName + "> не импортирован";
      }
			if (CommonUtils.isPattern(fileName, getCheckFileName(inn, pattern))) {
				return null;
			} else {
				return "Ошибочный формат имени файла (" + " " + fileName + " ).\n" +
        "Правильный формат файла " + getCheckFileName(inn, pattern);
			}
		} catch (Exception ex) {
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

	private String getCheckFileName(final String inn, final String pattern) throws SQLException {
		
		final String no_code = ExchangeUtil.getDestinationFromDB().getSystemName();
	    
		final List<String> kpps = MNSUtils.getKPPBySystemName(
	    		Session.getSession().getCurrentOrg().getSystemName());
	    
		// Several KPPs are joined as an alternation, e.g. ["770101001","770201001"] gives
		// "(770101001|770201001)"; a single KPP is used bare and an empty list gives "".
		StringBuffer kpp = new StringBuffer("");
	    final int sizeKPP = kpps.size();
		if (sizeKPP > 1){
			kpp.append("(");
		}
		for(int i=0; i<sizeKPP; i++){
			kpp.append(kpps.get(i));
			if (sizeKPP>0 && (i<sizeKPP-1)) {
				kpp.append("|");
			}
	    }
		if (sizeKPP > 1){
			kpp.append(")");
		}
	    
		// Template placeholders index this array: 0 is the getSubInn value, 1 the INN, 2 the KPP
		// text, 3 the destination system name.
		final Object[] params = new String[] { MNSUtils.getSubInn(inn), inn, kpp.toString(), no_code };
		final String findChar = "%";
		final StringBuffer buff = new StringBuffer(pattern);
		int i;
		// %N% в шаблоне заменяется N-м параметром
		while ((i=buff.indexOf(findChar))>=0){
			// Each pair of percent signs becomes a MessageFormat element, so with INN "7701234567"
			// and KPP "770101001" the template "%1%_%2%" turns into "7701234567_770101001"; the
			// search restarts at the first remaining percent sign, so an inserted value containing
			// one would be scanned again.
			final int end = buff.indexOf(findChar, i+1);
			String patt = new StringBuffer().append("{").append(buff.substring(i+1, end)).append("}").toString();
			patt = MessageFormat.format(patt, params);
			buff.replace(i, end+1, patt);
		}
		return buff.toString();
	}
}
