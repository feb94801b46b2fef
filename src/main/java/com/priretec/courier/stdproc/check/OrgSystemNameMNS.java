/*
 * Fills an empty organization system name field from the INN field and the first KPP in tableKPP,
 * joined by an underscore. It does this only after confirming that no local organization already
 * uses that name. A field that already has a value is left unchanged. A blank INN or an empty KPP
 * table leaves the field empty without failing.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Формирование и проверка системного имени организации
 *
 */

public class OrgSystemNameMNS extends AbstractCheckProc{	
	
	public OrgSystemNameMNS() {
		super("Проверка системного имени с заполнением");
	}
	
	@Override
	public void init(Element xnode) 
	{
		super.init(xnode);
		//fieldName - системное имя;
	}

	@Override
	public void checkDoc(DocContent doc) throws ECheckFailed {		
		String orgSystemName = doc.getField(fieldName).getValue();
		if(orgSystemName.length() == 0){
			setOrgName(doc);
		}
	}
	
	/* установка системного имени */
	private void setOrgName(DocContent doc) throws ECheckFailed{
		String inn = doc.getField("INN").getValue();
		List<String> kpps = getKppList(doc);
		if(!(inn.length() == 0) && !kpps.isEmpty()){
			String orgSystemName = inn + "_" + kpps.get(0);
				// checkOrgName either returns true or throws, so reaching the assignment means the
				// name is free. For INN 1234567890 and KPP 123456789 the value becomes
				// 1234567890_123456789.
				if(checkOrgName(orgSystemName)) 
					{doc.getField(fieldName).setValue(orgSystemName);}
		}
	}
	
	private boolean checkOrgName(String orgSystemName) throws ECheckFailed{
		try {	
			// отсутствие организации с таким именем определяется по SQLException
			Session.getCoreManager().getOrgManager().getLocalOrgBySystemName(orgSystemName);
		} catch (SQLException e) {
			return true;
		}
		// A lookup that returns normally means the name is taken, so the check fails.
		throw new ECheckFailed("Организация с указанными реквизитами ИНН и КПП уже зарегистрирована в системе!");
	}
	
	/* получение списка кпп */
	private List<String> getKppList(DocContent doc) {
		List<String> kpp = new ArrayList<String>(1);
		IDocTable kppTable = doc.getTable("tableKPP");
		for(Iterator<ITableRow> itBI = kppTable.getRows(); itBI.hasNext();){
			ITableRow rowBI = itBI.next();
			kpp.add((String) rowBI.getValue("KPP"));
		}		
		return kpp;
	}
}
