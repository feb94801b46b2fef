/*
 * Static helpers for the exchange module. They read the package description XML out of a packet
 * zip, choose external organisations by system-name rules, and expose configuration flags and
 * shared name constants. Two caches are shared by all callers. The external organisation list is
 * reloaded whenever the session's current organisation system name differs from the stored one.
 * The last parsed package description is kept together with the packet file it came from. The
 * configuration flags and program name are read once when the class loads, so later configuration
 * changes are not seen.
 */
package com.priretec.courier.util;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.util.exceptions.EMNSPackageDescriptionNotFoundInPacket;
import com.priretec.util.ConfigFactory;
import com.priretec.util.EDBException;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ExchangeUtil
{
   public static final String ID_MODULE = "GKK";
   public static final String ID_MAIL = "SOS";
   public static final String FILE_NAME_IN_ZIP = "file";
   public static final String VALUE_X_MAILER = "Acme Exchange Agent";
   public static final String ATTR_DELIMETER_FILE_NAME_PACKET = "_";
   public static final String FIELD_KNO = "kno";

   public static final String FIELD_SUBJECT_FIELD = "TEXTSUBJECT";
   public static final String FIELD_CATEGORY_FIELD = "TEXTCATEGORY";
   public static final String FIELD_PRICH_FIELD = "PRICH";

   public static final String FIELD_OTV_NO_501_NUMPISMA = "NUMPISMA";
   public static final String FIELD_OTV_NO_501_DATAPISMA = "DATAPISMA";
   public static final String FIELD_OTV_NO_501_VLOZH = "VLOZH";
   public static final String FIELD_OTV_NO_501_TEXT = "TEXT";

   public static final String FIELD_MAILING_SUBJ = "SUBJ";
   public static final String FIELD_MAILING_VLOZH = "VLOZH";
   public static final String FIELD_MAILING_TEXT = "TEXT";
   public static final String FIELD_MAILING_NUM = "NUMPISMA";

   /**
    * SimpleDateFormat patterns for timestamps: the XML form puts a literal T between date and
    * time, and the delivery form uses dots in both the date and the time.
    */
   public static final SimpleDateFormat ATTR_DATE_TIME_XML = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
   public static final SimpleDateFormat ATTR_DATE_TIME_DOC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   public static final SimpleDateFormat ATTR_DATE_TIME_DELIVERY = new SimpleDateFormat("dd.MM.yyyy HH.mm.ss");

   public static final String DOC_ATTACH_TYPE_TEXT = "MNSписьмо";
   public static final String DOC_ATTACH_TYPE_MAILING = "MNSрассылка";
   public static final String DOC_ATTACH_TYPE_DESCRIPTION_REPORT = "MNSNotSignописание";

   public static final String PACKAGE_DESCRIPTION_MAIN_FILE_NAME = "packageDescription";
   public static final String PACKAGE_DESCRIPTION_FILE_NAME = "packageDescription.xml";

   public static final String PACKAGE_DESCRIPTION_FILE_NAME_PREFIX_ORIGINAL = "исходный_";
   /**
    * MNSAttachesExtractor compares both description names case-insensitively, so neither copy of
    * the package description is exported.
    */
   public static final String PACKAGE_DESCRIPTION_FILE_NAME_ORIGINAL = PACKAGE_DESCRIPTION_FILE_NAME_PREFIX_ORIGINAL + PACKAGE_DESCRIPTION_FILE_NAME;

   public static final String PACKAGE_DESCRIPTION_SIGN_FILE_NAME = "packageDescription.sign";

   public static final String TAG_TYPE_MNS_DESCREPORT="описаниеОтчета";

   private static File cacheFilePacket = new File("");
   /**
    * This is set together with cacheFilePacket only after a successful parse, so the pair always
    * describes the same packet.
    */
   private static OpisPacket cacheOpisPacket = null;
   /**
    * Only the text true, in any letter case, enables it; an absent key counts as false.
    */
   private static boolean isMainOrg = ConfigFactory.getDefaultConfig().getProperty("MNS.MainOrganization", "false").equalsIgnoreCase("true");

   /**
    * Shared by getCacheExternalOrg and getExternalOrgBySystemName. cacheSystemName names the local
    * organisation the list was loaded for, and a null value forces a reload.
    */
   private static List<ExternalOrg> cacheListExternalOrgs;
   private static String cacheSystemName = null;
   private static final boolean isOldFormat = ConfigFactory.getDefaultConfig().getProperty("MNS.OldFormat", true);
   private static String nameProgram = ConfigFactory.getDefaultConfig().getProperty("ModelName");


   /**
    * This runs after the field initializers, so cacheSystemName is still null and
    * getCacheExternalOrg loads the list. On a database error the list stays null and
    * cacheSystemName stays unset, so the next getCacheExternalOrg call tries again.
    */
   static
      {
      try
         {
         cacheListExternalOrgs = getCacheExternalOrg();
         cacheSystemName = Session.getSession().getCurrentOrg().getSystemName();
         }
      catch(EDBException ex)
         {
         cacheListExternalOrgs = null;
         }
      }

   /**
    * Queries the external organisations linked to the session's current organisation only when its
    * system name differs from cacheSystemName. A failed query propagates EDBException and leaves
    * the previous list and name in place.
    */
   public static List<ExternalOrg> getCacheExternalOrg() throws EDBException
      {
      if(Session.getSession().getCurrentOrg().getSystemName().equals(cacheSystemName) == false)
         {
         cacheListExternalOrgs = Session.getCoreManager().getOrgManager().getExternalOrgsByLocalOrg(Session.getSession().getCurrentOrg());
         cacheSystemName = Session.getSession().getCurrentOrg().getSystemName();
         }
      return cacheListExternalOrgs;
      }

   /**
    * File.equals compares path names, so passing the same path again returns the stored
    * description without reopening the zip. The stream and the zip are closed in nested finally
    * blocks. A missing description entry throws EMNSPackageDescriptionNotFoundInPacket, and a
    * parse error propagates; both keep the previous cache.
    */
   public static OpisPacket getOpisPacketByFilePacket(File filePacket) throws Exception
      {
      if(cacheFilePacket.equals(filePacket))
         {
         return cacheOpisPacket;
         }

      ZipFile zip = new ZipFile(filePacket);
      try
        {
         ZipEntry packageDescription = zip.getEntry(PACKAGE_DESCRIPTION_FILE_NAME);
         if(packageDescription == null)
            {
            throw new EMNSPackageDescriptionNotFoundInPacket(filePacket.getPath());
            }

         InputStream isPacketDescription = zip.getInputStream(packageDescription);
         try
            {
            cacheOpisPacket = (OpisPacket)XMLPersistence.load(OpisPacket.class, isPacketDescription);
            cacheFilePacket = filePacket;
            }
         finally
            {
            isPacketDescription.close();
            }
         }
      finally
         {
         zip.close();
         }

      return cacheOpisPacket;
      }

   public static String getExchangeIdByPacket(File filePacket) throws Exception
      {
      return getOpisPacketByFilePacket(filePacket).getDocumentsID();
      }

   public static String getTransactionIdByPacket(File filePacket) throws Exception
      {
      return getOpisPacketByFilePacket(filePacket).getTransactionTypeID();
      }

   public static String getFormatVersionByPacket(File filePacket) throws Exception
      {
      return getOpisPacketByFilePacket(filePacket).getFormatVersion();
      }

   /**
    * Takes the organisation ID up to its first hyphen, so 7701-01 gives 7701. With no hyphen,
    * indexOf returns -1 and substring throws.
    */
   public static String getCommunicationStatement() throws SQLException
      {
      String orgId = MNSUtils.getOrgID();
      return orgId.substring(0, orgId.indexOf("-"));
      }

   public static String getCommunicationName()
      {
      return ConfigFactory.getDefaultConfig().getProperty("MNS.CommunicationName", "Оператор связи");
      }

   /**
    * ID_MODULE and ID_MAIL are both three characters long, so either branch drops the first three
    * characters. For example, GKK0042 and SOS0042 both give 0042, and a name shorter than three
    * characters throws.
    */
   public static String getSystemNameWithNotModule(String systemName)
      {
      String retValue = "";
      if(systemName.startsWith(ID_MODULE))
         {
         retValue = systemName.substring(ID_MODULE.length());
         }
      else
         {
         retValue = systemName.substring(ID_MAIL.length());
         }

      return retValue;
      }

   /**
    * The loop never stops early, so when several names start with ID_MAIL the last one in list
    * order wins. The prefix test ignores case and needs a name longer than the prefix. Null means
    * no match.
    */
   public static String getSystemNamePS(boolean withPrefix) throws EDBException
      {
      String retValue = null;
      List<ExternalOrg> list = getCacheExternalOrg();
      for(ExternalOrg org :list)
         {
         String systemNameOrg = org.getSystemName();
         if(systemNameOrg.length() > ID_MAIL.length())
            {
            if(systemNameOrg.substring(0, ID_MAIL.length()).equalsIgnoreCase(ID_MAIL))
               {
               if(withPrefix)
                  {
                  retValue = systemNameOrg;
                  }
               else
                  {
                  retValue = systemNameOrg.substring(ID_MAIL.length());
                  }
               }
            }
         }

      return retValue;
      }

   /**
    * As in getSystemNamePS, the last match wins. An organisation qualifies when neither direction
    * is blocked and its name does not start with ID_MAIL, compared case-sensitively here.
    */
   public static String getSystemNameNO() throws EDBException
      {
      String systemName = null;

      for(ExternalOrg extOrg : getCacheExternalOrg())
         {
         if(!extOrg.isIncomeDocsBlocking() && !extOrg.isOutgoingDocsBlocking() && !extOrg.getSystemName().startsWith(ID_MAIL))
            {
            systemName = extOrg.getSystemName();
            }
         }

      return systemName;
      }

   /**
    * Returns the first unblocked organisation that is not the local one, not the getSystemNamePS
    * one and not SERVER, and whose name parses as an int. For example, 7701 is returned while ABC
    * is skipped. Null when nothing qualifies.
    */
   public static ExternalOrg getDestinationFromDB() throws EDBException
      {
      if(getCacheExternalOrg() == null)
         {
         return null;
         }

      String systemNamePS = getSystemNamePS(true);
      for(ExternalOrg org : getCacheExternalOrg())
         {
         String systemNameOrg = org.getSystemName();

         if(!org.isIncomeDocsBlocking() && !org.isOutgoingDocsBlocking())
            {
            if(!systemNameOrg.equalsIgnoreCase(Session.getSession().getCurrentOrg().getSystemName()) && !systemNameOrg.equalsIgnoreCase(systemNamePS) && !systemNameOrg.equalsIgnoreCase("SERVER"))
               {
               try
                  {
                  Integer.parseInt(systemNameOrg);
                  return org;
                  }
               catch (NumberFormatException ex)
                  {
                  continue;
                  }
               }
            }
         }

         return null;
      }

   public static boolean isMainOrg()
      {
      return isMainOrg;
      }

   public static ExternalOrg getExternalOrgBySystemName(String systemName) throws EDBException
      {
      ExternalOrg retValue = null;
      String localOrgSystemName = Session.getSession().getCurrentOrg().getSystemName();
      if(((cacheSystemName == null) || (!cacheSystemName.equals(localOrgSystemName))))
         {
         cacheListExternalOrgs = getCacheExternalOrg();
         cacheSystemName = localOrgSystemName;
         }
      for(ExternalOrg extOrg : cacheListExternalOrgs)
         {
         if(extOrg.getSystemName().equals(systemName))
            {
            retValue = extOrg;
            break;
            }
         }
      return retValue;
      }

    /**
     * This queries getExternalOrgs on every call instead of using the cache. It keeps only names
     * of exactly four digits: 7701 is kept, while 770 and 77011 are dropped. A database error
     * leaves the empty starting list.
     */
    public static List<ExternalOrg> getMNSExtOrg()
      {
      List<ExternalOrg> retExternalOrgs = new ArrayList<ExternalOrg>(1);
      List<ExternalOrg> externalOrgs = new ArrayList<ExternalOrg>(1);
      try
         {
         externalOrgs = Session.getCoreManager().getOrgManager().getExternalOrgs(Session.getSession().getCurrentOrg());
         }
      catch(EDBException e)
         {
         }
      for(ExternalOrg externalOrg : externalOrgs)
         {
         // Проверяем, что системное наименование организации (код региона) состоит из четырёх цифр
         if(externalOrg.getSystemName().matches("\\d{4}"))
            {
            retExternalOrgs.add(externalOrg);
            }
         }
      return retExternalOrgs;
      }

      /**
       * The configuration file is reloaded on every call, and a read failure returns an empty
       * string.
       */
      public static String getMainOrgRegCode()
         {
         try
            {
            return ConfigFactory.loadConfig(ConfigFactory.getConfigFileName()).getProperty("MNS.RegionCode", "");
            }
         catch (IOException e)
            {
            }
            return "";
         }

      public static boolean isOldFormat()
         {
         return isOldFormat;
         }

      public static String getNameProgram()
         {
         return nameProgram;
         }
}
