// Stand-in for the host platform's loader of a module configuration (XML): the module's types, procedures and classes.
package ru.priretec.courier.core;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ModuleConfig {

	private final Element root;

	public ModuleConfig(InputStream in) throws Exception {
		root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
	}

	public Element getRoot() {
		return root;
	}

	/**
	 * Дочерние элементы с именем name (все, если name == null); пустой список для parent == null.
	 */
	public static List<Element> children(Element parent, String name) {
		List<Element> result = new ArrayList<Element>();
		if (parent == null)
			return result;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (name == null || name.equals(n.getNodeName())))
				result.add((Element) n);
		return result;
	}

	public static Element child(Element parent, String name) {
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Создает класс, названный атрибутом class, конструктором без параметров и, если у него
	 * есть метод init(Element), передает ему элемент.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T createProc(Element element) {
		String className = element.getAttribute("class");
		try {
			Object proc = Class.forName(className).getDeclaredConstructor().newInstance();
			Method init = findInit(proc.getClass());
			if (init != null)
				init.invoke(proc, element);
			return (T) proc;
		} catch (InvocationTargetException e) {
			throw new IllegalStateException("Ошибка настройки " + className + ": " + e.getCause(), e.getCause());
		} catch (Exception e) {
			throw new IllegalStateException("Не удалось создать " + className + ": " + e, e);
		}
	}

	private static Method findInit(Class<?> c) {
		try {
			return c.getMethod("init", Element.class);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}
}
