// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), not served here.
// instrument() hands the connection back unchanged: no traces are recorded.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

	public static Object instrument(Object connection) {
		return connection;
	}
}
