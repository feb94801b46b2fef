/*
 * JAXB binding for an XML document whose root element is Файл. The root carries file-level
 * attributes and one Документ element. Документ nests the taxpayer block, the sender block, an
 * optional signer and the ОбращИнф block, which holds the text and the attachment list. Every
 * class here uses field access, so JAXB reads and writes the protected fields directly, and the
 * getters and setters serve only Java callers. Build a tree by creating each nested object,
 * filling it, and attaching it through its parent's setter before marshalling.
 */
package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.obraschnp;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "document"
})
@XmlRootElement(name = "Файл")
public class ObrNP501 {

    // The root's only child element. required=true marks it mandatory in a generated schema, but
    // without schema validation JAXB still unmarshals a file that lacks Документ and leaves this
    // field null, so callers should null-check it.
    @XmlElement(name = "Документ", required = true)
    protected ObrNP501.Document document;
    @XmlAttribute(name = "ИдФайл", required = true)
    protected String idFile;
    // Optional attribute: a null value writes no ВерсПрог, and input without it unmarshals to
    // null.
    @XmlAttribute(name = "ВерсПрог")
    protected String versProg;
    // Marked required, yet nothing here stops marshalling while it is null; the attribute is then
    // simply left out of the output.
    @XmlAttribute(name = "ВерсФорм", required = true)
    protected String versForm;

    public ObrNP501.Document getDocument() {
        return document;
    }

