/*
 * Measures time to first byte for a list of media segment URLs on a background thread. startTest
 * resets three parallel result lists. The worker then probes each target in turn with a one-byte
 * ranged GET. For each 206 reply it appends the elapsed milliseconds as a number, as text and as a
 * summary line. The lists go to notifyResult when the loop ends or the task is released, and a
 * single shared instance holds them and the target array between runs.
 */
package app.talravan;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.net2.ApiConnection;
import app.logging.LogReporter.TlsSocketFactory;
import task.TaskBase;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

public class TtfbTester extends TaskBase
{
	private String[] targets = {"https://vodfree.cdn-a.example/vod/content/drama-vod21494-000001M001/hls-cl-mobile/drama-vod21494-000001M001-audio=129000-video=796000-31.ts",
                                "http://vodpc.cdn-b.example/vod/content/drama-vod21494-000001M001/hls-cl-mobile/drama-vod21494-000001M001-audio=129000-video=796000-31.ts",
                                "https://vod.cdn-c.example/vod/content/drama-vod21494-000001M001/hls-cl-mobile/drama-vod21494-000001M001-audio=129000-video=796000-31.ts"};

    private ArrayList ttfbValues = new ArrayList();
    private ArrayList ttfbTexts = new ArrayList();
    private ArrayList ttfbSummaries = new ArrayList();

    private final String cdnJson = "[{\"cdn\":\"hinet\",\"speed\":\"http://test-cds.cdn.hinet.net/test_400m.zip\",\"ttfb\":\"https://vodfree.cdn-a.example/vod/content/drama-vod21494-000001M001/hls-cl-mobile/drama-vod21494-000001M001-audio=129000-video=796000-31.ts\",\"ping\":\"live.cdn-a.example\",\"traceroute\":\"live.cdn-a.example\"},{\"cdn\":\"gcp\",\"speed\":\"http://vodpc.cdn-b.example/vod/content/show-vod17037-000025M001/hls-cl-pcb4/show-vod17037-000025M001-audio_eng=128000-video=5968000-48.ts\",\"ttfb\":\"http://vodpc.cdn-b.example/vod/content/drama-vod21494-000001M001/hls-cl-mobile/drama-vod21494-000001M001-audio=129000-video=796000-31.ts\",\"ping\":\"stream.cdn-b.example\",\"traceroute\":\"stream.cdn-b.example\"},{\"cdn\":\"aws\",\"speed\":\"https://speed.cdn-c.example/test_400m.zip\",\"ttfb\":\"https://vod.cdn-c.example/vod/content/drama-vod21494-000001M001/hls-cl-mobile/drama-vod21494-000001M001-audio=129000-video=796000-31.ts\",\"ping\":\"vod.cdn-c.example\",\"traceroute\":\"vod.cdn-c.example\"}]";

    private final String payload = "NobwRAxgJgdmBcYAWBLGBTALmANGAzgA7rpQLKaaHwD0Nm6+mAtNPgHTQzuoabt96jTAH0ALAAYJAW3YAvFIVxhKAMwBG5JJUL5aNADYpMAN1UAnEiYinmqCEgCGMDAc6weaLAKw0TAeygaCH8YBjDDYxNmKHNHaUdmAKgAJgBGMQBOMWYpPLSAWSk0yNskA3xWA2Zpf3UUA3RS6Nj4xOT0rJy84qKJNOZHAFcoFH8AXjSUzLyklCh0CYB2TIA2WYBmNPZMfGVCNABzciNTMpQHZ1d3bl5vPmVMOIh0c38hhhOo88uXdDcuJ4+D5sABfHDgLjkQ4QJR4IgkMiIbRUfSnEyECDMGGEdj4azsdE7Ex+QLBULhTDNZj4JD+ADuSUCaSWEg2S1yeRSAFY+iV0XYKlVmJj1GJqbSGUyoCy2Ryejy+YMRmMROgYIdJikAByzEzzRbjblrXVSZhibU7PZ4NSaZE6NFRTHY2F4glE0ykoIhMLqqkC1oJaWdbKc/J86nlSoQaq1eqNamB9qBEPdHqFYrK0YTKYzM36hbLNabba7fZHciVfDoLE4piWeJuiCEqLEx7PV7vT6IKs1l26J7oRv45sekxgcGQ2DkRz060EYikLQ6PR0KAbABWhA2AGtVBvuUMDKoIAAPTgGd5QCwUkFCJjiKSyBRwlSYDTLqirmjrmCOQgAJ4mKYACO/jHugF5XjeYR3sk5K+hEAZxEGHQZKGPT9BGApRsKcYNE0yFtMG6FpuGmbDNmWp5hIcyFuMKzrGaWxWuWGrkL+/5AaB4GqJBMbQW8sEPDaHZvB86AcRsf6AcBJhgRBUEjDB/APKCAC6QAA=";

    private final String ipv4Pattern =  "(\\d{1,2}|1 \\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d" +
                                        "\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])";

    private final String ipPattern = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";

