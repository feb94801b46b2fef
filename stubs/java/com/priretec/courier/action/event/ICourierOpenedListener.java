// Stand-in for the host platform's listener told when the main window has opened.
package com.priretec.courier.action.event;

import com.priretec.courier.app.IMainFrame;

public interface ICourierOpenedListener {
	void windowOpened(IMainFrame mainFrame);
}
