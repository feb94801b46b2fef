// Stand-in for the host platform's reader of the attributes of an X.509 subject name.
package com.priretec.crypto.util.x509;

import java.security.cert.X509Certificate;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

public class X509DNReader {

	/**
	 * Значения атрибутов types субъекта сертификата в порядке types, через пробел; пустая
	 * строка, если таких атрибутов нет. Например, для CN=Иванов Иван Иванович и {CN} -
	 * "Иванов Иван Иванович".
	 */
	public String getSubjectValues(X509Certificate cert, X509Type[] types) {
		LdapName name;
		try {
			name = new LdapName(cert.getSubjectX500Principal().getName(X500Principal.RFC2253));
		} catch (InvalidNameException e) {
			throw new IllegalArgumentException("Неверное имя субъекта сертификата", e);
		}
		StringBuilder sb = new StringBuilder();
		for (X509Type type : types)
			for (int i = name.size() - 1; i >= 0; i--) {
				Rdn rdn = name.getRdn(i);
				if (rdn.getType().equalsIgnoreCase(type.getKeyword()) || rdn.getType().equals(type.getOID())) {
					if (sb.length() > 0)
						sb.append(' ');
					sb.append(rdn.getValue());
				}
			}
		return sb.toString();
	}
}
