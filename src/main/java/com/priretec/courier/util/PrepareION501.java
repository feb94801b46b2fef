/*
 * Builds an ION501 JAXB tree from a flat map of parameters keyed by Russian field names and saves
 * it as XML in windows-1251. prepareFile is the only public entry point. It calls prepareION501,
 * which sets the version fields and the file id and then calls prepareDocument. prepareDocument
 * builds the taxpayer, sender, signer and request sections in turn, each through its own helper.
 * Values are read with params.get(key).toString(), so a missing required key throws
 * NullPointerException. The fio and ion fields are replaced on every build.
 */
package com.priretec.courier.util;

import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.ion.AdrRFType;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.ion.FIOType;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.ion.ION501;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.ion.ObjectFactory;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.ion.SvNalog;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class PrepareION501 {
	
	private ObjectFactory objectFactory;
	private FIOType fio;
	private ION501 ion;
	/**
	 * Source of every value written below; each is read through toString(), so any object type can
	 * be stored.
	 */
	private Map<String, Object> params;
	/**
	 * The save target; its name also supplies IdFile.
	 */
	private File file;

	public PrepareION501 (Map<String, Object> params, File file) {
		this.params=params;
		this.file=file;
		objectFactory=new ObjectFactory();
	}
		
	public void prepareFile() throws Exception {
		XMLPersistence.save(prepareION501(), file.getAbsolutePath(), "windows-1251");
	}
	
	private ION501 prepareION501() throws DatatypeConfigurationException, ParseException {
		ion=objectFactory.createION501();
		if(params.containsKey("ВерсПрог")) {
			ion.setVersProg(params.get("ВерсПрог").toString());
		}
		ion.setVersForm("5.01");
		// IdFile is the file name up to the first ".xml", so "ABC.xml" gives "ABC". A name without
		// ".xml" makes indexOf return -1, and substring then throws.
		ion.setIdFile(file.getName().substring(0, file.getName().indexOf(".xml")));
		ion.setDocument(prepareDocument());
		return ion;
	}

	private ION501.Document prepareDocument() throws DatatypeConfigurationException, ParseException {
		ION501.Document document=objectFactory.createION501Document();
		document.setKnd("1166101");
		document.setDataDok(params.get("ДатаДок").toString());
		document.setSvNP(prepareSvNP());
		document.setSvOtpr(prepareSvOtpr());
		document.setPodpisant(preparePodpisant());
		document.setZaprInfUsl(prepareZapr());
		return document;
	}

	private ION501.Document.SvNP prepareSvNP() {
		ION501.Document.SvNP svNP=objectFactory.createION501DocumentSvNP();
		svNP.setAdrRF(prepareAdr());
		svNP.setNpJUL(prepareNPJUL());
		return svNP;
	}

	private ION501.Document.SvNP.NPJUL prepareNPJUL() {
		ION501.Document.SvNP.NPJUL npJUL=objectFactory.createION501DocumentSvNPNPJUL();
		// КПП is written only when ИФНС is not "0000" and КПП is exactly nine digits, so
		// "123456789" is kept and "12345678" is dropped. ИФНС must be present, or the toString
		// call throws.
		if(!(params.get("ИФНС").toString().equals("0000")) && params.containsKey("КПП") 
				&& params.get("КПП") != null 
				&& params.get("КПП").toString().matches("\\d{9}") ) {
			npJUL.setKpp(params.get("КПП").toString());
		}
		npJUL.setInnJUL(params.get("ИННЮЛ").toString());
		npJUL.setOrgName(params.get("НаимОрг").toString());
		return npJUL;
	}

	private ION501.Document.SvOtpr prepareSvOtpr() {
		ION501.Document.SvOtpr svOtpr=objectFactory.createION501DocumentSvOtpr();
		ION501.Document.SvOtpr.SvOtprJUL svOtprJUL=objectFactory.createION501DocumentSvOtprSvOtprJUL();
		// ПрПодп "2" takes the sender from the ...2 keys. Any other value makes the taxpayer the
		// sender, with the taxpayer's КПП.
		if (params.get("ПрПодп").toString().equals("2")) {
			svOtprJUL.setInnJUL(params.get("ИННЮЛ2").toString());
			svOtprJUL.setOrgName(params.get("НаимОрг2").toString());		
			if (params.containsKey("КПП2")) {
			svOtprJUL.setKpp(params.get("КПП2").toString());
			}
		}
		else {
			 svOtprJUL.setInnJUL(params.get("ИННЮЛ").toString());
			 svOtprJUL.setOrgName(params.get("НаимОрг").toString());
			 if (params.containsKey("КПП")) {
			 svOtprJUL.setKpp(params.get("КПП").toString());
			 }
		}
	svOtpr.setSvOtprJUL(svOtprJUL);
	return svOtpr;
	}

	private ION501.Document.Podpisant preparePodpisant() {
		ION501.Document.Podpisant podp=objectFactory.createION501DocumentPodpisant();
		// The position is optional: it is skipped when the key is absent or its value is empty.
		if (params.containsKey("Должн") && !params.get("Должн").toString().equals("")) {
		podp.setDolzhn(params.get("Должн").toString());
		}
		podp.setFio(prepareFio());
		// The same ПрПодп value also picks the sender in prepareSvOtpr, so the two sections stay
		// consistent.
		podp.setPrPodp(params.get("ПрПодп").toString());
		return podp;
	}

	private ION501.Document.ZaprInfUsl prepareZapr() throws DatatypeConfigurationException, ParseException {
		ION501.Document.ZaprInfUsl zapr=objectFactory.createION501DocumentZaprInfUsl();
		zapr.setIfns(params.get("ИФНС").toString());
		zapr.setKodZapr(params.get("КодЗапр").toString());
		zapr.setFormOtv(params.get("ФормОтв").toString());
		// The code must parse as an integer, so "02" gives 2 and selects VypOperRas. A value
		// outside 1 to 4 leaves all four request bodies unset, and a non-numeric code throws
		// NumberFormatException.
		int requestCode=Integer.parseInt(zapr.getKodZapr());
		switch (requestCode) {
	case 1: zapr.setSprRasByudzh(prepareSprRasByudzh()); 
	break;
	case 2: zapr.setVypOperRas(prepareVyp());
	break;
	case 3: zapr.setPerechNalDekl(preparePerech());
	break;
	case 4: zapr.setAktSver(prepareAkt());
	break;
	}
		return zapr;
	}

	private ION501.Document.ZaprInfUsl.SprRasByudzh prepareSprRasByudzh() {
		ION501.Document.ZaprInfUsl.SprRasByudzh spr=objectFactory.createION501DocumentZaprInfUslSprRasByudzh();
		spr.setNaDatu(params.get("НаДату").toString());
		return spr;
	}

	private ION501.Document.ZaprInfUsl.VypOperRas prepareVyp() throws ParseException, DatatypeConfigurationException {
		ION501.Document.ZaprInfUsl.VypOperRas vyp=objectFactory.createION501DocumentZaprInfUslVypOperRas();
		vyp.setUslForVyp(params.get("УслФорВып").toString());
		vyp.setGod(getYear(params.get("Год").toString()));
		// СвНалог must be present, because toString is called on it. An empty value omits the tax
		// list here, whereas prepareAkt always parses it.
		if (! params.get("СвНалог").toString().isEmpty()) {
			vyp.setSvNalog(prepareSvNalogList());
		}
		return vyp;
	}
	
	private ION501.Document.ZaprInfUsl.PerechNalDekl preparePerech() {
		ION501.Document.ZaprInfUsl.PerechNalDekl perechen=objectFactory.createION501DocumentZaprInfUslPerechNalDekl();
		perechen.setDataKon(params.get("ДатаКон").toString());
		perechen.setDataNach(params.get("ДатаНач").toString());
		perechen.setUslVybOtch(params.get("УслВыбОтч").toString());
		return perechen;
	}
	private ION501.Document.ZaprInfUsl.AktSver prepareAkt() throws DatatypeConfigurationException, ParseException {
		ION501.Document.ZaprInfUsl.AktSver akt=objectFactory.createION501DocumentZaprInfUslAktSver();
		akt.setGod(getYear(params.get("Год").toString()));
		// Keeps only the first five characters of НаДату, so DD.MM.YYYY becomes DD.MM. A value
		// shorter than five characters throws.
		akt.setNaDatu(params.get("НаДату").toString().substring(0, 5));
		akt.setSvNalog(prepareSvNalogList());
		return akt;
	}

	/**
	 * Returns a calendar with only the year defined, so month, day and timezone stay unset. A
	 * non-numeric year throws NumberFormatException.
	 */
	private XMLGregorianCalendar getYear(String year) throws DatatypeConfigurationException {
		@SuppressWarnings("unused")
		GregorianCalendar calendar = new GregorianCalendar(Integer.parseInt(params.get("Год").toString()),
				DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED);
		XMLGregorianCalendar result=DatatypeFactory.newInstance().
				newXMLGregorianCalendarDate(Integer.parseInt(year), 
						DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED);
		return result;
	}

	private AdrRFType prepareAdr() {
		// An empty region code means no address at all, so null is returned. The region key must
		// be present, or toString throws here.
		if (params.get("КодРегион").toString().equals("")) {
			return null;
		}
		else {
		AdrRFType adr=objectFactory.createAdrRFType();
		if (params.containsKey("КодРегион") 
				&& !params.get("КодРегион").toString().equals("")) {
			
			adr.setKodRegion(params.get("КодРегион").toString());
		}
		// Each remaining address part is set only when its key is present and its value is
		// non-empty, so blank parts leave their elements unset.
		if (params.containsKey("Индекс") 
				&& !params.get("Индекс").toString().equals("")) {
			adr.setIndex(params.get("Индекс").toString());
		}
		if (params.containsKey("Район") 
				&& !params.get("Район").toString().equals("")) {
			adr.setRajon(params.get("Район").toString());
		}
		if (params.containsKey("Город") 
				&& !params.get("Город").toString().equals("")) {
			adr.setGorod(params.get("Город").toString());
		}
		if (params.containsKey("НаселПункт") 
				&& !params.get("НаселПункт").toString().equals("")) {
			adr.setNaselPunkt(params.get("НаселПункт").toString());
		}
		if (params.containsKey("Улица") 
				&& !params.get("Улица").toString().equals("")) {
			adr.setUlitsa(params.get("Улица").toString());
		}
		if (params.containsKey("Дом")
				&& !params.get("Дом").toString().equals("")) {
			adr.setDom(params.get("Дом").toString());
		}
		if (params.containsKey("Корпус") 
				&& !(params.get("Корпус").toString().equals(""))) {
			adr.setKorpus(params.get("Корпус").toString());
		}
		if (params.containsKey("Кварт") 
				&& !params.get("Кварт").toString().equals("")) {
			adr.setKvart(params.get("Кварт").toString());
		}
		return adr;
		}
	}
	private List<SvNalog> prepareSvNalogList() {
		String okatoKBK=params.get("СвНалог").toString();
		// Each non-empty line is "KBK,OKATO". Empty lines are skipped by the tokenizer. Each line
		// needs a comma, or the index [1] throws. An empty OKATO after the comma is kept.
		StringTokenizer token=new StringTokenizer(okatoKBK, "\r\n");
		List<SvNalog> svNalogList=new ArrayList<SvNalog>(1);
		String record;
		String[] parsedString;
		while (token.hasMoreTokens()) {
		record=token.nextToken();	
		parsedString=record.split(",", -1); 
		// Only the first two fields are used: "1,2,3" gives KBK 1 and OKATO 2, and the third field
		// is ignored.
		svNalogList.add(prepareSv(parsedString[0],parsedString[1]));
	}	return svNalogList;	}
	
	/**
	 * An empty value leaves its element unset, so a line ",X" sets only OKATO and "X," sets only
	 * KBK.
	 */
	private SvNalog prepareSv(String kbk, String okato) {
		SvNalog svNalog=objectFactory.createSvNalog();
		if(! kbk.equals("")){
			svNalog.setKbk(kbk);}
		if (! okato.equals("")) {
			svNalog.setOkato(okato);
		}
		return svNalog;
	}

	private FIOType prepareFio() {
		// Name parts follow the same rule as the address: a part is set only when its key is
		// present and its value is non-empty.
		fio=objectFactory.createFIOType();
		if (params.containsKey("Фамилия") && !params.get("Фамилия").toString().equals("")) {
		fio.setFamilia(params.get("Фамилия").toString());
		}
		if (params.containsKey("Имя") && !(params.get("Имя").toString().equals(""))) {
		fio.setImya(params.get("Имя").toString());
		}
		if (params.containsKey("Отчество") && !params.get("Отчество").toString().equals("")) {
		fio.setOtchestvo(params.get("Отчество").toString());
		}
		return fio;
	}
	
}
