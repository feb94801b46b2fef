package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.pdon;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Файл подтверждения отправки: сведения о подтверждающей организации,
 * об отправленных файлах, об отправителе и о получателе документа.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "document" })
@XmlRootElement(name = "Файл")
public class PdOn {

    // The root element Файл maps to this class. Document is a required child, yet a null document
    // is just left out on marshal. Nothing here creates it, so a caller must set it before
    // writing.
    @XmlElement(name = "Документ", required = true)
    protected PdOn.Document document;

    // ИдФайл, ВерсПрог and ВерсФорм are plain strings with no format check in this class. The
    // required flag only affects the schema, so a null one is dropped from the output.
    @XmlAttribute(name = "ИдФайл", required = true)
    protected String idFile;

    @XmlAttribute(name = "ВерсПрог", required = true)
    protected String versProg;

    @XmlAttribute(name = "ВерсФорм", required = true)
    protected String versForm;

    /**
     * Gets the value of the document property.
     * 
     * @return possible object is {@link Document }
     * 
     */
    public Document getDocument() {
        // Returns the held Document itself, not a copy, so changes made through it change this
        // PdOn.
        return document;
    }

    /**
     * Sets the value of the document property.
     * 
     * @param value
     *            allowed object is {@link Document }
     * 
     */
    public void setDocument(Document value) {
        this.document = value;
    }

    /**
     * Gets the value of the idFile property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getIdFile() {
	return idFile;
    }

    /**
     * Sets the value of the idFile property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setIdFile(String value) {
	this.idFile = value;
    }

    /**
     * Gets the value of the versProg property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getVersProg() {
	return versProg;
    }

    /**
     * Sets the value of the versProg property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setVersProg(String value) {
	this.versProg = value;
    }

    /**
     * Gets the value of the versForm property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getVersForm() {
	return versForm;
    }

    /**
     * Sets the value of the versForm property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setVersForm(String value) {
	this.versForm = value;
    }

    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     * <p>
     * The following schema fragment specifies the expected content contained
     * within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}ОргПодт" />
     *         &lt;element ref="{}СведПодтв" />
     *         &lt;element ref="{}СвОтпр" />
     *         &lt;element ref="{}СвПолДок" />
     *       &lt;/sequence>
     *       &lt;attribute name="КНД" use="required" type="{}НДС103ВидКНД" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "orgPodtv", "svedPodtv", "svOtpr", "svPolDok" })
    public static class Document {

	// propOrder fixes the child order as ОргПодт, СведПодтв, СвОтпр, СвПолДок, matching the schema
	// sequence. Reordering the field declarations changes nothing, but changing propOrder changes
	// the written order.
	@XmlElement(name = "ОргПодт", required = true)
	protected OrgPodtv orgPodtv;

	@XmlElement(name = "СведПодтв", required = true)
	protected SvedPodtv svedPodtv;

	// Sender and recipient share the OtprPol type and are told apart only by element name, СвОтпр
	// or СвПолДок. Setting the same OtprPol object into both writes it twice.
	@XmlElement(name = "СвОтпр", required = true)
	protected OtprPol svOtpr;

	@XmlElement(name = "СвПолДок", required = true)
	protected OtprPol svPolDok;

	// КНД is a required attribute kept as a String, and no value check happens here.
	@XmlAttribute(name = "КНД", required = true)
	protected String knd;

	/**
	 * Gets the value of the orgPodtv property.
	 * 
	 * @return possible object is {@link OrgPodtv }
	 * 
	 */
	public OrgPodtv getOrgPodtv() {
	    return orgPodtv;
	}

	/**
	 * Sets the value of the orgPodtv property.
	 * 
	 * @param value
	 *            allowed object is {@link OrgPodtv }
	 * 
	 */
	public void setOrgPodtv(OrgPodtv value) {
	    this.orgPodtv = value;
	}

	/**
	 * Gets the value of the svedPodtv property.
	 * 
	 * @return possible object is {@link SvedPodtv }
	 * 
	 */
	public SvedPodtv getSvedPodtv() {
	    return svedPodtv;
	}

	/**
	 * Sets the value of the svedPodtv property.
	 * 
	 * @param value
	 *            allowed object is {@link SvedPodtv }
	 * 
	 */
	public void setSvedPodtv(SvedPodtv value) {
	    this.svedPodtv = value;
	}

	/**
	 * Gets the value of the svOtpr property.
	 * 
	 * @return possible object is {@link OtprPol }
	 * 
	 */
	public OtprPol getSvOtpr() {
	    return svOtpr;
	}

	/**
	 * Sets the value of the svOtpr property.
	 * 
	 * @param value
	 *            allowed object is {@link OtprPol }
	 * 
	 */
	public void setSvOtpr(OtprPol value) {
	    this.svOtpr = value;
	}

	/**
	 * Gets the value of the svPolDok property.
	 * 
	 * @return possible object is {@link OtprPol }
	 * 
	 */
	public OtprPol getSvPolDok() {
	    return svPolDok;
	}

