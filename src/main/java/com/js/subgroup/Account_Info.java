/*
 * A login panel for remote-driven screens that offers two ways to sign in: typing an account and
 * password, which hands off to LoginIntents.login, or scanning a QR code. setData stores the
 * owning SettingActivity and schedules fetchQrCodeTask on the main handler. That task requests a
 * code, draws it with createQrBitmap, shows it through updateQrView, opens a server-sent event
 * stream with startSse and arms startQrTimeout so that a fresh code is fetched when the current
 * one expires. When the stream reports an account, the account is saved and applied to the
 * activity; when the current stream ends, clearPasscodeTask blanks the code and shows the refresh
 * button. Left and right focus links run either through the refresh button or straight to the
 * account field, depending on whether that button is visible.
 */
package com.js.subgroup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.js.litv.home.R;
import com.js.litv.settings.ForgotPasswordActivity;
import com.js.litv.settings.SettingActivity;
import com.normedex.lib.data.account.GetLoginQRCode;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.account.object.QRCodeLogin;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.KeyboardEngEditText;
import com.normedex.lib.view.ToastHelper;

import app.mac.MacAddressUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.intent.LoginIntents;

import app.store.MacStore;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;
import okhttp3.sse.EventSources;

import org.json.JSONObject;

import app.config2.AccountServiceDataParser;
import app.config2.DataObject;
import app.config2.NoAuthUrlDeployer;
import app.config2.PuidHandler;
import app.error.ServiceError;
import app.device2.DeviceIdentity;

/**
 * The only constructor takes an AttributeSet, so the panel is built by layout inflation.
 * setNextFocusLeftId should run before a code is shown, because updateQrView reads focusLeftView.
 * If it is still null there, the resulting exception is caught inside updateQrView and the focus
 * links are left as they were, although the text and image updates made before that step still
 * apply.
 */
public class Account_Info extends RelativeLayout {

    private KeyboardEngEditText accountInput = null;
    private KeyboardEngEditText passwordInput = null;
    private Button loginButton = null;
    private Button registerButton = null;
    private Button qrCodeButton = null;
    private Button forgotButton = null;

    private ImageView qrCodeImage;
    private TextView passcodeText;
    private TextView errorMessage = null;
    private TextView messageText;
    private TextView loginMessage = null;

    private View focusLeftView;

    private SettingActivity settingActivity;

    /**
     * Cleared by loadingTimer when its countdown finishes. fetchQrCodeTask returns early while
     * this flag is true.
     */
    private Boolean busy = false;

    /**
     * Holds the stream for the code currently shown. postClearPasscode compares against it by
     * identity, and isQrReady treats a non-null value as one half of its readiness test.
     */
    private EventSource sseCall;

    /**
     * Holds the last successful QR response and is set to null when a request fails. Its expiry
     * timestamp sets the length of the refresh timer.
     */
    private QRCodeLogin qrCodeLogin;

    /**
     * Carries SSE results, timer expiry and clears onto the UI thread. Because removeCallbacks
     * drops every pending post of a runnable, setData and the refresh button can cancel a queued
     * fetch before posting a new one, so at most one fetch waits at a time.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Cancelling a CountDownTimer that is not running has no effect, so this can be called before
     * every fetch without checking the timer's state.
     */
    private void cancelLoadingTimer() {
        if (loadingTimer != null) {
            loadingTimer.cancel();
        }
    }

