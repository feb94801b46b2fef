/*
 * JAXB registry that creates each of the five binding types in this package. createPacket wraps a
 * PacketType in an element named "packet" with an empty namespace and global scope (null), so a
 * packet can be marshalled under that name.
 */
package com.priretec.courier.process.jaxb;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

	private final static QName _Packet_QNAME = new QName("", "packet");

    public DocType createDocType() {
        return new DocType();
    }

    public OrgType createOrgType() {
        return new OrgType();
    }

    public PacketType createPacketType() {
        return new PacketType();
    }

    public OrgulType createOrgulType() {
        return new OrgulType();
    }

    public SignType createSignType() {
        return new SignType();
    }
    
    @XmlElementDecl(namespace = "", name = "packet")
    public JAXBElement<PacketType> createPacket(PacketType value) {
        return new JAXBElement<PacketType>(_Packet_QNAME, PacketType.class, null, value);
    }
}