	/**
	 * Sets the value of the svPolDok property.
	 * 
	 * @param value
	 *            allowed object is {@link OtprPol }
	 * 
	 */
	public void setSvPolDok(OtprPol value) {
	    this.svPolDok = value;
	}

	/**
	 * Gets the value of the knd property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getKnd() {
	    return knd;
	}

	/**
	 * Sets the value of the knd property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setKnd(String value) {
	    this.knd = value;
	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 * <p>
	 * The following schema fragment specifies the expected content contained
	 * within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element ref="{}СпецОперат" />
	 *         &lt;element ref="{}НО" />
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "specOperat", "no" })
	public static class OrgPodtv {

	    // Neither СпецОперат nor НО carries required here, so either may be null, and each null
	    // one is left out when marshalled.
	    @XmlElement(name = "СпецОперат")
	    protected SpecOperat specOperat;

	    @XmlElement(name = "НО")
	    protected No no;

	    /**
	     * Gets the value of the specOperat property.
	     * 
	     * @return possible object is {@link SpecOperat }
	     * 
	     */
	    public SpecOperat getSpecOperat() {
		return specOperat;
	    }

	    /**
	     * Sets the value of the specOperat property.
	     * 
	     * @param value
	     *            allowed object is {@link SpecOperat }
	     * 
	     */
	    public void setSpecOperat(SpecOperat value) {
		this.specOperat = value;
	    }

	    /**
	     * Gets the value of the no property.
	     * 
	     * @return possible object is {@link No }
	     * 
	     */
	    public No getNo() {
		return no;
	    }

	    /**
	     * Sets the value of the no property.
	     * 
	     * @param value
	     *            allowed object is {@link No }
	     * 
	     */
	    public void setNo(No value) {
		this.no = value;
	    }

	    /**
	     * <p>
	     * Java class for anonymous complex type.
	     * 
	     * <p>
	     * The following schema fragment specifies the expected content
	     * contained within this class.
	     * 
	     * <pre>
	     * &lt;complexType>
	     *   &lt;complexContent>
	     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	     *       &lt;attribute name="КодНО" use="required" type="{}НДС103ВидКодНО" />
	     *       &lt;attribute name="НаимНО" use="required" type="{}СТРокаМин3МаксТип" />
	     *     &lt;/restriction>
	     *   &lt;/complexContent>
	     * &lt;/complexType>
	     * </pre>
	     * 
	     * 
	     */
	    @XmlAccessorType(XmlAccessType.FIELD)
	    @XmlType(name = "")
	    public static class No {

		/**
		 * КодНО and НаимНО are required only in the annotation. A null value is omitted on
		 * marshal, and an absent one reads back as null.
		 */
		@XmlAttribute(name = "КодНО", required = true)
		protected String kodNo;

		@XmlAttribute(name = "НаимНО", required = true)
		protected String naimNo;

		/**
		 * Gets the value of the kodNo property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getKodNo() {
		    return kodNo;
		}

		/**
		 * Sets the value of the kodNo property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setKodNo(String value) {
		    this.kodNo = value;
		}

		/**
		 * Gets the value of the naimNo property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getNaimNo() {
		    return naimNo;
		}

		/**
		 * Sets the value of the naimNo property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setNaimNo(String value) {
		    this.naimNo = value;
		}

	    }

	    /**
	     * <p>
	     * Java class for anonymous complex type.
	     * 
	     * <p>
	     * The following schema fragment specifies the expected content
	     * contained within this class.
	     * 
	     * <pre>
	     * &lt;complexType>
	     *   &lt;complexContent>
	     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	     *       &lt;attribute name="НаимОрг" use="required" type="{}СТРокаМаксТип" />
	     *       &lt;attribute name="ИденСОС" use="required" type="{}СТСОСТип" />
	     *     &lt;/restriction>
	     *   &lt;/complexContent>
	     * &lt;/complexType>
	     * </pre>
	     * 
	     * 
	     */
	    @XmlAccessorType(XmlAccessType.FIELD)
	    @XmlType(name = "")
	    public static class SpecOperat {

		/**
		 * ИденСОС is bound to idenSos. Both attributes are required, but that is not enforced when
		 * marshalling or unmarshalling without a schema.
		 */
		@XmlAttribute(name = "НаимОрг", required = true)
		protected String naimOrg;

		@XmlAttribute(name = "ИденСОС", required = true)
		protected String idenSos;

