/*
 * Builds a JAXB ObrNP501 object tree from a map of string-keyed parameters and writes it to the
 * given file as XML. prepareFile is the only public entry: prepareObraschNP501 fills the root and
 * calls prepareDocument, which builds the taxpayer, sender, signer and request blocks through the
 * private prepare methods. All of them read the shared params map and the single ObjectFactory
 * made in the constructor, and the request block also reads the enclosure name list. Many optional
 * elements are set only when their key is present and its value is non-empty. Keys read without a
 * containsKey check must be present, because toString on a null value throws NullPointerException.
 */
package com.priretec.courier.util;

import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.obraschnp.AdrRFType;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.obraschnp.FIOType;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.obraschnp.ObjectFactory;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.obraschnp.ObrNP501;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;

public class PrepareObraschNP501 {
    private ObjectFactory of;
    /**
     * Root built by the latest prepareObraschNP501 call; each call replaces it, and only that
     * method reads it.
     */
    private ObrNP501 application;
    private Map<String, Object> params;
    private File file;
    /**
     * Names of enclosed files; may be null, which prepareObraschInf treats the same as an empty
     * list.
     */
    private List<String> enclosureFileNames;


    public PrepareObraschNP501(Map<String, Object> params, File file, List<String> enclosureFileNames) {
        this.params = params;
        this.file = file;
        this.enclosureFileNames = enclosureFileNames;
        of = new ObjectFactory();
    }

    public void prepareFile() throws Exception {
        // The whole tree is built before XMLPersistence gets the file's absolute path and the
        // windows-1251 encoding name, so nothing is saved if building throws.
        XMLPersistence.save(prepareObraschNP501(), file.getAbsolutePath(), "windows-1251");
    }

    private ObrNP501 prepareObraschNP501() throws DatatypeConfigurationException, ParseException {
        application = of.createObrNP501();
        // ВерсПрог is optional; when the key exists, its toString value is stored even if it is
        // empty.
        if (params.containsKey("ВерсПрог"))
            application.setVersProg(params.get("ВерсПрог").toString());
        // The form version is fixed at 5.01 whatever params holds.
        application.setVersForm("5.01");
        // IdFile is the file name up to the first ".xml", so "ABC.xml" gives "ABC". The name must
        // contain ".xml", because indexOf returns -1 otherwise and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        application.setIdFile(file.getName().substring(0, file.getName().indexOf(".xml")));
        application.setDocument(prepareDocument());
        return application;
    }

    private ObrNP501.Document.SvOtpr prepareSvOtpr() {
        ObrNP501.Document.SvOtpr svOtpr = of.createObrNP501DocumentSvOtpr();
        ObrNP501.Document.SvOtpr.SvOtprJUL svOtprJUL = of.createObrNP501DocumentSvOtprSvOtprJUL();
        // ПрПодп is required here and in preparePodpisant. When it equals "2", the sender comes
        // from ИННЮЛ2, НаимОрг2 and КПП2. Any other value reuses ИННЮЛ, НаимОрг and КПП, the same
        // keys prepareNPJUL puts in the taxpayer block, so sender and taxpayer then hold the same
        // data.
        if (params.get("ПрПодп").toString().equals("2")) {
            svOtprJUL.setInnJUL(params.get("ИННЮЛ2").toString());
            svOtprJUL.setOrgName(params.get("НаимОрг2").toString());
            if (params.containsKey("КПП2")) svOtprJUL.setKpp(params.get("КПП2").toString());
        } else {
            svOtprJUL.setInnJUL(params.get("ИННЮЛ").toString());
            svOtprJUL.setOrgName(params.get("НаимОрг").toString());
            if (params.containsKey("КПП")) svOtprJUL.setKpp(params.get("КПП").toString());
        }
        svOtpr.setSvOtprJUL(svOtprJUL);
        return svOtpr;
    }

    private ObrNP501.Document prepareDocument() throws DatatypeConfigurationException, ParseException {
        ObrNP501.Document document = of.createObrNP501Document();
        // The KND code is a fixed constant, and ДатаДок is required and copied as text without any
        // date parsing.
        document.setKnd("1166102");
        document.setDataDok(params.get("ДатаДок").toString());
        document.setSvNP(prepareSvNP());
        document.setSvOtpr(prepareSvOtpr());
        document.setPodpisant(preparePodpisant());
        document.setObraschInf(prepareObraschInf());
        return document;
    }

    private ObrNP501.Document.Podpisant preparePodpisant() {
        ObrNP501.Document.Podpisant podp = of.createObrNP501DocumentPodpisant();
        // The position is set only for a present, non-empty value; an empty string leaves it
        // unset.
        if (params.containsKey("Должн") && !params.get("Должн").toString().equals(""))
            podp.setDolzhn(params.get("Должн").toString());
        // FIO is attached only when at least one name part is present and non-empty. prepareFio
        // then sets each such part.
        if ((params.containsKey("Фамилия") && !params.get("Фамилия").toString().equals("")) || (params.containsKey("Имя") && !params.get("Имя").toString().equals("")) || (params.containsKey("Отчество") && !params.get("Отчество").toString().equals("")))
            podp.setFio(prepareFio());
        // ПрПодп is copied as given, with no check of its value.
        podp.setPrPodp(params.get("ПрПодп").toString());
        return podp;
    }

