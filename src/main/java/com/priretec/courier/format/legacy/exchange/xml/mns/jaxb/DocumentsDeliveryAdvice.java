package com.priretec.courier.format.legacy.exchange.xml.mns.jaxb;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

 /**
 * 
 * <pre>
 * &lt;complexType name="DocumentsDeliveryAdvice">
 * &lt;complexContent>
 * &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * &lt;sequence>
 * &lt;element name="СвИзвещП" type="{http://www.w3.org/2001/XMLSchema}TagCommonInfoFile"/>
 * &lt;element name="КНД" type="{http://www.w3.org/2001/XMLSchema}TagValue"/>
 * &lt;/sequence>
 * &lt;/restriction>
 * &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */

@XmlRootElement
public class DocumentsDeliveryAdvice {

    /**
     * К этому классу относится реквизит "Сведения об извещении о получении файла "
     */
    private TagCommonInfoFile commonInfoFile;

    /** КНД 1166008 */
    private TagValue knd;

    /**
     * The constructor presets КНД to 1166008, so every new instance writes that value unless
     * setKnd replaces it. JAXB also calls this constructor when unmarshalling, so the preset stays
     * if the input has no КНД element.
     */
    public DocumentsDeliveryAdvice() {
        super();
        // по умолчанию установлен КНД = 1166008
        setKnd(new TagValue("1166008"));
    }

    /**
     * Gets the value of the knd property.
     * 
     * @return possible object is {@link TagValue }
     * 
     */
    @XmlElement(name = "КНД")
    public TagValue getKnd() {
        // Mappings sit on the getters, as the class uses JAXB's default access. Each annotated
        // getter is paired with its public setter.
        return knd;
    }

    /**
     * Sets the value of the knd property.
     * 
     * @param value
     *            allowed object is {@link TagValue }
     * 
     */
    public void setKnd(TagValue value) {
        this.knd = value;
    }

    /**
     * Gets the value of the commonInfoFile property.
     * 
     * @return possible object is {@link TagCommonInfoFile }
     * 
     */
    @XmlElement(name = "СвИзвещП")
    public TagCommonInfoFile getCommonInfoFile() {
        return commonInfoFile;
    }

    /**
     * Sets the value of the commonInfoFile property.
     * 
     * @param value
     *            allowed object is {@link TagCommonInfoFile }
     * 
     */
    public void setCommonInfoFile(TagCommonInfoFile value) {
        this.commonInfoFile = value;
    }

}
