/*
 * Takes a date from the attachment name with the regex "filepattern", whose first capture group
 * must hold the date. It parses the date strictly with "datepattern" and rejects years before 2000
 * or after the current year. check returns null on success and a message otherwise. Both
 * parameters come through init, and the name through initAttachName.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.priretec.core.Log;

public class CheckDateFormat extends AbstractCheck {

  private static final String DATE_PATTERN = "datepattern";
  private static final String PATTERN = "filepattern";

  public String datepattern;
  public String filePattern;
  
  @Override
  protected void initParam(String name, String value) {
    // Unrecognised parameter names are ignored silently rather than logged as the base class does.
    if (name.equals(DATE_PATTERN)) {
      datepattern = value;
    } else
    if (name.equals(PATTERN)) {
      filePattern = value;
    }
  }

  @Override
  public String check() throws Exception {
    
    // Compiled on every call, outside the try block, so an invalid or missing pattern throws
    // instead of returning fail().
    Pattern pattern = Pattern.compile(filePattern);
    
    Matcher matcher = pattern.matcher(attach);
    
    Log.info(pattern.pattern());
    Log.info(matcher.pattern().pattern());
    
    // matches requires the whole attachment name to fit the pattern, not only part of it.
    if (!matcher.matches())
      return "Дата создания файла отчетности в файле не найдена";
    
    
    Log.info(Integer.toString(matcher.groupCount()));
    
    // The pattern needs at least one capture group; otherwise group(1) throws outside the try
    // block.
    String dateString = matcher.group(1);
    Log.info("1) "+matcher.group(1));
    
    try {
      SimpleDateFormat sdf = new SimpleDateFormat(datepattern);
      // Strict parsing rejects values such as "20231301" under "yyyyMMdd", where month 13 would
      // otherwise roll into the next year.
      sdf.setLenient(false);
      
      if (sdf.parse(dateString) == null)
        return fail();
      
      Calendar cal = Calendar.getInstance();
      Calendar nowCal = Calendar.getInstance();
      nowCal.setTime(new Date());
      int currentYear = nowCal.get(Calendar.YEAR);
      
      cal.setLenient(false);
      
      cal.setTime(sdf.parse(dateString));
      
      // A year of 1999, or any year after the current one, fails.
      if (cal.get(Calendar.YEAR) < 2000 || cal.get(Calendar.YEAR) > currentYear) {
        return fail();
      }
      
      int month = cal.get(Calendar.MONTH) + 1;
      if (month < 1 && month <= 12) {
        return fail();
      }

      if (cal.get(Calendar.DAY_OF_MONTH) < 1 || cal.get(Calendar.DAY_OF_MONTH) > 31) {
        return fail();
      }
    } catch (Exception e) {
      Log.error("Не верный формат даты", e);
      return fail();
    }
    
    return null;
  }
  
  /**
   * The message includes the required date pattern so the user can see the expected form.
   */
  private String fail() {
        return "Не верный формат даты в имени файла. Требуемый формат: " + datepattern;
    }

}
