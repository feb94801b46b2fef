/*
 * Fails the document unless the trimmed length of the configured field is one of the lengths
 * listed in the length attribute.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class CheckLength extends AbstractCheckProc {

	public String docfield;
	public List<String> lenhth_list;
	/**	<p>
		Конструктор по умолчанию.
		</p>

	 */
	public CheckLength( ) {
		super("Проверка длины поля");
	}
	@Override
	public void init(Element element) {
		super.init(element);
		lenhth_list=new ArrayList<String>(1);
		docfield = element.getAttribute("field");
		String length = element.getAttribute("length");
		// Lengths are separated by apostrophes and trimmed, so "10 ' 12" gives the list "10",
		// "12".
		StringTokenizer st = new StringTokenizer(length,"'");
		while (st.hasMoreTokens())
		{
			String current_lingth = st.nextToken();
			current_lingth = current_lingth.trim();
			lenhth_list.add(current_lingth);
		}
	}
	public void checkDoc(DocContent dc) throws ECheckFailed {
		// The length is compared as a decimal string, so " 1234567890 " gives "10" and passes,
		// while a listed "010" would never match.
		String field_length = Integer.toString(dc.getField(docfield).getValue().trim().length());
		if (!lenhth_list.contains(field_length))
			fail(dc, docfield);
	}

}
