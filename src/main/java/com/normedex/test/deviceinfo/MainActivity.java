/*
 * Fills the layout's row container with label/value rows for clocks, display metrics, window
 * frame, MAC addresses, vendor model strings, build fields and user agent, then adds four test
 * buttons. onCreate builds the rows at once if READ_PHONE_STATE is held, otherwise
 * onRequestPermissionsResult does so after the prompt. Rows that change later are kept through the
 * TextView addInfoRow returns: the clocks are refreshed by a self-reposting runnable on
 * clockHandler, the window frame by two layout listeners sharing windowTop and bottomInset, and
 * the Wi-Fi MAC by MacPollTask on a timer thread, whose result PollResultRunnable writes on the
 * main thread.
 */
package com.normedex.test.deviceinfo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.net.TextFileReader;

import com.js.litv.home.R;
import com.normedex.lib.utils.Log;

import display.DisplayActivity;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

/**
 * Screen listing device, build, display and network details as label/value rows, plus buttons for
 * other test screens. The rows are built once READ_PHONE_STATE is granted or refused.
 */
public class MainActivity extends DisplayActivity{

    /**
     * Static, so it outlives the instance; showDeviceInfo sets it before the first addInfoRow
     * call, which adds every row here, and the print button walks its children.
     */
    static ViewGroup rowContainer;
    /**
     * Top of the visible display frame, set only by the decor view's layout listener and reused by
     * the content view's listener.
     */
    int windowTop;
    /**
     * Decor height minus content height, recomputed by both layout listeners before each window
     * frame update.
     */
    int bottomInset;
    /**
     * Label column width in pixels; addInfoRow uses it for the label width and the value's left
     * margin, so it must be set before the first row.
     */
    int labelWidth;
    private WifiManager wifiManager;
    TextView wifiMacView;
    /**
     * Wi-Fi state before polling began; MacPollTask turns Wi-Fi back off when this is false.
     */
    boolean wasWifiEnabled;
    private final Handler clockHandler = new Handler();

    /**
     * Returns the ovo.device.model system property only on the four brand|model|device|hardware
     * keys listed below; any other device, a null property or a reflection failure gives an empty
     * string. For example, OVO, OVO-B6, p212 and amlogic form the first key and go on to the
     * lookup.
     */
    public static String getOvoDeviceModel() {
        String ovoModel = "";
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String device = Build.DEVICE;
        String hardware = Build.HARDWARE;
        final String key = brand + "|" + model + "|" + device + "|" + hardware;
        switch (key) {
            case "OVO|OVO-B6|p212|amlogic":
                break;
            case "Android|AOSP on p200|p200|amlogic":
                break;
            case "Android|OVO-B5C|p201_8723|amlogic":
                break;
            case "Google|IMBOX|p281|amlogic":
                break;
            default:
                return ovoModel;
        }

        try {
            // The platform class is reached by reflection, so any lookup or access failure lands
            // in the catch and yields the empty default.
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getDeclaredMethod("get", new Class[]{String.class});
            String prop = (String) get.invoke(systemProperties, new Object[]{"ovo.device.model"});
            if (prop != null) {
                ovoModel = prop;
            }
            return ovoModel;
        } catch (Exception e) {
            return ovoModel;
        }
    }

    /**
     * Returns the persist.vendor.vasott.project_id property only when the brand is TBC in any case
     * and the property equals DMG ignoring case; otherwise, including a null property or a
     * reflection failure, it returns an empty string.
     */
    public static String getTbcProjectId() {
        String tbcProjectId = "";
        try {
            if (!Build.BRAND.equalsIgnoreCase("TBC")) {
                return tbcProjectId;
            }
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getDeclaredMethod("get", new Class[]{String.class});
            String prop = (String) get.invoke(systemProperties, new Object[]{"persist.vendor.vasott.project_id"});
            if (prop == null) {
                return tbcProjectId;
            } else {
                if (prop.equalsIgnoreCase("DMG")) {
                    tbcProjectId = prop;
                }

                return tbcProjectId;
            }
        } catch (Exception e) {
            return tbcProjectId;
        }
    }

    /**
     * Must run after wifiManager is assigned. The task runs at once and then every 300 ms on the
     * Timer's own thread, not the UI thread, and gets the timer so it can cancel itself;
     * wasWifiEnabled is recorded before Wi-Fi is switched on so the task can restore it.
     */
    private void startMacPolling() {
        wasWifiEnabled = wifiManager.isWifiEnabled();
        if (!wasWifiEnabled) wifiManager.setWifiEnabled(true);
        Timer timer = new Timer();
        timer.schedule(new MacPollTask(this, timer), 0, 300);
    }

    /**
     * Called from the timer thread through readWifiMac; a null return keeps MacPollTask polling.
     */
    private String getWifiMac() {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info.getMacAddress();
    }

    // Accessors for MacPollTask
    WifiManager getWifiManager() {
        return wifiManager;
    }

    String readWifiMac() {
        return getWifiMac();
    }

