/*
 * Validates one XML file against a W3C XML Schema loaded from a path, collecting every reported
 * problem instead of stopping at the first. validateXml loads the schema and attaches an inner
 * handler. For each report, the handler appends a located message to the shared errorMsg buffer
 * and increments errorCount. The result is true only when that count stays zero, and the getters
 * expose both values after validation.
 */
package com.priretec.courier.util;

import com.priretec.courier.util.exceptions.NoSchemaException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import ru.priretec.core.Log;

/*
 * Class for validating XML Document with XML Schema
 */

class SimpleXMLValidator {
    /**
     * Shared with SimpleErrorHandler. validateXml does not reset this or errorMsg, so a second
     * call on the same instance adds to the earlier totals.
     */
    private int errorCount = 0;
    private File xmlFile = null;
    private String xsdFilePath = null;
    private Schema schema = null;
    private StringBuffer errorMsg = null;

    SimpleXMLValidator(File xmlFile, String xsdFilePath) {
        this.xmlFile = xmlFile;
        this.xsdFilePath = xsdFilePath;
        errorMsg = new StringBuffer();
    }

    public boolean validateXml() throws IOException, SAXException, NoSchemaException {
        schema = loadSchema(xsdFilePath);
        Validator validator = schema.newValidator();
        // do not resolve external DTDs referenced by the validated document
        validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        // The handler methods never rethrow, so reported problems are recorded instead of aborting
        // validate. A warning counts too, and a warning alone makes the result false.
        validator.setErrorHandler(new SimpleErrorHandler());
        // try-with-resources closes the stream even when validate throws.
        try (FileInputStream in = new FileInputStream(xmlFile)) {
            SAXSource source = new SAXSource(new InputSource(in));
            validator.validate(source);
        }
        if (errorCount > 0) {
            Log.info(errorMsg.toString());
            return false;
        } else return true;
    }

    public Schema loadSchema(String name) throws NoSchemaException {
        Schema schema = null;
        try {
            String language = "http://www.w3.org/2001/XMLSchema";
            SchemaFactory factory = SchemaFactory.newInstance(language);
            schema = factory.newSchema(new File(name.replace('\\', File.separatorChar)));
            return schema;
        } catch (Exception e) {
            Log.error(e.toString(), e);
            throw new NoSchemaException(name);
        }
    }

    public StringBuffer getErrorMsg() {
        return errorMsg;
    }

    public int getErrorCount() {
        return errorCount;
    }


    private class SimpleErrorHandler implements ErrorHandler {
        @Override
        public void warning(SAXParseException e) throws SAXException {
            errorMsg.append("Предупреждение: ").append("\n");
            printException(e);
        }

        @Override
        public void error(SAXParseException e) throws SAXException {
            errorMsg.append("Ошибка разбора: ").append("\n");
            printException(e);
        }

        @Override
        public void fatalError(SAXParseException e) throws SAXException {
            errorMsg.append("Критическая ошибка разбора: ").append("\n");
            printException(e);
        }

        /**
         * All three handler methods call this, so errorCount counts warnings, errors and fatal
         * errors alike. Each entry gets the line, column and message under its heading.
         */
        private void printException(SAXParseException e) {
            errorCount++;
            errorMsg.append("   Line number: " + e.getLineNumber()).append("\n");
            errorMsg.append("   Column number: " + e.getColumnNumber()).append("\n");
            errorMsg.append("   Message: " + e.getMessage()).append("\n");
        }
    }
}
