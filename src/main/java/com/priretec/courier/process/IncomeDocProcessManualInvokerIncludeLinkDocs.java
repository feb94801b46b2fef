package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.link.Link;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.ArrayList;
import java.util.List;

import ru.priretec.core.Log;

/** Обрабатывает входящий документ с контентом и связанные с ним <br>
 * <b>MNS_MESSAGE</b>, <b>MNS_MAILING</b>, <b>MNS_MESSAGE501</b><br>
 * По связям находит документы <b>MNS_TEXTENCLOSURE</b>, <b>MNS_MAILINGENCLOSURE</b>, <b>MNS_ENCLOSURE501</b>.
 * Их тоже обрабатывает.
 *
 *  */
public class IncomeDocProcessManualInvokerIncludeLinkDocs extends IncomeDocProcessManualInvoker
{
	/** Обрабатывает входящий документ с контентом и связанные с ним <br>
	 * <b>MNS_MESSAGE</b>, <b>MNS_MAILING</b>, <b>MNS_MESSAGE501</b><br>
	 * По связям находит документы <b>MNS_TEXTENCLOSURE</b>, <b>MNS_MAILINGENCLOSURE</b>, <b>MNS_ENCLOSURE501</b>.<br>
	 * Их тоже обрабатывает.
	 *
	 *  */
	public IncomeDocProcessManualInvokerIncludeLinkDocs() throws Exception
	{

	}

	/**
	 * Linked enclosures are appended to the caller's list, so that list must be modifiable. They
	 * are processed in the same run after all original documents. Only direct links of the three
	 * message types are followed, and duplicates are not filtered.
	 */
	@Override
	public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception
	{
		/** документы, которые нужно добавить к обработке */
		List<Doc> addToProcessDocs = new ArrayList<Doc>();
		for (Doc doc : docList)
		{
			if (doc.getType().getSystemName().equals("MNS_MESSAGE") ||
					doc.getType().getSystemName().equals("MNS_MESSAGE501") ||
					doc.getType().getSystemName().equals("MNS_MAILING"))
			{
				List<Link> linkContent = Session.getCoreManager().getLinkManager().getLinks(doc);
				for (Link link : linkContent)
				{
					if (link == null) continue;
					Doc linkDoc = link.getLinkDoc();
					if (linkDoc == null)
					{
						Log.error("По связи найден пустой документ. Не удалось добавить его в обработку.");
						continue;
					}
					if (linkDoc.getType().getSystemName().equals("MNS_TEXTENCLOSURE") ||
							linkDoc.getType().getSystemName().equals("MNS_ENCLOSURE501") ||
							linkDoc.getType().getSystemName().equals("MNS_MAILINGENCLOSURE"))
					{
						addToProcessDocs.add(linkDoc);
					}
				}
			}
		}
		// Adding after the loop avoids changing docList while it is being iterated, which would
		// throw ConcurrentModificationException.
		docList.addAll(addToProcessDocs);
		return super.execute(pi, docList);
	}
}
