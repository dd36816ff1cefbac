/*
 * Groups CA certificates by subject principal. For a given certificate it returns the first CA
 * whose subject equals the certificate's issuer and whose public key verifies its signature, or
 * null if there is none. Equality and hashing depend only on that map.
 */
package bb;

import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import o9.k_2;

// CA certificates grouped by subject, used to look up the issuer of a certificate
public final class CaCertificateIndex implements e_2 {
	/**
	 * Keys are the CAs' subject principals, not issuers; each value is an insertion-ordered set,
	 * so a repeated certificate is stored once.
	 */
	private final Map certsByIssuer;

	public CaCertificateIndex(X509Certificate... caCerts) {
		X500Principal subjectX500Principal;
		k_2.e(caCerts, "caCerts");
		Map linkedHashMap = new LinkedHashMap();
		for (X509Certificate x509Certificate : caCerts) {
			subjectX500Principal = x509Certificate.getSubjectX500Principal();
			k_2.d(subjectX500Principal, "caCert.subjectX500Principal");
			Object obj = linkedHashMap.get(subjectX500Principal);
			if (obj == null) {
				obj = new LinkedHashSet();
				linkedHashMap.put(subjectX500Principal, obj);
			}
			Set set = (Set) obj;
			set.add(x509Certificate);
		}
		this.certsByIssuer = linkedHashMap;
	}

	@Override
	public X509Certificate a(X509Certificate x509Certificate) {
		k_2.e(x509Certificate, "cert");
		Set set = (Set) certsByIssuer.get(x509Certificate.getIssuerX500Principal());
		Object issuer = null;
		if (set == null) {
			return null;
		}
		for (Object obj2 : set) {
			try {
				// verify throws when the signature does not check against this key, so the loop
				// moves to the next candidate; the first key that verifies is kept and ends the
				// loop.
				x509Certificate.verify(((X509Certificate) obj2).getPublicKey());
				issuer = obj2;
			} catch (Exception unused) {
				continue;
			}
			break;
		}
		return (X509Certificate) issuer;
	}

	@Override
	public boolean equals(Object other) {
		return other == this || other instanceof CaCertificateIndex
				&& k_2.a(((CaCertificateIndex) other).certsByIssuer, this.certsByIssuer);
	}

	@Override
	public int hashCode() {
		return this.certsByIssuer.hashCode();
	}
}