    /**
     * Timing starts before the URL is opened, so the value covers connection setup, any TLS
     * handshake, the request and reading the body, not only the first byte.
     */
    private void probeUrl(String urlStr)
	{
		Date d;
        Date d_end;
		long baseTime;
		int respCode = 0;
		String respStr = "";

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");

		HttpURLConnection conn = null;

        try
        {

			d = Calendar.getInstance().getTime();
    		baseTime = d.getTime();
			notifyMessage("ResponseTime(" + sdf.format(baseTime) + "):0ms");

			URL url = new URL(urlStr);

			URLConnection connection = url.openConnection();
			conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(connection);

			// plain http targets have no socket factory to wrap
			if (conn instanceof HttpsURLConnection)
			{
				HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
				// Wraps the connection's default factory so HTTPS targets use TlsSocketFactory for
				// their sockets.
				httpsConn.setSSLSocketFactory(new TlsSocketFactory(httpsConn.getSSLSocketFactory()));
			}

			conn.setRequestMethod("GET");

		 	conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

        	// Headers must be set before getResponseCode sends the request, since
        	// setRequestProperty throws IllegalStateException afterwards. The range bytes=1-1 asks
        	// for a single byte, and no-cache asks caches in between not to answer.
        	conn.setRequestProperty("Content-Type", " video/MP2T");
        	conn.setRequestProperty("range", "bytes=1-1");
        	conn.setRequestProperty("cache-control", "no-cache");

			respCode = conn.getResponseCode();
			notifyMessage("ResponseCode:" + respCode);

			d = Calendar.getInstance().getTime();
			notifyMessage("ResponseTime(" + sdf.format(d) + "):" + (d.getTime() - baseTime) + "ms");

			// Only a 206 partial reply is recorded. Example: base time 12:00:00.000 and body read
			// at 12:00:00.180 add "180", "180ms" and "180ms" with a suffix saying usually within
			// 250ms. A 200 or any other code is only logged, so the lists can hold fewer entries
			// than there are targets.
			if (respCode == 206)
			{
				respStr = ApiConnection.readStream(conn.getInputStream());
				notifyMessage("responseString:" + respStr);

                d_end = Calendar.getInstance().getTime();
                notifyMessage("ResponseTime(getBody)(" + sdf.format(d_end) + "):" + (d_end.getTime() - baseTime) + "ms");

                ttfbValues.add("" + (d_end.getTime() - baseTime));
                ttfbTexts.add((d_end.getTime() - baseTime) + "ms");

                notifyMessage((d_end.getTime() - baseTime) + "ms, 通常為250ms以內");
                ttfbSummaries.add((d_end.getTime() - baseTime) + "ms, 通常為250ms以內");
			}
			else if (respCode == 200)
			{
		        respStr = ApiConnection.readStream(conn.getInputStream());

				if (respStr != null && !respStr.equals(""))
					notifyMessage("responseString:" + respStr);
				else
					notifyMessage("responseString(null or empty)");

                d_end = Calendar.getInstance().getTime();
                notifyMessage("ResponseTime(getBody)(" + sdf.format(d_end) + "):" + (d_end.getTime() - baseTime) + "ms");
			}
			else
			{
				// For codes of 400 and above HttpURLConnection.getInputStream throws, so those
				// replies end in the catch block rather than reaching the logging below.
				respStr = ApiConnection.readStream(conn.getInputStream());

				if (respStr != null && !respStr.equals(""))
				    notifyMessage("responseString:" + respStr);
				else
				    notifyMessage("responseString(null or empty):" + respStr);

                d_end = Calendar.getInstance().getTime();
                notifyMessage("ResponseTime(getBody)(" + sdf.format(d_end) + "):" + (d_end.getTime() - baseTime) + "ms");
			}

        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	notifyMessage("Orz !!! Exception");
        }
        finally
        {
        	// Disconnecting in finally releases the connection whether or not the probe succeeded.
        	if (conn != null)
        		conn.disconnect();
        }

        notifyMessage("done!");
	}

	// static

	private static TtfbTester instance = null;

	public static synchronized TtfbTester getInstance()
	{
		if (instance == null)
			instance = new TtfbTester();

		return instance;
	}

	private TtfbTester()
	{
		super();
	}

    @Override
    public void attach(Context context, String functionName, Callback callback)
    {
        super.attach(context, functionName, callback);
    }

	/**
	 * Clearing before replacing also empties any list handed to an earlier notifyResult.
	 */
	public void startTest()
	{
		notifyMessage("開始進行TTFB測試");

        if (ttfbValues != null)
        {
        	ttfbValues.clear();
        	ttfbValues = null;
        }

		ttfbValues = new ArrayList();

        if (ttfbTexts != null)
        {
        	ttfbTexts.clear();
        	ttfbTexts = null;
        }

		ttfbTexts = new ArrayList();

        if (ttfbSummaries != null)
        {
        	ttfbSummaries.clear();
        	ttfbSummaries = null;
        }

		ttfbSummaries = new ArrayList();

		final TtfbTester that = this;

		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				// Targets run one after another, so a slow target delays the rest; the released
				// check happens only between probes.
				for (String targetHost : targets)
				{
					if (that.isReleased())
						break;

					String msg = "target:" + targetHost;
					notifyMessage(msg);

					probeUrl(targetHost);
				}

				if (true)
				{
					String msg = "TTFB test:\n";

					Iterator i = ttfbValues.iterator();

					while (i.hasNext())
						msg += ((String) i.next()) + "\n";
				}

				// The order is texts, raw values, then summaries; code 0 is sent even when no
				// probe returned 206.
				that.notifyResult(0, ttfbTexts, ttfbValues, ttfbSummaries);
			}
		});

		t.start();
	}

	/**
	 * A null array becomes empty, so the run reports empty lists at once; the array is kept by
	 * reference and a test starts immediately.
	 */
	public void setTargets(String[] hosts)
	{
		if (hosts == null)
		{
			this.targets = new String[0];
		}
		else
		{
			this.targets = hosts;
		}

		this.startTest();
	}
}
