/*
 * Measures route length to a set of hosts on a background thread by running bundled binaries.
 * startTest resets the three result lists. The worker then makes sure busybox and traceroute exist
 * in the app's files directory, pings each host to learn its address, and traces that address.
 * Each trace adds its raw output, hop count and hop result to parallel lists, which go to
 * notifyResult when the loop ends or the task is released.
 */
package app.talravan;

import android.content.Context;

import com.normedex.lib.utils.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import task.TaskBase;

public class TraceRouteTester extends TaskBase
{
	private String[] hosts = {"www.video-site.example", "live.cdn-a.example", "stream.cdn-b.example", "vod.cdn-c.example", "pcfree.cdn-a.example"};
	private ArrayList traceOutputs = new ArrayList();
	private ArrayList hopCounts = new ArrayList();
	private ArrayList hopResults = new ArrayList();

	private final String ipv4Pattern =  "(\\d{1,2}|1 \\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d" +
										"\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])";

	private final String looseIpPattern = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";

	private boolean isIpAddress(String s)
	{
		boolean b = false;

		try
		{
			b = Pattern.matches(this.looseIpPattern, s);

			Log.e("TraceRouteTester", "checkIp " + s + " = " + b);
		}
		catch (Exception e)
		{
        	e.printStackTrace();
		}

		return b;
	}


	/**
	 * Runtime.exec splits the command on whitespace, so a host containing spaces would add extra
	 * arguments, and a leading dash would be read as a ping option; both are refused, as are null
	 * and empty values.
	 */
	private boolean isHostArgument(String host)
	{
		if (host == null || host.isEmpty() || host.startsWith("-"))
			return false;

		for (int i = 0; i < host.length(); i++)
		{
			if (Character.isWhitespace(host.charAt(i)) || Character.isISOControl(host.charAt(i)))
				return false;
		}

		return true;
	}


    private void copyAsset(Context context, String src, String dst) throws IOException
    {
        InputStream is = context.getAssets().open(src);

        int size = is.available();
        byte[] bytes = new byte[size];
        is.read(bytes);
        is.close();

        FileOutputStream os = context.openFileOutput(dst, Context.MODE_PRIVATE);
        os.write(bytes);
        os.close();
    }


	/**
	 * Runs without a shell and returns stdout lines followed by stderr lines in one list; stdout
	 * is read to its end before stderr is touched. On an IOException the lines gathered so far are
	 * returned.
	 */
	private List runCommand(String externalCall)
	{
		List results = new ArrayList();
		BufferedReader bf = null, be = null;

		try
		{
			Runtime r = Runtime.getRuntime();
			String line;

			notifyMessage("$ " + externalCall);

			Process process = r.exec(externalCall);

			bf = new BufferedReader(new InputStreamReader(process.getInputStream()), 7777);
			be = new BufferedReader(new InputStreamReader(process.getErrorStream()), 7777);

			while ( (line=bf.readLine()) != null )
			{
				results.add(line);
			    notifyMessage("$ " + line);
			    Log.e("TraceRouteTester", "$ " + line);
			}

			while ( (line=be.readLine()) != null )
			{
				results.add(line);
			    notifyMessage("!! " + line);
			    Log.e("TraceRouteTester", "!! " + line);
			}
		}
		catch(IOException e)
		{
		    e.printStackTrace();
		    return results;
		}

		try
		{
			if (bf != null)
				bf.close();
		}
		catch(Exception e2)
		{
		}

		try
		{
			if (be != null)
				be.close();
		}
		catch(Exception e2)
		{
		}

		return results;
	}


	private String filesDir = "";

	/**
	 * Stderr lines returned by runCommand are counted too, so an error message from traceroute
	 * adds to the hop count.
	 */
	private void traceAndRecord(String cmd)
	{
		List results = runCommand(cmd);

		Iterator i = results.iterator();

		StringBuilder sb = new StringBuilder();

		int count = 0;

		while (i.hasNext())
		{
			String s = (String) i.next();

			sb.append(s + "\n");
			count++;
		}

		this.traceOutputs.add(sb.toString());

		// the first output line is the header, so hops are count - 1
		this.hopCounts.add("" + (count - 1));

		// The verdict uses the raw line count, header included: 3 to 12 lines is normal, 13 to 20
		// is acceptable, and fewer than 3 or more than 20 warns that video playback may suffer.
		// For example, 9 lines record 8 hops as normal; every branch stores count - 1.
		if (count >= 3 && count <= 12)
		{
			notifyMessage(count + ", 正常範圍");
			this.hopResults.add("" + (count - 1) + ""); 
		}
		else if (count >= 3 && count <= 20)
		{
			notifyMessage(count + ", 不理想，但可接受。");
			this.hopResults.add("" + (count - 1) + "");
		}
		else
		{
			notifyMessage(count + ", 播放影片可能會受影響");
			this.hopResults.add("" + (count -1) + "");
		}
	}


