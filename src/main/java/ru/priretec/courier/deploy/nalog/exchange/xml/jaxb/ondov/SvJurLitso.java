package ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.ondov;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Сведения о юридическом лице, на базе которого зарегистрировать иностранную организацию
 * 
 * <p>Java class for СвЮрЛицо complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="СвЮрЛицо">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="АдрРФ" type="{http://ondov.nalog.ru}AdrRFТип"/>
 *         &lt;element name="СвРукОрг">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="ФИО" type="{http://ondov.nalog.ru}ФИОТип"/>
 *                 &lt;/sequence>
 *                 &lt;attribute name="ИННФЛ" type="{http://ondov.nalog.ru}ИННФЛТип" />
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *       &lt;attribute name="НаимОрг" use="required" type="{http://ondov.nalog.ru}ЮЛТекстТип" />
 *       &lt;attribute name="ИННЮЛ" use="required" type="{http://ondov.nalog.ru}ИНННОГОЮЛТип" />
 *       &lt;attribute name="КПП" use="required" type="{http://ondov.nalog.ru}ИноеГосЮЛКППТип" />
 *       &lt;attribute name="ОГРН" type="{http://ondov.nalog.ru}ИноеГосЮЛОГРНТип" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "\u0421\u0432\u042e\u0440\u041b\u0438\u0446\u043e", propOrder = {
    "adrRF",
    "svRukOrg"
})
public class SvJurLitso {

    /** Адрес на территории РФ */
    @XmlElement(name = "\u0410\u0434\u0440\u0420\u0424", required = true)
    protected AdrRFType adrRF;

    /** Сведения о руководителе организации */
    @XmlElement(name = "\u0421\u0432\u0420\u0443\u043a\u041e\u0440\u0433", required = true)
    protected SvRukOrg svRukOrg;

    /** Наименование */
    @XmlAttribute(name = "\u041d\u0430\u0438\u043c\u041e\u0440\u0433", required = true)
    protected String naimOrg;

    /** ИНН */
    @XmlAttribute(name = "\u0418\u041d\u041d\u042e\u041b", required = true)
    protected String innjul;

    /** КПП */
    @XmlAttribute(name = "\u041a\u041f\u041f", required = true)
    protected String kpp;

    /** ОГРН */
    @XmlAttribute(name = "\u041e\u0413\u0420\u041d")
    protected String ogrn;

    /**
     * Gets the value of the adrRF property.
	 * 
	 * @return adrRF possible object is {@link AdrRFType }
	 */
    public AdrRFType getAdrRF() {
        // JAXB fills this field directly, so the getter returns null when the element was missing
        // from the parsed XML. The required flag is only checked when a schema is set on the
        // unmarshaller.
        return adrRF;
    }

    /**
     * Sets the value of the adrRF property.
	 * 
	 * @param value allowed object is {@link AdrRFType }
	 */
    public void setAdrRF(AdrRFType value) {
        // With XmlAccessType.FIELD, JAXB writes the field itself and never calls this setter.
        // Logic added here will not run during unmarshalling.
        this.adrRF = value;
    }

    /**
     * Gets the value of the svRukOrg property.
	 * 
	 * @return possible object is {@link SvRukOrg }
	 */
    public SvRukOrg getSvRukOrg() {
        return svRukOrg;
    }

    /**
     * Sets the value of the svRukOrg property.
	 * 
	 * @param value allowed object is {@link SvRukOrg }
	 */
    public void setSvRukOrg(SvRukOrg value) {
        // A null value omits the element on marshalling, even though the schema marks it as
        // required.
        this.svRukOrg = value;
    }

    /**
     * Gets the value of the naimOrg property.
	 * 
	 * @return possible object is {@link String }
	 */
    public String getNaimOrg() {
        return naimOrg;
    }

    /**
     * Sets the value of the naimOrg property.
	 * 
	 * @param value allowed object is {@link String }
	 */
    public void setNaimOrg(String value) {
        // Stored as a plain String, so no length or format rule of the schema type is applied
        // here.
        this.naimOrg = value;
    }

    /**
     * Gets the value of the innjul property.
	 * 
	 * @return possible object is {@link String }
	 */
    public String getInnjul() {
        return innjul;
    }

    /**
     * Sets the value of the innjul property.
	 * 
	 * @param value allowed object is {@link String }
	 */
    public void setInnjul(String value) {
        // The value is kept exactly as given, with no check of the digits and no trimming. Only
        // schema validation, if enabled, rejects a malformed value.
        this.innjul = value;
    }

    /**
     * Gets the value of the kpp property.
	 * 
	 * @return possible object is {@link String }
	 */
    public String getKpp() {
        return kpp;
    }

    /**
     * Sets the value of the kpp property.
	 * 
	 * @param value allowed object is {@link String }
	 */
    public void setKpp(String value) {
        // Required by the schema like the other attributes, but null is accepted here and simply
        // leaves the attribute out of the output.
        this.kpp = value;
    }

    /**
     * Gets the value of the ogrn property.
	 * 
	 * @return possible object is {@link String }
	 */
    public String getOgrn() {
        return ogrn;
    }

    /**
     * Sets the value of the ogrn property.
	 * 
	 * @param value allowed object is {@link String }
	 */
    public void setOgrn(String value) {
        // This is the only optional attribute of the type, so null is a valid value and produces
        // no attribute.
        this.ogrn = value;
    }


    /**
     * <p>Java class for anonymous complex type.
	 * 
	 * <p>
	 * The following schema fragment specifies the expected content contained within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element name="ФИО" type="{http://ondov.nalog.ru}ФИОТип"/>
	 *       &lt;/sequence>
	 *       &lt;attribute name="ИННФЛ" type="{http://ondov.nalog.ru}ИННФЛТип" />
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "fio"
    })
    public static class SvRukOrg {

        /** ФИО руководителя организации */
        @XmlElement(name = "\u0424\u0418\u041e", required = true)
        protected FIOType fio;

        /** ИНН физического лица */
        @XmlAttribute(name = "\u0418\u041d\u041d\u0424\u041b")
        protected String innfl;

        /**
         * Gets the value of the fio property.
		 * 
		 * @return possible object is {@link FIOType }
		 */
        public FIOType getFio() {
            // The element is required by the schema, but it is null when absent from the input
            // because nothing here enforces it.
            return fio;
        }

        /**
         * Sets the value of the fio property.
		 * 
		 * @param value allowed object is {@link FIOType }
		 */
        public void setFio(FIOType value) {
            // The given object is stored by reference, so later changes to it show up in this
            // instance.
            this.fio = value;
        }

        /**
         * Gets the value of the innfl property.
		 * 
		 * @return possible object is {@link String }
		 */
        public String getInnfl() {
            return innfl;
        }

        /**
         * Sets the value of the innfl property.
		 * 
		 * @param value allowed object is {@link String }
		 */
        public void setInnfl(String value) {
            // This is an optional attribute, so null is an expected value and means it is absent.
            this.innfl = value;
        }

    }

}
