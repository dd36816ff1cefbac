/*
 * Runs ping against a list of hosts on a background thread and hands the collected console output
 * to the base task's listener. Before pinging, it copies the busybox and traceroute assets into
 * the app's private files directory when they are missing and makes them executable with chmod.
 * startTest rebuilds the result lists, captures the files directory and starts the worker, which
 * adds one output string per host and ends with a single notifyResult call. testHosts swaps the
 * host list and restarts. One shared instance comes from getInstance.
 */
package app.talravan;

import android.content.Context;
import android.content.res.AssetManager;

import com.normedex.lib.utils.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import task.TaskBase;

public class PingTester extends TaskBase {
    private final String ipv4Pattern = "(\\d{1,2}|1 \\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])";
    private final String ipv4LoosePattern = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";
    /**
     * Default targets. Each entry is appended to the ping command line exactly as given. testHosts
     * replaces the array.
     */
    private String hosts[] = new String[]{
            "vod-cdn.example",
            "stream.example",
            "cdn-b.example",
    };
    private static PingTester instance;
    /**
     * Holds one entry per pinged host: every stdout and stderr line of that run, joined with
     * newlines.
     */
    private ArrayList outputs = new ArrayList<String>();
    private ArrayList warnings = new ArrayList<String>();
    private ArrayList errors = new ArrayList<String>();
    /**
     * Absolute path of the app's private files directory. It is filled in by startTest and used by
     * installBinary for the chmod path, so it stays empty until a test has been started.
     */
    private String filesDir = "";

    private PingTester() {
    }

    /**
     * Creates the single instance lazily. The method is synchronized so that two threads calling
     * at once cannot each create one.
     */
    public static synchronized PingTester getInstance() {
        if (instance == null) {
            instance = new PingTester();
        }
        return instance;
    }

    /**
     * Sizes the buffer from available() and fills it with one read, then writes it to destFileName
     * in the app's private files directory. MODE_PRIVATE without append replaces any existing file
     * of that name.
     */
    private void copyAsset(Context context, String srcFileName, String destFileName) throws IOException {
        AssetManager assetManager = context.getAssets();
        InputStream in = assetManager.open(srcFileName);   // Source Path
        byte[] buffer = new byte[in.available()];
        in.read(buffer);
        in.close();
        FileOutputStream fos = context.openFileOutput(destFileName, context.MODE_PRIVATE);
        fos.write(buffer);
        fos.close();
    }

    /**
     * Runs the command through Runtime.exec and returns stdout lines followed by stderr lines.
     * Each line is also sent to notifyMessage and the log, prefixed with "$ " for stdout and "!! "
     * for stderr. stdout is read to its end before stderr is touched. On an IOException, including
     * a command that cannot start, the lines gathered so far are returned, so an empty list can
     * mean either no output or no process.
     */
    private List execCommand(String command) {
        List list = new ArrayList<String>();
        Process process = null;
        BufferedReader reader = null;
        BufferedReader readerError = null;
        try {
            process = Runtime.getRuntime().exec(command);

            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 7777);
            readerError = new BufferedReader(new InputStreamReader(process.getErrorStream()), 7777);
            String line;
            while ((line = reader.readLine()) != null) {
                list.add(line);
                notifyMessage("$ " + line);
                Log.e("PingTester", "$ " + line);
            }
            while ((line = readerError.readLine()) != null) {
                list.add(line);
                notifyMessage("!! " + line);
                Log.e("PingTester", "!! " + line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return list;
        }
        // Close failures are swallowed so that the collected lines are still returned.
        try {
            reader.close();
        } catch (Exception ex) {
        }
        try {
            readerError.close();
        } catch (Exception ex) {
        }
        return list;
    }

    /**
     * Collapses a command's output into one string, so lines ["a", "b"] become "a\nb\n". The exit
     * status is never checked, so a failed ping still adds its error text as an entry.
     */
    private void runAndRecord(String cmd) {
        List output = execCommand(cmd);
        StringBuilder sb = new StringBuilder();
        for (Object line : output) {
            sb.append(line + "\n");
        }
        this.outputs.add(sb.toString());
    }

    /**
     * Probes for the file with openFileInput. If it opens, the binary counts as installed and
     * nothing is copied, so an existing copy is never refreshed. Only on FileNotFoundException is
     * the same-named asset copied and chmod 700 run on filesDir/binary, which is why filesDir must
     * already be set. Other IO errors on the probe are ignored, and copy or chmod failures are
     * only printed.
     */
    private void installBinary(Context context, String binary) {
        try {
            context.openFileInput(binary).close();
            notifyMessage("varifyFile:  " + binary + " - OK");
        } catch (FileNotFoundException ex) {
            try {
                copyAsset(context, binary, binary);
                String exe = "chmod 700 " + filesDir + "/" + binary;
                notifyMessage("copyFile:  " + binary + " - OK");
                notifyMessage("exe:  " + exe);
                execCommand(exe);
            } catch (Exception exx) {
                exx.printStackTrace();
            }
        } catch (IOException ignored) {
        }
    }

    private void installBusybox() {
        installBinary(context, "busybox");
    }

    private void installTraceroute() {
        installBinary(context, "traceroute");
    }

    @Override
    public void attach(Context context, String ownerId,
                       Callback listener) {
        super.attach(context, ownerId, listener);
    }

    /**
     * The old lists are cleared before they are replaced, so any list a listener kept from an
     * earlier notifyResult is emptied here as well.
     */
    public void startTest() {
        notifyMessage("開始進行路由測試");
        if (outputs != null) {
            outputs.clear();
            outputs = null;
        }
        outputs = new ArrayList<>();
        if (warnings != null) {
            warnings.clear();
            warnings = null;
        }
        warnings = new ArrayList<>();
        if (errors != null) {
            errors.clear();
            errors = null;
        }
        errors = new ArrayList<>();
        // Read on the caller's thread before the worker starts, because installBinary builds the
        // chmod path from it.
        filesDir = context.getFilesDir().getAbsolutePath();
        // The binaries are installed first, then the hosts are pinged in order. The loop stops
        // early once the task is released. notifyResult fires exactly once at the end, even after
        // an early stop or when there are no hosts.
        new Thread(new Runnable() {
            public void run() {
                installBusybox();
                installTraceroute();
                for (String host : hosts) {
                    if (isReleased()) {
                        break;
                    }
                    // -w 3 caps each ping at 3 seconds and -c 3 asks for three echo requests, so
                    // one host takes at most about 3 seconds.
                    runAndRecord("/system/bin/ping -w 3 -c 3 " + host);
                }
                notifyResult(0, warnings, outputs, errors);
            }
        }).start();
    }

    /**
     * A null argument becomes an empty array, so the restarted run pings nothing and reports empty
     * lists. The array is kept as passed, and every call starts a new run at once.
     */
    public void testHosts(String[] ping) {
        if (ping == null) {
            hosts = new String[]{};
        } else {
            hosts = ping;
        }
        // restart
        startTest();
    }
}
