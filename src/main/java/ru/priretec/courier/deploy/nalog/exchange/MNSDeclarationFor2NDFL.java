/*
 * Writes an indented Windows-1251 XML description to a file. Its root is описание, with the
 * children имяФормы, КНДФормы, год and КодНО in that order, filled from the fields. Unlike
 * MNSDeclaration, every value and the target file have setters, so createAttach reads whatever was
 * set last. Caught failures are logged through CommonUtils.logMessage and are not thrown, and the
 * File is returned regardless of success.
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

public class MNSDeclarationFor2NDFL {
	
	private String nameForm;
	private String KNDForm;
	private String year;
	private String NO;
	private File file;
	/**
	 * Charset of the writer. It must match the ENCODING property set in createAttach, or the
	 * header will declare a different encoding from the bytes.
	 */
	private static String coding = "Windows-1251";

	
	public MNSDeclarationFor2NDFL(final String nameForm, final String KNDForm, final String year, final String NO, final File file){
		this.nameForm=nameForm;
		this.KNDForm=KNDForm;
		this.year=year;
		this.NO=NO;
		this.file=file;
	}
	public String getNameForm() {
		return nameForm;
	}
	public void setNameForm(String nameForm) {
		this.nameForm = nameForm;
	}
	public String getKNDForm() {
		return KNDForm;
	}
	public void setKNDForm(String KNDForm) {
		this.KNDForm = KNDForm;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getNO() {
		return NO;
	}
	public void setNO(String nO) {
		NO = nO;
	}

	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}
	/**
	 * Opening the stream truncates the file before any XML exists, so a failure after this point
	 * can leave it empty or partial.
	 */
	public File createAttach() {

		PrintWriter printWriter = null;
		try {
			// The file is overwritten, and characters are encoded here as Windows-1251.
			// The ENCODING property below only declares the charset in the header and must stay in
			// step with coding.
			printWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, false), coding));

			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = null;
			try{
				documentBuilder = documentBuilderFactory.newDocumentBuilder();
			}catch(ParserConfigurationException e){
				CommonUtils.logMessage("Ошибка файла вложения в части формирования XML:", e, true);
			}
			
			// None of the four elements is optional: each is appended once the builder exists, so
			// a null value is passed on to createTextNode rather than being skipped.
			org.w3c.dom.Document document = documentBuilder.newDocument();
			
			org.w3c.dom.Element rootElement = document.createElement("описание");
			document.appendChild(rootElement);
			
			org.w3c.dom.Element elFormName = document.createElement("имяФормы");
			rootElement.appendChild(elFormName);
			elFormName.appendChild(document.createTextNode(getNameForm()));

			org.w3c.dom.Element elKNDForm = document.createElement("КНДФормы");
			rootElement.appendChild(elKNDForm);
			elKNDForm.appendChild(document.createTextNode(getKNDForm()));

			org.w3c.dom.Element elYear = document.createElement("год");
			rootElement.appendChild(elYear);
			elYear.appendChild(document.createTextNode(getYear()));
			
			org.w3c.dom.Element elNO = document.createElement("КодНО");
			rootElement.appendChild(elNO);
			elNO.appendChild(document.createTextNode(getNO()));		
			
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
				StreamResult result = new StreamResult(printWriter);
				try {
					// The transform writes into the PrintWriter opened above. Its errors are
					// logged, and the method then goes on to close the file.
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
			// Closing flushes the writer's buffer, without which the file may be left empty. The
			// null check covers a failure to open the stream.
			if (printWriter != null) {
				printWriter.close();
			}
		}
		
		return file;
	}
}
