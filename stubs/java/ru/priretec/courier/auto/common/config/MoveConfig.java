// Stand-in for the host platform's automation settings: one move of documents between folders (<move source="..." dest="..."/>).
package ru.priretec.courier.auto.common.config;

import org.w3c.dom.Element;

public class MoveConfig {

	private final String source;
	private final String dest;

	MoveConfig(Element e) {
		source = e.getAttribute("source");
		dest = e.getAttribute("dest");
	}

	/** Папка, откуда переносятся документы (системное имя типа или имя папки). */
	public String getSource() {
		return source;
	}

	/** Папка, куда переносятся документы. */
	public String getDest() {
		return dest;
	}
}
