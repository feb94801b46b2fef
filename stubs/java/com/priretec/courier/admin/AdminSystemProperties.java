// Stand-in for the host platform's names of the administration settings (keys of Courier.cfg and help sets).
package com.priretec.courier.admin;

public enum AdminSystemProperties {
	/** Описание папок новой организации (файл neworg.xml). */
	NewOrgDesc,
	/** Справка программы администрирования. */
	AdminHelpSet
}