    private void showDeviceInfo() {
        rowContainer = findViewById(R.id.key_val);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // 250 dp converted to pixels and truncated; at density 1.5 this gives 375 px. It has to
        // come before the first addInfoRow call.
        labelWidth = (int) (250 * metrics.density);
        final TextView elapsedTextView = addInfoRow("SystemClock.elapsedRealtime", SystemClock.elapsedRealtime());
        final TextView uptimeTextView = addInfoRow("SystemClock.uptimeMillis", SystemClock.uptimeMillis());
        final Handler handler = clockHandler;
        // First refresh 100 ms after posting, then every 1000 ms because run posts itself again;
        // it keeps going until onDestroy removes the handler's callbacks.
        handler.postDelayed(new Runnable() {
            long elapsedRealtime;
            long uptime;

            public void run() {
                elapsedRealtime = SystemClock.elapsedRealtime();
                uptime = SystemClock.uptimeMillis();
                elapsedTextView.setText("" + elapsedRealtime);
                uptimeTextView.setText("" + uptime);
                handler.postDelayed(this, 1000);
            }
        }, 100);

        addInfoRow("Metrics.density (scaledDensity)", metrics.density + "(" + metrics.scaledDensity + ")");
        addInfoRow("Metrics.densityDpi (x, y)", String.format("%d (%f, %f)", metrics.densityDpi, metrics.xdpi, metrics.ydpi));
        addInfoRow("Metrics.pixels", String.format("%d x %d", metrics.widthPixels, metrics.heightPixels));

        final TextView tvWindowFrame = addInfoRow("Window.frame", "loading...");

        final View decorView = getWindow().getDecorView();
        final View contentView = findViewById(android.R.id.content);
        try {
            decorView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                private Rect windowVisibleDisplayFrame = new Rect();

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only this listener reads the visible display frame; its top is kept in
                    // windowTop so the content listener can reuse it.
                    v.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                    windowTop = windowVisibleDisplayFrame.top;
                    bottomInset = decorView.getHeight() - contentView.getHeight();
                    // Shows decor size, then content height, bottomInset minus windowTop, and
                    // windowTop, which add up to the decor height. For example, decor 1920 x 1080,
                    // content 1000 and top 40 give bottomInset 80 and the text 1920 x 1080 (1000 +
                    // 40 + 40).
                    tvWindowFrame.setText(String.format("%d x %d (%d + %d + %d)", decorView.getWidth(), decorView.getHeight(), contentView.getHeight(), bottomInset - windowTop, windowTop));
                }
            });
        } catch (Throwable e) {
            tvWindowFrame.setText(e.toString());
        }
        try {
            contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    bottomInset = decorView.getHeight() - contentView.getHeight();
                    tvWindowFrame.setText(String.format("%d x %d (%d + %d + %d)", decorView.getWidth(), decorView.getHeight(), contentView.getHeight(), bottomInset - windowTop, windowTop));
                }
            });
        } catch (Throwable e) {
            tvWindowFrame.setText(e.toString());
        }

        String strMac = "";
        try {
            // All whitespace, including a trailing newline, is stripped; an exception's text is
            // appended so the row shows the error, and a null result prints as null.
            strMac = TextFileReader.getInstance().readFile("/sys/class/net/eth0/address");
            if (strMac != null) strMac = strMac.replaceAll("\\s+", "");
        } catch (Exception e) {
            strMac += e;
        }
        addInfoRow("Mac.sys", strMac);

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // Only the interface named eth0 in any case sets strMac; that value or an error
                // message becomes the Mac.eth0 row.
                if (!intf.getName().equalsIgnoreCase("eth0")) continue;
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    strMac = "null";
                } else {
                    StringBuilder buf = new StringBuilder();
                    // Each byte becomes two uppercase hex digits and a colon, and the last colon
                    // is dropped; bytes 0x0A and -1 give 0A:FF, since the formatter treats a
                    // negative byte as unsigned.
                    for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                    if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                    strMac = buf.toString();
                }
            }
        } catch (Throwable e) {
            strMac = "" + e;
        }
        addInfoRow("Mac.eth0", strMac);
        // wifiManager is needed by startMacPolling and wifiMacView by PollResultRunnable, so both
        // are assigned before polling starts.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiMacView = addInfoRow("Mac.wifi", "loading...");
        startMacPolling();

        String brand = Build.BRAND;
        String model = Build.MODEL;
        // Both helpers return empty strings on unrecognised devices, leaving the model unchanged
        // there; a match appends its text with no separator.
        model = model + getOvoDeviceModel() + getTbcProjectId();
        String device = Build.DEVICE;
        String hardware = Build.HARDWARE;

        addInfoRow("ARMA.INFO", String.format("%s", brand + "|" + model + "|" + device + "|" + hardware));
        addInfoRow("VERSION.SDK", String.format("%s (%d)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT));
        addInfoRow("VERSION.CODENAME", Build.VERSION.CODENAME);
        addInfoRow("VERSION.INCREMENTAL", Build.VERSION.INCREMENTAL);


        addInfoRow("Build.BOOTLOADER", Build.BOOTLOADER);
        addInfoRow("Build.BOARD", Build.BOARD);
        addInfoRow("Build.BOOTLOADER", Build.BOOTLOADER);
        addInfoRow("Build.BRAND", Build.BRAND);

        addInfoRow("Build.CPU_ABI/(2)", Build.CPU_ABI + "/" + Build.CPU_ABI2);
        addInfoRow("Build.DEVICE", Build.DEVICE);
        addInfoRow("Build.DISPLAY", Build.DISPLAY);
        addInfoRow("Build.FINGERPRINT", Build.FINGERPRINT);
        addInfoRow("Build.HARDWARE", Build.HARDWARE);
        addInfoRow("Build.HOST", Build.HOST);
        addInfoRow("Build.ID", Build.ID);
        addInfoRow("Build.MANUFACTURER", Build.MANUFACTURER);
        addInfoRow("Build.MODEL", Build.MODEL);
        addInfoRow("Build.PRODUCT", Build.PRODUCT);
        addInfoRow("Build.TAGS", Build.TAGS);
        addInfoRow("Build.TIME", Build.TIME);
        addInfoRow("Build.TYPE", Build.TYPE);
        addInfoRow("Build.USER", Build.USER);

        // The WebView is created only to read its default user agent and is never added to the
        // layout.
        WebView webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        addInfoRow("WebView.Settings.UserAgent", webSettings.getUserAgentString());
        addInfoRow("System.getProperty(\"http.agent\")", System.getProperty("http.agent"));

        ViewGroup buttonContainer = findViewById(R.id.btns);
        Button keyCodesButton = new Button(this);
        keyCodesButton.setText("KeyCodes");
        buttonContainer.addView(keyCodesButton);
        keyCodesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), KeyCodeTest.class);
                // Starting an activity from the application context, which is not an activity,
                // requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplication().startActivity(intent);
            }

        });

        Button clearKeyCodesButton = new Button(this);
        clearKeyCodesButton.setText("clear KeyCodes");
        buttonContainer.addView(clearKeyCodesButton);
        clearKeyCodesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the whole keycodes preferences file; commit writes synchronously on the
                // UI thread.
                SharedPreferences prefs = getSharedPreferences("keycodes", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.commit();
            }

        });

        Button printButton = new Button(this);
        printButton.setText("print");
        buttonContainer.addView(printButton);
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs each row as label, tab, value between start and end markers. The casts rely
                // on every child being a row from addInfoRow, with the label at index 0 and the
                // value at index 1.
                int childCount = rowContainer.getChildCount();
                Log.c("print", "==========================start==========================");

                for (int i = 0; i < childCount; i++) {
                    ViewGroup relative = (ViewGroup) rowContainer.getChildAt(i);
                    TextView label = (TextView) relative.getChildAt(0);
                    TextView value = (TextView) relative.getChildAt(1);
                    Log.c("print", label.getText() + "\t" + value.getText());
                }
                Log.c("print", "===========================end===========================");
            }

        });

        final Button broadcastTestButton = new Button(this);
        broadcastTestButton.setText("test broadcast");
        buttonContainer.addView(broadcastTestButton);
        broadcastTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Activity_BroadcastReceiverTest.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplication().startActivity(intent);
            }

        });
    }

    /**
     * Appends one row to rowContainer and returns its value TextView so callers can update it
     * later. The label is labelWidth pixels wide and the value fills the rest behind a left margin
     * of the same width, so both sit side by side; a null key or value shows as null through
     * concatenation.
     */
    TextView addInfoRow(Object key, Object value) {
        RelativeLayout relative = new RelativeLayout(this);
        LayoutParams layoutParam = new LayoutParams(labelWidth, LayoutParams.WRAP_CONTENT);
        TextView tvTitle = new TextView(this);
        tvTitle.setText(key + "");
        relative.addView(tvTitle, layoutParam);

        TextView tvContent = new TextView(this);
        tvContent.setText(value + "");
        layoutParam = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParam.leftMargin = labelWidth;
        relative.addView(tvContent, layoutParam);
        rowContainer.addView(relative);
        return tvContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // Request code 1 is the one onRequestPermissionsResult handles; the rows are built here
        // only when the permission is already held.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        } else {
            showDeviceInfo();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes every pending callback and message, ending the self-reposting clock runnable so
        // it stops touching views of a destroyed activity.
        clockHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // An interrupted request delivers empty results, and then no rows are built.
                if (grantResults.length == 0) break;
                int grantResult = grantResults[0];
                boolean granted = grantResult == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    Log.b("imei", "permission is granted after requested！");
                    showDeviceInfo();
                } else {
                    Log.b("imei", "permission is not granted after requested！");
                    // Refused (or never to be asked again): the rows are built all the same, as
                    // none of them needs the permission, and it is not asked for again.
                    showDeviceInfo();
                }
                break;
            default:
                break;
        }

    }
}
