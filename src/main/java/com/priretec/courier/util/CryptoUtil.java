package com.priretec.courier.util;

import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.format.legacy.format190R.MNSSign;

import java.io.ByteArrayInputStream;
import java.util.List;

/*
 * Описание: Класс для расширения функциональности стандартной MNSUtils и
 * CommonCryptoUtil в части взаимодействия с ФНС.
 * 
 */

public class CryptoUtil {
	/**
	 * Signatures are added to the same block in list order, and an empty list leaves it unchanged.
	 * Each stream is closed even when adding fails. An exception stops the remaining signatures.
	 */
	public static void createSignBlockData(SignBlock signBlock, List<MNSSign> signsList) throws Exception {
		for(MNSSign sign : signsList){
			byte[] signContent = sign.getContent();
			// Кладем данные для поля Pkcs7Sign
			ByteArrayInputStream bis = new ByteArrayInputStream(signContent);
			try{
			    CommonCryptoUtil.createSignBlockData(signBlock, bis);
			} finally {
			    bis.close();
			}
		}
	}
}
