/*
 * Builds an XML request attachment for the edited document and attaches it through
 * CreateAttachMNS. The attachment is a request file with root К_2_180_06_001_001, filled from a
 * key-value map, plus a description file. init must run first: it reads the file name pattern with
 * its parts and the list of write entries. Each entry takes its value from a document field, from
 * a FileNameProc or FileWriteProc class loaded by name, or is left empty. invoke keeps the content
 * in doc, builds the name with MessageFormat, turns the write entries into a map keyed by their
 * text attribute, writes the request, then makes the description, either through CreateFileInfo in
 * the old exchange format or through createDescrAttach. After createAttach returns new content it
 * sets the extended attributes and saves the owned document; failures while writing or attaching
 * are logged and end the call before that.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.proc.util.FileNameHolder;
import com.priretec.courier.action.docedit.proc.util.FileNameProc;
import com.priretec.courier.action.docedit.proc.util.FileWriteProc;
import com.priretec.courier.action.docedit.proc.util.WriteFileHolder;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.format.legacy.exchange.oldformat.CreateFileInfo;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.util.EDBException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Действие для формирования ИОН запроса в ИФНС
 *
 */
public class CreateAttIONQry extends CreateAttachMNS
{
    /**
     * MessageFormat pattern taken from the pattern attribute of the last filename element read in
     * init. It stays null when the configuration has no filename element, and getAttachFileName
     * then returns null, so invoke stops.
     */
    public String file_name_pattern;
    /**
     * One holder per element child found under the filename elements, in document order. The
     * position of a holder is the {n} index it fills in file_name_pattern.
     */
    public List<FileNameHolder> file_name_List_Parameters;
    /**
     * One holder per element child of the writefile elements. The text attribute of each holder
     * becomes its key in the map that writeFile and createDescrAttach read.
     */
    public List<WriteFileHolder> write_List_Parameters;
    /**
     * Directory for the description file. init makes a path without a colon relative to user.dir.
     */
    public String tmpPath;

    /**
     * Charset of the writer for the request file. The XML declaration written there names
     * windows-1251 whatever this holds.
     */
    public String coding;

    public String attachname;
    /**
     * Passed to createAttach as the type of the request file; defaults to ATTACH_TYPE.
     */
    public String attachtype;
    /**
     * Passed to createAttach as the type of the description file; defaults to DECR_ATTACH_TYPE.
     */
    public String descrtype;
    /**
     * These defaults are public, static and not final, so changing one affects every instance that
     * runs init afterwards.
     */
    public static String ATTACH_TYPE = "MNSТекстовый файл";
    public static String ATTACH_NAME = "Текстовый файл";
    public static String DECR_ATTACH_NAME = "описание";
    public static String DECR_ATTACH_TYPE = "MNSNotSignописание";
    public static String DATE_BEG_ATTR = "DDB";
    public static String DATE_END_ATTR = "DDE";
    public static String CODE_OF_SERVICE = "cbService";
    public static String KNO = "kno";
    /**
     * Static, so all instances share it. Each invoke overwrites it with a new ID and passes it to
     * createAttach in the same call.
     */
    public static String docExchId;
    /**
     * Set at the start of invoke and replaced by the content that createAttach returns.
     * getAttachFileName and prepareParametersAsMap read their field values from it, so it must be
     * set before they run.
     */
    public DocContent doc;
    /**
     * Map key whose value holds lines of comma-separated pairs; writeFile turns each line into one
     * element named by this same constant, holding КБК and ОКАТО.
     */
    private static final String IMPORTAN_TAG = "СвНал";

    /**
     * Passes a fixed caption to CreateAttachMNS; all configuration is read later in init.
     */
    public CreateAttIONQry()
    {
        super("Формирование вложения в формате МНС");
    }

    /**
     * Reads the action's configuration element. It must run before invoke, because the two
     * parameter lists are created here and stay null until then.
     */
    public void init( Element xnode )
    {
        super.init( xnode );
        // Both lists are created again on each call, so a second init drops the earlier entries.
        // file_name_pattern keeps its old value when the new element has no filename child.
        file_name_List_Parameters = new ArrayList<>( 1 );
        write_List_Parameters = new ArrayList<>( 1 );

        // DOM getAttribute returns an empty string for an absent attribute, so a missing, empty or
        // whitespace-only coding falls back to Windows-1251. Any other value is used exactly as
        // written, untrimmed.
        coding = xnode.getAttribute( "coding" ) == null || xnode.getAttribute( "coding" ).trim().length() == 0 ? "Windows-1251" : xnode.getAttribute( "coding" );

        tmpPath = xnode.getAttribute( "tmpPath" );
        // A path counts as relative only when it has no colon. For example "tmp" becomes user.dir
        // plus separator plus "tmp", while "D:\out" is kept. A path with no colon but with a
        // leading separator is still prefixed, so "/var/tmp" is appended after user.dir.
        if ( tmpPath.indexOf( ":" ) == -1 ) tmpPath = System.getProperty( "user.dir" ) + File.separator + tmpPath;
        // Runs at configuration time, before any invoke writes the description into tmpPath.
        createPath( tmpPath );

        attachname = xnode.getAttribute( "attachname" );
        // Only an empty value falls back to the default here, so a value of a single space is
        // kept. The same holds for attachtype and descrtype below.
        if ( attachname == null || attachname.length() == 0 ) attachname = ATTACH_NAME;

        attachtype = xnode.getAttribute( "attachtype" );
        if ( attachtype == null || attachtype.length() == 0 ) attachtype = ATTACH_TYPE;

        descrtype = xnode.getAttribute( "descrtype" );
        if ( descrtype == null || descrtype.length() == 0 ) descrtype = DECR_ATTACH_TYPE;

        // getElementsByTagName searches all descendants of the configuration element, not only its
        // direct children.
        NodeList nodelist = xnode.getElementsByTagName( "filename" );          // имя файла

        for ( int j = 0; j < nodelist.getLength(); j++ )
        {
            Element element1 = ( Element ) nodelist.item( j );
            // Overwritten on each pass, so the last filename element's pattern wins, while the
            // element children of every filename element go into the same list.
            file_name_pattern = element1.getAttribute( "pattern" );

            NodeList file_name_nodelist = element1.getElementsByTagName( "element" );

            for ( int i = 0; i < file_name_nodelist.getLength(); i++ )
            {
                Element fn = ( Element ) file_name_nodelist.item( i );
                // Each holder keeps the source field, the optional processor class and the
                // parameter child nodes. getAttachFileName later hands the nodes to that
                // processor.
                file_name_List_Parameters.add( new FileNameHolder( fn.getAttribute( "field" ), fn.getAttribute( "class" ), fn.getElementsByTagName( "parameter" ) ) );
            }
        }
        nodelist = xnode.getElementsByTagName( "writefile" );          // запись файла

        for ( int j = 0; j < nodelist.getLength(); j++ )
        {
            Element element1 = ( Element ) nodelist.item( j );
            NodeList file_name_nodelist = element1.getElementsByTagName( "element" );

            for ( int i = 0; i < file_name_nodelist.getLength(); i++ )
            {
                Element fn = ( Element ) file_name_nodelist.item( i );
                // The text attribute becomes the map key that writeFile looks up. An entry with
                // text "ИННЮЛ", for example, fills both ИННЮЛ elements of the request.
                write_List_Parameters.add( new WriteFileHolder( fn.getAttribute( "text" ), fn.getAttribute( "field" ), fn.getAttribute( "class" ), fn.getElementsByTagName( "parameter" ) ) );
            }
        }
    }

