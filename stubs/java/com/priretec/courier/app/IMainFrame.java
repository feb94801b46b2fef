// Stand-in for the host platform's main window as handed to its open and exit listeners (the module calls none of its members).
package com.priretec.courier.app;

public interface IMainFrame {
}
