/*
 * Fills the OKATO/KBK table by reading ОКАТО and КБК as attributes of СвНалог elements instead of
 * as child elements. It reuses the parent's init and exported file. Parse exceptions propagate out
 * of execute unhandled.
 */
package ru.priretec.courier.deploy.nalog.exchange.infilltable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class InFillDocTableOKATOKBKOFF extends InFillDocTableOKATOKBK {

	@Override
	public void execute() throws Exception 
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		//внешние сущности из файла вложения не загружаются
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);

		DocumentBuilder builder = factory.newDocumentBuilder();    //обработчик считывания документа

		Document docXML = builder.parse(file2Parse);    //загрушка файла

		NodeList nodes = docXML.getElementsByTagName("СвНалог");    //наиденные на файле элементы  

		if(nodes != null)
		{
			for (int i=0;i < nodes.getLength();i++)
			{
				//Добавляем строку
				docTable.addRowsTo(i);

				Element element = (Element)nodes.item(i);

				// A row is added for every element but filled only when the element has at least
				// two attributes; a missing attribute reads as an empty string, so its columns end
				// up empty.
				if(element.hasAttributes() & element.getAttributes().getLength()>1)
				{
					//Добавляем данные в строку
					docTable.setValue(getOKATO_TER(element.getAttribute("ОКАТО")),i,OKATO_TER);
					docTable.setValue(getOKATO_KOD1(element.getAttribute("ОКАТО")),i,OKATO_KOD1);
					docTable.setValue(getOKATO_KOD2(element.getAttribute("ОКАТО")),i,OKATO_KOD2);
					docTable.setValue(getOKATO_KOD3(element.getAttribute("ОКАТО")),i,OKATO_KOD3);

					docTable.setValue(element.getAttribute("КБК"),i,KBK);
				}
			}
		}


	}

}
