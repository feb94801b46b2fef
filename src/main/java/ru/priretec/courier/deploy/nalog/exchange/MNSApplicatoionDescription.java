/*
 * Builds a JAXB Description from the fixed knd constant and the current kno and numDocNP values,
 * and writes it through XMLPersistence to the file given at construction. createAttach calls
 * prepareXML, so setters called before it change what gets saved.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import com.priretec.util.xml.XMLPersistence;

import java.io.File;

import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.Trzvlrpok.Description;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.Trzvlrpok.ObjectFactory;

public class MNSApplicatoionDescription {
	
	private static final String knd = "1110017";
	private String kno = null;
	private String numDocNP = null;
	private File file;
	private Description tr = null;
	private ObjectFactory of = null;
	
	
	public MNSApplicatoionDescription(final String kno,final String numDocNP,final File file){
		this.kno=kno;
		this.numDocNP=numDocNP;
		this.file = file;
		of = new ObjectFactory();
	}
	
	public String getNumDocNP(){
		return this.numDocNP;
	}
	
	public String getKno(){
		return this.kno;
	}
	
	public static String getKnd(){
		return knd;
	}
	
	public void setKno(String kno){
		this.kno=kno;
	}
	
	public void setNumDocNP(String numDocNP){
		this.numDocNP=numDocNP;
	}
	
	public File createAttach() throws Exception{
		XMLPersistence.save(prepareXML(), file.getAbsolutePath(), "windows-1251");
	    return file;
	}

	/**
	 * Each call makes a fresh Description and replaces the tr field, so the most recently built
	 * object stays held until the next call.
	 */
	public Description prepareXML() {
		tr = of.createDescription();
		tr.setKnd(knd);
		tr.setKno(kno);
		tr.setNumDocNP(numDocNP);
	return tr;
	}

}
