/*
 * Downloads an image on its own thread and decodes it into a Bitmap that getBitmap returns
 * afterwards. run opens the URL with Firebase Performance instrumentation. For HTTPS it wraps the
 * socket factory in TlsSocketFactory, then decodes the response stream. Callers should join the
 * thread before reading the result.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.logging.LogReporter.TlsSocketFactory;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class BitmapDownloader extends Thread {
	private String url;
	private Bitmap bitmap;
	
	public BitmapDownloader(String url)
	{
		this.url = url;
		this.bitmap = null;
	}
	
	public Bitmap getBitmap()
	{
		return bitmap;
	}
	
	@Override
	public void run()
	{
		try {
			URLConnection connection = (URLConnection)FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
			HttpURLConnection con;
			// Only HTTPS connections get the wrapped socket factory, and it has to be set before
			// connect.
			if (connection instanceof HttpsURLConnection) {
				HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
				httpsConnection.setSSLSocketFactory(new TlsSocketFactory(httpsConnection.getSSLSocketFactory()));
				con = httpsConnection;
				con.connect();
			} else {
				con = (HttpURLConnection) connection;
				con.connect();
			}
			try {
				InputStream in = con.getInputStream();
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				con.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
