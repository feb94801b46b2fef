// Stand-in for the host platform's listener asked before the program exits.
package com.priretec.courier.action.event;

import com.priretec.courier.app.IMainFrame;

public interface ICourierExitListener {
	/** False keeps the program running. */
	boolean isPermitToExit(IMainFrame mainFrame);
}
