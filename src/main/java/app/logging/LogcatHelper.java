/*
 * Records logcat output into password-protected zip files in a logs folder under the app's
 * internal files directory. requestRestart and requestStop post messages to a Handler on the main
 * looper, which starts or stops capture. A background thread runs 'logcat -v time' and sends each
 * line back to that Handler, which writes it into the open zip entry, so file writes stay on the
 * main thread. A one-minute timer flushes, opens a new file once the current one passes 1.5 MiB
 * and keeps the three newest files. writeLine and logDebug add logcat-style lines through the same
 * Handler; init must run before capture.
 */
package app.logging;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public class LogcatHelper {

    private static final LogcatHelper instance = new LogcatHelper();

    private final boolean enabled = true;
    private ZipOutputStream zipWriter;
    private File logFile;
    private File logDir;
    /**
     * When true, logDebug also passes each message to Android's Log.v.
     */
    private boolean verbose = false;

    /**
     * Date-time text for file and entry names: date, hour, minute, then milliseconds, since SSS is
     * milliseconds.
     */
    SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd-HHmmSSS");
    /**
     * Its output, from the current hour, minute and year, is the zip password, so each file's
     * password depends on when it was opened.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmyyyy");

    private String logsDirPath = "";
    private String macAddress = "";
    /**
     * Raw file stream under zipWriter, kept so it can be synced to disk and closed on its own.
     */
    private FileOutputStream fileStream;
    private CountDownTimer rotateTimer = null;

    // 3389: write a log line, 3391: start capturing, 3392: stop capturing
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so line writes, starts and stops never overlap; lines from the
        // capture thread and from writeLine both arrive here.
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3389: {
                    String result = (String) msg.obj;
                    // Null payloads and lines with these two timestamp messages are dropped.
                    if (result == null || result.contains("Invalid timestamps") || result.contains("invalid dts/pts")) {
                        return;
                    }
                    // Lines queued before a stop are handled after it; running is false by then,
                    // so they are discarded instead of reaching a closed or null stream.
                    if (running) {
                        try {
                            String s = result + "\r\n";
                            // Bytes use the default charset; any write failure, including
                            // OutOfMemoryError, is ignored and the next line is tried.
                            zipWriter.write(s.getBytes());
                        } catch (Exception | OutOfMemoryError error) {
                        }
                    }
                }
                break;
                case 3391:
                    startCapture();
                    break;
                case 3392:
                    stopCapture();
                    break;
                default:
                    break;
            }
        }
    };

    private ZipParameters createZipParameters(
            CompressionMethod compressionMethod,
            boolean encrypt,
            EncryptionMethod encryptionMethod,
            AesKeyStrength aesKeyStrength) {
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(compressionMethod);
        parameters.setEncryptionMethod(encryptionMethod);
        parameters.setAesKeyStrength(aesKeyStrength);
        parameters.setEncryptFiles(encrypt);
        return parameters;
    }

    /**
     * 1,572,864 bytes is 1.5 × 1,048,576 (1.5 MiB), the size past which a timer check opens a new
     * file.
     */
    private static final Long maxLogSize = 1572864L;
    private boolean running = false;
    /**
     * Incremented by requestRestart; each capture thread records it at start and stops forwarding
     * once it differs.
     */
    private int generation = 0;
    private Executor executor = null;

    private LogcatHelper() {
        executor = Executors.newFixedThreadPool(1);
    }

    private void startCapture() {

        // A start while running stops the current capture first, so capture restarts with a new
        // file and reader.
        if (running)
            stopCapture();
        // running is set and a file opened before the reader thread starts, so its first lines are
        // written rather than dropped.
        running = true;
        Log.i("LogcatHelper", "start !!!!!");
        openNewLogFile();
        startRotateTimer();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Read once the thread runs; requestRestart increments before posting the start
                // message, so this thread sees the new value and older threads see a mismatch.
                int my_gen = generation;
                Process process = null;
                BufferedReader reader = null;
                try {
                    String line;
                    // '-v time' puts date and time before each line; readLine blocks until logcat
                    // prints or ends.
                    process = Runtime.getRuntime().exec("logcat -v time");
                    reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    while ((line = reader.readLine()) != null) {
                        // Checked only after a line arrives, so a stale reader idles until logcat
                        // prints again and then exits.
                        if (!running || my_gen != generation)
                            break;
                        Message message = handler.obtainMessage();
                        message.what = 3389;
                        message.obj = line;
                        handler.sendMessage(message);
                    }
                    process.destroy();
                } catch (Exception | OutOfMemoryError e) {
                    // A failed reader asks the main looper to start capture again.
                    // Any error in that request is ignored.
                    try {
                        handler.sendEmptyMessage(3391);
                    } catch (Exception ea) {
                    }
                }
            }

        });
        t.start();

    }

    /**
     * Order matters: the timer is cancelled so it cannot reopen a file, running is cleared so
     * queued lines are dropped, then the streams are closed.
     */
    private void stopCapture() {
        Log.i("LogcatHelper", "stop !!!!!");
        cancelRotateTimer();
        running = false;
        closeStreams();

    }

    private void cancelRotateTimer() {
        if (rotateTimer != null) {
            rotateTimer.cancel();
            rotateTimer = null;
        }
    }

    /**
     * A missing file, deleted or never opened, is replaced at once; otherwise the flush pushes
     * buffered output out so length() is current for the size check.
     */
    private void flushAndRotateIfFull() {
        if (logFile != null && logFile.exists()) {
            try {
                if (zipWriter != null)
                    zipWriter.flush();
            } catch (Exception ex) {
            }
            // Example: at 1,600,000 bytes the file exceeds 1,572,864, so it is closed and a new
            // zip is started.
            if (logFile.length() > maxLogSize) {
                openNewLogFile();
            }
        } else {
            openNewLogFile();
        }
    }

    private void deleteOldLogs() {
        if (logDir != null && logDir.isDirectory()) {
            File[] files = logDir.listFiles();
            if (files != null && files.length > 0) {
                if (files.length > 1) {
                    // Oldest first by modification time; with five files, indices 0 and 1 are
                    // deleted and the three newest stay. Every file in the directory counts, not
                    // only log zips.
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                            return Long.compare(f1.lastModified(), f2.lastModified());
                        }
                    });

                    // keep only 3 newest
                    if (files.length > 3) {
                        for (int i = 0; i < (files.length - 3); i++) {
                            File oldFile = files[i];
                            if (oldFile != null)
                                oldFile.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes the entry, syncs the file, then closes the zip and file streams; the fields are
     * nulled only if no exception escapes the outer try.
     */
    private void closeStreams() {
        try {
            if (zipWriter != null) {
                zipWriter.flush();
                zipWriter.closeEntry();
                if (fileStream != null) {
                    try {
                        fileStream.flush();
                        fileStream.getFD().sync();
                    } catch (Exception ex) {
                    }
                }
                zipWriter.close();
                try {
                    if (fileStream != null)
                        fileStream.close();
                } catch (Exception ex) {
                }
            }
            zipWriter = null;
            fileStream = null;
            logFile = null;
        } catch (Exception ex) {
        }

    }

    private void startRotateTimer() {
        cancelRotateTimer();
        // Sixty-second countdown whose onTick is empty; onFinish flushes, rotates, prunes and
        // starts a new timer, giving one check per minute until cancelled.
        rotateTimer = new CountDownTimer(1000 * 60, 1000 * 5) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                flushAndRotateIfFull();
                deleteOldLogs();
                startRotateTimer();
            }
        };
        rotateTimer.start();
    }

    /**
     * Closes any current file, then opens log-<time>-<mac>.zip holding entry log-<time>-<mac>.txt,
     * encrypted with the time-based password. Failures are swallowed and may leave zipWriter null,
     * so lines are lost until the next timer check opens a file.
     */
    private void openNewLogFile() {
        closeStreams();
        String dateTime = fileNameFormat.format(new Date());
        String zipPassword = timeFormat.format(new Date());
        try {
            String fileName = "log-_date_-_mac_.zip"
                    .replace("_date_", dateTime)
                    .replace("_mac_", this.macAddress);
            // logsDirPath is empty until init, so without init this path starts at the root
            // separator.
            logFile = new File(this.logsDirPath + File.separator + fileName);
            final boolean compressing = true;
            ZipParameters parameters = createZipParameters(
                    CompressionMethod.DEFLATE,
                    compressing,
                    EncryptionMethod.ZIP_STANDARD,
                    AesKeyStrength.KEY_STRENGTH_128);
            String internalZipFileName = "log-_date_-_mac_.txt"
                    .replace("_date_", dateTime)
                    .replace("_mac_", this.macAddress);
            parameters.setFileNameInZip(internalZipFileName);
            zipWriter = createZipWriter(logFile, compressing, zipPassword.toCharArray());
            zipWriter.putNextEntry(parameters);
        } catch (Exception ex) {
        }
    }

    public static LogcatHelper getInstance() {
        return instance;
    }

    private ZipOutputStream createZipWriter(File file, boolean encrypt, char[] password) throws IOException {
        // Any leftover stream is synced and closed first; FileOutputStream truncates a file of the
        // same name.
        if (fileStream != null) {
            try {
                fileStream.flush();
                fileStream.getFD().sync();
                fileStream.close();
                fileStream = null;
            } catch (Exception ex) {
            }
        }
        fileStream = new FileOutputStream(file);
        if (encrypt)
            return new ZipOutputStream(fileStream, password);
        else
            return new ZipOutputStream(fileStream);
    }

    /**
     * generation is raised before the start message is posted, so the current reader exits on its
     * next line; the start itself runs on the main looper whatever thread calls this.
     */
    public void requestRestart() {
        generation++;
        Message message = handler.obtainMessage();
        message.what = 3391;
        handler.sendMessage(message);
    }

    public void requestStop() {
        Message message = handler.obtainMessage();
        message.what = 3392;
        handler.sendMessage(message);
    }

    public void writeTestLines() {
        // Queues 40 long debug lines, two for each i from 0 to 19 with i appended; nothing is
        // queued while capture is stopped.
        for (int i = 0; i < 20; i++) {
            logDebug("Garbage", "3.14159265358979323846264338327950288419716939937510582097494459230781640628620899862803482534211706798214...." + i);
            logDebug("Garbage", "2.71828182845904523536028747135266249775724709369995957496696762772407663035354759457138217852516642742746...." + i);
        }
    }

    /**
     * Builds a line shaped like logcat -v time output; e.g. Log.WARN, tag Net and msg down give
     * '<MM-dd HH:mm:ss.SSS> W/Net(9527): down'. Unknown levels fall back to D.
     */
    public synchronized void writeLine(int level, String tag, String msg) {
        if (!running)
            return;

        String kind = " D/";
        switch (level) {
            case Log.DEBUG:
                kind = " D/";
                break;
            case Log.ERROR:
                kind = " E/";
                break;
            case Log.INFO:
                kind = " I/";
                break;
            case Log.VERBOSE:
                kind = " V/";
                break;
            case Log.WARN:
                kind = " W/";
                break;
            default:
                kind = " D/";
                break;
        }

        SimpleDateFormat simpleDate = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
        Message message = handler.obtainMessage();
        message.what = 3389;
        message.obj = simpleDate.format(new Date()) + kind + tag + "(9527): " + msg;
        handler.sendMessage(message);
    }

    public synchronized void logDebug(String tag, String msg) {
        if (!running)
            return;

        if (verbose)
            Log.v(tag, msg);

        writeLine(Log.DEBUG, tag, msg);
    }

    public String getLogFileName() {
        // Null when no file is open or it is not on disk yet; getLogFilePath follows the same
        // rule.
        if (logFile != null && logFile.exists() && logFile.isFile())
            return logFile.getName();
        return null;
    }

    public String getLogFilePath() {
        if (logFile != null && logFile.exists() && logFile.isFile())
            return logFile.getAbsolutePath();
        return null;
    }

    public void init(Context context, String macAddress) {
        // Logs go in a 'logs' folder under the app's internal files directory; mkdir has no effect
        // if it already exists.
        logsDirPath = context.getFilesDir().getAbsolutePath() + File.separator + "logs";
        // A null macAddress makes String.replace throw inside openNewLogFile, where it is caught,
        // so no file is opened.
        this.macAddress = macAddress;
        File dir = new File(logsDirPath);
        dir.mkdir();
        logDir = new File(logsDirPath);
    }

    public void setVerbose(boolean val) {
        verbose = val;
    }
}
