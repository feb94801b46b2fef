// Stand-in for the host platform's exchange agreement of an organisation, declared in the module configuration (<exchangeAgreements>).
package com.priretec.courier.format;

import java.sql.SQLException;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.attach.adapter.AttachDataAdapter;
import com.priretec.courier.doc.sign.SignAlgorithm;

public class ExchangeAgreement {

	private final String name;
	private final String signFormatName;
	private final SignAlgorithm signAlgorithm;
	private final String cryptoAlgorithm;
	private final AttachDataAdapter attachDataAdapter;
	private SignFormat signFormat;

	/**
	 * @param signFormatName формат подписи (по имени у менеджера подписей)
	 * @param signAlgorithmName алгоритм подписи, например GOST3411withGOST3410EL
	 * @param cryptoAlgorithm алгоритм шифрования ключей шифрования организации
	 * @param attachDataAdapter адаптер вложений (их параметры) или null
	 */
	public ExchangeAgreement(String name, String signFormatName, String signAlgorithmName, String cryptoAlgorithm,
			AttachDataAdapter attachDataAdapter) {
		this.name = name;
		this.signFormatName = signFormatName;
		this.signAlgorithm = new SignAlgorithm(signAlgorithmName, "");
		this.cryptoAlgorithm = cryptoAlgorithm;
		this.attachDataAdapter = attachDataAdapter;
	}

	public String getName() {
		return name;
	}

	public SignAlgorithm getSignAlgorithm() {
		return signAlgorithm;
	}

	/**
	 * Формат подписи; находится по имени при первом обращении.
	 */
	public SignFormat getSignFormat() {
		if (signFormat == null)
			try {
				signFormat = Session.getCoreManager().getSignManager().getSignFormat(signFormatName);
			} catch (SQLException e) {
				throw new IllegalStateException("Соглашение об обмене " + name + ": нет формата подписи " + signFormatName, e);
			}
		return signFormat;
	}

	public String getCryptoAlgorithm() {
		return cryptoAlgorithm;
	}

	public AttachDataAdapter getAttachDataAdapter() {
		return attachDataAdapter;
	}

	@Override
	public String toString() {
		return name;
	}
}