	/**
	 * Returns the last IPv4-shaped string in ping's stdout, or an empty string if there is none or
	 * the process fails. Candidates come from the same pattern that isIpAddress checks, so each
	 * one passes and the final match is kept.
	 */
	private String pingForIp(String cmd)
	{
		String ip = "";
		BufferedReader bf = null, be = null;

		try
		{
			Runtime r = Runtime.getRuntime();
			String line;

			notifyMessage("$ " + cmd);

			Process process = r.exec(cmd);

			bf = new BufferedReader(new InputStreamReader(process.getInputStream()), 7777);
			be = new BufferedReader(new InputStreamReader(process.getErrorStream()), 7777);

			String pingOutput = "";

			while ( (line=bf.readLine()) != null )
			{
			    notifyMessage("$ " + line);
			    Log.e("TraceRouteTester", "$ " + line);
			    pingOutput += "\n" + line;
			}

			Pattern p = Pattern.compile(looseIpPattern);

			Matcher m = p.matcher(pingOutput);

			List ips = new ArrayList();

			while (m.find())
				ips.add(m.group());

			// the last address found in the ping output wins
			Iterator i = ips.iterator();

			while (i.hasNext())
			{
				String ip_candidate = (String) i.next();

				if (this.isIpAddress(ip_candidate))
					ip = ip_candidate;
			}


			while ( (line=be.readLine()) != null )
			{
			    notifyMessage("!! " + line);
			    Log.e("TraceRouteTester", "!! " + line);
			}
		}
		catch (IOException e)
		{
		    e.printStackTrace();
		    return ip;
		}

		try
		{
			if (bf != null)
				bf.close();
		}
		catch(Exception e2)
		{
		}

		try
		{
			if (be != null)
				be.close();
		}
		catch(Exception e2)
		{
		}

		return ip;
	}


	/**
	 * An empty address from a failed ping skips the trace, so that host adds nothing to the lists.
	 * filesDir must already be set by startTest; -m 21 caps the trace at 21 hops.
	 */
	private void traceRoute(String domainName)
	{
		if (this.isReleased())
			return;

		if (domainName != null && !domainName.equalsIgnoreCase(""))
		{
			String cmd = "." + filesDir + "/traceroute -m 21 " + domainName;

			traceAndRecord(cmd);
		}
	}


	// static

	private static TraceRouteTester instance = null;

	/**
	 * Every caller shares one instance and so the same host array and result lists.
	 */
	public static synchronized TraceRouteTester getInstance()
	{
		if (instance == null)
			instance = new TraceRouteTester();

		return instance;
	}

	private TraceRouteTester()
	{
		super();
	}


	/**
	 * openFileInput serves only as an existence test. A missing binary is copied from the assets,
	 * and chmod 700 makes it executable by the app; a file already present is neither re-copied
	 * nor re-chmodded. Failures are printed and ignored.
	 */
	private void verifyOrCopyBinary(Context context, String fileName)
	{
		try
		{
			InputStream existing = context.openFileInput(fileName);

			try
			{
				existing.close();
			}
			catch (IOException e2)
			{
			}

			notifyMessage("varifyFile:  " + fileName + " - OK");

		}
		catch (FileNotFoundException ffne)
		{
		    try
		    {
		    		this.copyAsset(context, fileName, fileName);

					String chmodCmd = "chmod 700 " + filesDir + "/" + fileName;
					notifyMessage("copyFile:  " + fileName + " - OK");
					notifyMessage("exe:  " + chmodCmd);
					this.runCommand(chmodCmd);
		    }
		    catch (Exception e)
		    {
		      	e.printStackTrace();
		    }
		}
	}


	private void installBusybox()
	{
		this.verifyOrCopyBinary(this.context, "busybox");
	}


	private void installTraceroute()
	{
		this.verifyOrCopyBinary(this.context, "traceroute");
	}


    @Override
    public void attach(Context context, String functionName, Callback callback)
    {
        super.attach(context, functionName, callback);
    }


	/**
	 * Clearing before replacing also empties any list passed to an earlier notifyResult. filesDir
	 * is read here, on the calling thread, before the worker starts.
	 */
	public void startTest()
	{
		notifyMessage("開始進行路由測試");

        if (traceOutputs != null)
        {
        	traceOutputs.clear();
        	traceOutputs = null;
        }

		traceOutputs = new ArrayList();

        if (hopCounts != null)
        {
        	hopCounts.clear();
        	hopCounts = null;
        }

		hopCounts = new ArrayList();

        if (hopResults != null)
        {
        	hopResults.clear();
        	hopResults = null;
        }

		hopResults = new ArrayList();

		this.filesDir = this.context.getFilesDir().getAbsolutePath();

		final TraceRouteTester that = this;

		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				installBusybox();
				installTraceroute();

				// traceroute is given the pinged address rather than the name; hosts failing
				// isHostArgument are skipped without adding a result.
				for (String targetHost : hosts)
				{
					if (that.isReleased())
						break;

					if (!isHostArgument(targetHost))
						continue;

					String cmd = "/system/bin/ping -w 3 -c 3 " + targetHost;

					String ip = pingForIp(cmd);

					traceRoute(ip);
				}

				// Code 0 is sent whether every host was traced, some were skipped, or the loop
				// stopped on release.
				that.notifyResult(0, hopCounts, traceOutputs, hopResults);
			}
		});

		t.start();
	}

	/**
	 * A null array becomes empty, so the run reports empty lists at once; the array is kept by
	 * reference and a test starts immediately.
	 */
	public void setHosts(String[] hosts)
	{
		if (hosts == null)
		{
			this.hosts = new String[0];
		}
		else
		{
			this.hosts = hosts;
		}

		this.startTest();
	}
}
