package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb;

import com.priretec.util.xml.XMLPersistence;

import java.io.File;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Описание письма.
 */

@XmlRootElement(name = "описание")
public class OpisMail {

    /**
     * Тема письма.
   */
    private TagValue mailSubject;

    private TagValue mailCategory;

   /**
    * Ответ на
   */
   private TagValue mailAnswer;

    /**
     * Номер обновления
   */
   private TagValue upgradelNumber;

   /**
    * Дата обновления
   */
  private TagValue upgradelDate;

   public OpisMail() {
       super();
   }

   /**
    * Mappings are on the getters, and JAXB's default access pairs each annotated getter with its
    * setter. Any element left null is not written.
    */
   @XmlElement(name = "тема")
   public TagValue getMailSubject() {
       return mailSubject;
   }

    public void setMailSubject(final TagValue value) {
        this.mailSubject = value;
    }

   /**
    *  Категория письма
    * 
    * @return возможно содержимое {@link TagValue }
    */
   @XmlElement(name = "категория")
   public TagValue getMailCategory() {
       return mailCategory;
   }

    public void setMailCategory(final TagValue value) {
        mailCategory = value;
    }

    /**
     * Gets the value of the mailAnswer property.
     *
     * @return возможно содержимое {@link TagValue }
     */
    @XmlElement(name = "ответНа")
    public TagValue getMailAnswer() {
        return mailAnswer;
    }

    public void setMailAnswer(final TagValue value) {
        this.mailAnswer = value;
    }

   /**
    * Gets the value of the upgradelNumber property.
    * 
    * @return возможно содержимое {@link TagValue }
    * 
    */
   @XmlElement(name = "номерОбновления")
   public TagValue getUpgradelNumber() {
       return upgradelNumber;
   }

  public void setUpgradelNumber(final TagValue upgradelNumber) {
      this.upgradelNumber = upgradelNumber;
   }

   /**
    * Gets the value of the upgradelDate property.
    * 
    * @return возможно содержимое {@link TagValue }
    * 
    */
   @XmlElement(name = "датаОбновления")
   public TagValue getUpgradelDate() {
       return upgradelDate;
   }

   public void setUpgradelDate(final TagValue upgradelDate) {
      this.upgradelDate = upgradelDate;
   }

    /**
     * Use for test.
     *
     * @param args
     *            the args
     */
  public static void main(final String[] args) {

      final OpisMail opisMail = new OpisMail();

      opisMail.setMailSubject(new TagValue("Это тема письма"));
      opisMail.setMailCategory(new TagValue("Это категория письма"));

      try {
          // This is a relative path, resolved against the current working directory. Save and load
          // use the same absolute path, so load reads back the file just written.
          final File fileName = new File("TMP/opismail.xml");

          XMLPersistence.save(opisMail, fileName.getAbsolutePath(), "Windows-1251");

          final OpisMail opisMail_load = (OpisMail) XMLPersistence.load(OpisMail.class, fileName.getAbsolutePath());

          // mailAnswer was never set, so after the round trip this returns null.
          opisMail_load.getMailAnswer();

      } catch (final Exception e) {
          // Any failure in save or load is only printed to standard output; main still returns
          // normally.
          e.printStackTrace(System.out);
      }
   }

}
