package ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for АдрРФТип complex type.
 * 
 * <p>Адрес в Российской Федерации. Атрибут КодРегион указывает код субъекта Российской
 * Федерации и обязателен; остальные атрибуты указывают индекс, район, город, населенный
 * пункт, улицу, дом, корпус и квартиру при их наличии.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="АдрРФТип">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="Индекс" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="КодРегион" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Район" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Город" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="НаселПункт" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Улица" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Дом" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Корпус" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Кварт" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "АдрРФТип")
public class AdrRFType {

    // Bound to the АдрРФ elements of SvFizLitso, SvJurLitso and Dover. Field access: JAXB reads and writes
    // these fields directly. КодРегион is the only required attribute; a null value of any
    // attribute is left out of the output.
    @XmlAttribute(name = "Индекс")
    protected String index;
    @XmlAttribute(name = "КодРегион", required = true)
    protected String kodRegion;
    @XmlAttribute(name = "Район")
    protected String rajon;
    @XmlAttribute(name = "Город")
    protected String gorod;
    @XmlAttribute(name = "НаселПункт")
    protected String naselPunkt;
    @XmlAttribute(name = "Улица")
    protected String ulitsa;
    @XmlAttribute(name = "Дом")
    protected String dom;
    @XmlAttribute(name = "Корпус")
    protected String korpus;
    @XmlAttribute(name = "Кварт")
    protected String kvart;

    /**
     * Gets the value of the index property (почтовый индекс).
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIndex() {
        return index;
    }

    /**
     * Sets the value of the index property (почтовый индекс).
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIndex(String value) {
        this.index = value;
    }

    /**
     * Gets the value of the kodRegion property (код субъекта Российской Федерации).
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKodRegion() {
        return kodRegion;
    }

    /**
     * Sets the value of the kodRegion property (код субъекта Российской Федерации).
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKodRegion(String value) {
        this.kodRegion = value;
    }

    /**
     * Gets the value of the rajon property (район).
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRajon() {
        return rajon;
    }

    /**
     * Sets the value of the rajon property (район).
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRajon(String value) {
        this.rajon = value;
    }

    /**
     * Gets the value of the gorod property (город).
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGorod() {
        return gorod;
    }

    /**
     * Sets the value of the gorod property (город).
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGorod(String value) {
        this.gorod = value;
    }

    /**
     * Gets the value of the naselPunkt property (населенный пункт).
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNaselPunkt() {
        return naselPunkt;
    }

    /**
     * Sets the value of the naselPunkt property (населенный пункт).
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNaselPunkt(String value) {
        this.naselPunkt = value;
    }

    /**
     * Gets the value of the ulitsa property (улицу).
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUlitsa() {
        return ulitsa;
    }

    /**
     * Sets the value of the ulitsa property (улицу).
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUlitsa(String value) {
        this.ulitsa = value;
    }

    /**
     * Gets the value of the dom property (номер дома (владения)).
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDom() {
        return dom;
    }

    /**
     * Sets the value of the dom property (номер дома (владения)).
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDom(String value) {
        this.dom = value;
    }

    /**
     * Gets the value of the korpus property (номер корпуса (строения)).
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKorpus() {
        return korpus;
    }

    /**
     * Sets the value of the korpus property (номер корпуса (строения)).
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKorpus(String value) {
        this.korpus = value;
    }

    /**
     * Gets the value of the kvart property (номер квартиры (офиса)).
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKvart() {
        return kvart;
    }

    /**
     * Sets the value of the kvart property (номер квартиры (офиса)).
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKvart(String value) {
        this.kvart = value;
    }

}
