// Stand-in for the format checker library (no served package): checks report files against the format descriptions of a folder.
package PriretecLib.mns.checker;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import com.priretec.mns.formatchecker.MNSFormatError;

/**
 * The format (FLK) check of report files.
 * <p>
 * An XML file is checked against the XSD that the descriptor folder holds for it: the file's
 * prefix is the part of its name before the first part made of digits ("NO_NDS" for
 * "NO_NDS_7707_7707_..._20240101_ID.xml"); its descriptions are the files PREFIX_N..._.xsd of the
 * folder ("NO_NDS_1_087_00_05_04_01.xsd"); the one whose name holds the form version of the file
 * (attribute ВерсФорм of the root element: "5.04" -&gt; "_05_04_") is used, the last by name when
 * the file has no version. Every schema error is reported with its line, column, the validator's
 * code ("cvc-...") and the attribute or element it concerns; a file that is not well-formed XML
 * gets code "XML", a file with no description code "XSD".
 * <p>
 * A flat (text) file, read in Cp866, must consist of "key:value" lines and the markers ###, @@@
 * and ===: a file header ending with @@@ and holding ИдФайл, ТипИнф and ВерсФорм, then payer
 * blocks, each one holding ИдДок in its first part, and the end @@@ followed by ===, with
 * nothing after it. Structure errors have code "STRUCT", missing requisites "REQ".
 * <p>
 * Both checks return null when the file has no error, else the errors.
 */
public class MNSFileParserInternal {

	public static final String CODE_XML = "XML";
	public static final String CODE_NO_DESCRIPTION = "XSD";
	public static final String CODE_STRUCTURE = "STRUCT";
	public static final String CODE_REQUISITE = "REQ";

	private static final Pattern VALIDATOR_KEY = Pattern.compile("^(cvc-[\\w.-]+):\\s*(.*)$", Pattern.DOTALL);
	private static final Pattern NAMED_ATTRIBUTE = Pattern.compile("attribute '([^']+)'", Pattern.CASE_INSENSITIVE);
	private static final Pattern NAMED_ELEMENT = Pattern.compile("element '([^']+)'", Pattern.CASE_INSENSITIVE);
	private static final String[] FLAT_HEADER_KEYS = { "ИдФайл", "ТипИнф", "ВерсФорм" };

	private final File descDir;

	/**
	 * @param descDir the folder of format descriptions (XSD files), relative to the working directory
	 */
	public MNSFileParserInternal(String descDir) throws IOException {
		this.descDir = new File(descDir);
		if (!this.descDir.isDirectory())
			throw new FileNotFoundException("Нет папки описаний форматов: " + this.descDir.getAbsolutePath());
	}

	/**
	 * Checks the XML file named fileName (the name chooses the description) with the content data.
	 */
	public MNSFormatError[] checkXMLFile(String fileName, byte[] data) throws Exception {
		List<MNSFormatError> errors = new ArrayList<MNSFormatError>();
		Map<String, String> rootAttributes = readRoot(data, errors);
		if (rootAttributes == null)
			return errors.toArray(new MNSFormatError[0]);
		File xsd = findDescription(fileName, rootAttributes.get("ВерсФорм"), errors);
		if (xsd == null)
			return errors.toArray(new MNSFormatError[0]);
		validate(xsd, data, errors);
		return errors.isEmpty() ? null : errors.toArray(new MNSFormatError[0]);
	}

