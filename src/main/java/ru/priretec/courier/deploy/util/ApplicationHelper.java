/*
 * Reads single values from an XML application file by streaming it with StAX, without building a
 * document tree. Each public method opens its own FileInputStream on the same file and makes a
 * full or partial pass, so the methods can be called in any order and each one reads the file
 * again. Matches compare only local names, ignoring case and namespace prefix. getReportFileProp
 * combines attributes of the SV_CONTRACT_ELEM element, name parts from the FIO_ELEM nested in
 * SIGNER_ELEM, and a code taken from the file name into a ReportFileProperty.
 */
package ru.priretec.courier.deploy.util;

import com.priretec.courier.util.MNSUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import ru.priretec.courier.deploy.nalog.exchange.ReportFileProperty;

public class ApplicationHelper {

    private static final String SV_OTPR_ELEM = "\u0421\u0432\u041E\u0442\u043F\u0440";
    private static final String OTPR_JUL_ELEM = "\u041E\u0442\u043F\u0440\u042E\u041B";
    private static final String OTPR_FL_ELEM = "\u041E\u0442\u043F\u0440\u0424\u041B";
    private static final String FIO_ELEM = "\u0424\u0418\u041E";
    private static final String SVZVL_ELEM = "\u0421\u0432\u0417\u0432\u043b";
    private static final String SIGNER_ELEM = "\u041F\u043E\u0434\u043F\u0438\u0441\u0430\u043D\u0442";
    private static final String SIGNER_FLAG_ATTR = "\u041F\u0440\u041F\u043E\u0434\u043F";
    private static final String INNJUL_ATTR = "\u0418\u041D\u041D\u042E\u041B";
    private static final String KPP_ATTR = "\u041A\u041F\u041F";
    private static final String INNFL_ATTR = "\u0418\u041D\u041D\u0424\u041B";
    private static final String FAMILYNAME_ATTR = "\u0424\u0430\u043C\u0438\u043B\u0438\u044F";
    private static final String NAME_ATTR = "\u0418\u043C\u044F";
    private static final String SECONDNAME_ATTR = "\u041E\u0442\u0447\u0435\u0441\u0442\u0432\u043E";
    private static final String NOMERDOKNP_ATTR = "\u041D\u043E\u043C\u0435\u0440\u0414\u043E\u043A\u041D\u041F";
    private static final String PR_OTPR_ATTR = "\u041F\u0440\u041E\u0442\u043F\u0440";
    private static final String SV_PRED_ELEM = "\u0421\u0432\u041F\u0440\u0435\u0434";
    private static final String NAME_DOV_ATTR = "\u041D\u0430\u0438\u043C\u0414\u043E\u0432";
    private static final String NUMBER_DOV_ATTR = "\u041D\u043E\u043C\u0435\u0440\u0414\u043E\u0432";
    private static final String DATA_DOV_ATTR = "\u0414\u0430\u0442\u0430\u0414\u043E\u0432";
    private static final String PR_OTPR_IS_UP = "2";
    private static final String SV_CONTRACT_ELEM = "\u0421\u0432\u041A\u043E\u043D\u0442\u0440\u0430\u043A\u04421";
    private static final String KPP_POK1_ATTR = "\u041A\u041F\u041F\u041F\u043E\u043A1";
    private static final String INN_POK1_ATTR = "\u0418\u0434\u041D\u043E\u043C\u041F\u043E\u043A1";

    /**
     * The file read by every method; it is set once in the constructor and never replaced.
     */
    private File applicationFile;
    /**
     * Filled by getReportFileProp as it scans. These fields outlive a call, so an attribute
     * missing from the file on a later call leaves the earlier value, or null on a fresh instance,
     * in place.
     */
    private String inn;
    private String kpp;
    private String familyName;
    private String secondName;
    private String name;
    private String kno2;
    /**
     * Filled by getNumDocNP and returned as is when the file has no matching attribute.
     */
    private String numDocNP;

    /**
     * Built once in the constructor and reused by every method to create new readers.
     */
    private XMLInputFactory xif = null;
    /**
     * Both reader fields are overwritten at the start of each method call, so the instance holds
     * only the readers of its latest scan.
     */
    private XMLStreamReader xmlStreamReader = null;
    private XMLEventReader eventReader = null;

    /**
     * Keeps the most recent result of getReportFileProp.
     */
    private ReportFileProperty reportProp = null;



    public ApplicationHelper(File applicationFile) {
        this.applicationFile = applicationFile;
        xif = XMLInputFactory.newInstance();
        // With external entity support off, the parser does not resolve references to external
        // entities declared in the file.
        xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    }

