/*
 * Writes a declaration description as an indented Windows-1251 XML document to the file given at
 * construction. The constructor fixes every value, and there are no setters. createAttach opens
 * the file, builds a DOM tree with root описание whose children follow a fixed order, and then
 * serializes it with a Transformer straight into the open writer. Caught failures are logged
 * through CommonUtils.logMessage rather than thrown. The method returns the File whether or not
 * the write succeeded, so the result alone does not show success.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import com.priretec.courier.model.CommonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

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

public class MNSDeclaration {
	
	private String nameForm;
	private String KNDForm;
	private String vidDoc;
	private String year;
	private String codePeriod;
	private String NObyReg;
	private String NOByLocation;
	private File file;
	/**
	 * Charset for the writer. The ENCODING output property in createAttach names the same charset,
	 * so the declaration matches the bytes.
	 */
	private static String coding = "Windows-1251";

	
	public MNSDeclaration(final String nameForm, final String KNDForm, final String vidDoc, final String year, final String codePeriod, final String NObyReg, final String NOByLocation,final File file){
		this.nameForm=nameForm;
		this.KNDForm=KNDForm;
		this.vidDoc=vidDoc;
		this.year=year;
		this.codePeriod=codePeriod;
		this.NObyReg=NObyReg;
		this.NOByLocation=NOByLocation;
		this.file=file;
	}
	
	public String getNameForm(){
		return this.nameForm;
	}
	
	public String getKNDForm(){
		return this.KNDForm;
	};
	
	public String getVidDoc(){
		return this.vidDoc;
	};
	
	public String getYear(){
		return this.year;
	};
	
	public String getCodePeriod(){
		return this.codePeriod;
	};
	
	public String getNObyReg(){
		return this.NObyReg;
	};
	
	public String getNOByLocation(){
		return this.NOByLocation;
	};
	
	/**
	 * Opening the writer truncates the file before the tree is built. A later failure can
	 * therefore leave the file empty or partly written.
	 */
	public File createAttach(){

		PrintWriter printWriter = null;
		try {
			// The file is opened for overwriting, replacing any earlier content. Characters are encoded by this writer as
			// Windows-1251, so the declaration set on the transformer below must name the same
			// charset.
			printWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, false), coding));

			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = null;
			try{
				documentBuilder = documentBuilderFactory.newDocumentBuilder();
			}catch(ParserConfigurationException e){
				CommonUtils.logMessage("Ошибка файла вложения в части формирования XML:", e, true);
			}
			
			org.w3c.dom.Document document = documentBuilder.newDocument();
			
			org.w3c.dom.Element rootElement = document.createElement("описание");
			document.appendChild(rootElement);
			
			org.w3c.dom.Element elFormName = document
					.createElement("имяФормы");
			rootElement.appendChild(elFormName);
			elFormName.appendChild(document
					.createTextNode(getNameForm()));

			org.w3c.dom.Element elKNDForm = document.createElement("КНДФормы");
			rootElement.appendChild(elKNDForm);
			elKNDForm.appendChild(document.createTextNode(getKNDForm()));

			// The видДокумента element is skipped when vidDoc is empty. vidDoc must not be null,
			// because equals is called on it.
			if(!getVidDoc().equals("")){
				org.w3c.dom.Element elVidDoc = document
						.createElement("видДокумента");
				rootElement.appendChild(elVidDoc);
				elVidDoc.appendChild(document
						.createTextNode(getVidDoc()));
			}
			
			org.w3c.dom.Element elYear = document.createElement("год");
			rootElement.appendChild(elYear);
			elYear.appendChild(document.createTextNode(getYear()));
			
			// Unlike vidDoc, codePeriod is tested only for null, so an empty string still yields
			// an empty кодПериода element. For example, vidDoc "" and codePeriod "" give six
			// children: имяФормы, КНДФормы, год, кодПериода, НОПоМестуУчета and
			// НОПоМестуНахождения.
			if(getCodePeriod()!=null){
				org.w3c.dom.Element elCodePeriod = document
						.createElement("кодПериода");
				rootElement.appendChild(elCodePeriod);
				elCodePeriod.appendChild(document
						.createTextNode(getCodePeriod()));
			}

			org.w3c.dom.Element elNObyReg = document
					.createElement("НОПоМестуУчета");
			rootElement.appendChild(elNObyReg);
			elNObyReg.appendChild(document.createTextNode(getNObyReg()));

			org.w3c.dom.Element elNOByLocation = document
					.createElement("НОПоМестуНахождения");
			rootElement.appendChild(elNOByLocation);
			elNOByLocation.appendChild(document
					.createTextNode(getNOByLocation()));

			
			TransformerFactory transformerFactory = TransformerFactory.newInstance();

			Transformer transformer;
			try {
				transformer = transformerFactory.newTransformer();
				transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
				transformer.setOutputProperty(OutputKeys.ENCODING, "windows-1251");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				// Normalizing merges adjacent text nodes before the tree is serialized.
				document.normalize();
				DOMSource source = new DOMSource(document);
				// The result writes into the PrintWriter, so the Transformer only emits characters
				// and the writer's charset decides the bytes.
				StreamResult result = new StreamResult(printWriter);
				try {
					transformer.transform(source, result);
				} catch (TransformerException e) {
					CommonUtils.logMessage("Ошибка создания XML-файла.:", e, true);
				}
			} catch (TransformerConfigurationException e) {
				CommonUtils.logMessage("Ошибка создания заголовков XML-файла:", e, true);
			}

		}catch (FileNotFoundException e) {
			CommonUtils.logMessage("Ошибка при формировании файла вложения:", e, true);
		} catch (UnsupportedEncodingException e) {
			CommonUtils.logMessage("Ошибка при формировании файла вложения:", e, true);
		}finally {
			// Closing flushes the buffered text to the file; without it the file could stay empty.
			// The null check covers a failure while opening the stream.
			if (printWriter != null) {
				printWriter.close();
			}
		}
		
		return file;
	}
}
