// Stand-in for the host platform's update task part that adds a certificate to a system certificate store.
package com.priretec.courier.update.tasks;

import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;

public class AddKeys {

	/**
	 * Кладет сертификат в системное хранилище: addressBook - "AddressBook" (сертификаты
	 * корреспондентов), иначе "MY" (свои); сертификат с тем же идентификатором заменяется.
	 */
	public void addCertificateToStore(MSCertificate certificate, boolean addressBook) {
		MSCertificateStore store = MSCertificateStore.openSystemStore(null, addressBook ? "AddressBook" : "MY");
		try {
			store.addOrReplaceCertificate(certificate);
		} finally {
			store.close();
		}
	}
}
