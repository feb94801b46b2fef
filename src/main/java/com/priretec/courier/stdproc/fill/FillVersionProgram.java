/*
 * Writes the current organization's module name and version, separated by one space, into the
 * requested field.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.model.ModuleInfo;
import com.priretec.courier.model.OrgLoaderService;

/**
 * Заполнение поля названием и номером версии модуля текущей организации
 */
public class FillVersionProgram extends DefaultValue  {

	public FillVersionProgram() {
		super("Заполнение полей при создании документа");
	}
	
	public void fillDoc(DocContent dc, String fieldName) throws Exception {
		String version = getNameProgram();
		dc.getField(fieldName).setValue(version);
	}

	/**
	 * Looks up the module name assigned to the session's current organization, then that module's
	 * info by name; a module named X with version Y yields "X Y".
	 */
	public String getNameProgram(){
		
		OrgLoaderService orgSrvc = OrgLoaderService.getInstance();
		String moduleName = orgSrvc.getModuleName(Session.getSession().getCurrentOrg());
		ModuleInfo moduleInfo = OrgLoaderService.getVersionModuleBySystemName(moduleName);
		return new StringBuffer(moduleInfo.getModName()).append(" ").append(moduleInfo.getModVersion()).toString();
	}
}