    public void setDocument(ObrNP501.Document value) {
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


    // Maps Документ. propOrder writes СвНП, СвОтпр, Подписант and ОбращИнф in that order, whatever
    // the field order or the order in which the setters were called. КНД and ДатаДок become
    // attributes of Документ itself.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "svNP",
            "svOtpr",
            "podpisant",
            "obraschInf"
    })
    public static class Document {

        @XmlElement(name = "СвНП", required = true)
        protected ObrNP501.Document.SvNP svNP;
        @XmlElement(name = "СвОтпр", required = true)
        protected ObrNP501.Document.SvOtpr svOtpr;
        // The only optional child of Документ; leaving it null drops the Подписант element
        // entirely.
        @XmlElement(name = "Подписант")
        protected ObrNP501.Document.Podpisant podpisant;
        @XmlElement(name = "ОбращИнф", required = true)
        protected ObrNP501.Document.ObraschInf obraschInf;
        @XmlAttribute(name = "КНД", required = true)
        protected String knd;
        // Held as a plain String, so no date parsing or checking happens here; whatever text the
        // caller sets becomes the attribute value.
        @XmlAttribute(name = "ДатаДок", required = true)
        protected String dataDok;

        public ObrNP501.Document.SvNP getSvNP() {
            return svNP;
        }

        public void setSvNP(ObrNP501.Document.SvNP value) {
            this.svNP = value;
        }

        public ObrNP501.Document.SvOtpr getSvOtpr() {
            return svOtpr;
        }

        public void setSvOtpr(ObrNP501.Document.SvOtpr value) {
            this.svOtpr = value;
        }

        public ObrNP501.Document.Podpisant getPodpisant() {
            return podpisant;
        }

        public void setPodpisant(ObrNP501.Document.Podpisant value) {
            this.podpisant = value;
        }

        public ObrNP501.Document.ObraschInf getObraschInf() {
            return obraschInf;
        }

        public void setObraschInf(ObrNP501.Document.ObraschInf value) {
            this.obraschInf = value;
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

        // Maps ОбращИнф. Both child elements are required, as is the ИФНС attribute, while
        // НомОбращ is optional and may be null after unmarshal.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "obraschText",
                "pril"
        })
        public static class ObraschInf {

            // Mapped as simple element content: the whole String becomes the text of ОбращТекст,
            // and markup characters are escaped on marshal.
            @XmlElement(name = "ОбращТекст", required = true)
            protected String obraschText;
            @XmlElement(name = "Прил", required = true)
            protected ObrNP501.Document.ObraschInf.Pril pril;
            @XmlAttribute(name = "НомОбращ")
            protected String nomObrasch;
            @XmlAttribute(name = "ИФНС", required = true)
            protected String ifns;

            public String getObraschText() {
                return obraschText;
            }

            public void setObraschText(String value) {
                this.obraschText = value;
            }

            public ObrNP501.Document.ObraschInf.Pril getPril() {
                return pril;
            }

            public void setPril(ObrNP501.Document.ObraschInf.Pril value) {
                this.pril = value;
            }

            public String getNomObrasch() {
                return nomObrasch;
            }

            public void setNomObrasch(String value) {
                this.nomObrasch = value;
            }

            public String getIfns() {
                return ifns;
            }

            public void setIfns(String value) {
                this.ifns = value;
            }

            // Describes attachments, with one НаимПрил element per list entry and a count in the
            // КолФайл attribute. Nothing here ties kolFail to the list size, so a caller who adds
            // two names and wants the count to agree must set kolFail to BigInteger.valueOf(2)
            // itself.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                    "naimPril"
            })
            public static class Pril {

                // List mapping without a wrapper element: each String becomes its own НаимПрил
                // sibling in list order, and an empty or null list writes none.
                @XmlElement(name = "НаимПрил")
                protected List<String> naimPril;
                // BigInteger maps to an unbounded xs:integer, so a large count does not overflow
                // the way an int field would.
                @XmlAttribute(name = "КолФайл", required = true)
                protected BigInteger kolFail;

                // Replaces a null field with an empty ArrayList on first call and returns the live
                // list, so callers add names through getNaimPril().add(...). Because access is by
                // field, JAXB fills the field directly during unmarshal and does not go through
                // this getter.
                public List<String> getNaimPril() {
                    if (naimPril == null) {
                        naimPril = new ArrayList<String>();
                    }
                    return this.naimPril;
                }

                // Stores the caller's list reference itself, so later changes to that list show up
                // when the object is marshalled.
                public void setNaimPril(List<String> naimPril) {
                    this.naimPril = naimPril;
                }

                public BigInteger getKolFail() {
                    return kolFail;
                }

                public void setKolFail(BigInteger value) {
                    this.kolFail = value;
                }
            }
        }

        // Signer block. ПрПодп is its one required attribute, while ФИО and Должн are optional, so
        // a Podpisant with only prPodp set marshals as an empty Подписант element carrying that
        // attribute.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "fio"
        })
        public static class Podpisant {

            // FIOType has no import here, so by Java's rules it resolves to this package's own
            // FIOType.
            @XmlElement(name = "ФИО")
            protected FIOType fio;
            @XmlAttribute(name = "ПрПодп", required = true)
            protected String prPodp;
            @XmlAttribute(name = "Должн")
            protected String dolzhn;

            public FIOType getFio() {
                return fio;
            }

            public void setFio(FIOType value) {
                this.fio = value;
            }

            public String getPrPodp() {
                return prPodp;
            }

            public void setPrPodp(String value) {
                this.prPodp = value;
            }

            public String getDolzhn() {
                return dolzhn;
            }

            public void setDolzhn(String value) {
                this.dolzhn = value;
            }
        }

        // НПЮЛ and НПФЛ are both optional, and nothing here makes them exclusive. Whichever fields
        // are non-null are written in propOrder order, followed by the required АдрРФ.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "npJUL",
                "npFL",
                "adrRF"
        })
        public static class SvNP {

            @XmlElement(name = "НПЮЛ")
            protected ObrNP501.Document.SvNP.NPJUL npJUL;
            @XmlElement(name = "НПФЛ")
            protected ObrNP501.Document.SvNP.NPFL npFL;
            // Like FIOType, AdrRFType is resolved in this package because it has no import.
            @XmlElement(name = "АдрРФ", required = true)
            protected AdrRFType adrRF;

            public ObrNP501.Document.SvNP.NPJUL getNpJUL() {
                return npJUL;
            }

            public void setNpJUL(ObrNP501.Document.SvNP.NPJUL value) {
                this.npJUL = value;
            }

            public ObrNP501.Document.SvNP.NPFL getNpFL() {
                return npFL;
            }

            public void setNpFL(ObrNP501.Document.SvNP.NPFL value) {
                this.npFL = value;
            }

            public AdrRFType getAdrRF() {
                return adrRF;
            }

            public void setAdrRF(AdrRFType value) {
                this.adrRF = value;
            }

            // Individual's data: a required ФИО element plus an optional ИННФЛ attribute, which
            // stays null when it is absent from the input.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                    "fio"
            })
            public static class NPFL {

                @XmlElement(name = "ФИО", required = true)
                protected FIOType fio;
                @XmlAttribute(name = "ИННФЛ")
                protected String innFL;

                public FIOType getFio() {
                    return fio;
                }

                public void setFio(FIOType value) {
                    this.fio = value;
                }

                public String getInnFL() {
                    return innFL;
                }

                public void setInnFL(String value) {
                    this.innFL = value;
                }
            }

            // Has no child elements, so its XmlType needs no propOrder; all three values are
            // written as attributes of НПЮЛ.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class NPJUL {

                @XmlAttribute(name = "НаимОрг", required = true)
                protected String orgName;
                @XmlAttribute(name = "ИННЮЛ", required = true)
                protected String innJUL;
                @XmlAttribute(name = "КПП", required = true)
                protected String kpp;

                public String getOrgName() {
                    return orgName;
                }

                public void setOrgName(String value) {
                    this.orgName = value;
                }

                public String getInnJUL() {
                    return innJUL;
                }

                public void setInnJUL(String value) {
                    this.innJUL = value;
                }

                public String getKpp() {
                    return kpp;
                }

                public void setKpp(String value) {
                    this.kpp = value;
                }
            }
        }

        // Same two-way shape as SvNP but without an address. With both fields null, СвОтпр is
        // still written, as an empty element.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "svOtprJUL",
                "svOtprFL"
        })
        public static class SvOtpr {

            @XmlElement(name = "СвОтпрЮЛ")
            protected ObrNP501.Document.SvOtpr.SvOtprJUL svOtprJUL;
            @XmlElement(name = "СвОтпрФЛ")
            protected ObrNP501.Document.SvOtpr.SvOtprFL svOtprFL;

            public ObrNP501.Document.SvOtpr.SvOtprJUL getSvOtprJUL() {
                return svOtprJUL;
            }

            public void setSvOtprJUL(ObrNP501.Document.SvOtpr.SvOtprJUL value) {
                this.svOtprJUL = value;
            }

            public ObrNP501.Document.SvOtpr.SvOtprFL getSvOtprFL() {
                return svOtprFL;
            }

            public void setSvOtprFL(ObrNP501.Document.SvOtpr.SvOtprFL value) {
                this.svOtprFL = value;
            }

            // Matches NPFL field for field but is a separate class, so an NPFL instance cannot be
            // passed here and its values must be copied across.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                    "fio"
            })
            public static class SvOtprFL {

                @XmlElement(name = "ФИО", required = true)
                protected FIOType fio;
                @XmlAttribute(name = "ИННФЛ")
                protected String innFL;

                public FIOType getFio() {
                    return fio;
                }

                public void setFio(FIOType value) {
                    this.fio = value;
                }

                public String getInnFL() {
                    return innFL;
                }

                public void setInnFL(String value) {
                    this.innFL = value;
                }
            }

            // Mirrors NPJUL in the same way: three required attributes, no child elements, and no
            // type shared with the taxpayer block.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class SvOtprJUL {

                @XmlAttribute(name = "НаимОрг", required = true)
                protected String orgName;
                @XmlAttribute(name = "ИННЮЛ", required = true)
                protected String innJUL;
                @XmlAttribute(name = "КПП", required = true)
                protected String kpp;

                public String getOrgName() {
                    return orgName;
                }

                public void setOrgName(String value) {
                    this.orgName = value;
                }

                public String getInnJUL() {
                    return innJUL;
                }

                public void setInnJUL(String value) {
                    this.innJUL = value;
                }

                public String getKpp() {
                    return kpp;
                }

                public void setKpp(String value) {
                    this.kpp = value;
                }
            }
        }

    }

}
