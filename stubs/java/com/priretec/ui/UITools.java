// Stand-in for the host platform's Swing helpers: only the members the module calls.
package com.priretec.ui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public class UITools {
	private UITools() {
	}

	/**
	 * The window that has the focus; when none has it (no window manager, or focus elsewhere), the
	 * last showing frame or dialog of this program; null when no window shows.
	 */
	public static Window getActiveWindow() {
		Window active = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		if (active != null) {
			return active;
		}
		Window[] windows = Window.getWindows();
		for (int i = windows.length - 1; i >= 0; i--) {
			if (windows[i].isShowing() && (windows[i] instanceof Frame || windows[i] instanceof Dialog)) {
				return windows[i];
			}
		}
		return null;
	}

	/**
	 * The window that holds the component (the component itself when it is a window). For a null
	 * component, or one in no window, the active window.
	 */
	public static Window getComponentOwner(Component component) {
		if (component instanceof Window) {
			return (Window) component;
		}
		Window owner = component == null ? null : SwingUtilities.getWindowAncestor(component);
		return owner != null ? owner : getActiveWindow();
	}

	/**
	 * An icon from a class-path resource ("com/.../name.png"); null when there is no such resource.
	 */
	public static ImageIcon loadImageIcon(String resourcePath) {
		URL url = UITools.class.getClassLoader().getResource(resourcePath);
		return url == null ? null : new ImageIcon(url);
	}
}
