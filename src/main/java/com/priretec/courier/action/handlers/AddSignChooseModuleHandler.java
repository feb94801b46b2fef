package com.priretec.courier.action.handlers;

import com.priretec.courier.app.Session;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.lang.reflect.Constructor;

import ru.priretec.core.Log;

/**
 * Диспетчер выбора модульного метода добавления подписи.
 */
public class AddSignChooseModuleHandler extends Handler {

	private Object obj;

	public AddSignChooseModuleHandler(IActionAccess acc, Object obj) {
		super(acc);
		this.obj = obj;
	}

	@Override
	public void execute() {
		// The handler class name is the current organization's module name appended to
		// AddSignCommonHandler, so a module named MNS resolves to AddSignCommonHandlerMNS.
		try {
			// Имя класса обработчика строится из имени модуля текущей организации
			Class<?> cTemp = Class.forName("com.priretec.courier.action.handlers.AddSignCommonHandler"
					+ OrgLoaderService.getInstance().getModuleName(Session.getSession().getCurrentOrg()));
			// The resolved class must declare a constructor taking (IActionAccess, Object).
			// Otherwise the lookup throws, the error is logged, and the common handler runs instead.
			Constructor<?> constructor = cTemp.getDeclaredConstructor(IActionAccess.class, Object.class);

			Handler handler = (Handler) constructor.newInstance(acc, obj);
			if (null == handler) {
				handler = new AddSignCommonHandler(acc, obj);
			}
			handler.execute();
		} catch (Exception e) {
			Log.error("", e);
			if (e instanceof ClassNotFoundException || e instanceof NoSuchMethodException) {
				new AddSignCommonHandler(acc, obj).execute();
			}
		}
	}

}
