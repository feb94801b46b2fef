// Stand-in for the host platform's interface of objects known by a system name.
package com.priretec.util;

public interface ISystemNamed {

	String getSystemName();
}
