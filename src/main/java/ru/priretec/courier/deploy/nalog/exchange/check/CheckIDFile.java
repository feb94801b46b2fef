/*
 * Rejects a report whose parsed file id is null or blank, or for which IdFile.getID returns
 * anything but -1, which the message treats as an earlier import.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import ru.priretec.courier.deploy.util.IdFile;

public class CheckIDFile extends AbstractCheck {

	@Override
	public String check() throws Exception {
		final String fileId = parser.getMNSDocument().getIdFile();
		if ((fileId == null) || fileId.trim().isEmpty()) {
			return "Неверно заполнено значение параметра ИдФайл в файле отчетности";
		}	
		if (IdFile.getID(fileId) != -1) {
			return "Файл с ИдФайла: " + fileId + " импортировался ранее.";
		}
        return null;
	}
}
