/*
 * Finds the current organization's SOS correspondent. It reads the organization's abonent groups
 * through the session's org manager and takes the members of the first group whose upper-cased
 * name starts with "СОС". It then returns the first of those members whose upper-cased system name
 * starts with "SOS". EDBException and SQLException are logged rather than thrown, and the list
 * they interrupt stays empty, which ends in a null result.
 */
package com.priretec.courier.util;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.manager.OrgManager;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.priretec.core.Log;

/**
 * Поиск внешней организации СОС-а среди абонентов текущей организации.
 */
public class MNSCorrespondentUtil {
   public static final String ABONENTGROUP_SOS_PREFIX = "СОС";
   public static final String EXTERNALORG_SOS_PREFIX = "SOS";
   
   /**
    * Возвращает внешнюю организацию СОС-а. 
    *@return внешняя организация СОС-а или null, если она не найдена.
    */
   public static ExternalOrg getExtOrg() {
      LocalOrg lOrg = Session.getSession().getCurrentOrg();
      OrgManager mOrg = Session.getSession().getCurrentCoreManager().getOrgManager();

      // These empty lists are the fallback when a lookup fails, so the emptiness checks below
      // still work.
      List<ExternalOrg> extOrgs = new ArrayList<ExternalOrg>(1);
      List<AbonentGroup> abGroups = new ArrayList<AbonentGroup>(1);

      try {
         abGroups = mOrg.getAbonentGroups(lOrg);
      } catch (EDBException e) {
         Log.error("Ошибка получения списка группы абонентов", e);
      }

      try {
         if (!abGroups.isEmpty()) {
            for (AbonentGroup abonentGroup : abGroups)
               if (abonentGroup.getName().toUpperCase().startsWith(ABONENTGROUP_SOS_PREFIX)) {
                  extOrgs = mOrg.getAbonents(lOrg, abonentGroup);
                  // Only the first matching group is searched, even if later groups also match.
                  break;
               }
         }
      } catch (SQLException e) {
         Log.error("Ошибка получения списка организаций-корреспондентов", e);
      }

      List<ExternalOrg> externalOrgsSosList = new ArrayList<ExternalOrg>(1);
      // Отбираются организации, системное имя которых начинается с префикса SOS.
      if(!extOrgs.isEmpty()) {
         for(ExternalOrg extOrg: extOrgs) {
            if(extOrg.getSystemName().toUpperCase().startsWith(EXTERNALORG_SOS_PREFIX)) {
               externalOrgsSosList.add(extOrg);
            }
         }
      }

      if(externalOrgsSosList.isEmpty()) {
         return null;
      } else {
         // With several matches, list order decides which one is returned.
         return externalOrgsSosList.get(0);
      }
   }
}
