package com.priretec.courier.util;

import java.io.File;

/**
 * Генерация идентификаторов сообщений с указанием имени транспорта.
 */
public class MNSMessageID2EMail {
   public static String TRANSPORT_NAME = "JavaMailToEMail";
   
   /**
    * Возвращает числовой идентификатор, генерируемый по текущему времени.
    * @return идентификатор.
    */
   public static long generateIDLong(){
      return System.currentTimeMillis();
   }
   
   /**
    * Возвращает строковый идентификатор, генерируемый по текущему времени.
    * @return идентификатор.
    */
   public static String generateIDString(){
      return new StringBuffer().append( generateIDLong() ).toString();
   }
   
   /**
    * Генерирует специфичный идентификатор EMail-письма.
    * @param  messageIDLong уже подготовленное значение,
    * например, сгенерированное при помощи метода {@link #generateIDLong()};
    * при значении -1 идентификатор генерируется заново.
    * @return идентификатор.
    */
   public static String generateWithTransportName( long messageIDLong ){
      StringBuffer messageID = new StringBuffer( 40 );
      // StringBuffer does not override hashCode, so this is the identity hash of the new buffer.
      messageID.append( '<' ).append( messageID.hashCode() ).append( '.' );
      // Example: an input of 12345 gives "<h.12345.JavaMailToEMail>", where h is that hash.
      // Because -1 means "generate now", an actual value of -1 cannot be passed through.
      messageID.append( messageIDLong == -1 ? generateIDLong() : messageIDLong ).append('.').append( TRANSPORT_NAME ).append( ">" );
      return messageID.toString();
   }
   
   /**
    * Генерирует специфичный идентификатор EMail-письма.
    * @return идентификатор, сгенерированный по текущему времени.
    */
   public static String generateWithTransportName(){
      return generateWithTransportName( -1 );
   }
   
   /**
    * Возвращает ExchangeId по упакованной в пакет посылке.
    * @param  filePacket исходная посылка
    * @return идентификатор посылки.
    * @throws Exception при ошибке получения идентификатора.
    */
   public static String getMessageIDByPacket( File filePacket ) throws Exception {
      return ExchangeUtil.getExchangeIdByPacket( filePacket );
   }
}
