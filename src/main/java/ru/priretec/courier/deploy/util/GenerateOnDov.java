/*
 * Builds a Dover object tree from one row of the POA dictionary, found by the id given to the
 * constructor, and returns it to the caller. createDover reads that row into a string map, then
 * fills each section of the document (UchSvDov, SvPredst, SvDover, SvUpPred, Udostov) from keys
 * grouped by prefix: POI_PL, DOVID, POI_UP and POI_WIT. Each prefix goes into the same address,
 * name and organisation node shapes, all made by the shared ObjectFactory. Only the tax-office
 * code comes from the ReportFileProperty argument, and the file id comes from the constructor;
 * every other value is copied from the row as text.
 */
package ru.priretec.courier.deploy.util;

import com.priretec.util.DBMS;
import com.priretec.util.Dictionary;
import com.priretec.util.StringTools;

import java.util.HashMap;
import java.util.Map;

import ru.priretec.courier.deploy.nalog.exchange.ReportFileProperty;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.ondov.AdrRFType;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.ondov.Dover;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.ondov.FIOType;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.ondov.ObjectFactory;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.ondov.SvFizLitso;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.ondov.SvJurLitso;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.ondov.UdLichnFLType;

public class GenerateOnDov
{
	/**
	 * Factory made once in the constructor; every node built in createDover comes from it.
	 */
	public ObjectFactory of;
	/**
	 * createDover does not assign this field; it returns the new object instead.
	 */
	public Dover dover;

	/**
	 * Used as the ID search parameter of the dictionary lookup, written as decimal text.
	 */
	public int id_Poa;
	/**
	 * Written unchanged as the file id of each Dover that createDover builds.
	 */
	public String fileNameAsID;

	public DBMS dbms = DBMS.getSystemDBMS();

	/**
	 * Form code written into Document.Knd for every document built here.
	 */
	public static final String DOV_KND = "1167005";
	public static final String DICT_POA = "POA";
	public static final String DICT_FIELD_POA_ID = "ID";

	/**
	 * Only stores the lookup and file ids; no data is read until createDover is called, so each
	 * call reads the row afresh.
	 */
	public GenerateOnDov(int id_Poa, String fileNameAsID)
	{
		this.id_Poa = id_Poa;
		this.fileNameAsID = fileNameAsID;
		of = new ObjectFactory();
	}

