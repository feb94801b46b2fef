/*
 * Compares the ИдФайл value read from the file with the file's name. A missing value rejects the
 * file outright. An XML file whose name starts with ДОХОД before the first underscore and whose
 * ВерсФорм is 4.00 is checked only by its GUID against the last underscore segment of the name;
 * every other file goes to simpleCheck.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.courier.util.MNSUtils;

public class CheckIDFileXML extends CheckIDFile {
    /**
     * проверяет id_file и filename (только XML-файлы)
     * xml->file_id=filename
     */
    @Override
    public String check() throws Exception {
        final String id = MNSUtils.getParameter(file,"ИдФайл",null);
        if (id == null) {
            return "Нарушена структура XML-файла."; // не XML-файл
        }
    	if (MNSUtils.isXMLFile(file)) {
    		// A name without "_" is taken whole as the prefix, so it falls to simpleCheck.
    		final String prefix = file.getName().indexOf("_") >= 0 ? file.getName().
    			substring(0, file.getName().indexOf("_")) : file.getName();
    		if (prefix.equalsIgnoreCase("ДОХОД")) {
    			final String vers = MNSUtils.getParameter(file, "ВерсФорм", null );
    			if ("4.00".equals(vers)) {
    	    		final String fileGUID = MNSUtils.getParameter(file, "GUID", null );
    	    		// For "ДОХОД_A_1b2c.xml" the text before the first dot is "ДОХОД_A_1b2c", so
    	    		// the suffix is "1b2c", compared with the GUID ignoring case.
    	    		final String fileWithoutExt = file.getName().
    					substring(0, file.getName().indexOf("."));
		    		final String suffix = fileWithoutExt.
		    			substring(fileWithoutExt.lastIndexOf("_") + 1);
		    		if (!suffix.equalsIgnoreCase(fileGUID)) {
		    			return "GUID (" + fileGUID + ") не совпадает с GUID, " +
		    			"указанном в имени файла (" + suffix + ")!";	
		    		}
		    		return null;	    			
    			}
    		}
    	}
    	return simpleCheck(id);
    }
    public String simpleCheck(final String id) {
		String idFile;
		// The name is cut at its first dot, so "NO_ABC.v2.xml" gives "NO_ABC"; a name without a
		// dot is used whole, and the comparison is case-sensitive.
		if (file.getName().indexOf(".") >= 0) {
			idFile = file.getName().substring(0, file.getName().indexOf("."));
		} else {
			idFile = file.getName();
		}
		if (!id.equals(idFile)) {
			return "ИдФайл (" + id + ") не совпадает " +
			"с ИдФайл, указанном в имени файла (" + idFile + ")!";
		}
        return null;
    }
}