		/**
		 * Gets the value of the naimOrg property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getNaimOrg() {
		    return naimOrg;
		}

		/**
		 * Sets the value of the naimOrg property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setNaimOrg(String value) {
		    this.naimOrg = value;
		}

		/**
		 * Gets the value of the idenSos property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getIdenSos() {
		    return idenSos;
		}

		/**
		 * Sets the value of the idenSos property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setIdenSos(String value) {
		    this.idenSos = value;
		}

	    }

	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 * <p>
	 * The following schema fragment specifies the expected content contained
	 * within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element ref="{}СведОтпрФайл" maxOccurs="unbounded" />
	 *       &lt;/sequence>
	 *       &lt;attribute name="ДатаОтпр" use="required" type="{}Дата" />
	 *       &lt;attribute name="ВремяОтпр" use="required" type="{}Время" />
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "svedvOtprFajl" })
	public static class SvedPodtv {

	    // The list has no setter and is filled through getSvedvOtprFajl(). An empty list writes no
	    // СведОтпрФайл elements at all. The field name is also the propOrder entry, so both must
	    // change together.
	    @XmlElement(name = "СведОтпрФайл", required = true)
	    protected List<SvOtprFajl> svedvOtprFajl;

	    // Date and time are kept as raw strings and never parsed. Their text is written exactly as
	    // set and read exactly as found.
	    @XmlAttribute(name = "ДатаОтпр", required = true)
	    protected String dataOtpr;

	    @XmlAttribute(name = "ВремяОтпр", required = true)
	    protected String vremjaOtpr;

	    /**
	     * Gets the value of the svedvOtprFajl property.
	     * 
	     * <p>
	     * This accessor method returns a reference to the live list, not a
	     * snapshot. Therefore any modification you make to the returned list
	     * will be present inside the JAXB object. This is why there is not a
	     * <CODE>set</CODE> method for the svedvOtprFajl property.
	     * 
	     * <p>
	     * For example, to add a new item, do as follows:
	     * 
	     * <pre>
	     * getSvedvOtprFajl().add(newItem);
	     * </pre>
	     * 
	     * 
	     * <p>
	     * Objects of the following type(s) are allowed in the list
	     * {@link SvOtprFajl }
	     * 
	     * 
	     */
	    public List<SvOtprFajl> getSvedvOtprFajl() {
		// Creating the list on first call means callers never see null. The list stored here is
		// the one JAXB marshals, so items added to the returned list are written. After
		// unmarshalling input with no such elements, the field stays null until this runs.
		if (svedvOtprFajl == null) {
		    svedvOtprFajl = new ArrayList<SvOtprFajl>();
		}
		return this.svedvOtprFajl;
	    }

	    /**
	     * Gets the value of the dataOtpr property.
	     * 
	     * @return possible object is {@link String }
	     * 
	     */
	    public String getDataOtpr() {
		return dataOtpr;
	    }

	    /**
	     * Sets the value of the dataOtpr property.
	     * 
	     * @param value
	     *            allowed object is {@link String }
	     * 
	     */
	    public void setDataOtpr(String value) {
		this.dataOtpr = value;
	    }

	    /**
	     * Gets the value of the vremjaOtpr property.
	     * 
	     * @return possible object is {@link String }
	     * 
	     */
	    public String getVremjaOtpr() {
		return vremjaOtpr;
	    }

	    /**
	     * Sets the value of the vremjaOtpr property.
	     * 
	     * @param value
	     *            allowed object is {@link String }
	     * 
	     */
	    public void setVremjaOtpr(String value) {
		this.vremjaOtpr = value;
	    }

	    /**
	     * <p>
	     * Java class for anonymous complex type.
	     * 
	     * <p>
	     * The following schema fragment specifies the expected content
	     * contained within this class.
	     * 
	     * <pre>
	     * &lt;complexType>
	     *   &lt;complexContent>
	     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	     *       &lt;sequence>
	     *         &lt;element name="ЭЦППолФайл" maxOccurs="unbounded" />
	     *       &lt;/sequence>
	     *       &lt;attribute name="ИмяПостФайла" use="required" type="{}СТИмяФайлаТип" />
	     *     &lt;/restriction>
	     *   &lt;/complexContent>
	     * &lt;/complexType>
	     * </pre>
	     * 
	     * 
	     */
	    @XmlAccessorType(XmlAccessType.FIELD)
	    @XmlType(name = "", propOrder = { "ecpPolFajl" })
	    public static class SvOtprFajl {

		// Each ЭЦППолФайл element is bound as a String value. The list is created by
		// getEcpPolFajl(), which is the only way to add entries.
		@XmlElement(name = "ЭЦППолФайл", required = true)
		protected List<String> ecpPolFajl;

		// ИмяПостФайла is required and held as a String, and nothing here checks it against a file
		// name pattern.
		@XmlAttribute(name = "ИмяПостФайла", required = true)
		protected String imjaPostFajl;

		/**
		 * Gets the value of the ecpPolFajl property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the ecpPolFajl property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getEcpPolFajl().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link String }
		 * 
		 * 
		 */
		public List<String> getEcpPolFajl() {
		    // Same lazy creation as getSvedvOtprFajl(): the first call stores a new empty
		    // ArrayList, and later calls return that same list.
		    if (ecpPolFajl == null) {
			ecpPolFajl = new ArrayList<String>();
		    }
		    return this.ecpPolFajl;
		}

		/**
		 * Gets the value of the imjaPostFajl property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getImjaPostFajl() {
		    return imjaPostFajl;
		}

		/**
		 * Sets the value of the imjaPostFajl property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setImjaPostFajl(String value) {
		    this.imjaPostFajl = value;
		}

	    }

	}

    }

}
