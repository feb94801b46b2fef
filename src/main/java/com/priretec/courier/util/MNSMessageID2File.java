package com.priretec.courier.util;

/**
 * Вариант MNSMessageID2EMail с именем транспорта для файлов.
 */
public class MNSMessageID2File extends MNSMessageID2EMail {
   /**
    * This hides the parent field; the generators below put it into the identifier in place of
    * the name that MNSMessageID2EMail's own code reads.
    */
   public static String TRANSPORT_NAME = "JavaMailToFile";

   /**
    * Генерирует идентификатор, как MNSMessageID2EMail, но с именем транспорта для файлов.
    */
   public static String generateWithTransportName( long messageIDLong ){
      String messageID = MNSMessageID2EMail.generateWithTransportName( messageIDLong );
      return messageID.substring( 0, messageID.lastIndexOf( '.' ) + 1 ) + TRANSPORT_NAME + ">";
   }

   public static String generateWithTransportName(){
      return generateWithTransportName( -1 );
   }
}
