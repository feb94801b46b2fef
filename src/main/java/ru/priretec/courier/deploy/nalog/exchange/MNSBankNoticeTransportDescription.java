/*
 * Fills a TrFvbg object from the codeNO, numNotice and numGar fields plus the fixed KND constant,
 * and writes it as Windows-1251 XML through XMLPersistence to the held file. Every field has a
 * setter, so the values used are those in place when createAttach runs.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import com.priretec.util.xml.XMLPersistence;

import java.io.File;

import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.trfvbg.ObjectFactory;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.trfvbg.TrFvbg;

public class MNSBankNoticeTransportDescription {
   public static final String KND = "1114308";
   private String codeNO;
   private String numNotice;
   private String numGar;
   private File file;
   
   public String getCodeNO() {
	   return codeNO;
	}
   public void setCodeNO(String codeNO) {
	   this.codeNO = codeNO;
	}
   public String getNumNotice() {
	   return numNotice;
	}
   public void setNumNotice(String numNotice) {
	   this.numNotice = numNotice;
	}
   public String getNumGar() {
	   return numGar;
	}
   public void setNumGar(String numGar) {
	   this.numGar = numGar;
	}
   public File getFile() {
	   return file;
	}
   public void setFile(File file) {
	   this.file = file;
	}
	
	public MNSBankNoticeTransportDescription(final String codeNO, final String numNotice, final String numGar, final File file){
		this.codeNO=codeNO;
		this.numNotice=numNotice;
		this.numGar=numGar;
		this.file=file;
	}
	
	/**
	 * A new ObjectFactory and TrFvbg are built on every call from the fields as they are at that
	 * moment. The File returned is the same object passed in or set, not a new one.
	 */
	public File createAttach() throws Exception {
		ObjectFactory of = new ObjectFactory();
		TrFvbg trFvbg = of.createTrFvbg();
		trFvbg.setKodNo(codeNO);
		trFvbg.setKnd(KND);
		trFvbg.setNomGar(numGar);
		trFvbg.setNomUved(numNotice);

		XMLPersistence.save(trFvbg, file.getAbsolutePath(), "Windows-1251");
		return file;
	}
	
}