    private ObrNP501.Document.SvNP prepareSvNP() {
        ObrNP501.Document.SvNP svNP = of.createObrNP501DocumentSvNP();
        // AdrRF is null when КодРегион is empty, as prepareAdr returns no address in that case.
        svNP.setAdrRF(prepareAdr());
        svNP.setNpJUL(prepareNPJUL());
        return svNP;
    }

    private ObrNP501.Document.SvNP.NPJUL prepareNPJUL() {
        ObrNP501.Document.SvNP.NPJUL npJUL = of.createObrNP501DocumentSvNPNPJUL();
        // КПП is optional and is set even when its value is empty, while ИННЮЛ and НаимОрг are
        // required.
        if (params.containsKey("КПП")) npJUL.setKpp(params.get("КПП").toString());
        npJUL.setInnJUL(params.get("ИННЮЛ").toString());
        npJUL.setOrgName(params.get("НаимОрг").toString());
        return npJUL;
    }

    /**
     * Each part repeats the caller's present-and-non-empty test, so an empty Отчество, for
     * example, leaves only the other parts set.
     */
    private FIOType prepareFio() {
        FIOType fio = of.createFIOType();
        if (params.containsKey("Фамилия") && !params.get("Фамилия").toString().equals("")) fio.setFamilia(params.get("Фамилия").toString());
        if (params.containsKey("Имя") && !params.get("Имя").toString().equals("")) fio.setImya(params.get("Имя").toString());
        if (params.containsKey("Отчество") && !params.get("Отчество").toString().equals("")) fio.setOtchestvo(params.get("Отчество").toString());
        return fio;
    }

    private ObrNP501.Document.ObraschInf prepareObraschInf() {
        ObrNP501.Document.ObraschInf obraschInf = of.createObrNP501DocumentObraschInf();
        // ИФНС and ОбращТекст are set whenever their key exists, empty or not, whereas НомОбращ
        // also needs a non-empty value.
        if (params.containsKey("ИФНС")) obraschInf.setIfns(params.get("ИФНС").toString());
        if (params.containsKey("НомОбращ") && !params.get("НомОбращ").toString().equals(""))
            obraschInf.setNomObrasch(params.get("НомОбращ").toString());
        if (params.containsKey("ОбращТекст")) obraschInf.setObraschText(params.get("ОбращТекст").toString());

        ObrNP501.Document.ObraschInf.Pril pril = of.createObrNP501DocumentObraschInfPril();
        // A null list and an empty list both give KolFail 0 with no names set. A list of three
        // names gives KolFail 3 and passes the list itself as NaimPril.
        if (enclosureFileNames != null) {
            if (enclosureFileNames.size() != 0) {
                pril.setKolFail(BigInteger.valueOf(enclosureFileNames.size()));
                pril.setNaimPril(enclosureFileNames);
            } else pril.setKolFail(BigInteger.ZERO);
        } else pril.setKolFail(BigInteger.ZERO);
        obraschInf.setPril(pril);
        return obraschInf;
    }

    private AdrRFType prepareAdr() {
        AdrRFType adr = null;
        // КодРегион is read without a containsKey check, so the key must exist. An empty value
        // skips the whole address, and the method returns null.
        if (!params.get("КодРегион").toString().equals("")) {
            adr = of.createAdrRFType();
            if (params.containsKey("КодРегион") && !params.get("КодРегион").toString().equals(""))
                adr.setKodRegion(params.get("КодРегион").toString());
            // Every other address part is optional and is set only when present and non-empty; for
            // example, an empty Корпус leaves Korpus unset.
            if (params.containsKey("Индекс") && !params.get("Индекс").toString().equals("")) {
                adr.setIndex(params.get("Индекс").toString());
            }
            if (params.containsKey("Район") && !params.get("Район").toString().equals("")) {
                adr.setRajon(params.get("Район").toString());
            }
            if (params.containsKey("Город") && !params.get("Город").toString().equals("")) {
                adr.setGorod(params.get("Город").toString());
            }
            if (params.containsKey("НаселПункт") && !params.get("НаселПункт").toString().equals("")) {
                adr.setNaselPunkt(params.get("НаселПункт").toString());
            }
            if (params.containsKey("Улица") && !params.get("Улица").toString().equals("")) {
                adr.setUlitsa(params.get("Улица").toString());
            }
            if (params.containsKey("Дом") && !params.get("Дом").toString().equals("")) {
                adr.setDom(params.get("Дом").toString());
            }
            if (params.containsKey("Корпус") && !params.get("Корпус").toString().equals("")) {
                adr.setKorpus(params.get("Корпус").toString());
            }
            if (params.containsKey("Кварт") && !params.get("Кварт").toString().equals("")) {
                adr.setKvart(params.get("Кварт").toString());
            }
        }
        return adr;
    }
}
