/*
 * Declares an abstract clean step that maps a list and a string to a list, with a static companion
 * whose create checks its trust manager argument and returns what j_2.a.g().c builds from it.
 */
package bb;

import java.util.List;

import javax.net.ssl.X509TrustManager;

import o9.g_2;
import o9.k_2;

import xa.j_2;

public abstract class ChainCleanerFactory {
	public static final Companion factoryCompanion;

	public abstract List clean(List list, String str);

	static {
		Companion companion = new Companion(null);
		factoryCompanion = companion;
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(g_2 marker) {
			this();
		}

		public final ChainCleanerFactory create(X509TrustManager x509TrustManager) {
			k_2.e(x509TrustManager, "trustManager");
			return j_2.a.g().c(x509TrustManager);
		}
	}
}
