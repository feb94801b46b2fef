/*
 * Reads the attachment file through JAXB as an ION501 message instead of through DOM. It fills the
 * OKATO/KBK table from the СвНалог list of the request section chosen by the request code. It
 * inherits init, the file and the column names; only execute and its row helper differ.
 */
package ru.priretec.courier.deploy.nalog.exchange.infilltable;

import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.ion.ION501;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.ion.SvNalog;
import com.priretec.courier.model.CommonUtils;

import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public class InFillDocTableOKATOKBKION501 extends InFillDocTableOKATOKBKOFF {

	@Override
	public void execute() throws Exception 
	{
		Unmarshaller unmarshaller = null;

		try
		{
			JAXBContext jaxbContext = JAXBContext.newInstance("com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.ion");

			unmarshaller = jaxbContext.createUnmarshaller();
		}

		catch (JAXBException e)
		{
			CommonUtils.logMessage("Ошибка при выполнении процедуры заполнения полей документа:", e, true);
			return;
		}

		try
		{
			ION501 ion = (ION501) unmarshaller.unmarshal(file2Parse);

			ION501.Document ionDoc = ion.getDocument();

			ION501.Document.ZaprInfUsl zapr = ionDoc.getZaprInfUsl();    
			
			// Only codes 2 and 4 fill rows; any other code leaves the table untouched, and a
			// non-numeric code throws NumberFormatException.
			int reqCode = Integer.parseInt(zapr.getKodZapr());
			
			switch(reqCode)
			{
			case 2:
				getOKATOKBK(zapr.getVypOperRas().getSvNalog());
				break;
			case 4:
				getOKATOKBK(zapr.getAktSver().getSvNalog());
				break;
			}

		}

		catch (JAXBException e)
		{
			// Unmarshalling errors are logged and not rethrown, so execute returns normally.
			CommonUtils.logMessage("Ошибка при выполнении процедуры заполнения полей документа:", e, true);
		}


	}
	
	/**
	 * Rows are numbered from 0 in list order, and each OKATO is split by the inherited helpers.
	 */
	private void getOKATOKBK(List<SvNalog> NL)
	{

		for (int i=0;i < NL.size();i++)
		{
			//Добавляем строку
			docTable.addRowsTo(i);

			SvNalog svNalog = NL.get(i);

			//Добавляем данные в строку
			docTable.setValue(getOKATO_TER(svNalog.getOkato()),i,OKATO_TER);
			docTable.setValue(getOKATO_KOD1(svNalog.getOkato()),i,OKATO_KOD1);
			docTable.setValue(getOKATO_KOD2(svNalog.getOkato()),i,OKATO_KOD2);
			docTable.setValue(getOKATO_KOD3(svNalog.getOkato()),i,OKATO_KOD3);

			docTable.setValue(svNalog.getKbk(),i,KBK);

		}
	}
	
}