    /**
     * Scans the whole file with no early exit, so when an element appears more than once its last
     * occurrence wins. For example, two SV_CONTRACT_ELEM elements with INN_POK1_ATTR values A and
     * then B leave inn as B.
     */
    public ReportFileProperty getReportFileProp() throws XMLStreamException, FileNotFoundException {

        // True only between the start and end tags of SIGNER_ELEM. Any FIO_ELEM outside that
        // element does not change the name fields.
        boolean hasMeetSigner = false;

        FileInputStream fileStream = new FileInputStream(applicationFile);
        xmlStreamReader = xif.createXMLStreamReader(fileStream);
        eventReader = xif.createXMLEventReader(xmlStreamReader);

        try {
            while (eventReader.hasNext()) {
                XMLEvent event = eventReader.nextEvent();

                if (event.isStartElement()) {
                    StartElement start = event.asStartElement();

                    if (SV_CONTRACT_ELEM.equalsIgnoreCase(start.getName().getLocalPart())) {
                        for (Iterator attributes = start.getAttributes(); attributes.hasNext();) {
                            Attribute attr = (Attribute) attributes.next();
                            if (INN_POK1_ATTR.equalsIgnoreCase(attr.getName().getLocalPart())) {
                                // Values are trimmed, so an attribute with surrounding spaces
                                // around its value stores only the inner text.
                                inn = attr.getValue().trim();
                            } else if (KPP_POK1_ATTR.equalsIgnoreCase(attr.getName().getLocalPart())) {
                                kpp = attr.getValue().trim();
                            }
                        }
                    } else if (SIGNER_ELEM.equalsIgnoreCase(start.getName().getLocalPart())) {
                        hasMeetSigner = true;
                    } else if (hasMeetSigner && FIO_ELEM.equalsIgnoreCase(start.getName().getLocalPart())) {
                        // ФИО учитывается только внутри элемента подписанта
                        for (Iterator attributes = start.getAttributes(); attributes.hasNext();) {
                            Attribute attr = (Attribute) attributes.next();
                            if (FAMILYNAME_ATTR.equalsIgnoreCase(attr.getName().getLocalPart())) {
                                familyName = attr.getValue().trim();
                            } else if (NAME_ATTR.equalsIgnoreCase(attr.getName().getLocalPart())) {
                                name = attr.getValue().trim();
                            } else if (SECONDNAME_ATTR.equalsIgnoreCase(attr.getName().getLocalPart())) {
                                secondName = attr.getValue().trim();
                            }
                        }
                    }
                }
                // An end event can never be a start event, so this check runs independently of the
                // branch above and only resets the flag.
                if (event.isEndElement()) {
                    EndElement endElement = event.asEndElement();
                    // Clearing the flag here means a FIO_ELEM that follows a closed SIGNER_ELEM no
                    // longer overwrites the name fields.
                    if (SIGNER_ELEM.equalsIgnoreCase(endElement.getName().getLocalPart())) {
                        hasMeetSigner = false;
                    }
                }

            }
        } finally {
            // Closing in finally releases the file handle even when nextEvent throws
            // XMLStreamException on malformed input.
            closeQuietly(fileStream);
            eventReader.close();
        }
        xmlStreamReader.close();

        // The fifth value comes from the file name through MNSUtils.getKNO2FromFile, not from the
        // XML content. Any field whose attribute was never seen is passed on as null.
        reportProp = new ReportFileProperty(inn, kpp, name, familyName, secondName, MNSUtils.getKNO2FromFile(applicationFile.getName(), true), 1);

        return reportProp;

    }

    /**
     * Stops at the first SVZVL_ELEM start tag whether or not that tag carries NOMERDOKNP_ATTR. If
     * it does not, the method returns numDocNP unchanged: null on a fresh instance, or the value
     * from an earlier call.
     */
    public String getNumDocNP() throws XMLStreamException, FileNotFoundException {

        FileInputStream fileStream = new FileInputStream(applicationFile);
        xmlStreamReader = xif.createXMLStreamReader(fileStream);
        eventReader = xif.createXMLEventReader(xmlStreamReader);

        try {
            findDocNPLabel: while (eventReader.hasNext()) {
                XMLEvent event = eventReader.nextEvent();

                if (event.isStartElement()) {
                    StartElement start = event.asStartElement();
                    if (SVZVL_ELEM.equalsIgnoreCase(start.getName().getLocalPart())) {
                        Iterator attributes = start.getAttributes();
                        while (attributes.hasNext()) {
                            Attribute attr = (Attribute) attributes.next();
                            if (NOMERDOKNP_ATTR.equalsIgnoreCase(attr.getName().getLocalPart())) {
                                numDocNP = attr.getValue().trim();
                                // The labeled break leaves the outer event loop, not just the
                                // attribute loop, so no further events are read.
                                break findDocNPLabel;
                            }
                        }
                        // поиск завершается на первом элементе СвЗвл
                        break findDocNPLabel;
                    }
                }
            }
        } finally {
            closeQuietly(fileStream);
            eventReader.close();
        }
        xmlStreamReader.close();

        return numDocNP;
    }

