// Stand-in for the host platform's attachment view action for XML files: the file rendered to HTML through its XSL style and opened through the working directory's cstart.bat.
package com.priretec.courier.view.attach;

import java.io.File;
import java.nio.file.Files;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import com.priretec.courier.process.AttachProcess;
import com.priretec.ui.action.IActionAccess;
import com.priretec.util.Executor;

/**
 * parameter - путь к файлу вложения. Стиль XML-файла - файл &lt;префикс&gt;.xsl каталога стилей
 * ATTR_PATH_XSL с самым длинным префиксом имени файла (без учета регистра): для
 * "ON_DOVER_7701_1.xml" подходит "ON_DOVER.xsl". Файл без стиля и не XML-файл открываются как есть.
 */
public class ViewAttachXML extends AttachProcess {

	protected String ATTR_PATH_XSL = new File(System.getProperty("user.dir"), "XSL").getPath();
	protected String parameter;
	protected IActionAccess acc;
	protected File xslSaxon;

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public void setActionAccess(IActionAccess acc) {
		this.acc = acc;
	}

	public void execute() throws Exception {
		File file = new File(parameter);
		if (file.getName().toLowerCase().endsWith(".xml"))
			viewInForm(new File(ATTR_PATH_XSL), file);
		else
			viewFile(file);
	}

	/**
	 * XML-файл через его стиль; без стиля - сам файл.
	 */
	protected void viewInForm(File xslPath, File file) throws Exception {
		viewFile(getFile(xslPath, file, getNeedXSLFileName(xslPath, file)));
	}

	/**
	 * Открывает файл программой просмотра рабочего каталога (cstart.bat), как другие программы просмотра.
	 */
	protected void viewFile(File file) throws Exception {
		new Executor(System.out, System.err).exec(new String[] { new File(System.getProperty("user.dir"), "cstart.bat").getPath(), file.getAbsolutePath() });
	}

	/**
	 * Стиль файла в каталоге стилей; null, если подходящего нет.
	 */
	protected File getNeedXSLFileName(File xslPath, File file) throws Exception {
		File best = null;
		File[] styles = xslPath.listFiles((dir, name) -> name.toLowerCase().endsWith(".xsl"));
		String name = file.getName().toUpperCase();
		for (File style : styles == null ? new File[0] : styles) {
			String prefix = style.getName().substring(0, style.getName().length() - 4).toUpperCase();
			if (name.startsWith(prefix) && (best == null || prefix.length() > best.getName().length() - 4))
				best = style;
		}
		return best;
	}

	/**
	 * HTML-файл: XML-файл, преобразованный стилем xslFile; без стиля (xslFile null) - сам файл.
	 */
	protected File getFile(File xslPath, File file, File xslFile) throws Exception {
		return xslFile == null ? file : getFileForSaxon(file, xslFile);
	}

	/**
	 * Преобразует XML-файл стилем XSLT во временный HTML-файл с тем же именем.
	 */
	protected File getFileForSaxon(File file, File xslFile) throws Exception {
		File dir = Files.createTempDirectory("view").toFile();
		File html = new File(dir, file.getName().replaceAll("(?i)\\.xml$", "") + ".html");
		Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(xslFile));
		transformer.transform(new StreamSource(file), new StreamResult(html));
		html.deleteOnExit();
		dir.deleteOnExit();
		return html;
	}
}