    /**
     * Steps run in a fixed order: name, parameter map, request file, description, attachment,
     * extended attributes, save. A null name or any exception in the first try block stops the
     * call before the attributes are set and before the save.
     */
    public void invoke( IEditActionAccess iEditActionAccess, DocContent docContent, String arg )
    {
        File attach_file = null;
        // Assigned first because getAttachFileName and prepareParametersAsMap read fields from
        // doc.
        doc = docContent;


        // A new value on every call; this call passes it to createAttach as the exchange ID.
        docExchId = MNSUUIDFactory.getID();

        String fileName = getAttachFileName();

        // Null comes from a missing pattern, a failing name processor or a pattern MessageFormat
        // rejects. No file is created in that case.
        if ( fileName == null ) return;

        File attach_descr = null;

        // May be null when the write list is empty or a proc failed. writeFile then throws on the
        // null map, and the outer catch logs it and returns.
        Map<String, Object> parametersMap = prepareParametersAsMap();

        try
        {
            // writeFile opens this file in append mode, so its XML goes after whatever createFile
            // left in it.
            attach_file = createFile( fileName );
            writeFile( attach_file, parametersMap );

            try
            {
                // In the old format the description comes from CreateFileInfo, using the doc
                // fields inn, kno and version and the same ЗАПРОСИНФУСЛ type the request carries
                // in ТипИнф. Otherwise it is built from the parameter map. doc still holds the
                // content passed in at this point.
                if(ExchangeUtil.isOldFormat())
                {
                attach_descr = CreateFileInfo.getInfoFile( attach_file.getName(), doc.getField( "inn" ).getValue(), doc.getField( "kno" ).getValue(),"ЗАПРОСИНФУСЛ", doc.getField( "version" ).getValue() );
                }
                else
                {
                attach_descr = createDescrAttach( parametersMap );
                }
            }
            catch ( java.io.IOException ioe )
            {
                // A failed description is logged and rethrown, so createAttach does not run.
                CommonUtils.logMessage( "Ошибка подготовки файла описания", ioe, true );
                throw ioe;
            }
            // The content returned by createAttach replaces doc, so the attribute and save steps
            // below work on it.
            doc = createAttach( attach_file, attachtype, attach_descr, descrtype, docContent, docExchId );
        }
        catch ( Exception e )
        {
            // Failures while naming, writing, describing or attaching end the call here, so
            // nothing is saved.
            CommonUtils.logMessage( "Ошибка создания вложения", e, true );
            return;
        }
        try
        {
            // Runs only after the attachment was created.
            if ( attach_file != null )
                setExtendedDocAttributes( doc, attach_file.getName() );

        }
        catch ( Exception e )
        {
            // A failure here is only logged; the save below still runs.
            CommonUtils.logMessage( "Ошибка при установке ExtendedDocAttributes: ", e, true );
        }
        // The save runs unless creating the attachment failed. It copies doc into the
        // owned document's content first, then saves that document.
        try {
            doc.getOwnedDoc().getContent().assign(doc);
            DocumentFactory.getInstance().saveDocument(doc.getOwnedDoc());
        }catch (Exception e){
            CommonUtils.logMessage( "Ошибка при сохранении документа: ", e, true );
        }
    }

    /**
     * Builds the attachment name from file_name_pattern, filling {0}, {1} and so on from the
     * holders in list order. It returns null after logging when a processor or the pattern fails.
     */
    public String getAttachFileName()
    {
        // удаление имени файла из аттрибута
        if ( !doc.getAttachList().isEmpty() )
        {
            // Runs whenever doc already has attachments, before the new name is known and even if
            // building it fails later.
            DeleteAttachNameFromExtendedDocAttributes( doc );
        }

        if ( file_name_List_Parameters.isEmpty() )
        {
            // With no element children the pattern is used as the name unchanged; it is null when
            // no filename element was configured.
            return file_name_pattern;
        }

        // Slot i fills placeholder {i}, so the holder order in the configuration fixes each
        // value's place in the name.
        String[] fileNameParemeter = new String[file_name_List_Parameters.size()];
        int i = 0;

        for ( FileNameHolder fileNameHolder : file_name_List_Parameters )
        {
            String docValue = doc.getField( fileNameHolder.getFiledName() ).getValue();
            // A null field value becomes an empty string, so its placeholder is left empty instead
            // of reading "null".
            docValue = docValue == null ? "" : docValue;
            String className = fileNameHolder.getClassName();

            if ( className != null && className.trim().length() != 0 )
            {
                try
                {
                    // The class is loaded by name and built with its no-argument constructor. A
                    // class that is not a FileNameProc fails the cast, and that exception is
                    // caught below like any other.
                    FileNameProc proc = ( FileNameProc ) Class.forName( className ).newInstance();
                    proc.init( docValue, fileNameHolder.getElements(), doc );
                    // The processor's result replaces the raw field value. For a field holding
                    // "7701" and a processor returning "7701_01", slot i receives "7701_01".
                    fileNameParemeter[i] = proc.invoke();
                    i++;
                    continue;
                }
                catch ( Exception e )
                {
                    CommonUtils.logMessage( "Ошибка при выполнении процедуры формирования имени файла вложения:", e, true );
                    // A single failing processor drops the whole name, and invoke then returns
                    // without writing anything.
                    return null;
                }
            }

            fileNameParemeter[i] = docValue;
            i++;
        }
        try
        {
            // With pattern "ON_{0}_{1}.xml" and slots "A1" and "B2" the result is "ON_A1_B2.xml".
            return getFileName( fileNameParemeter );
        }
        catch ( Exception ex )
        {
            CommonUtils.logMessage( "Ошибка при выполнении процедуры формирования имени файла вложения:", ex, true );
            return null;
        }

    }

    /**
     * MessageFormat treats a single quote in the pattern as the start of quoted text and throws
     * IllegalArgumentException on a malformed pattern. The caller catches that and returns null.
     */
    public String getFileName( Object[] fileNameParemeter ) throws ECheckFailed
    {
        return MessageFormat.format( file_name_pattern, fileNameParemeter );
    }

