/*
 * Reads the document's first attachment as an ION501 XML file through JAXB and copies its values
 * into named fields of the same document. init stores the document and exports attachment 0 to a
 * file, and execute must run after it. execute unmarshals that file and walks the Podpisant, SvNP,
 * SvOtpr and ZaprInfUsl sections in turn, passing each to a helper that writes through setField.
 * The parser, element list and progress indicator given to init are not used. Export and JAXB
 * errors are logged through CommonUtils.logMessage rather than thrown.
 */
package ru.priretec.courier.deploy.nalog.exchange.infill;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.ion.AdrRFType;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.ion.FIOType;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.ion.ION501;
import com.priretec.courier.model.CommonUtils;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.w3c.dom.NodeList;

public class InFillXMLDocFieldION501 implements InFillProcedureXML{

	/**
	 * Set once in init; every setField call writes into this document.
	 */
	private Doc doc;
	/**
	 * File exported from attachment 0 in init and read by execute; it stays null when the export
	 * throws before assignment.
	 */
	private File file2Parse;

	public InFillXMLDocFieldION501() {
		
	}

	@Override
	public void init(Doc doc, MNSXMLParser mns_perser, NodeList inFillElements, IProgressIndicator ip) {
		this.doc = doc;
		try {
			// Only attachment index 0 is read as the ION501 source.
			this.file2Parse = doc.getContent().getAttaches()
					.getAttach(0).getData().exportToFile();
		} catch (SQLException e) {
			CommonUtils.logMessage("Ошибка при инициализации выполнения процедуры "
					+ "заполнения полей документа:", e, true);
		} catch (IOException e) {
			CommonUtils.logMessage("Ошибка при инициализации выполнения процедуры "
					+ "заполнения полей документа:", e, true);
		}
	}

	@Override
	public void execute() {
		// Declared outside the try so the second block can use it after a successful context
		// creation.
		Unmarshaller unmarshaller = null;
		try {
			// initialize JAXB context
			JAXBContext context = JAXBContext.newInstance(
					"com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.ion");
			// create unmarshaller object
			unmarshaller = context.createUnmarshaller();
		} catch (JAXBException e) {
			CommonUtils.logMessage("Ошибка при выполнении процедуры "
					+ "заполнения полей документа:", e, true);
		}
		ION501 ion;
		try {
			// unmarshal xml file
			ion = (ION501) unmarshaller.unmarshal(this.file2Parse);
			// This local doc shadows the field; setField still writes to this.doc.
			ION501.Document doc = ion.getDocument();
			this.addPopdisantAttrToDoc(doc.getPodpisant());
			ION501.Document.SvNP svNP = doc.getSvNP();
			this.addNPJULAttrToDoc(svNP.getNpJUL());
			this.addAdrToDoc(svNP.getAdrRF());

			ION501.Document.SvOtpr svOtpr = doc.getSvOtpr();
			this.addSvOtprJUL(svOtpr.getSvOtprJUL());

			ION501.Document.ZaprInfUsl zapr = doc.getZaprInfUsl();
			this.addZaprToDoc(zapr);
		} catch (JAXBException e) {
			CommonUtils.logMessage("Ошибка при выполнении процедуры "
					+ "заполнения полей документа:", e, true);
		}
	}

	private void addPopdisantAttrToDoc(ION501.Document.Podpisant podp) {
		this.addFioToDoc(podp.getFio());
		this.setField("post", podp.getDolzhn());
		this.setField("PR_PODP", podp.getPrPodp());
	}

	private void addNPJULAttrToDoc(ION501.Document.SvNP.NPJUL npJUL) {
		this.setField("kpp", npJUL.getKpp());
		this.setField("inn", npJUL.getInnJUL());
		this.setField("client", npJUL.getOrgName());
	}

	private void addSvOtprJUL(ION501.Document.SvOtpr.SvOtprJUL svOtprJUL) {
		this.setField("kpp2", svOtprJUL.getKpp());
		this.setField("inn2", svOtprJUL.getInnJUL());
		this.setField("client2", svOtprJUL.getOrgName());
	}

	private void addFioToDoc(FIOType fio) {
		this.setField("family", fio.getFamilia());
		this.setField("name", fio.getImya());
		this.setField("patronymic", fio.getOtchestvo());
	}

	private void addAdrToDoc(AdrRFType adr) {
		this.setField("house", adr.getDom());
		this.setField("city", adr.getGorod());
		this.setField("index", adr.getIndex());
		this.setField("region", adr.getKodRegion());
		this.setField("building", adr.getKorpus());
		this.setField("appartment", adr.getKvart());
		this.setField("locality", adr.getNaselPunkt());
		this.setField("district", adr.getRajon());
		this.setField("street", adr.getUlitsa());
	}

	private void addZaprToDoc(ION501.Document.ZaprInfUsl zapr) {
		this.setField("kno2", zapr.getIfns());
		// The code must be a decimal string. For example, "03" parses to 3 and selects
		// addZaprPerechNalDekl, while cbServiceOFF still receives the raw text "03".
		int reqCode = Integer.parseInt(zapr.getKodZapr());
		this.setField("cbServiceOFF", zapr.getKodZapr());
		this.setField("cbAnswer", zapr.getFormOtv());
		// A code outside 1 to 4 fills only kno2, cbServiceOFF and cbAnswer.
		switch (reqCode) {
		case 1: {
			this.addZaprSprRasByudzh(zapr.getSprRasByudzh());
			break;
		}
		case 2: {
			this.addZaprVypOperRas(zapr.getVypOperRas());
			break;
		}
		case 3: {
			this.addZaprPerechNalDekl(zapr.getPerechNalDekl());
			break;
		}
		case 4: {
			this.addZaprAktSver(zapr.getAktSver());
			break;
		}
		}
	}

	private void addZaprSprRasByudzh(
			ION501.Document.ZaprInfUsl.SprRasByudzh spr) {
		// OnDD is also written by code 4 in addZaprAktSver.
		this.setField("OnDD", spr.getNaDatu());

	}

	private void addZaprVypOperRas(ION501.Document.ZaprInfUsl.VypOperRas vyp) {
		this.setField("cbExtrFormTerms", vyp.getUslForVyp());
		// Only the year of the god value is kept, written with Integer.toString. RepYear is shared
		// with code 4.
		this.setField("RepYear", Integer.toString(vyp.getGod().getYear()));
	}

	private void addZaprPerechNalDekl(
			ION501.Document.ZaprInfUsl.PerechNalDekl perech) {
		this.setField("DDE", perech.getDataKon());
		this.setField("DDB", perech.getDataNach());
		this.setField("cbChooseDeclTerms", perech.getUslVybOtch());
	}

	private void addZaprAktSver(ION501.Document.ZaprInfUsl.AktSver akt) {
		this.setField("OnDD", akt.getNaDatu());
		this.setField("RepYear", Integer.toString(akt.getGod().getYear()));
	}

	private void setField(String field, String value) {
		// The field is looked up by name, so each name used here must exist in the document.
		this.doc.getField(field).setValue(value);
	}
	
}
