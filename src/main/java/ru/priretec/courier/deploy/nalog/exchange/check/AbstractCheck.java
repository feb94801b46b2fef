/*
 * Base for single checks. init stores the file, progress indicator and parser, and passes each
 * child "parameter" element's name and value attributes to initParam, which subclasses override.
 * initAttachName stores the attachment name that checks read.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.File;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.priretec.core.Log;

/**
 * Абстрактный класс для сатомтных проверок 
 *
 */
public abstract class AbstractCheck implements CheckProcedure {
	
	protected File file;
	
	protected IProgressIndicator pi;
	
	protected MNSParser parser;
	
	protected String attach;
	
	@Override
	public void init(File file, NodeList params, IProgressIndicator pi, MNSParser parser) {
		this.file = file;
		this.pi = pi;
		this.parser = parser;
		
		// Only child nodes named "parameter" are used, and each must have both name and value
		// attributes, otherwise getNamedItem returns null and the call fails.
		for (int i = 0; i < params.getLength(); i++) {
			Node node = params.item(i);
			if (node.getNodeName().equals("parameter")) {
				NamedNodeMap attributes = node.getAttributes();
				initParam(attributes.getNamedItem("name").getNodeValue(), attributes.getNamedItem("value").getNodeValue());
			}
		}
	}
	
	@Override
	public void initAttachName(String attach) {
		this.attach = attach; 
	}


	/**
	 * The default only logs the parameter as unhandled; subclasses override it for the names they
	 * recognise.
	 */
	protected void initParam(String name, String value){
		Log.warn(this.getClass().getName() + " Не обработан параметр проверки " + name + "=" + value);
	}
	 
}
