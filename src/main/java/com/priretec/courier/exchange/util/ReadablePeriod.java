/*
 * Turns a reporting period held in a string map (code, type, year and form format) into either a
 * readable label or a boundary date. The map's startPer or endPer key decides which of these comes
 * back. Each branch sets start to the first day of the period and end to the first day after it,
 * using one shared Calendar. Form formats starting with "2" use one set of type rules and every
 * other format uses another. Parse errors inside the main block are shown in a dialog and logged,
 * and the method still returns whatever it had computed by then.
 */
package com.priretec.courier.exchange.util;

import com.priretec.ui.MsgBox;

import java.sql.Date;
import java.util.Calendar;
import java.util.Map;

import ru.priretec.core.Log;

public class ReadablePeriod {

	/**
	 * Returns "" when no year is given. TDL_PERIOD_CODE is read before the try block, so a missing
	 * code throws to the caller rather than being reported.
	 */
	public static String getReadablePeriod(Map<String, String> fieldMap) {
		java.sql.Date start = null;
		java.sql.Date end = null;
		String code = fieldMap.get("TDL_PERIOD_CODE").toString();
		String type = fieldMap.get("TDL_PERIOD_TYPE") == null
				? null
				: fieldMap.get("TDL_PERIOD_TYPE").toString();
		String year = fieldMap.get("TDL_PERIOD_YEAR") == null
				? null
				: fieldMap.get("TDL_PERIOD_YEAR").toString();
		if (year == null)
			return "";
		String version = fieldMap.get("TDL_FORM_FORMAT") == null
				? null
				: fieldMap.get("TDL_FORM_FORMAT").toString();

		String period = "";

		int pertype = 1;

		// A blank or missing type counts as 1; a non-numeric type also throws outside the try.
		if (type == null || type.trim().length() == 0)
			pertype = 1;
		else
			pertype = Integer.parseInt(type);

		// set(year, month, day) keeps the current time of day, so start and end carry the clock
		// time. Their toString output shows only the date.
		Calendar calendar = Calendar.getInstance();

		try {
			String per = "";

			// Under this format, type 2 means quarters, type 3 a whole year, and any other type a
			// single month.
			if (version != null && version.startsWith("2"))
				if (pertype == 2) {
					// Codes 1 to 3 pick a quarter and any other code means the fourth. For code 2
					// and year 2020, start is Apr 1, end is Jul 1, and the label is "II-ой кв.
					// 2020г.".
					switch (Integer.parseInt(code)) {
					case 1: {
						calendar.set(Integer.parseInt(year), Calendar.JANUARY, 1);
						start = new java.sql.Date(calendar.getTime().getTime());
						calendar.set(Integer.parseInt(year), Calendar.APRIL, 1);
						end = new java.sql.Date(calendar.getTime().getTime());
						per = "I-ый";
						break;
					}
					case 2: {
						calendar.set(Integer.parseInt(year), Calendar.APRIL, 1);
						start = new java.sql.Date(calendar.getTime().getTime());
						calendar.set(Integer.parseInt(year), Calendar.JULY, 1);
						end = new java.sql.Date(calendar.getTime().getTime());
						per = "II-ой";
						break;
					}
					case 3: {
						calendar.set(Integer.parseInt(year), Calendar.JULY, 1);
						start = new java.sql.Date(calendar.getTime().getTime());
						calendar.set(Integer.parseInt(year), Calendar.OCTOBER, 1);
						end = new java.sql.Date(calendar.getTime().getTime());
						per = "III-ий";
						break;
					}
					default: {
						calendar.set(Integer.parseInt(year), Calendar.OCTOBER, 1);
						start = new java.sql.Date(calendar.getTime().getTime());
						calendar.set(Integer.parseInt(year) + 1, Calendar.JANUARY, 1);
						end = new java.sql.Date(calendar.getTime().getTime());
						per = "IV-ый";
						break;
					}
					}
					period = per + " кв. " + year + "г.";
				} else if (pertype == 3) {
					period = year + " г.";
					calendar.set(Integer.parseInt(year), Calendar.JANUARY, 1);
					start = new java.sql.Date(calendar.getTime().getTime());
					calendar.set(Integer.parseInt(year) + 1, Calendar.JANUARY, 1);
					end = new java.sql.Date(calendar.getTime().getTime());
				}

				else {
					// Pads codes 1 to 9 to two digits for the label only. Code "3" with year 2020
					// gives "03.2020г.".
					switch (Integer.parseInt(code)) {
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9: {
						code = new StringBuffer().append("0").append(code).toString();
					}
					}
					// The month index is zero-based, so code 3 runs from Mar 1 to Apr 1. For code
					// 12, month 12 rolls over to Jan 1 of the next year, because Calendar is
					// lenient by default.
					calendar.set(Integer.parseInt(year), Integer.parseInt(code) - 1, 1);
					start = new java.sql.Date(calendar.getTime().getTime());
					calendar.set(Integer.parseInt(year), Integer.parseInt(code), 1);
					end = new java.sql.Date(calendar.getTime().getTime());
					per = code + ".";
					period = per + year + "г.";
				}

			else {
				// For other formats, the type selects month (1), quarter (3), half-year (6), nine
				// months (9), or the coded table (10). Any other type means the whole year.
				switch (pertype) {
				case 1: {
					calendar.set(Integer.parseInt(year), Integer.parseInt(code) - 1, 1);
					start = new java.sql.Date(calendar.getTime().getTime());
					calendar.set(Integer.parseInt(year), Integer.parseInt(code), 1);
					end = new java.sql.Date(calendar.getTime().getTime());
					// The label here uses the code unpadded, so code 3 gives "3.2020 г.".
					period = code + "." + year + " г.";
					break;
				}
				case 3: {
					switch (Integer.parseInt(code)) {
					case 1: {
						calendar.set(Integer.parseInt(year), Calendar.JANUARY, 1);
						start = new java.sql.Date(calendar.getTime().getTime());
						calendar.set(Integer.parseInt(year), Calendar.APRIL, 1);
						end = new java.sql.Date(calendar.getTime().getTime());
						per = "I-ый";
						break;
					}
					case 2: {
						calendar.set(Integer.parseInt(year), Calendar.APRIL, 1);
						start = new java.sql.Date(calendar.getTime().getTime());
						calendar.set(Integer.parseInt(year), Calendar.JULY, 1);
						end = new java.sql.Date(calendar.getTime().getTime());
						per = "II-ой";
						break;
					}
					case 3: {
						calendar.set(Integer.parseInt(year), Calendar.JULY, 1);
						start = new java.sql.Date(calendar.getTime().getTime());
						calendar.set(Integer.parseInt(year), Calendar.OCTOBER, 1);
						end = new java.sql.Date(calendar.getTime().getTime());
						per = "III-ий";
						break;
					}
					default: {
						calendar.set(Integer.parseInt(year), Calendar.OCTOBER, 1);
						start = new java.sql.Date(calendar.getTime().getTime());
						calendar.set(Integer.parseInt(year) + 1, Calendar.JANUARY, 1);
						end = new java.sql.Date(calendar.getTime().getTime());
						per = "IV-ый";
						break;
					}
					}
					period = per + " кв. " + year + "г.";
					break;
				}
				case 6: {
					// Code 1 is the first half-year and any other code is the second. Code 2 with
					// year 2020 gives "2-е п/г 2020г.".
					if (Integer.parseInt(code) == 1) {
						calendar.set(Integer.parseInt(year), Calendar.JANUARY, 1);
						start = new java.sql.Date(calendar.getTime().getTime());
						calendar.set(Integer.parseInt(year), Calendar.JULY, 1);
						end = new java.sql.Date(calendar.getTime().getTime());
					} else {
						calendar.set(Integer.parseInt(year), Calendar.JULY, 1);
						start = new java.sql.Date(calendar.getTime().getTime());
						calendar.set(Integer.parseInt(year) + 1, Calendar.JANUARY, 1);
						end = new java.sql.Date(calendar.getTime().getTime());
					}
					period = code + "-е п/г " + year + "г.";
					break;
				}
				case 9: {
					calendar.set(Integer.parseInt(year), Calendar.JANUARY, 1);
					start = new java.sql.Date(calendar.getTime().getTime());
					calendar.set(Integer.parseInt(year), Calendar.OCTOBER, 1);
					end = new java.sql.Date(calendar.getTime().getTime());
					period = "9 мес. " + year + "г.";
					break;
				}
				case 10: {
					// Codes 1 to 12 set a single month. The other listed codes set longer spans.
					switch (Integer.parseInt(code)) {
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
						calendar.set(Integer.parseInt(year), Integer.parseInt(code) - 1, 1);
						start = new java.sql.Date(calendar.getTime().getTime());
						calendar.set(Integer.parseInt(year), Integer.parseInt(code), 1);
						end = new java.sql.Date(calendar.getTime().getTime());
						per = code + ".";
						break;
					// Codes 20, 21 and 51 all mean the first quarter.
					case 20:
					case 51:
					case 21:
						calendar.set(Integer.parseInt(year), Calendar.JANUARY, 1);
						start = new java.sql.Date(calendar.getTime().getTime());
						calendar.set(Integer.parseInt(year), Calendar.APRIL, 1);
						end = new java.sql.Date(calendar.getTime().getTime());
						per = "I-ый кв. ";
						break;
					case 22:
						calendar.set(Integer.parseInt(year), Calendar.APRIL, 1);
						start = new java.sql.Date(calendar.getTime().getTime());
						calendar.set(Integer.parseInt(year), Calendar.JULY, 1);
						end = new java.sql.Date(calendar.getTime().getTime());
						per = "II-ой кв. ";
						break;
					case 23:
						calendar.set(Integer.parseInt(year), Calendar.JULY, 1);
						start = new java.sql.Date(calendar.getTime().getTime());
						calendar.set(Integer.parseInt(year), Calendar.OCTOBER, 1);
						end = new java.sql.Date(calendar.getTime().getTime());
						per = "III-ий кв. ";
						break;
					case 24:
						calendar.set(Integer.parseInt(year), Calendar.OCTOBER, 1);
						start = new java.sql.Date(calendar.getTime().getTime());
						calendar.set(Integer.parseInt(year) + 1, Calendar.JANUARY, 1);
						end = new java.sql.Date(calendar.getTime().getTime());
						per = "IV-ый кв. ";
						break;
					case 31:
						calendar.set(Integer.parseInt(year), Calendar.JANUARY, 1);
						start = new java.sql.Date(calendar.getTime().getTime());
						calendar.set(Integer.parseInt(year), Calendar.JULY, 1);
						end = new java.sql.Date(calendar.getTime().getTime());
						per = "1-ое п/г ";
						break;
					case 32:
						calendar.set(Integer.parseInt(year), Calendar.JULY, 1);
						start = new java.sql.Date(calendar.getTime().getTime());
						calendar.set(Integer.parseInt(year) + 1, Calendar.JANUARY, 1);
						end = new java.sql.Date(calendar.getTime().getTime());
						per = "2-ое п/г ";
						break;
					case 33:
					case 43:
						calendar.set(Integer.parseInt(year), Calendar.JANUARY, 1);
						start = new java.sql.Date(calendar.getTime().getTime());
						calendar.set(Integer.parseInt(year), Calendar.OCTOBER, 1);
						end = new java.sql.Date(calendar.getTime().getTime());
						per = "9 месяцев ";
						break;
					case 34:
					case 46:
						calendar.set(Integer.parseInt(year), Calendar.JANUARY, 1);
						start = new java.sql.Date(calendar.getTime().getTime());
						calendar.set(Integer.parseInt(year) + 1, Calendar.JANUARY, 1);
						end = new java.sql.Date(calendar.getTime().getTime());
						break;
					case 35:
						calendar.set(Integer.parseInt(year), Calendar.JANUARY, 1);
						start = new java.sql.Date(calendar.getTime().getTime());
						calendar.set(Integer.parseInt(year), Calendar.FEBRUARY, 1);
						end = new java.sql.Date(calendar.getTime().getTime());
						per = "1 месяц ";
						break;
					case 36:
					case 37:
					case 38:
						calendar.set(Integer.parseInt(year), Calendar.JANUARY, 1);
						start = new java.sql.Date(calendar.getTime().getTime());
						// Subtracting 34 from the code gives the month index at which the span
						// ends. Code 36 ends at Mar 1, which covers Jan and Feb, and is labelled
						// "2 месяца ".
						calendar.set(Integer.parseInt(year), Integer.parseInt(code) - 34, 1);
						end = new java.sql.Date(calendar.getTime().getTime());
						per = (Integer.parseInt(code) - 34) + " месяца ";
						break;
					case 39:
					case 40:
					case 41:
					case 42:
					case 44:
					case 45:
						calendar.set(Integer.parseInt(year), Calendar.JANUARY, 1);
						start = new java.sql.Date(calendar.getTime().getTime());
						// Code 39 ends at Jun 1 ("5 месяцев "), and code 45 ends at Dec 1 ("11
						// месяцев ").
						calendar.set(Integer.parseInt(year), Integer.parseInt(code) - 34, 1);
						end = new java.sql.Date(calendar.getTime().getTime());
						per = (Integer.parseInt(code) - 34) + " месяцев ";
						break;
					}
					// The label is built before the empty check. An empty per leaves just the
					// year, as in "2020 г.".
					period = per + year + " г.";
					// Codes 34 and 46, and any code not listed, leave per empty, so the period
					// falls back to the whole calendar year.
					if (per.equals("")) {
						calendar.set(Integer.parseInt(year), Calendar.JANUARY, 1);
						start = new java.sql.Date(calendar.getTime().getTime());
						calendar.set(Integer.parseInt(year) + 1, Calendar.JANUARY, 1);
						end = new java.sql.Date(calendar.getTime().getTime());
					}
					break;
				}
				default: {
					period = year + " г.";
					calendar.set(Integer.parseInt(year), Calendar.JANUARY, 1);
					start = new java.sql.Date(calendar.getTime().getTime());
					calendar.set(Integer.parseInt(year) + 1, Calendar.JANUARY, 1);
					end = new java.sql.Date(calendar.getTime().getTime());
				}
				}
			}
		} catch (Exception ex) {
			String msg = "Ошибка получения отчетного периода: ";
			MsgBox.showErrorMessage(msg, ex);
			Log.error(msg, ex);
		}

		// Only the presence of the key matters, not its value, and startPer wins when both are
		// present. A null start or end throws here, which is caught, logged, and turned into
		// returning the label.
		try {
			if (fieldMap.containsKey("startPer"))
				return start.toString();
			else if (fieldMap.containsKey("endPer"))
				return getPreviousDay(end).toString();
			else
				return period;
		} catch (Exception ex) {
			Log.error("Ошибка определения периода", ex);
			return period;
		}
	}

	/**
	 * Turns the exclusive end into the inclusive last day, so Apr 1 becomes Mar 31. Reassigning
	 * the parameter does not affect the caller's reference.
	 */
	private static java.sql.Date getPreviousDay(java.sql.Date _end) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new java.util.Date(_end.getTime()));
		cal.add(Calendar.DAY_OF_MONTH, -1);
		_end = new java.sql.Date(cal.getTime().getTime());
		return _end;
	}
}