    /**
     * Builds the whole request as a DOM tree and transforms it into attach_file. Elements tied to
     * a map key are always created; they get text only when the key is present, so a missing key
     * leaves the element empty. A present key whose value is null throws on toString.
     */
    public void writeFile( File attach_file, Map<String, Object> write_Map_Parameters ) throws IOException
    {
        // Opened in append mode through the configured charset. The finally block at the end
        // closes it whether or not building the tree fails.
        PrintWriter print_write = new PrintWriter( new OutputStreamWriter( new FileOutputStream( attach_file, true ), coding ) );

        try
        {
            //Формирование nodes
            final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = null;

            try
            {
                documentBuilder = documentBuilderFactory.newDocumentBuilder();

            }
            catch ( final ParserConfigurationException e )
            {
                CommonUtils.logMessage( "Ошибка файла вложения в части формирования XML:", e, true );
            }
            final Document document = documentBuilder.newDocument();
            // КОРНЕВОЙ ЭЛЕМЕНТ
            Element rootElement = document.createElement( "К_2_180_06_001_001" );
            rootElement.setAttribute( "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance" );
            rootElement.setAttribute( "xsi:noNamespaceSchemaLocation", "NP_NO_2_180_06_001_001.xsd" );
            document.appendChild( rootElement );
            //Первый класс "СлЧаст" элемент
            Element elServPart = document.createElement( "СлЧаст" );
            rootElement.appendChild( elServPart );
            //Первый вложенный элемент элемента "СлЧаст"
            Element elCommInfo = document.createElement( "ОбщСвСч" );
            elServPart.appendChild( elCommInfo );
            //Первый вложенный под-элемент элемента "ОбщСвСч"
            Element elIDFile = document.createElement( "ИдФайл" );
            elCommInfo.appendChild( elIDFile );
            //Вложенный под-элемент элемента "ИдФайл"
            Element elNumFile = document.createElement( "НомФайл" );
            // НомФайл is cut out of the attachment's own file name, so the name built from the
            // pattern has to contain 36 characters before its first dot.
            elNumFile.appendChild( document.createTextNode( getUUIDfromFileName( attach_file.getName() ) ) );
            elIDFile.appendChild( elNumFile );
            //Вложенный под-элемент элемента "ИдФайл"
            Element elFileDate = document.createElement( "ДатаФайл" );
            if ( write_Map_Parameters.containsKey( "ДатаФайл" ) )
                elFileDate.appendChild( document.createTextNode( write_Map_Parameters.get( "ДатаФайл" ).toString() ) );
            elIDFile.appendChild( elFileDate );
            //Второй вложенный под-элемент элемента "ОбщСвСч"
            Element elTypeOfInfo = document.createElement( "ТипИнф" );
            elCommInfo.appendChild( elTypeOfInfo );
            // ТипИнф, ВерсФорм and КолЗапр carry fixed text, not values from the map.
            elTypeOfInfo.appendChild( document.createTextNode( "ЗАПРОСИНФУСЛ" ) );
            //Третий вложенный под-элемент элемента "ОбщСвСч"
            Element elFormVer = document.createElement( "ВерсФорм" );
            elCommInfo.appendChild( elFormVer );
            elFormVer.appendChild( document.createTextNode( "1.01" ) );
            //Четвертый вложенный под-элемент элемента "ОбщСвСч"
            Element elQtyReq = document.createElement( "КолЗапр" );
            elCommInfo.appendChild( elQtyReq );
            elQtyReq.appendChild( document.createTextNode( "1" ) );
            //Пятый вложенный под-элемент элемента "ОбщСвСч"
            Element elProgVer = document.createElement( "ВерсПрог" );
            elCommInfo.appendChild( elProgVer );
            if ( write_Map_Parameters.containsKey( "ВерсПрог" ) )
                elProgVer.appendChild( document.createTextNode( write_Map_Parameters.get( "ВерсПрог" ).toString() ) );
            //Второй вложенный элемент элемента "СлЧаст"
            Element elIDPol = document.createElement( "ИдПол" );
            elServPart.appendChild( elIDPol );
            //Вложенный под-элемент элемента "ИдПол"
            Element elTaxOrg = document.createElement( "НО" );
            elIDPol.appendChild( elTaxOrg );
            if ( write_Map_Parameters.containsKey( "НО" ) )
                elTaxOrg.appendChild( document.createTextNode( write_Map_Parameters.get( "НО" ).toString() ) );
            //Третий вложенный элемент элемента "СлЧаст"
            Element elFileSender = document.createElement( "ОтпрФайл" );
            elServPart.appendChild( elFileSender );
            //Вложенный под-элемент элемента "ОтпрФайл"
            Element elSenderID = document.createElement( "ИдОтпр" );
            elFileSender.appendChild( elSenderID );
            //Класс элемента
            Element elJurPers = document.createElement( "ЮЛ" );
            elSenderID.appendChild( elJurPers );
            //Вложенный под-элемент класса "ЮЛ"
            Element elOrgName = document.createElement( "НаимОрг" );
            elJurPers.appendChild( elOrgName );
            // НаимОрг, ИННЮЛ and КПП fill this sender block and are read again for the СвНПЮЛ
            // block in ИнфЧаст.
            if ( write_Map_Parameters.containsKey( "НаимОрг" ) )
                elOrgName.appendChild( document.createTextNode( write_Map_Parameters.get( "НаимОрг" ).toString() ) );
            //Второй вложенный под-элемент класса "ЮЛ"
            Element elINNJP = document.createElement( "ИННЮЛ" );
            elJurPers.appendChild( elINNJP );
            if ( write_Map_Parameters.containsKey( "ИННЮЛ" ) )
                elINNJP.appendChild( document.createTextNode( write_Map_Parameters.get( "ИННЮЛ" ).toString() ) );
            //Третий вложенный под-элемент класса "ЮЛ"
            Element elKPPJP = document.createElement( "КПП" );
            elJurPers.appendChild( elKPPJP );
            if ( write_Map_Parameters.containsKey( "КПП" ) )
                elKPPJP.appendChild( document.createTextNode( write_Map_Parameters.get( "КПП" ).toString() ) );
            //Второй вложенный элемент элемента "ОтпрФайл"
            Element elSenderAdr = document.createElement( "АдрОтпр" );
            elFileSender.appendChild( elSenderAdr );
            //Первый вложенный под-элемент класса "АдрОтпр"
            Element elCountryJP = document.createElement( "Страна" );
            elSenderAdr.appendChild( elCountryJP );
            // The country text is fixed, and the same fixed text is used in the other two address
            // blocks.
            elCountryJP.appendChild( document.createTextNode( "643" ) );
            //Второй вложенный под-элемент класса "АдрОтпр"
            Element elIndexJP = document.createElement( "Индекс" );
            elSenderAdr.appendChild( elIndexJP );
            if ( write_Map_Parameters.containsKey( "Индекс" ) )
                elIndexJP.appendChild( document.createTextNode( write_Map_Parameters.get( "Индекс" ).toString() ) );
            //Третий вложенный под-элемент класса "АдрОтпр"
            Element elRegionJP = document.createElement( "Регион" );
            elSenderAdr.appendChild( elRegionJP );
            if ( write_Map_Parameters.containsKey( "Регион" ) )
                elRegionJP.appendChild( document.createTextNode( write_Map_Parameters.get( "Регион" ).toString() ) );
            //Четвертый вложенный под-элемент класса "АдрОтпр"
            Element elDistrictJP = document.createElement( "Район" );
            elSenderAdr.appendChild( elDistrictJP );
            // Район gets text only when checkPairValues accepts the value. "X,Y" is written as
            // "X,Y" with the comma, while ",Y" or a value without a comma leaves the element
            // empty. The same test applies to НаселПункт and Улица.
            if ( write_Map_Parameters.containsKey( "Район" ) && ( !checkPairValues( write_Map_Parameters.get( "Район" ) ).equals( "" ) ) )
                elDistrictJP.appendChild( document.createTextNode( write_Map_Parameters.get( "Район" ).toString() ) );
            //Пятый вложенный под-элемент класса "АдрОтпр"
            Element elCityJP = document.createElement( "Город" );
            elSenderAdr.appendChild( elCityJP );
            if ( write_Map_Parameters.containsKey( "Город" ) )
                elCityJP.appendChild( document.createTextNode( write_Map_Parameters.get( "Город" ).toString() ) );
            //Шестой вложенный под-элемент класса "АдрОтпр"
            Element elLocalityJP = document.createElement( "НаселПункт" );
            elSenderAdr.appendChild( elLocalityJP );
            if ( write_Map_Parameters.containsKey( "НаселПункт" ) && ( !checkPairValues( write_Map_Parameters.get( "НаселПункт" ) ).equals( "" ) ) )
                elLocalityJP.appendChild( document.createTextNode( write_Map_Parameters.get( "НаселПункт" ).toString() ) );
            //Седьмой вложенный под-элемент класса "АдрОтпр"
            Element elStreetJP = document.createElement( "Улица" );
            elSenderAdr.appendChild( elStreetJP );
            if ( write_Map_Parameters.containsKey( "Улица" ) && ( !checkPairValues( write_Map_Parameters.get( "Улица" ) ).equals( "" ) ) )
                elStreetJP.appendChild( document.createTextNode( write_Map_Parameters.get( "Улица" ).toString() ) );
            //Восьмой вложенный под-элемент класса "АдрОтпр"
            Element elHouseJP = document.createElement( "Дом" );
            elSenderAdr.appendChild( elHouseJP );
            if ( write_Map_Parameters.containsKey( "Дом" ) )
                elHouseJP.appendChild( document.createTextNode( write_Map_Parameters.get( "Дом" ).toString() ) );
            //Девятый вложенный под-элемент класса "АдрОтпр"
            Element elBuildingJP = document.createElement( "Корпус" );
            elSenderAdr.appendChild( elBuildingJP );
            if ( write_Map_Parameters.containsKey( "Корпус" ) )
                elBuildingJP.appendChild( document.createTextNode( write_Map_Parameters.get( "Корпус" ).toString() ) );
            //Десятый вложенный под-элемент класса "АдрОтпр"
            Element elApartmentJP = document.createElement( "Кварт" );
            elSenderAdr.appendChild( elApartmentJP );
            if ( write_Map_Parameters.containsKey( "Кварт" ) )
                elApartmentJP.appendChild( document.createTextNode( write_Map_Parameters.get( "Кварт" ).toString() ) );
            //Третий вложенный элемент элемента "ОтпрФайл"
            Element elRespPersJP = document.createElement( "ДолжОтв" );
            elFileSender.appendChild( elRespPersJP );
            if ( write_Map_Parameters.containsKey( "ДолжОтв" ) )
                elRespPersJP.appendChild( document.createTextNode( write_Map_Parameters.get( "ДолжОтв" ).toString() ) );
            //Четвертый вложенный элемент элемента "ОтпрФайл"
            Element elFNPJP = document.createElement( "ФИО" );
            elFileSender.appendChild( elFNPJP );
            //Первый вложенный под-элемент класса "ФИО"
            Element elFamilyNameJP = document.createElement( "Фамилия" );
            elFNPJP.appendChild( elFamilyNameJP );
            if ( write_Map_Parameters.containsKey( "Фамилия" ) )
                elFamilyNameJP.appendChild( document.createTextNode( write_Map_Parameters.get( "Фамилия" ).toString() ) );
            //Второй вложенный под-элемент класса "ФИО"
            Element elFirstNameJP = document.createElement( "Имя" );
            elFNPJP.appendChild( elFirstNameJP );
            if ( write_Map_Parameters.containsKey( "Имя" ) )
                elFirstNameJP.appendChild( document.createTextNode( write_Map_Parameters.get( "Имя" ).toString() ) );
            //Третий вложенный под-элемент класса "ФИО"
            Element elPatronymicNameJP = document.createElement( "Отчество" );
            elFNPJP.appendChild( elPatronymicNameJP );
            if ( write_Map_Parameters.containsKey( "Отчество" ) )
                elPatronymicNameJP.appendChild( document.createTextNode( write_Map_Parameters.get( "Отчество" ).toString() ) );
            //Пятый вложенный элемент элемента "ОтпрФайл"
            Element elTelephoneNumberJP = document.createElement( "Тел" );
            elFileSender.appendChild( elTelephoneNumberJP );
            if ( write_Map_Parameters.containsKey( "Тел" ) )
                elTelephoneNumberJP.appendChild( document.createTextNode( write_Map_Parameters.get( "Тел" ).toString() ) );
            //Шестой вложенный элемент элемента "ОтпрФайл"
            Element elEmailJP = document.createElement( "Email" );
            elFileSender.appendChild( elEmailJP );
            if ( write_Map_Parameters.containsKey( "Email" ) )
                elEmailJP.appendChild( document.createTextNode( write_Map_Parameters.get( "Email" ).toString() ) );
            //Второй вложенный элемент корневого элемента
            Element elInfPart = document.createElement( "ИнфЧаст" );
            // ИнфЧаст is the second child of the root, after СлЧаст.
            rootElement.appendChild( elInfPart );
            //Первый класс-элемент класса "ИнфЧаст"
            Element elIDDoc = document.createElement( "ИдДок" );
            elInfPart.appendChild( elIDDoc );
            //Вложенные элементы класса "ИдДок"
            Element elNumDoc = document.createElement( "НомДок" );
            Element elDocDate = document.createElement( "ДатаДок" );
            elIDDoc.appendChild( elNumDoc );
            elIDDoc.appendChild( elDocDate );
            if ( write_Map_Parameters.containsKey( "НомДок" ) )
                elNumDoc.appendChild( document.createTextNode( write_Map_Parameters.get( "НомДок" ).toString() ) );
            if ( write_Map_Parameters.containsKey( "ДатаДок" ) )
                elDocDate.appendChild( document.createTextNode( write_Map_Parameters.get( "ДатаДок" ).toString() ) );
            //Второй класс-элемент класса "ИнфЧаст"
            Element elTPInfoID = document.createElement( "СвНП" );
            elInfPart.appendChild( elTPInfoID );
            //Первый вложенный элемент элемента "СвНП"
            Element elTPJPInfo = document.createElement( "СвНПЮЛ" );
            elTPInfoID.appendChild( elTPJPInfo );
            //Первый вложенный под-элемент класса "СвНПЮЛ"
            Element elOrgNameTP = document.createElement( "НаимЮЛПол" );
            elTPJPInfo.appendChild( elOrgNameTP );
            // Same keys as the sender block, so the sender and taxpayer parts always carry the
            // same name, ИНН and КПП.
            if ( write_Map_Parameters.containsKey( "НаимОрг" ) )
                elOrgNameTP.appendChild( document.createTextNode( write_Map_Parameters.get( "НаимОрг" ).toString() ) );
            //Второй вложенный под-элемент класса "СвНПЮЛ"
            Element elINNJPTP = document.createElement( "ИННЮЛ" );
            elTPJPInfo.appendChild( elINNJPTP );
            if ( write_Map_Parameters.containsKey( "ИННЮЛ" ) )
                elINNJPTP.appendChild( document.createTextNode( write_Map_Parameters.get( "ИННЮЛ" ).toString() ) );
            //Третий вложенный под-элемент класса "СвНПЮЛ"
            Element elKPPJPTP = document.createElement( "КПП" );
            elTPJPInfo.appendChild( elKPPJPTP );
            if ( write_Map_Parameters.containsKey( "КПП" ) )
                elKPPJPTP.appendChild( document.createTextNode( write_Map_Parameters.get( "КПП" ).toString() ) );
            //Четвертый вложенный под-элемент класса "СвНПЮЛ"
            Element elAdrMNJP = document.createElement( "АдрМНЮЛ" );
            elTPJPInfo.appendChild( elAdrMNJP );
            //Первый вложенный под-элемент класса "АдрМНЮЛ"
            Element elCountryJPTP = document.createElement( "Страна" );
            elAdrMNJP.appendChild( elCountryJPTP );
            elCountryJPTP.appendChild( document.createTextNode( "643" ) );
            //Второй вложенный под-элемент класса "АдрМНЮЛ"
            Element elIndexJPTP = document.createElement( "Индекс" );
            elAdrMNJP.appendChild( elIndexJPTP );
            if ( write_Map_Parameters.containsKey( "Индекс" ) )
                elIndexJPTP.appendChild( document.createTextNode( write_Map_Parameters.get( "Индекс" ).toString() ) );
            //Третий вложенный под-элемент класса "АдрМНЮЛ"
            Element elRegionJPTP = document.createElement( "Регион" );
            elAdrMNJP.appendChild( elRegionJPTP );
            if ( write_Map_Parameters.containsKey( "Регион" ) )
                elRegionJPTP.appendChild( document.createTextNode( write_Map_Parameters.get( "Регион" ).toString() ) );
            //Четвертый вложенный под-элемент класса "АдрМНЮЛ"
            Element elDistrictJPTP = document.createElement( "Район" );
            elAdrMNJP.appendChild( elDistrictJPTP );
            if ( write_Map_Parameters.containsKey( "Район" ) && ( !checkPairValues( write_Map_Parameters.get( "Район" ) ).equals( "" ) ) )
                elDistrictJPTP.appendChild( document.createTextNode( write_Map_Parameters.get( "Район" ).toString() ) );
            //Пятый вложенный под-элемент класса "АдрМНЮЛ"
            Element elCityJPTP = document.createElement( "Город" );
            elAdrMNJP.appendChild( elCityJPTP );
            if ( write_Map_Parameters.containsKey( "Город" ) )
                elCityJPTP.appendChild( document.createTextNode( write_Map_Parameters.get( "Город" ).toString() ) );
            //Шестой вложенный под-элемент класса "АдрМНЮЛ"
            Element elLocalityJPTP = document.createElement( "НаселПункт" );
            elAdrMNJP.appendChild( elLocalityJPTP );
            if ( write_Map_Parameters.containsKey( "НаселПункт" ) && ( !checkPairValues( write_Map_Parameters.get( "НаселПункт" ) ).equals( "" ) ) )
                elLocalityJPTP.appendChild( document.createTextNode( write_Map_Parameters.get( "НаселПункт" ).toString() ) );
            //Седьмой вложенный под-элемент класса "АдрМНЮЛ"
            Element elStreetJPTP = document.createElement( "Улица" );
            elAdrMNJP.appendChild( elStreetJPTP );
            if ( write_Map_Parameters.containsKey( "Улица" ) && ( !checkPairValues( write_Map_Parameters.get( "Улица" ) ).equals( "" ) ) )
                elStreetJPTP.appendChild( document.createTextNode( write_Map_Parameters.get( "Улица" ).toString() ) );
            //Восьмой вложенный под-элемент класса "АдрМНЮЛ"
            Element elHouseJPTP = document.createElement( "Дом" );
            elAdrMNJP.appendChild( elHouseJPTP );
            if ( write_Map_Parameters.containsKey( "Дом" ) )
                elHouseJPTP.appendChild( document.createTextNode( write_Map_Parameters.get( "Дом" ).toString() ) );
            //Девятый вложенный под-элемент класса "АдрМНЮЛ"
            Element elBuildingJPTP = document.createElement( "Корпус" );
            elAdrMNJP.appendChild( elBuildingJPTP );
            if ( write_Map_Parameters.containsKey( "Корпус" ) )
                elBuildingJPTP.appendChild( document.createTextNode( write_Map_Parameters.get( "Корпус" ).toString() ) );
            //Десятый вложенный под-элемент класса "АдрМНЮЛ"
            Element elApartmentJPTP = document.createElement( "Кварт" );
            elAdrMNJP.appendChild( elApartmentJPTP );
            if ( write_Map_Parameters.containsKey( "Кварт" ) )
                elApartmentJPTP.appendChild( document.createTextNode( write_Map_Parameters.get( "Кварт" ).toString() ) );
            //Пятый вложенный под-элемент класса "СвНПЮЛ"
            Element elSONO = document.createElement( "СОНО" );
            elTPJPInfo.appendChild( elSONO );
            // The СОНО value is also what createDescrAttach writes into НОПоМестуНахождения.
            if ( write_Map_Parameters.containsKey( "СОНО" ) )
                elSONO.appendChild( document.createTextNode( write_Map_Parameters.get( "СОНО" ).toString() ) );
            //Вложенный элемент класса "ИнфЧаст"
            Element elTypeService = document.createElement( "ВидУсл" );
            elInfPart.appendChild( elTypeService );
            // ВидУсл is read here with a key check and again below without one, where it chooses
            // the contents of ТребУслуг.
            if ( write_Map_Parameters.containsKey( "ВидУсл" ) )
                elTypeService.appendChild( document.createTextNode( write_Map_Parameters.get( "ВидУсл" ).toString() ) );
            //Вложенный элемент класса "ИнфЧаст"
            Element elYearReq = document.createElement( "ГодЗапр" );
            elInfPart.appendChild( elYearReq );
            if ( write_Map_Parameters.containsKey( "ГодЗапр" ) )
                elYearReq.appendChild( document.createTextNode( write_Map_Parameters.get( "ГодЗапр" ).toString() ) );
            //Вложенный элемент класса "ИнфЧаст"
            Element elDateReq = document.createElement( "ДатаЗапр" );
            elInfPart.appendChild( elDateReq );
            //Первый вложенный элемент класса "ДатаЗапр"
            Element elDateBeg = document.createElement( "ДатаНач" );
            // ДатаНач and ДатаКон sit inside ДатаЗапр and each stays empty when its key is
            // missing.
            elDateReq.appendChild( elDateBeg );
            if ( write_Map_Parameters.containsKey( "ДатаНач" ) )
                elDateBeg.appendChild( document.createTextNode( write_Map_Parameters.get( "ДатаНач" ).toString() ) );
            //Второй вложенный элемент класса "ДатаЗапр"
            Element elDateEnd = document.createElement( "ДатаКон" );
            elDateReq.appendChild( elDateEnd );
            if ( write_Map_Parameters.containsKey( "ДатаКон" ) )
                elDateEnd.appendChild( document.createTextNode( write_Map_Parameters.get( "ДатаКон" ).toString() ) );
            //Класс-элемент класса "ИнфЧаст"
            if(write_Map_Parameters.containsKey(IMPORTAN_TAG)){
                Object param = write_Map_Parameters.get(IMPORTAN_TAG);
                if(null != param){
                    // "K1,O1\r\nK2,O2" gives two pairs and two elements. Lines split only by "\n"
                    // stay one line, so "K1,O1\nK2,O2" gives the key "K1" and the value "O1\nK2",
                    // and "O2" is dropped.
                    List< Pair > okatokbk = getOKATOKBK( param.toString() );
                    if ( okatokbk.size() > 0 )
                    {
                        for ( Pair TPInfo : okatokbk )
                        {
                            Element elTPInfo = document.createElement( IMPORTAN_TAG );
                            elInfPart.appendChild( elTPInfo );

                            // The part before the comma goes to КБК and the part after it to
                            // ОКАТО, and КБК is written first.
                            String OKATOval = TPInfo.getValue();
                            String KBKval = TPInfo.getKey();
                            //Первый вложенный элемент класса "СвНал"
                            Element elKBK = document.createElement( "КБК" );
                            elTPInfo.appendChild( elKBK );
                            elKBK.appendChild( document.createTextNode( KBKval ) );
                            //Второй вложенный элемент класса "СвНал"
                            Element elOKATO = document.createElement( "ОКАТО" );
                            elTPInfo.appendChild( elOKATO );
                            elOKATO.appendChild( document.createTextNode( OKATOval ) );
                        }
                    }
                }
            }
            //Класс-элемент класса "ИнфЧаст"
            Element elServReq = document.createElement( "ТребУслуг" );
            // ВидУсл must be in the map, because toString on a missing key throws. The exception
            // leaves writeFile after the writer is closed, so none of this document reaches the
            // file, and invoke logs it and returns without calling createAttach.
            elInfPart.appendChild( elServReq );
            //Класс-элемент класса "ТребУслуг"
            String TypeOfService = write_Map_Parameters.get( "ВидУсл" ).toString();
            // Values "1", "2" and "3" each copy the map entry of the same name into ТребУслуг. "4"
            // adds a fixed АктСверк, and "5" adds УслИспОбяз. Any other value, or a chosen entry
            // that is null, leaves ТребУслуг empty.
            if(TypeOfService.equals( "1" )){
                Object param = write_Map_Parameters.get( "УслВыбПолУсл" );
                if(write_Map_Parameters.containsKey( "УслВыбПолУсл" ) && null != param)
                {
                    Element elChooseServiceTerms = document.createElement( "УслВыбПолУсл" );
                    elServReq.appendChild( elChooseServiceTerms );
                    elChooseServiceTerms.appendChild( document.createTextNode( write_Map_Parameters.get( "УслВыбПолУсл" ).toString() ) );
                }
            }else if(TypeOfService.equals( "2" )){
                Object param = write_Map_Parameters.get("УслФорВып");
                if(write_Map_Parameters.containsKey( "УслФорВып" ) && null != param)
                {
                    Element elExtractionFormTerms = document.createElement( "УслФорВып" );
                    elServReq.appendChild( elExtractionFormTerms );
                    elExtractionFormTerms.appendChild( document.createTextNode( write_Map_Parameters.get( "УслФорВып" ).toString() ) );
                }
            }else if(TypeOfService.equals( "3" )){
                Object param = write_Map_Parameters.get("УслВыбДек");
                if(write_Map_Parameters.containsKey( "УслВыбДек" ) && null != param)
                {
                    Element elChooseDeclTerms = document.createElement( "УслВыбДек" );
                    elServReq.appendChild( elChooseDeclTerms );
                    elChooseDeclTerms.appendChild( document.createTextNode( write_Map_Parameters.get( "УслВыбДек" ).toString() ) );
                }
            }else if(TypeOfService.equals( "4" )){
                // No map value is read for this case; АктСверк always holds "1".
                Element elActOfRevise = document.createElement( "АктСверк" );
                elServReq.appendChild( elActOfRevise );
                elActOfRevise.appendChild( document.createTextNode("1") );
            }else if(TypeOfService.equals( "5" )){
                // The map entry named ПредстСпр is written inside an УслИспОбяз wrapper, not
                // directly under ТребУслуг.
                Object param = write_Map_Parameters.get("ПредстСпр");
                if(write_Map_Parameters.containsKey( "ПредстСпр" ) && null != param)
                {
                    Element elLiabilityExecTerms = document.createElement( "УслИспОбяз" );
                    elServReq.appendChild( elLiabilityExecTerms );
                    Element elInfoSubmission = document.createElement( "ПредстСпр" );
                    elLiabilityExecTerms.appendChild( elInfoSubmission);
                    elInfoSubmission.appendChild( document.createTextNode( write_Map_Parameters.get( "ПредстСпр" ).toString() ) );
                    // Only the value "2" adds АдрПрСпр, built from the same address keys and pair
                    // test as the two earlier address blocks.
                    if(write_Map_Parameters.get( "ПредстСпр" ).toString().equals( "2" ))
                    {
                        Element elAdrPrSpr=document.createElement( "АдрПрСпр" );
                        elLiabilityExecTerms.appendChild( elAdrPrSpr );
                        Element elCountryPRFT=document.createElement( "Страна" );
                        elAdrPrSpr.appendChild( elCountryPRFT);
                        elCountryPRFT.appendChild( document.createTextNode( "643" ) );
                        Element elIndexPRFT=document.createElement( "Индекс" );
                        elAdrPrSpr.appendChild( elIndexPRFT);
                        if(write_Map_Parameters.containsKey( "Индекс" ))
                            elIndexPRFT.appendChild( document.createTextNode( write_Map_Parameters.get( "Индекс" ).toString() ));
                        Element elRegionPRFT=document.createElement( "Регион" );
                        elAdrPrSpr.appendChild(  elRegionPRFT);
                        if(write_Map_Parameters.containsKey( "Регион" ))
                            elRegionPRFT.appendChild( document.createTextNode( write_Map_Parameters.get( "Регион" ).toString() ));
                        Element elDistrictPRFT=document.createElement( "Район" );
                        elAdrPrSpr.appendChild( elDistrictPRFT);
                        if(write_Map_Parameters.containsKey( "Район" ) && (!checkPairValues( write_Map_Parameters.get( "Район" ) ).equals( "" )))
                            elDistrictPRFT.appendChild( document.createTextNode( write_Map_Parameters.get( "Район" ).toString() ));
                        Element elCityPRFT=document.createElement( "Город" );
                        elAdrPrSpr.appendChild( elCityPRFT);
                        if(write_Map_Parameters.containsKey( "Город" ))
                            elCityPRFT.appendChild( document.createTextNode( write_Map_Parameters.get( "Город" ).toString() ));
                        Element elLocalityPRFT=document.createElement( "НаселПункт" );
                        elAdrPrSpr.appendChild( elLocalityPRFT);
                        if(write_Map_Parameters.containsKey( "НаселПункт" ) && (!checkPairValues( write_Map_Parameters.get( "НаселПункт" ) ).equals( "" )))
                            elLocalityPRFT.appendChild( document.createTextNode( write_Map_Parameters.get( "НаселПункт" ).toString() ));
                        Element elStreetPRFT=document.createElement( "Улица" );
                        elAdrPrSpr.appendChild( elStreetPRFT);
                        if(write_Map_Parameters.containsKey( "Улица" ) && (!checkPairValues( write_Map_Parameters.get( "Улица" ) ).equals( "" )))
                            elStreetPRFT.appendChild( document.createTextNode( write_Map_Parameters.get( "Улица" ).toString() ));
                        Element elHousePRFT=document.createElement( "Дом" );
                        elAdrPrSpr.appendChild( elHousePRFT);
                        if(write_Map_Parameters.containsKey( "Дом" ))
                            elHousePRFT.appendChild( document.createTextNode( write_Map_Parameters.get( "Дом" ).toString() ));
                        Element elBuildingPRFT=document.createElement( "Корпус" );
                        elAdrPrSpr.appendChild( elBuildingPRFT);
                        if(write_Map_Parameters.containsKey( "Корпус" ))
                            elBuildingPRFT.appendChild( document.createTextNode( write_Map_Parameters.get( "Корпус" ).toString() ));
                        Element elApartmentPRFT=document.createElement( "Кварт" );
                        elAdrPrSpr.appendChild( elApartmentPRFT);
                        if(write_Map_Parameters.containsKey( "Кварт" ))
                            elApartmentPRFT.appendChild( document.createTextNode( write_Map_Parameters.get( "Кварт" ).toString() ));
                    }
                }
            }
            //Класс-элемент класса "ИнфЧаст"
            Element elAnswerForm = document.createElement( "ФормОтв" );
            // ФормОтв is the last child of ИнфЧаст and stays empty without its key.
            elInfPart.appendChild( elAnswerForm );
            if(write_Map_Parameters.containsKey( "ФормОтв" ))
                elAnswerForm.appendChild( document.createTextNode( write_Map_Parameters.get( "ФормОтв" ).toString() ) );

            //Трансформирование в файл
            final TransformerFactory transformerFactory = TransformerFactory.newInstance();
            try
            {
                final Transformer transformer = transformerFactory.newTransformer();
                transformer.setOutputProperty( OutputKeys.VERSION, "1.0" );
                // This only sets the encoding named in the XML declaration. The characters are
                // encoded by the writer with coding, so changing coding in the configuration
                // leaves the declaration unchanged.
                transformer.setOutputProperty( OutputKeys.ENCODING, "windows-1251" );
                transformer.setOutputProperty( OutputKeys.INDENT, "yes" );
                // normalize merges adjacent text nodes before the tree is serialized.
                document.normalize();
                final DOMSource source = new DOMSource( document );
                final StreamResult result = new StreamResult( print_write );
                try
                {
                    transformer.transform( source, result );
                }
                catch ( final TransformerException ex )
                {
                    CommonUtils.logMessage( "Ошибка создания запроса!", ex, false );
                }
            }
            catch ( final TransformerConfigurationException ex )
            {
                CommonUtils.logMessage( "Ошибка создания запроса!", ex, false );
            }
        }
        finally
        {
            // Closing also flushes the writer. PrintWriter does not throw IOException on write
            // errors, so a failed write here does not reach invoke.
            print_write.close();
        }
    }

