// Stand-in for the host platform's description of an installed module: its system name, name and version (module configuration, <moduleInfo>).
package com.priretec.courier.model;

public class ModuleInfo {

	private final String systemName;
	private final String modName;
	private final String modVersion;

	public ModuleInfo(String systemName, String modName, String modVersion) {
		this.systemName = systemName;
		this.modName = modName;
		this.modVersion = modVersion;
	}

	public String getSystemName() {
		return systemName;
	}

	public String getModName() {
		return modName;
	}

	public String getModVersion() {
		return modVersion;
	}

	@Override
	public String toString() {
		return modName + " " + modVersion;
	}
}
