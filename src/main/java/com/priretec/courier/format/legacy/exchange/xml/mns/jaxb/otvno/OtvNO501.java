/*
 * JAXB binding for a Файл document carrying a reply. Beside the file identifiers, the root adds
 * the optional ИдФайлОбращ, НомОбращ and ДатаОбращ attributes, and it holds one Документ. Документ
 * nests taxpayer and sender blocks, an optional signer, and the ПисьмоОтв block with its text and
 * attachments. Unlike ObrNP501, both party blocks reuse the package-level SvJuL and SvFL classes,
 * so one instance type fills either position. All classes use field access, and each propOrder
 * fixes the element order on marshal.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.otvno;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Shares the root element name Файл with ObrNP501, so the class a parse yields depends on the
 * JAXBContext used; a context built for this package produces OtvNO501.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "document"
})
@XmlRootElement(name = "Файл")
public class OtvNO501 {

    // Required only in a generated schema: unmarshalling without validation accepts a file lacking
    // Документ and leaves this field null.
    @XmlElement(name = "Документ", required = true)
    protected OtvNO501.Document document;
    @XmlAttribute(name = "ИдФайл", required = true)
    protected String idFile;
    @XmlAttribute(name = "ВерсПрог")
    protected String versProg;
    @XmlAttribute(name = "ВерсФорм", required = true)
    protected String versForm;
    // These three attributes are optional; each stays null when the input lacks it and is omitted
    // on output while null.
    @XmlAttribute(name = "ИдФайлОбращ")
    protected String idFailObrasch;
    @XmlAttribute(name = "НомОбращ")
    protected String nomObrasch;
    @XmlAttribute(name = "ДатаОбращ")
    protected String dataObrasch;

    public OtvNO501.Document getDocument() {
        return document;
    }

    public void setDocument(OtvNO501.Document value) {
        this.document = value;
    }

    public String getIdFile() {
        return idFile;
    }

    public void setIdFile(String value) {
        this.idFile = value;
    }

    public String getVersProg() {
        return versProg;
    }

    public void setVersProg(String value) {
        this.versProg = value;
    }

    public String getVersForm() {
        return versForm;
    }

    public void setVersForm(String value) {
        this.versForm = value;
    }

    public String getIdFailObrasch() {
        return idFailObrasch;
    }

    public void setIdFailObrasch(String value) {
        this.idFailObrasch = value;
    }

    public String getNomObrasch() {
        return nomObrasch;
    }

    public void setNomObrasch(String value) {
        this.nomObrasch = value;
    }

    public String getDataObrasch() {
        return dataObrasch;
    }

    public void setDataObrasch(String value) {
        this.dataObrasch = value;
    }


    // propOrder writes СвНП, СвОтпр, Подписант and ПисьмоОтв in that order. КНД and ДатаДок are
    // attributes of Документ, kept as unchecked Strings.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "svNP",
            "svOtpr",
            "podpisant",
            "pismoOtv"
    })
    public static class Document {

        @XmlElement(name = "СвНП", required = true)
        protected OtvNO501.Document.SvNP svNP;
        @XmlElement(name = "СвОтпр", required = true)
        protected OtvNO501.Document.SvOtpr svOtpr;
        @XmlElement(name = "Подписант")
        protected OtvNO501.Document.Podpisant podpisant;
        @XmlElement(name = "ПисьмоОтв", required = true)
        protected OtvNO501.Document.PismoOtv pismoOtv;
        @XmlAttribute(name = "КНД", required = true)
        protected String knd;
        @XmlAttribute(name = "ДатаДок", required = true)
        protected String dataDok;

        public OtvNO501.Document.SvNP getSvNP() {
            return svNP;
        }

        public void setSvNP(OtvNO501.Document.SvNP value) {
            this.svNP = value;
        }

        public OtvNO501.Document.SvOtpr getSvOtpr() {
            return svOtpr;
        }

        public void setSvOtpr(OtvNO501.Document.SvOtpr value) {
            this.svOtpr = value;
        }

        public OtvNO501.Document.Podpisant getPodpisant() {
            return podpisant;
        }

        public void setPodpisant(OtvNO501.Document.Podpisant value) {
            this.podpisant = value;
        }

        public OtvNO501.Document.PismoOtv getPismoOtv() {
            return pismoOtv;
        }

        public void setPismoOtv(OtvNO501.Document.PismoOtv value) {
            this.pismoOtv = value;
        }

        public String getKnd() {
            return knd;
        }

        public void setKnd(String value) {
            this.knd = value;
        }

        public String getDataDok() {
            return dataDok;
        }

        public void setDataDok(String value) {
            this.dataDok = value;
        }

        // Reuses SvJuL and SvFL, so the element names НПЮЛ and НПФЛ come from these fields rather
        // than from those classes. Neither is required, and nothing enforces that exactly one is
        // set.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "npJUL",
                "npFL",
                "adrRF"
        })
        public static class SvNP {

            @XmlElement(name = "НПЮЛ")
            protected SvJuL npJUL;
            @XmlElement(name = "НПФЛ")
            protected SvFL npFL;
            // The one required child of СвНП, written after whichever party elements are present.
            @XmlElement(name = "АдрРФ", required = true)
            protected AdrRFType adrRF;

            public SvJuL getNpJUL() {
                return npJUL;
            }

            public void setNpJUL(SvJuL value) {
                this.npJUL = value;
            }

            public SvFL getNpFL() {
                return npFL;
            }

            public void setNpFL(SvFL value) {
                this.npFL = value;
            }

            public AdrRFType getAdrRF() {
                return adrRF;
            }

            public void setAdrRF(AdrRFType value) {
                this.adrRF = value;
            }

        }

        // Uses the same shared types as SvNP, so an object taken from the taxpayer block can be
        // set here directly. The element is then written as СвОтпрЮЛ or СвОтпрФЛ, following the
        // field name.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "svOtprJUL",
                "svOtprFL"
        })
        public static class SvOtpr {

            @XmlElement(name = "СвОтпрЮЛ")
            protected SvJuL svOtprJUL;
            @XmlElement(name = "СвОтпрФЛ")
            protected SvFL svOtprFL;

            public SvJuL getSvOtprJUL() {
                return svOtprJUL;
            }

            public void setSvOtprJUL(SvJuL value) {
                this.svOtprJUL = value;
            }

            public SvFL getSvOtprFL() {
                return svOtprFL;
            }

            public void setSvOtprFL(SvFL value) {
                this.svOtprFL = value;
            }

        }

        // Unlike ОбращИнф in ObrNP501, every part of ПисьмоОтв is optional, so a PismoOtv with
        // nothing set marshals as an empty element.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "pismoText",
                "pril"
        })
        public static class PismoOtv {

            @XmlElement(name = "ПисьмоТекст")
            protected String pismoText;
            @XmlElement(name = "Прил")
            protected OtvNO501.Document.PismoOtv.Pril pril;
            @XmlAttribute(name = "НомПисьмо")
            protected String nomPismo;
            @XmlAttribute(name = "ДатаПисьмо")
            protected String dataPismo;

            public String getPismoText() {
                return pismoText;
            }

            public void setPismoText(String value) {
                this.pismoText = value;
            }

            public OtvNO501.Document.PismoOtv.Pril getPril() {
                return pril;
            }

            public void setPril(OtvNO501.Document.PismoOtv.Pril value) {
                this.pril = value;
            }

            public String getNomPismo() {
                return nomPismo;
            }

            public void setNomPismo(String value) {
                this.nomPismo = value;
            }

            public String getDataPismo() {
                return dataPismo;
            }

            public void setDataPismo(String value) {
                this.dataPismo = value;
            }


            // Прил itself is optional, so НаимПрил and КолФайл only have to be present when a Pril
            // is attached.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                    "naimPril"
            })
            public static class Pril {

                // Written as repeated НаимПрил siblings, one per entry. There is no setter, so
                // callers fill the list through getNaimPril().
                @XmlElement(name = "НаимПрил", required = true)
                protected List<String> naimPril;
                // Unbounded xs:integer. As in ObrNP501, nothing links it to the number of names in
                // the list.
                @XmlAttribute(name = "КолФайл", required = true)
                protected BigInteger kolFail;

                // Creates an empty ArrayList on first call when the field is null and returns the
                // live list, so additions through it are marshalled.
                public List<String> getNaimPril() {
                    if (naimPril == null) {
                        naimPril = new ArrayList<String>();
                    }
                    return this.naimPril;
                }

                public BigInteger getKolFail() {
                    return kolFail;
                }

                public void setKolFail(BigInteger value) {
                    this.kolFail = value;
                }

            }

        }

        // Here ФИО is required and there is no ПрПодп attribute, the reverse of ObrNP501's signer,
        // so the two signer classes are not interchangeable.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "fio"
        })
        public static class Podpisant {

            // Refers to this package's FIOType, the ФИОТип binding.
            @XmlElement(name = "ФИО", required = true)
            protected FIOType fio;
            @XmlAttribute(name = "Должн")
            protected String dolzhn;

            public FIOType getFio() {
                return fio;
            }

            public void setFio(FIOType value) {
                this.fio = value;
            }

            public String getDolzhn() {
                return dolzhn;
            }

            public void setDolzhn(String value) {
                this.dolzhn = value;
            }

        }

    }

}