	/**
	 * Checks a flat (text) report file.
	 */
	public MNSFormatError[] checkMNSFile(byte[] data) throws Exception {
		List<MNSFormatError> errors = new ArrayList<MNSFormatError>();
		String[] lines = new String(data, Charset.forName("Cp866")).split("\\r?\\n", -1);
		int last = lines.length - 1;
		while (last >= 0 && lines[last].trim().isEmpty())
			last--;
		int k = 0;
		Map<String, String> header = new HashMap<String, String>();
		k = readFlatBlock(lines, k, last, header, errors);
		if (k > last) {
			errors.add(new MNSFormatError(last + 2, 1, CODE_STRUCTURE, "@@@", "Нет разделителя @@@ после заголовка файла"));
			return errors.toArray(new MNSFormatError[0]);
		}
		if (!lines[k].trim().equals("@@@"))
			errors.add(new MNSFormatError(k + 1, 1, CODE_STRUCTURE, lines[k].trim(), "После заголовка файла ожидается разделитель @@@"));
		for (String key : FLAT_HEADER_KEYS)
			if (!header.containsKey(key))
				errors.add(new MNSFormatError(k + 1, 1, CODE_REQUISITE, key, "В заголовке файла нет обязательного реквизита " + key));
		int payers = 0;
		boolean ended = false;
		while (k <= last) {
			String marker = lines[k].trim();
			if (marker.equals("@@@") && k + 1 <= last && lines[k + 1].trim().equals("===")) {
				ended = true;
				if (k + 1 < last)
					errors.add(new MNSFormatError(k + 3, 1, CODE_STRUCTURE, "===", "Строки после окончания файла (===)"));
				break;
			}
			if (marker.equals("===")) {
				errors.add(new MNSFormatError(k + 1, 1, CODE_STRUCTURE, "===", "Окончанию файла === должен предшествовать разделитель @@@"));
				ended = true;
				break;
			}
			if (marker.equals("@@@") && k == last)
				break;
			if (marker.equals("@@@")) {
				payers++;
				Map<String, String> payer = new HashMap<String, String>();
				int start = k + 1;
				k = readFlatBlock(lines, start, last, payer, errors);
				if (!payer.containsKey("ИдДок"))
					errors.add(new MNSFormatError(start + 1, 1, CODE_REQUISITE, "ИдДок", "В блоке документа нет реквизита ИдДок"));
			} else {
				k = readFlatBlock(lines, k + 1, last, new HashMap<String, String>(), errors);
			}
		}
		if (!ended)
			errors.add(new MNSFormatError(last + 2, 1, CODE_STRUCTURE, "===", "Нет окончания файла @@@ ==="));
		if (payers == 0)
			errors.add(new MNSFormatError(1, 1, CODE_STRUCTURE, "@@@", "В файле нет ни одного документа"));
		return errors.isEmpty() ? null : errors.toArray(new MNSFormatError[0]);
	}

	/**
	 * Reads key:value lines into block from line k up to the next marker; returns the marker's
	 * index (last + 1 when there is none). A line that is neither is an error.
	 */
	private static int readFlatBlock(String[] lines, int k, int last, Map<String, String> block, List<MNSFormatError> errors) {
		for (; k <= last; k++) {
			String line = lines[k];
			String trimmed = line.trim();
			if (trimmed.equals("###") || trimmed.equals("@@@") || trimmed.equals("==="))
				return k;
			if (trimmed.isEmpty())
				continue;
			int colon = line.indexOf(':');
			if (colon <= 0)
				errors.add(new MNSFormatError(k + 1, 1, CODE_STRUCTURE, trimmed.length() > 20 ? trimmed.substring(0, 20) : trimmed,
						"Строка не является реквизитом вида ИМЯ:ЗНАЧЕНИЕ"));
			else
				block.put(line.substring(0, colon), line.substring(colon + 1));
		}
		return k;
	}