    /**
     * Resolves every write holder into one map keyed by its text attribute. It returns null when
     * the list is empty or a processor fails; otherwise each holder adds one entry.
     */
    public Map< String, Object > prepareParametersAsMap()
    {
        final HashMap< String, Object> parametersAsMap = new HashMap<>( 1 );
        // With no write entries there is no map at all, not an empty one, and invoke passes that
        // null on to writeFile.
        if ( write_List_Parameters.isEmpty() )
        {
            return null;
        }
        for ( WriteFileHolder wfh : write_List_Parameters )
        {
            String text = wfh.getText();
            // Without a class a holder takes its value from a document field, or an empty string
            // when it names no field. With a class, the class's FileWriteProc computes the value.
            if ( wfh.getClassName() == null || wfh.getClassName().trim().length() == 0 )
            {
                if ( wfh.getFiledName() == null || wfh.getFiledName().trim().length() == 0 )
                {
                    String val = "";
                    parametersAsMap.put( text, "" );
                    continue;
                }
                // A non-blank field value is stored untrimmed, so " 12" stays " 12"; a null or
                // blank one is stored as "".
                String val = doc.getField( wfh.getFiledName() ).getValue();
                if ( val == null || val.trim().length() == 0 )
                {
                    val = "";
                    parametersAsMap.put( text, "" );
                    continue;
                }
                parametersAsMap.put( text, val );
                continue;
            }
            else
            {
                try
                {
                    // Loaded by name and built with its no-argument constructor. It receives the
                    // whole holder and the current doc before invoke is called.
                    FileWriteProc proc = ( FileWriteProc ) Class.forName( wfh.getClassName() ).newInstance();
                    proc.init( wfh, doc );
                    // The result is stored as it comes, so it may be null or any object. writeFile
                    // calls toString on it, and checkPairValues casts it to String.
                    parametersAsMap.put( text, proc.invoke() );
                    continue;
                }
                catch ( Exception e )
                {
                    CommonUtils.logMessage( "Ошибка при выполнении процедуры формирования данных в файле:", e, true );
                    // One failing processor discards the values already gathered and makes the
                    // whole map null.
                    return null;
                }
            }
        }
        // Two holders with the same text keep only the value of the later one.
        return parametersAsMap;
    }