    /**
     * A two-second countdown with one-second ticks. The ticks do nothing; only onFinish matters,
     * and it clears busy so a later fetch can go ahead.
     */
    private final CountDownTimer loadingTimer = new CountDownTimer(2000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            busy = false;
        }
    };

    /**
     * Posted after the current stream closes or fails. It acts only while a code is on screen,
     * resetting the label and the image and revealing the refresh button. The empty-code check
     * turns a second end event, or one that follows resetQrCode, into a no-op.
     */
    private final Runnable clearPasscodeTask = new Runnable() {
        @Override
        public void run() {
            if (!passcodeText.getText().toString().isEmpty()) {
                qrCodeButton.setVisibility(View.VISIBLE);
                passcodeText.setText("");
                messageText.setText("驗證碼");
                qrCodeImage.setImageResource(R.drawable.none);
            }
        }
    };

    /**
     * First blanks the display and hides the refresh button, then requests a code tied to this
     * device's MAC value, local PUID, fingerprint and project code. On success the code is drawn,
     * the status stream opened and the expiry timer armed. On failure the panel shows a
     * manual-refresh message with the refresh button visible.
     */
    private final Runnable fetchQrCodeTask = new Runnable() {

        @Override
        public void run() {
            if(busy){
                busy = true;
                loadingTimer.start();
                ToastHelper.showToast(getContext(), "處理中，請稍候…", 2000);
                return;
            }
            passcodeText.setText("");
            messageText.setText("驗證碼");
            qrCodeImage.setImageResource(R.drawable.none);
            cancelLoadingTimer();
            qrCodeButton.setVisibility(View.GONE);
            try {
                PuidHandler puidHandler = new PuidHandler(getContext());
                String puid = puidHandler.getLocalPuid();
                String macValue = MacAddressUtils.getDefaultInstance().getMacValue();
                AccountServiceDataParser.getInstance().getLoginQRCode(
                        macValue, puid, DeviceIdentity.getDeviceFingerprint(), DeviceIdentity.getProjectCode(), new DataCallback() {
                            @Override
                            public void Success(DataObject dataObject) {
                                GetLoginQRCode result = (GetLoginQRCode) dataObject;
                                qrCodeLogin = result.qrCodeLogin;
                                Log.e("Account_Info", qrCodeLogin.getRedirectUri());
                                String qrCodeUrl = qrCodeLogin.getRedirectUri();
                                String passCode = qrCodeLogin.getVerifyCode();
                                String deviceId = qrCodeLogin.getQrcodeDeviceId();
                                String token = qrCodeLogin.getQrcodeToken();

                                Bitmap qrCodeBitmap = null;
                                try {
                                    // Asks for 202 by 202 pixels. createQrBitmap sets a one-module
                                    // margin and gives each matrix cell its own pixel.
                                    qrCodeBitmap = createQrBitmap(qrCodeUrl, BarcodeFormat.QR_CODE, 202, 202);
                                } catch (WriterException e) {
                                    throw new RuntimeException(e);
                                }

                                updateQrView(qrCodeUrl, passCode, "驗證碼", qrCodeBitmap);

                                // The QR device id and token identify this code to the status
                                // stream, which pushes the account once the code is confirmed.
                                startSse(deviceId, token);
                                // The expiry is read as epoch milliseconds, so the remaining time
                                // is that value minus now; an expiry 300000 ms ahead gives a
                                // 300000 ms timer. An expiry already past gives zero or less, and
                                // a CountDownTimer started with that finishes at once, so a new
                                // code is fetched immediately. A value that is not a number throws
                                // NumberFormatException inside this callback.
                                long expiresTimestamp = Long.parseLong(qrCodeLogin.getExpiresTimestamp());
                                long timeout = expiresTimestamp - System.currentTimeMillis();
                                startQrTimeout(timeout);
                            }

                            @Override
                            public void Fail(ServiceError serviceError) {
                                // Passing an empty URL and an empty code makes updateQrView show
                                // the blank image and the refresh button, and route focus through
                                // that button.
                                qrCodeLogin = null;
                                updateQrView("", "", "請手動刷新 QR Code", null);
                            }
                        }
                );
            } catch (Exception ignored) {

            }
        }
    };


    /**
     * A new timer is created for each code by startQrTimeout; the old one is cancelled first,
     * never reused.
     */
    private CountDownTimer qrTimeoutTimer = null;

    // Listens on a server-sent event stream for the QR code login to be confirmed.
    private void startSse(String deviceId, String token) {
        try {
            // Only one stream is kept open. The previous one is cancelled before a new QR code's
            // stream starts, and is no longer the current one when its cancellation ends it.
            EventSource previous = sseCall;
            sseCall = null;
            if (previous != null) {
                previous.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Day-long connect and read timeouts keep a long, silent wait for the confirmation
            // from ending the stream as a timeout failure.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(1, TimeUnit.DAYS)
                    .readTimeout(1, TimeUnit.DAYS)
                    .build();
            // The base URL comes from the NoAuthUrlDeployer config under the service name
            // sse_qrcode. The two placeholders are replaced literally: id d1 and token t1 give
            // prefix/check-status?qrcode_device_id=d1&qrcode_token=t1. A null id or token makes
            // replace throw, which the outer catch logs, and no stream is opened.
            String urlPrefix = NoAuthUrlDeployer.getInstance().getConfig().getUrlByServiceName("sse_qrcode");
            String url = urlPrefix + "/check-status?qrcode_device_id=${qrcodeDeviceId}&qrcode_token=${qrcodeToken}";
            url = url.replace("${qrcodeDeviceId}", deviceId);
            url = url.replace("${qrcodeToken}", token);
            Request request = new Request.Builder()
                    .url(url)
                    .header("Content-Type", "text/event-stream")
                    .addHeader("Accept", "text/event-stream")
                    .addHeader("Cache-Control", "no-cache")
                    .addHeader("Connection", "keep-alive")
                    .addHeader("Transfer-Encoding", "chunked")
                    .build();
            // OkHttp calls these methods on its own threads, not the UI thread, so every UI effect
            // is posted through mainHandler.
            EventSourceListener eventSourceListener = new EventSourceListener() {
                // Runs on the main thread. It hands the account to the activity, then calls the
                // activity's onFocusChanged with focusLeftView as the focused view.
                private void applyAccount(Account account) {
                    settingActivity.setSignedInAccount(account);
                    settingActivity.onFocusChanged(focusLeftView, true);
                }

                @Override
                public void onClosed(EventSource eventSource) {
                    super.onClosed(eventSource);
                    Log.debug("SSE", "Connection Closed");
                    postClearPasscode(eventSource);
                }

                @Override
                public void onEvent(EventSource eventSource, String id, String type, String data) {
                    super.onEvent(eventSource, id, type, data);
                    Log.debug("SSE", "On Event Received! id -: " + id);
                    Log.debug("SSE", "On Event Received! type -: " + type);
                    Log.debug("SSE", "On Event Received! Data -: " + data);
                    // Only check_status events with a non-empty JSON body are acted on. An event
                    // without account_id changes nothing, so the code stays on screen while the
                    // stream keeps waiting.
                    if (type != null) {
                        if (type.equalsIgnoreCase("check_status") && data != null && !data.isEmpty()) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                if (jsonObject.has("account_id")) {
                                    Account account = new Account();
                                    account.setAccountId(jsonObject.optString("account_id"));
                                    // The stored device id is this device's MAC value, not the QR
                                    // device id used in the stream URL.
                                    account.setDeviceId(MacAddressUtils.getDefaultInstance().getMacValue());
                                    // optString returns an empty string for a missing key, so an
                                    // absent token or mobile number is stored as empty rather than
                                    // null.
                                    account.setToken(jsonObject.optString("login_token"));
                                    account.setMobileNumber(jsonObject.optString("masked_mobile_number"));
                                    // Saving happens here on the stream's thread; only the
                                    // activity update is posted to the UI thread.
                                    AccountServiceDataParser.getInstance().saveAccount(account, settingActivity);
                                    mainHandler.post(() -> applyAccount(account));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(EventSource eventSource, Throwable t, Response response) {
                    super.onFailure(eventSource, t, response);
                    Log.debug("SSE", "On Failure -: ${response?.body?.string()}");
                    postClearPasscode(eventSource);
                }

                @Override
                public void onOpen(EventSource eventSource, Response response) {
                    super.onOpen(eventSource, response);
                    Log.debug("SSE", "Connection Opened");
                }
            };
            // The stored reference is what later cancels act on and what postClearPasscode's
            // identity check compares against.
            sseCall = EventSources.createFactory(okHttpClient)
                    .newEventSource(request, eventSourceListener);
            Log.e("SSE", "SSE request!!!");
            sseCall.request();
        } catch (Exception e) {
            e.printStackTrace();
            Log.warn("SSE", "SSE OUT!!!");
        }
    }

    // Fetches a new QR code once the current one expires.
    private void startQrTimeout(long timeout) {
        Log.e("Account_Info", "countdownTimerForQrCodeTimeout = " + timeout);
        // Cancelling first keeps a single expiry timer per code. An older timer left running would
        // fire an extra fetch.
        cancelQrTimeoutTimer();
        // The interval equals the whole timeout and onTick is empty, so only onFinish has an
        // effect; it posts the fetch to the main handler.
        qrTimeoutTimer = new CountDownTimer(timeout, timeout) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                mainHandler.post(fetchQrCodeTask);
            }
        };
        qrTimeoutTimer.start();
    }

    private void cancelQrTimeoutTimer() {
        if (qrTimeoutTimer != null) {
            qrTimeoutTimer.cancel();
        }
    }

    // Only the current stream's end clears the code; a stream cancelled for a newer code ends
    // after that code is shown, and changes nothing.
    private void postClearPasscode(EventSource eventSource) {
        if (eventSource == sseCall)
            mainHandler.post(clearPasscodeTask);
    }

    /**
     * All view changes are posted to this view's thread, because it is called from the network
     * callback. A non-empty URL keeps the refresh button hidden and shows the bitmap if one was
     * drawn, while an empty URL blanks the image and reveals the button. An empty message leaves
     * the current label as it is.
     */
    private void updateQrView(String qrCodeUrl, String passCode, String message, Bitmap qrCodeBitmap) {
        try {
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (passCode != null && !passCode.isEmpty()) {
                            passcodeText.setText(passCode);
                        } else {
                            passcodeText.setText("");
                        }

                        if (message != null && !message.isEmpty()) {
                            messageText.setText(message);
                        }

                        if (qrCodeUrl != null && !qrCodeUrl.isEmpty()) {
                            if (qrCodeBitmap != null) {
                                qrCodeImage.setImageBitmap(qrCodeBitmap);
                            }
                            qrCodeButton.setVisibility(View.GONE);
                        } else {
                            qrCodeImage.setImageResource(R.drawable.none);
                            qrCodeButton.setVisibility(View.VISIBLE);
                        }

                        // Route left/right focus through the refresh button only while it is shown.
                        if (qrCodeButton.getVisibility() == View.VISIBLE) {
                            focusLeftView.setNextFocusRightId(qrCodeButton.getId());
                            qrCodeButton.setNextFocusLeftId(focusLeftView.getId());
                            accountInput.setNextFocusLeftId(qrCodeButton.getId());
                            passwordInput.setNextFocusLeftId(qrCodeButton.getId());
                            loginButton.setNextFocusLeftId(qrCodeButton.getId());
                            forgotButton.setNextFocusLeftId(qrCodeButton.getId());
                        } else {
                            focusLeftView.setNextFocusRightId(accountInput.getId());
                            accountInput.setNextFocusLeftId(focusLeftView.getId());
                            passwordInput.setNextFocusLeftId(focusLeftView.getId());
                            loginButton.setNextFocusLeftId(focusLeftView.getId());
                            forgotButton.setNextFocusLeftId(focusLeftView.getId());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False until the first setData. The login, register and forgot buttons reset it, so the next
     * setData after any of them delays its fetch by 400 ms again.
     */
    private boolean initialized = false;

    /**
     * Handles a centre or enter key-down on the login button. A blocked MacStore state returns
     * false with no message, and a blank account or password sets an error and returns false, so
     * the key goes on to default handling. Otherwise it starts the login and clears only the
     * password and the error text, keeping the account.
     */
    private final View.OnKeyListener loginKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
            if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case android.view.KeyEvent.KEYCODE_DPAD_CENTER:
                    case android.view.KeyEvent.KEYCODE_ENTER:
                        String account = accountInput.getText().toString();
                        String password = passwordInput.getText().toString();
                        if (MacStore.isBlocked()) {
                            return false;
                        }

                        if ("".equals(account)) {
                            errorMessage.setText("請輸入帳號");
                            return false;
                        }
                        if ("".equals(password)) {
                            errorMessage.setText("請輸入密碼");
                            return false;
                        }

                        LoginIntents.login(settingActivity, account, password);
                        passwordInput.setText("");
                        errorMessage.setText("");
                        // Returning true consumes the key, so default handling does not click again.
                        return true;
                }
            }
            return false;
        }
    };

    /**
     * Also clears the error line, so an earlier validation message does not remain after the
     * fields are emptied.
     */
    public void clearInputs() {
        errorMessage.setText("");
        accountInput.setText("");
        passwordInput.setText("");
    }

    private final View.OnKeyListener focusKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    // The star key acts as backspace in the input fields.
                    case android.view.KeyEvent.KEYCODE_STAR:
                        v.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DEL));
                        return true;
                    // Moves focus explicitly with focusSearch, which follows the nextFocusLeft ids
                    // set by updateQrView and setNextFocusLeftId. Consuming the key keeps the text
                    // field from moving its cursor instead.
                    case android.view.KeyEvent.KEYCODE_DPAD_LEFT:
                        View nextFocus = v.focusSearch(View.FOCUS_LEFT);
                        nextFocus.requestFocus();
                        return true;
                }
            }
            return false;
        }
    };

    /**
     * Returns null for empty content. UTF-8 is set as the character set only when some character
     * is above 255, which is outside ISO-8859-1; otherwise ZXing's default applies. Each matrix
     * cell becomes one pixel, black when set and white when clear, so the bitmap has exactly the
     * matrix's size.
     */
    public Bitmap createQrBitmap(String content, BarcodeFormat format, int width, int height) throws WriterException {
        String contentEncoding = null;
        if (content.length() == 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        for (int i = 0; i < content.length(); i++) {
            if (content.charAt(i) > 255) {
                contentEncoding = "UTF-8";
                break;
            }
        }
        if (contentEncoding != null)
            hints.put(EncodeHintType.CHARACTER_SET, contentEncoding);
        hints.put(EncodeHintType.MARGIN, 1);
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix bitMatrix = writer.encode(content, format, width, height, hints);
        int imgWidth = bitMatrix.getWidth();
        int imgHeight = bitMatrix.getHeight();
        int[] pixels = new int[imgWidth * imgHeight];
        for (int i = 0; i < imgHeight; i++) {
            // offset is where row i starts in the flat array, so cell (j, i) lands at i times the
            // width plus j; in a 202-wide matrix, row 2, column 5 is index 409.
            int offset = i * imgWidth;
            for (int j = 0; j < imgWidth; j++) {
                pixels[offset + j] = bitMatrix.get(j, i) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);
        return bitmap;
    }

    /**
     * True only when a stream reference exists and a code is on screen. resetQrCode cancels the
     * stream but keeps the reference, so it is the empty code it leaves behind that makes this
     * return false.
     */
    public boolean isQrReady() {
        boolean isReady = (sseCall != null);
        String passcode = passcodeText.getText().toString();
        isReady = isReady && !passcode.isEmpty();
        return isReady;
    }

    /**
     * Stops both timers and the stream and blanks the display with the refresh button hidden.
     * Below Lollipop it does nothing, as in setData, which never starts QR login on those
     * versions. If the cancelled stream reports its end, clearPasscodeTask finds an empty code and
     * leaves the refresh button hidden.
     */
    public void resetQrCode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                cancelLoadingTimer();
                cancelQrTimeoutTimer();
                passcodeText.setText("");
                messageText.setText("驗證碼");
                qrCodeImage.setImageResource(R.drawable.none);
                qrCodeButton.setVisibility(GONE);
                if (sseCall != null) {
                    sseCall.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the activity and drops any pending clear, so an earlier stream's end cannot blank the
     * code about to be fetched. When initialized is false the fetch is delayed by 400 ms;
     * otherwise it is posted at once. Either way any fetch already queued is removed first. Below
     * Lollipop the QR section shows unsupported-version messages instead.
     */
    public synchronized void setData(SettingActivity settingActivity) {
        this.settingActivity = settingActivity;
        mainHandler.removeCallbacks(clearPasscodeTask);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!initialized) {
                initialized = true;
                mainHandler.removeCallbacks(fetchQrCodeTask);
                Log.e("SSE", "SetData getQrCode postDelayed 400");
                mainHandler.postDelayed(fetchQrCodeTask, 400);
            } else {
                mainHandler.removeCallbacks(fetchQrCodeTask);
                Log.e("SSE", "SetData getQrCode post");
                mainHandler.post(fetchQrCodeTask);
            }
        } else {
            loginMessage.setText("此功能僅支援 Android 5.0 以上版本");
            passcodeText.setText("");
            messageText.setText("此版本不支援快速登入功能");
            qrCodeImage.setImageResource(R.drawable.none);
            qrCodeButton.setVisibility(GONE);
        }
    }
/**
 * FLAG_ACTIVITY_NEW_TASK lets the start succeed from any Context, not only from an Activity.
 */
public void openActivity(Context context, Class clazz)
    {
        Intent intent = new Intent();
        intent.setClass(context, clazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    /**
     * Inflates the layout into this view and wires the listeners: both text fields get
     * focusKeyListener and the login button gets loginKeyListener. The QR views are looked up
     * here, but the first code is fetched only after setData.
     */
    public Account_Info(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.set_account_info_v2, this);
        this.accountInput = (KeyboardEngEditText) findViewById(R.id.login_view_account_input_field);
        this.accountInput.setInputType(KeyboardEngEditText.TYPE_ACCOUNT);
        this.accountInput.setHint(Html.fromHtml("<small>" + context.getString(R.string.lgi_login_view_field_account_hint) + "</small>"));
        this.passwordInput = (KeyboardEngEditText) findViewById(R.id.login_view_password_input_field);
        this.passwordInput.setInputType(KeyboardEngEditText.TYPE_PASSWORD);
        this.passwordInput.setHint(Html.fromHtml("<small>" + context.getString(R.string.login_password_hint) + "</small>"));

        this.loginButton = (Button) findViewById(R.id.login_view_account_login_button);
        this.registerButton = (Button) findViewById(R.id.login_view_register_button);
        this.errorMessage = (TextView) findViewById(R.id.login_view_error_message);

        this.accountInput.setOnKeyListener(focusKeyListener);

        this.passwordInput.setOnKeyListener(focusKeyListener);

        this.loginButton.setOnKeyListener(loginKeyListener);

        this.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initialized = false;
                // A click is turned into a centre key-down, so touch input and remote input go
                // through the same checks and login path in loginKeyListener.
                view.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_CENTER));
            }
        });
        this.registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initialized = false;
                LoginIntents.register(settingActivity);
            }
        });

        // Sets the order account field, password field, login button for the fields' own
        // next-focus handling.
        this.accountInput.setNextFocusView(this.passwordInput);
        this.passwordInput.setNextFocusView(this.loginButton);

        qrCodeButton = (Button) findViewById(R.id.login_view_qrcode_button);
        qrCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels the old stream and timers and blanks the display first, then schedules
                // one fetch 500 ms later, replacing any fetch already pending.
                resetQrCode();
                mainHandler.removeCallbacks(fetchQrCodeTask);
                mainHandler.postDelayed(fetchQrCodeTask, 500);
            }
        });

        forgotButton = (Button) findViewById(R.id.login_view_forgot_button);
        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initialized = false;
                openActivity(settingActivity, ForgotPasswordActivity.class);
            }
        });

        qrCodeImage = (ImageView) findViewById(R.id.img_qrcode_body);
        passcodeText = (TextView) findViewById(R.id.txt_qrcode_passcode);
        messageText = (TextView) findViewById(R.id.txt_qrcode_message);

        loginMessage = (TextView) findViewById(R.id.txt_login_message);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * Records the view to the left of this panel and sets the initial focus links: from Lollipop
     * up they go through the refresh button, and below Lollipop straight to the account field.
     * updateQrView re-routes these links as the button shows and hides. Because it takes a View,
     * this overloads View.setNextFocusLeftId(int) rather than overriding it.
     */
    public void setNextFocusLeftId(View focusLeftView) {
        this.focusLeftView = focusLeftView;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            focusLeftView.setNextFocusRightId(qrCodeButton.getId());
            qrCodeButton.setNextFocusLeftId(focusLeftView.getId());
            accountInput.setNextFocusLeftId(qrCodeButton.getId());
            passwordInput.setNextFocusLeftId(qrCodeButton.getId());
            loginButton.setNextFocusLeftId(qrCodeButton.getId());

            forgotButton.setNextFocusLeftId(qrCodeButton.getId());
        } else {
            focusLeftView.setNextFocusRightId(accountInput.getId());
            accountInput.setNextFocusLeftId(focusLeftView.getId());
            passwordInput.setNextFocusLeftId(focusLeftView.getId());
            loginButton.setNextFocusLeftId(focusLeftView.getId());

            forgotButton.setNextFocusLeftId(focusLeftView.getId());
        }
    }
}