	/**
	 * The attributes of the root element, or null (with the error added) when the file is not
	 * well-formed.
	 */
	private static Map<String, String> readRoot(byte[] data, List<MNSFormatError> errors) throws Exception {
		final Map<String, String> attributes = new HashMap<String, String>();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			factory.newSAXParser().parse(new InputSource(new ByteArrayInputStream(data)), new DefaultHandler() {
				private boolean root = true;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attrs) {
					if (root)
						for (int i = 0; i < attrs.getLength(); i++)
							attributes.put(attrs.getQName(i), attrs.getValue(i));
					root = false;
				}
			});
		} catch (SAXParseException e) {
			errors.add(new MNSFormatError(e.getLineNumber(), e.getColumnNumber(), CODE_XML, "", e.getMessage()));
			return null;
		}
		return attributes;
	}

	/**
	 * The description of the file, or null (with the error added) when the folder has none.
	 */
	private File findDescription(String fileName, String version, List<MNSFormatError> errors) {
		String prefix = prefixOf(fileName);
		List<File> candidates = new ArrayList<File>();
		File[] files = descDir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				String name = f.getName().toUpperCase();
				if (f.isFile() && name.endsWith(".XSD") && name.startsWith(prefix + "_")
						&& name.length() > prefix.length() + 1 && Character.isDigit(name.charAt(prefix.length() + 1)))
					candidates.add(f);
			}
		}
		if (candidates.isEmpty()) {
			errors.add(new MNSFormatError(0, 0, CODE_NO_DESCRIPTION, prefix,
					"Нет описания формата (XSD) для файла " + fileName + " в " + descDir.getPath()));
			return null;
		}
		if (version == null || version.trim().isEmpty())
			return candidates.get(candidates.size() - 1);
		String token = versionToken(version.trim());
		for (int i = candidates.size() - 1; i >= 0; i--)
			if (candidates.get(i).getName().contains(token))
				return candidates.get(i);
		errors.add(new MNSFormatError(0, 0, CODE_NO_DESCRIPTION, "ВерсФорм",
				"Нет описания формата версии " + version + " для файла " + fileName + " в " + descDir.getPath()));
		return null;
	}

	/**
	 * The name's parts before its first part made of digits, upper case: "NO_NDS" for
	 * "NO_NDS_7707_7707_..._ID.xml", "UT_USNPT" for "UT_USNPT_....xml".
	 */
	static String prefixOf(String fileName) {
		String name = fileName;
		int dot = name.lastIndexOf('.');
		if (dot > 0)
			name = name.substring(0, dot);
		StringBuilder prefix = new StringBuilder();
		for (String part : name.split("_")) {
			if (part.isEmpty() || part.chars().allMatch(Character::isDigit))
				break;
			if (prefix.length() > 0)
				prefix.append('_');
			prefix.append(part);
		}
		return prefix.toString().toUpperCase();
	}

	/**
	 * "5.04" -&gt; "_05_04_".
	 */
	private static String versionToken(String version) {
		StringBuilder token = new StringBuilder("_");
		for (String part : version.split("\\.")) {
			token.append(part.length() == 1 ? "0" + part : part).append('_');
		}
		return token.toString();
	}

	private static void validate(File xsd, byte[] data, final List<MNSFormatError> errors) throws Exception {
		Schema schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsd);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setSchema(schema);
		SAXParser parser = factory.newSAXParser();
		final Deque<String> elements = new ArrayDeque<String>();
		DefaultHandler handler = new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attrs) {
				elements.push(qName);
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				elements.pop();
			}

			@Override
			public void error(SAXParseException e) {
				add(e);
			}

			@Override
			public void fatalError(SAXParseException e) throws SAXException {
				add(e);
				throw e;
			}

			private void add(SAXParseException e) {
				String message = e.getMessage() == null ? "" : e.getMessage();
				String code = CODE_XML;
				Matcher key = VALIDATOR_KEY.matcher(message);
				if (key.matches()) {
					code = key.group(1);
					message = key.group(2);
				}
				Matcher attribute = NAMED_ATTRIBUTE.matcher(message);
				Matcher element = NAMED_ELEMENT.matcher(message);
				// null: the message names no attribute or element (named below, from the next error or the element)
				String requisite = attribute.find() ? attribute.group(1) : element.find() ? element.group(1) : null;
				MNSFormatError last = errors.isEmpty() ? null : errors.get(errors.size() - 1);
				if (last != null && last.getRequisite() == null && last.getErrorLine() == e.getLineNumber()
						&& last.getErrorCol() == e.getColumnNumber()) {
					// the validator reports a value's facet first (no name), then the attribute or
					// element that holds the value: one error
					errors.set(errors.size() - 1, new MNSFormatError(last.getErrorLine(), last.getErrorCol(), last.getErrorCode(),
							requisite == null ? currentElement() : requisite, message + " " + last.getErrorDesc()));
					return;
				}
				if (last != null && last.getRequisite() == null)
					errors.set(errors.size() - 1, new MNSFormatError(last.getErrorLine(), last.getErrorCol(), last.getErrorCode(),
							currentElement(), last.getErrorDesc()));
				errors.add(new MNSFormatError(e.getLineNumber(), e.getColumnNumber(), code, requisite, message));
			}

			private String currentElement() {
				return elements.isEmpty() ? "" : elements.peek();
			}
		};
		try {
			parser.parse(new InputSource(new ByteArrayInputStream(data)), handler);
		} catch (SAXParseException e) {
			// reported by fatalError
		}
		int last = errors.size() - 1;
		if (last >= 0 && errors.get(last).getRequisite() == null)
			errors.set(last, new MNSFormatError(errors.get(last).getErrorLine(), errors.get(last).getErrorCol(),
					errors.get(last).getErrorCode(), elements.isEmpty() ? "" : elements.peek(), errors.get(last).getErrorDesc()));
	}
}