    /**
     * Returns the trimmed PR_OTPR_ATTR of the first SV_OTPR_ELEM that has one. A SV_OTPR_ELEM
     * without the attribute does not stop the scan. The result is an empty string when no such
     * attribute exists, so callers can compare it without a null check.
     */
    public String getSenderFlag() throws XMLStreamException, FileNotFoundException {

        FileInputStream fileStream = new FileInputStream(applicationFile);
        xmlStreamReader = xif.createXMLStreamReader(fileStream);
        eventReader = xif.createXMLEventReader(xmlStreamReader);

        try {
            while (eventReader.hasNext()) {
                XMLEvent event = eventReader.nextEvent();

                if (event.isStartElement()) {
                    StartElement start = event.asStartElement();
                    if (SV_OTPR_ELEM.equalsIgnoreCase(start.getName().getLocalPart())) {
                        Iterator attributes = start.getAttributes();
                        while (attributes.hasNext()) {
                            Attribute attr = (Attribute) attributes.next();
                            if (PR_OTPR_ATTR.equalsIgnoreCase(attr.getName().getLocalPart())) {
                                // Returning from inside try still runs the finally block, which
                                // closes the stream and the event reader.
                                return attr.getValue().trim();
                            }
                        }
                    }
                }
            }
        } finally {
            closeQuietly(fileStream);
            eventReader.close();
        }
        xmlStreamReader.close();

        return "";
    }

    /**
     * Uses the same first-match scan as getSenderFlag, applied to SIGNER_FLAG_ATTR on SIGNER_ELEM.
     * It returns an empty string when the file has none.
     */
    public String getSignerFlag() throws XMLStreamException, FileNotFoundException {

        xmlStreamReader = xif.createXMLStreamReader(new FileInputStream(applicationFile));
        eventReader = xif.createXMLEventReader(xmlStreamReader);

        try {
            while (eventReader.hasNext()) {
                XMLEvent event = eventReader.nextEvent();

                if (event.isStartElement()) {
                    StartElement start = event.asStartElement();
                    if (SIGNER_ELEM.equalsIgnoreCase(start.getName().getLocalPart())) {
                        Iterator attributes = start.getAttributes();
                        while (attributes.hasNext()) {
                            Attribute attr = (Attribute) attributes.next();
                            if (SIGNER_FLAG_ATTR.equalsIgnoreCase(attr.getName().getLocalPart())) {
                                return attr.getValue().trim();
                            }
                        }
                    }
                }
            }
        } finally {
            eventReader.close();
        }
        xmlStreamReader.close();

        return "";
    }

    /**
     * Stops at the first SV_PRED_ELEM start tag, so an early element makes this quick. When the
     * element is absent, the whole file is read before the method returns false.
     */
    public boolean isElementSvPredExist() throws XMLStreamException, FileNotFoundException {
        xmlStreamReader = xif.createXMLStreamReader(new FileInputStream(applicationFile));
        eventReader = xif.createXMLEventReader(xmlStreamReader);

        try {
            while (eventReader.hasNext()) {
                XMLEvent event = eventReader.nextEvent();

                if (event.isStartElement()) {
                    StartElement start = event.asStartElement();
                    if (SV_PRED_ELEM.equalsIgnoreCase(start.getName().getLocalPart())) {
                        return true;
                    }
                }
            }
        } finally {
            eventReader.close();
        }
        xmlStreamReader.close();

        return false;
    }

    /**
     * Builds the result from the first SV_PRED_ELEM only. The matching setter is not called for an
     * attribute the element lacks, so that property keeps the default of a new
     * AuthorizedRepresentativeData.
     */
    public AuthorizedRepresentativeData getSvPred() throws XMLStreamException, FileNotFoundException {

        AuthorizedRepresentativeData svPred = new AuthorizedRepresentativeData();

        FileInputStream fileStream = new FileInputStream(applicationFile);
        xmlStreamReader = xif.createXMLStreamReader(fileStream);
        eventReader = xif.createXMLEventReader(xmlStreamReader);

        try {
            while (eventReader.hasNext()) {
                XMLEvent event = eventReader.nextEvent();

                if (event.isStartElement()) {
                    StartElement start = event.asStartElement();
                    if (SV_PRED_ELEM.equalsIgnoreCase(start.getName().getLocalPart())) {
                        Iterator attributes = start.getAttributes();
                        while (attributes.hasNext()) {
                            Attribute attr = (Attribute) attributes.next();
                            if (NAME_DOV_ATTR.equalsIgnoreCase(attr.getName().getLocalPart())) {
                                svPred.setNaimDov(attr.getValue().trim());
                            } else if (NUMBER_DOV_ATTR.equalsIgnoreCase(attr.getName().getLocalPart())) {
                                svPred.setNumberDov(attr.getValue().trim());
                            } else if (DATA_DOV_ATTR.equalsIgnoreCase(attr.getName().getLocalPart())) {
                                svPred.setDateDov(attr.getValue().trim());
                            }

                        }
                        // Returns as soon as the first SV_PRED_ELEM has been read; later
                        // SV_PRED_ELEM elements are never examined.
                        return svPred;
                    }
                }
            }
        } finally {
            closeQuietly(fileStream);
            eventReader.close();
        }
        xmlStreamReader.close();

        // Null rather than an empty object tells callers the element was absent, the same case in
        // which isElementSvPredExist returns false.
        return null;
    }

    /**
     * Swallowing the IOException stops a failed close inside a finally block from replacing an
     * exception already thrown by the parse.
     */
    private static void closeQuietly(FileInputStream fileStream) {
        try {
            fileStream.close();
        } catch (IOException e) {
            // the stream was only read, so a failed close loses no data
        }
    }


}