    /**
     * Returns the 36 characters just before the first dot. For a first dot at index 40 that is
     * characters 4 through 39. A name with no dot, or a first dot before index 36, makes substring
     * throw, and writeFile then leaves without writing.
     */
    private String getUUIDfromFileName( String filename )
    {
        return filename.substring( filename.indexOf( "." ) - 36, filename.indexOf( "." ) );
    }

    /**
     * Turns CRLF-separated "key,value" lines into pairs in input order; null or blank input gives
     * an empty list.
     */
    public List< Pair> getOKATOKBK( String strParam )
    {
        if ( null == strParam || strParam.trim().length() == 0 )
        {
            return new ArrayList< Pair >(1);
        }

        String[] group;

        List< Pair> okatokbk = new ArrayList< Pair>(1);

        // The split is on the exact two-character sequence, so a line ending with only "\n" stays
        // inside one group.
        group = strParam.split( "\r\n" );



        for ( String aGroup : group )
        {
            // Each line must contain a comma, otherwise strPair[1] throws; an empty value after
            // it is kept. Text after a second comma is dropped. "A,B\r\nC,D" yields the pairs
            // (A,B) and (C,D).
            String[] strPair = aGroup.split( ",", -1 );
            Pair pair = new Pair();
            pair.setKey( strPair[0] );
            pair.setValue( strPair[1] );
            okatokbk.add( pair );
        }

        return okatokbk;
    }