	/**
	 * Values pass through as strings, so dates and codes keep the format stored in the row. The
	 * unchecked warning is suppressed because the first element of getValues() is taken as a
	 * Map<String, String>.
	 */
	@SuppressWarnings("unchecked")
	public Dover createDover(ReportFileProperty reportFileProperty) throws Exception
	{
		Dover resultDover = of.createDover();
		Dover.Document document = of.createDoverDocument();
		document.setKnd(DOV_KND);

		// The tax-office code comes from the caller's report properties, not from the dictionary
		// row.
		document.setCodeNO(reportFileProperty.getKno2());

		Dictionary dictPOA = new Dictionary();
		dictPOA.setDictionary(DICT_POA);
		dictPOA.setExactSearch(true);
		// A single search parameter of the form ID = id_Poa as text; for example, id 42 gives
		// {ID="42"}.
		Map<String, String> sParams = new HashMap<String, String>(1);
		// Starts empty, so with no matching row each get below returns null instead of reading a
		// missing list element.
		Map<String, String> rowPOA = new HashMap<String, String>(1);
		sParams.put(DICT_FIELD_POA_ID, Integer.toString(id_Poa));
		dictPOA.setParameters(sParams);
		// Only the first row is used when several rows match.
		if (!dictPOA.getValues().isEmpty())
		{
			rowPOA = dictPOA.getValues().get(0);
		}

		// UchSvDov
		Dover.Document.UchSvDov uchSvDov = of.createDoverDocumentUchSvDov();
		// The number and both validity dates are copied straight from the row.
		uchSvDov.setNomDover(rowPOA.get("POA_NUMBER"));
		uchSvDov.setDataNach(rowPOA.get("POA_DATE_START"));
		uchSvDov.setDataOkon(rowPOA.get("POA_DATE_END"));

		// SvPredst
		Dover.Document.SvPredst svPredst = of.createDoverDocumentSvPredst();
		// POI_PL.* keys fill the organisation placed in SvPredst as NPJUL, together with its
		// address and its head's INN and name.
		SvJurLitso svJurLitso = of.createSvJurLitso();
		svJurLitso.setNaimOrg(rowPOA.get("POI_PL.NAME"));
		svJurLitso.setInnjul(rowPOA.get("POI_PL.INN"));
		svJurLitso.setKpp(rowPOA.get("POI_PL.KPP"));
		svJurLitso.setOgrn(rowPOA.get("POI_PL.OGRN"));

		AdrRFType adrRFPredst = of.createAdrRFType();
		adrRFPredst.setIndex(rowPOA.get("POI_PL.AD_INDEX"));
		adrRFPredst.setKodRegion(rowPOA.get("POI_PL.AD_REGCOD"));
		adrRFPredst.setRajon(rowPOA.get("POI_PL.AD_RAYON"));
		adrRFPredst.setGorod(rowPOA.get("POI_PL.AD_CITY"));
		adrRFPredst.setNaselPunkt(rowPOA.get("POI_PL.AD_AREA"));
		adrRFPredst.setUlitsa(rowPOA.get("POI_PL.AD_STREET"));
		adrRFPredst.setDom(rowPOA.get("POI_PL.AD_HOUSE"));
		adrRFPredst.setKorpus(rowPOA.get("POI_PL.AD_BUILD"));
		adrRFPredst.setKvart(rowPOA.get("POI_PL.AD_FLAT"));

		SvJurLitso.SvRukOrg svRukOrgPredst = of.createSvJurLitsoSvRukOrg();
		svRukOrgPredst.setInnfl(rowPOA.get("POI_PL.FL_INN"));

		FIOType fioPredst = of.createFIOType();
		fioPredst.setFamilia(rowPOA.get("POI_PL.FL_LASTNAME"));
		fioPredst.setImya(rowPOA.get("POI_PL.FL_FIRSTNAME"));
		fioPredst.setOtchestvo(rowPOA.get("POI_PL.FL_PATRONIMICNAME"));

		svRukOrgPredst.setFio(fioPredst);

		svJurLitso.setAdrRF(adrRFPredst);
		svJurLitso.setSvRukOrg(svRukOrgPredst);
		svPredst.setNPJUL(svJurLitso);

		document.setSvPredst(svPredst);

		// SvDover
		Dover.Document.SvDover svDover = of.createDoverDocumentSvDover();
		// PrDov is copied unchanged from DOV_TYPE.
		svDover.setPrDov(rowPOA.get("DOV_TYPE"));

		Dover.Document.SvDover.SvJULFL svJULFL = of.createDoverDocumentSvDoverSvJULFL();
		// Same shape as the SvPredst organisation, but filled from DOVID.* keys and attached as
		// JUL under SvJULFL.
		SvJurLitso svJurLitsoDover = of.createSvJurLitso();
		svJurLitsoDover.setNaimOrg(rowPOA.get("DOVID.NAME"));
		svJurLitsoDover.setInnjul(rowPOA.get("DOVID.INN"));
		svJurLitsoDover.setKpp(rowPOA.get("DOVID.KPP"));
		svJurLitsoDover.setOgrn(rowPOA.get("DOVID.OGRN"));
		AdrRFType adrRFDover = of.createAdrRFType();
		adrRFDover.setIndex(rowPOA.get("DOVID.AD_INDEX"));
		adrRFDover.setKodRegion(rowPOA.get("DOVID.AD_REGCOD"));
		adrRFDover.setRajon(rowPOA.get("DOVID.AD_RAYON"));
		adrRFDover.setGorod(rowPOA.get("DOVID.AD_CITY"));
		adrRFDover.setNaselPunkt(rowPOA.get("DOVID.AD_AREA"));
		adrRFDover.setUlitsa(rowPOA.get("DOVID.AD_STREET"));
		adrRFDover.setDom(rowPOA.get("DOVID.AD_HOUSE"));
		adrRFDover.setKorpus(rowPOA.get("DOVID.AD_BUILD"));
		adrRFDover.setKvart(rowPOA.get("DOVID.AD_FLAT"));
		svJurLitsoDover.setAdrRF(adrRFDover);
		SvJurLitso.SvRukOrg svRukOrgDover = of.createSvJurLitsoSvRukOrg();
		svRukOrgDover.setInnfl(rowPOA.get("DOVID.FL_INN"));
		FIOType fioDover = of.createFIOType();
		fioDover.setFamilia(rowPOA.get("DOVID.FL_LASTNAME"));
		fioDover.setImya(rowPOA.get("DOVID.FL_FIRSTNAME"));
		fioDover.setOtchestvo(rowPOA.get("DOVID.FL_PATRONIMICNAME"));

		svRukOrgDover.setFio(fioDover);
		svJurLitsoDover.setSvRukOrg(svRukOrgDover);

		svJULFL.setJUL(svJurLitsoDover);
		svDover.setSvJULFL(svJULFL);

		// SvUpPred
		Dover.Document.SvUpPred svUpPred = of.createDoverDocumentSvUpPred();

		// If POL_PR99 is "1", the single code "99" is added and the numbered flags are skipped;
		// otherwise each numbered flag equal to "1" adds its own code.
		if (rowPOA.get("POL_PR" + "99").equals("1"))
		{
			svUpPred.getPrOblPoln().add("99");
		}
		else for (int i = 0; i <= 18; i++)
		{
			// i runs from 0 to 18, so the keys read are POL_PR1 to POL_PR19. For example, i = 4
			// reads POL_PR5, and when that is "1" it adds 5 after padLeft to width 2 with '0'.
			// Codes are added in ascending order.
			if (rowPOA.get("POL_PR" + Integer.toString(i + 1)).equals("1")) svUpPred.getPrOblPoln().add(StringTools.padLeft(String.valueOf(i + 1),2,'0'));
		}
		Dover.Document.SvUpPred.SvPred svPred = of.createDoverDocumentSvUpPredSvPred();
		
		// SvOrg and SvedFizL under SvPred both read POI_UP.* keys: organisation fields use plain
		// names, and person fields use the FL_ prefix.
		Dover.Document.SvUpPred.SvPred.SvOrg svOrg = of.createDoverDocumentSvUpPredSvPredSvOrg();
		svOrg.setInnJUL(rowPOA.get("POI_UP.INN"));
		svOrg.setKpp(rowPOA.get("POI_UP.KPP"));
		svOrg.setNaimOrg(rowPOA.get("POI_UP.NAME"));
		svOrg.setOgrn(rowPOA.get("POI_UP.OGRN"));
		
		AdrRFType adrRFUpPred = of.createAdrRFType();
		adrRFUpPred.setIndex(rowPOA.get("POI_UP.AD_INDEX"));
		adrRFUpPred.setKodRegion(rowPOA.get("POI_UP.AD_REGCOD"));
		adrRFUpPred.setRajon(rowPOA.get("POI_UP.AD_RAYON"));
		adrRFUpPred.setGorod(rowPOA.get("POI_UP.AD_CITY"));
		adrRFUpPred.setNaselPunkt(rowPOA.get("POI_UP.AD_AREA"));
		adrRFUpPred.setUlitsa(rowPOA.get("POI_UP.AD_STREET"));
		adrRFUpPred.setDom(rowPOA.get("POI_UP.AD_HOUSE"));
		adrRFUpPred.setKorpus(rowPOA.get("POI_UP.AD_BUILD"));
		adrRFUpPred.setKvart(rowPOA.get("POI_UP.AD_FLAT"));
		svOrg.setAdrRF(adrRFUpPred);
		svPred.setSvOrg(svOrg);
		
		SvFizLitso	svFizLitso = of.createSvFizLitso();
		svFizLitso.setCitizenship(rowPOA.get("POI_UP.FL_GR"));
		svFizLitso.setDataRojd(rowPOA.get("POI_UP.FL_DB"));
		svFizLitso.setInnfl(rowPOA.get("POI_UP.FL_INN"));
		svFizLitso.setOgrnip(rowPOA.get("POI_UP.FL_OGRNIP"));

		// The person's address uses POI_UP.FL_* keys, which are separate from the POI_UP.AD_*
		// organisation address above.
		AdrRFType 		adrFLUP = of.createAdrRFType();
			
		adrFLUP.setDom(rowPOA.get("POI_UP.FL_HOUSE"));
		adrFLUP.setGorod(rowPOA.get("POI_UP.FL_CITY"));
		adrFLUP.setIndex(rowPOA.get("POI_UP.FL_INDEX"));
		adrFLUP.setKodRegion(rowPOA.get("POI_UP.FL_REGCOD"));
		adrFLUP.setKorpus(rowPOA.get("POI_UP.FL_BUILD"));
		adrFLUP.setKvart(rowPOA.get("POI_UP.FL_FLAT"));
		adrFLUP.setNaselPunkt(rowPOA.get("POI_UP.FL_AREA"));
		adrFLUP.setRajon(rowPOA.get("POI_UP.FL_RAYON"));
		adrFLUP.setUlitsa(rowPOA.get("POI_UP.FL_STREET"));
		svFizLitso.setAdrRF(adrFLUP);

		UdLichnFLType udLichnFl = of.createUdLichnFLType();
		udLichnFl.setDataDok(rowPOA.get("POI_UP.FL_DATADOK"));
		udLichnFl.setKodVidDok(rowPOA.get("POI_UP.FL_KODVIDDOK"));
		// KodVydDok is set only when the row value is non-empty; the other identity-document
		// fields are copied even when empty.
		if (!rowPOA.get("POI_UP.FL_KODVYDDOK").isEmpty()) udLichnFl.setKodVydDok(rowPOA.get("POI_UP.FL_KODVYDDOK"));
		udLichnFl.setSerNomDok(rowPOA.get("POI_UP.FL_SERNOMDOK"));
		udLichnFl.setVydDok(rowPOA.get("POI_UP.FL_VYDDOK"));
		svFizLitso.setUdLichn(udLichnFl);

		FIOType fioFL = of.createFIOType();
		fioFL.setFamilia(rowPOA.get("POI_UP.FL_LASTNAME"));
		fioFL.setImya(rowPOA.get("POI_UP.FL_FIRSTNAME"));
		fioFL.setOtchestvo(rowPOA.get("POI_UP.FL_PATRONIMICNAME"));
		svFizLitso.setFio(fioFL);
		svFizLitso.setUdLichn(udLichnFl);

		svPred.setSvedFizL(svFizLitso);
		svUpPred.setSvPred(svPred);
		// Udostov
		Dover.Document.Udostov udostov = of.createDoverDocumentUdostov();
		// Udostov reads POI_WIT.* keys for both its organisation and its person; the POI_WIT.AD_*
		// address is attached to the person.
		Dover.Document.Udostov.SvOrgan svOrgan = of.createDoverDocumentUdostovSvOrgan();
		svOrgan.setNaimOrg(rowPOA.get("POI_WIT.NAME"));
		svOrgan.setOgrn(rowPOA.get("POI_WIT.OGRN"));
		svOrgan.setInnJUL(rowPOA.get("POI_WIT.INN"));
		svOrgan.setKpp(rowPOA.get("POI_WIT.KPP"));
		udostov.setSvOrgan(svOrgan);

		Dover.Document.Udostov.SvFizLitz svFizLitz = of.createDoverDocumentUdostovSvFizLitz();
		svFizLitz.setInnFL(rowPOA.get("POI_WIT.FL_INN"));
		FIOType fioUdost = of.createFIOType();
		fioUdost.setFamilia(rowPOA.get("POI_WIT.FL_LASTNAME"));
		fioUdost.setImya(rowPOA.get("POI_WIT.FL_FIRSTNAME"));
		fioUdost.setOtchestvo(rowPOA.get("POI_WIT.FL_PATRONIMICNAME"));
		svFizLitz.setFio(fioUdost);

		AdrRFType adrRFUdost = of.createAdrRFType();
		adrRFUdost.setIndex(rowPOA.get("POI_WIT.AD_INDEX"));
		adrRFUdost.setKodRegion(rowPOA.get("POI_WIT.AD_REGCOD"));
		adrRFUdost.setRajon(rowPOA.get("POI_WIT.AD_RAYON"));
		adrRFUdost.setGorod(rowPOA.get("POI_WIT.AD_CITY"));
		adrRFUdost.setNaselPunkt(rowPOA.get("POI_WIT.AD_AREA"));
		adrRFUdost.setUlitsa(rowPOA.get("POI_WIT.AD_STREET"));
		adrRFUdost.setDom(rowPOA.get("POI_WIT.AD_HOUSE"));
		adrRFUdost.setKorpus(rowPOA.get("POI_WIT.AD_BUILD"));
		adrRFUdost.setKvart(rowPOA.get("POI_WIT.AD_FLAT"));
		svFizLitz.setAdrRF(adrRFUdost);

		udostov.setSvFizLitz(svFizLitz);
		
		// All five sections are attached here, after each one is complete.
		document.setUchSvDov(uchSvDov);
		document.setSvPredst(svPredst);
		document.setSvDover(svDover);
		document.setSvUpPred(svUpPred);
		document.setUdostov(udostov);

		resultDover.setDocument(document);
		// The format version is fixed text, and the file id is the one given to the constructor.
		resultDover.setFormatVersion("5.01");
		resultDover.setSenderVersion("Northwind Exchange Systems");
		resultDover.setFileId(fileNameAsID);
		resultDover.setDocument(document);

		return resultDover;
	}
}
