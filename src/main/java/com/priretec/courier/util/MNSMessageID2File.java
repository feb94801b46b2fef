package com.priretec.courier.util;

/**
 * Вариант MNSMessageID2EMail с именем транспорта для файлов.
 */
public class MNSMessageID2File extends MNSMessageID2EMail {
   /**
    * This hides the parent field; reads through MNSMessageID2EMail's own code use that class's
    * value.
    */
   public static String TRANSPORT_NAME = "JavaMailToFile";
}