    /**
     * Returns the value unchanged when both comma parts are non-empty and not a single space,
     * otherwise "". "a,b" comes back as is, while ",b", " ,b" and "a, " all give "". The value
     * must be a String. String.split drops trailing empty parts, so "a" or "a," yields fewer than
     * two parts and gives "".
     */
    public String checkPairValues( Object value )
    {
        String localValue = ( String ) value;
        String[] strPairValue = localValue.split( "," );
        if ( strPairValue.length < 2 || strPairValue[0].equals( "" ) || null == strPairValue[0] || strPairValue[0].equals( " " ) )
            return "";
        else
        {
            if ( strPairValue[1].equals( "" ) || null == strPairValue[1] || strPairValue[1].equals( " " ) )
                return "";
            else
                return localValue;
        }
    }

    /**
     * Writes the description XML to one fixed file, TR_ZAPION.xml in tmpPath, that every call
     * shares. The file is returned even when the transform failed.
     */
    public File createDescrAttach( Map< String, Object> paramMap ) throws IOException, DOMException, ParseException
    {

        // The name is fixed, so each call replaces the previous call's description in tmpPath.
        File file = new File( tmpPath, "TR_ZAPION.xml" );
        // The old file is deleted first, so the append-mode stream below starts from an empty
        // file. The result of delete is not checked.
        if ( file.exists() )
            file.delete();

        // A missing or null СОНО gives "". Its value goes to НОПоМестуНахождения, while
        // НОПоМестуПредставления comes from getSONO.
        String kno =  paramMap.get("СОНО")==null?"":paramMap.get("СОНО").toString();

        // The charset here is fixed and ignores coding, so this file's bytes match its
        // windows-1251 declaration.
        BufferedWriter writer = new BufferedWriter( new OutputStreamWriter( new FileOutputStream( file, true ), "windows-1251" ) );

        try
        {
            // root elements
            final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = null;

            try
            {
                documentBuilder = documentBuilderFactory.newDocumentBuilder();

            }
            catch ( final ParserConfigurationException e )
            {
                CommonUtils.logMessage( "Ошибка файла вложения в части формирования XML:", e, true );
            }
            final Document document = documentBuilder.newDocument();


            Element rootElement = document.createElement( "описание" );
            document.appendChild( rootElement );

            // ВидУсл must be present, because toString on a missing key throws
            // NullPointerException. That exception is not an IOException, so invoke's inner catch
            // skips it and the outer catch logs it and ends the call.
            String servCode = paramMap.get("ВидУсл").toString(); // Код вида услуги

            if(servCode!=null)
            {
                Element elCodeOfService = document.createElement("кодЗапроса");
                rootElement.appendChild(elCodeOfService);
                elCodeOfService.appendChild(document.createTextNode(servCode));
            }

            String sono = "";
            // When getSONO fails, the empty string stays and НОПоМестуПредставления is still
            // written, empty.
            try { sono = getSONO(); }
            catch ( EDBException e ){
                CommonUtils.logMessage( "Ошибка выборки организация для определения НО по месту нахождения", e, true );
            }

            // Child order under описание is кодЗапроса, then НОПоМестуПредставления, then
            // НОПоМестуНахождения.
            Element elKNOUch = document.createElement("НОПоМестуПредставления");
            rootElement.appendChild(elKNOUch);
            elKNOUch.appendChild(document.createTextNode(sono));
            Element elKNOSit = document.createElement("НОПоМестуНахождения");
            rootElement.appendChild(elKNOSit);
            elKNOSit.appendChild(document.createTextNode(kno));

            final TransformerFactory transformerFactory = TransformerFactory.newInstance();
            try
            {
                final Transformer transformer = transformerFactory.newTransformer();
                transformer.setOutputProperty( OutputKeys.VERSION, "1.0" );
                transformer.setOutputProperty( OutputKeys.ENCODING, "windows-1251" );
                transformer.setOutputProperty( OutputKeys.INDENT, "yes" );
                document.normalize();
                final DOMSource source = new DOMSource( document );
                final StreamResult stream = new StreamResult( writer );
                try
                {
                    // A transform failure is only logged, and the file is still returned and
                    // attached.
                    transformer.transform( source, stream );
                }
                catch ( final TransformerException e )
                {
                    CommonUtils.logMessage( "Ошибка создания XML-файла.:", e, true );
                }
            }
            catch ( final TransformerConfigurationException e )
            {
                CommonUtils.logMessage( "Ошибка создания заголовков XML-файла:", e, true );
            }

        }
        finally
        {
            // Closing flushes the BufferedWriter; unlike PrintWriter it throws IOException, which
            // leaves this method toward invoke's inner catch.
            writer.close();
        }
        return file;
    }

    /**
     * Takes the value for НОПоМестуПредставления from ExchangeUtil.getSystemNameNO.
     * createDescrAttach handles an EDBException by writing an empty element.
     */
    public String getSONO() throws EDBException
    {
        return ExchangeUtil.getSystemNameNO();
    }

    /**
     * Mutable holder for one line from getOKATOKBK: Key is the text before the comma, written as
     * КБК, and Value the text after it, written as ОКАТО. It is an inner class, so each instance
     * belongs to an instance of the outer action.
     */
    class Pair
    {
        String Key;
        String Value;

        String getKey()
        {
            return Key;
        }

        void setKey( String key )
        {
            Key = key;
        }

        String getValue()
        {
            return Value;
        }

        void setValue( String value )
        {
            Value = value;
        }
    }
}
