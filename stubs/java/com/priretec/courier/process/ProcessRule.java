// Stand-in for the host platform's rule that runs a process: its name and the access to the window it runs from.
package com.priretec.courier.process;

import java.awt.Component;
import java.util.Properties;

import com.priretec.courier.app.Session;
import com.priretec.ui.action.IActionAccess;

public class ProcessRule {

	private final String name;
	private final IActionAccess actionAccess;

	public ProcessRule(String name, IActionAccess actionAccess) {
		this.name = name;
		this.actionAccess = actionAccess;
	}

	/**
	 * Правило без окна: нет родительского компонента, состояние окон - в сессии.
	 */
	public ProcessRule(String name) {
		this(name, new IActionAccess() {
			@Override
			public Component getParentComponent() {
				return null;
			}

			@Override
			public Properties getStateHolder() {
				return Session.getSession().getStateHolder();
			}
		});
	}

	public String getName() {
		return name;
	}

	public IActionAccess getActionAccess() {
		return actionAccess;
	}
}
