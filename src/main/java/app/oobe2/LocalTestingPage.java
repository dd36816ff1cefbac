/*
 * Provides a field-test page with two uses. Four text fields take an IPv4 address that can be
 * pinged, and four buttons play preset channel or VOD stream URLs in an embedded VideoView. Typing
 * a full three-character octet checks it and moves focus forward. Pressing ping validates every
 * octet, builds the dotted address and starts a ping, and the result callback pings again until
 * three successes or one failure. A shared focus listener records the focused view and stops
 * playback whenever a watched view loses focus.
 */
package app.oobe2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import app.net.ShellCommand;
import com.js.litv.home.R;
import com.normedex.config.AppConfig;
import com.normedex.lib.view.LitvButton;

public class LocalTestingPage
{
    private Context context = null;
    private View rootView = null;
    private EditText ipOctet0 = null;
    private EditText ipOctet1 = null;
    private EditText ipOctet2 = null;
    private EditText ipOctet3 = null;
    private LitvButton pingButton = null;
    private LitvButton sdChannelButton = null;
    private LitvButton hdChannelButton = null;
    private LitvButton sdVodButton = null;
    private LitvButton hdVodButton = null;
    private EditText resultUrlField = null;
    private TextView pingResultView = null;
    private VideoView playerView = null;

    /**
     * Holds the last octet field or button to gain focus. setVisibility resets it to the first
     * octet field when the page is hidden.
     */
    private View focusedView = null;
    /**
     * Stream URLs for the four play buttons. A null or empty URL makes its button show the
     * network-setup failure text instead of playing.
     */
    private String sdChannelUrl = AppConfig.LOCAL_TESTING_SD_CHANNEL_URL;
    private String hdChannelUrl = "http://qthttp.apple.com.edgesuite.net/1010qwoeiuryfg/sl.m3u8";
    private String sdVodUrl = "";
    private String hdVodUrl = "";
    /**
     * Address of the latest validated ping. Each follow-up ping in a cycle reuses it.
     */
    private String lastPingIp = "";
    /**
     * Counts successful follow-up pings in the current cycle. It goes back to 0 on the final
     * success or on any failure.
     */
    private int pingCount = 0;

    /**
     * This listener is shared by all octet fields and buttons. Losing focus always stops playback,
     * so moving between buttons ends the current stream before the next click starts a new one.
     */
    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus)
                focusedView = v;
            else if(playerView != null)
                playerView.stopPlayback();
        }
    };


    /**
     * Both output fields are cleared before the result is shown, so neither a failed nor a new
     * attempt leaves an older result on screen. On success the address is stored in lastPingIp, so
     * pingCallback can repeat the ping at the same target.
     */
    private final View.OnClickListener pingClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            boolean result = validateAllOctets();
            pingResultView.setText("");
            resultUrlField.setText("");
            if(result){
                String ip = buildIpAddress();
                lastPingIp = ip;
                pingResultView.setText("ping " + ip);
                startPing(lastPingIp);
            }
            else
                pingResultView.setText("Ping IP 失敗，請確認IP的格式或完整性後再試");
        }
    };

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * All result handling is posted to the main-looper handler. The TextView and pingCount are
     * therefore touched only on the main thread.
     */
    ShellCommand.Listener pingCallback = new ShellCommand.Listener() {
        @Override
        public void onExit(final int status, String command) {
            handler.post(new Runnable() {
                public void run() {
                    // Trace with status 0 every time. The first exit finds pingCount 0, makes it 1
                    // and pings again. The second makes it 2 and pings again. The third finds 2,
                    // resets it to 0 and appends the success line. Every successful exit also
                    // appends the pass line. A non-zero status at any step resets the count and
                    // appends the fail line.
                    if(status == 0){
                        pingResultView.append("\n" + context.getString(R.string.oobe_ping_ip_pass));
                        // ping again until three replies have passed
                        if(pingCount <= 1)
                        {
                            pingCount++;
                            startPing(lastPingIp);
                            return;
                        }
                        if(pingCount < 2)
                            return;
                        pingCount = 0;
                        pingResultView.append("\n" + context.getResources().getString(R.string.oobe_ping_ip_succ));
                    }
                    else {
                        pingCount = 0;
                        pingResultView.append("\n" + context.getResources().getString(R.string.oobe_ping_ip_fail));
                    }
                }
            });
        }
        @Override public void onStart(String command) { }
        @Override public void onOutput(String output) { }
        @Override public void onError(String errorMessage) { }
    };

    private final View.OnClickListener sdChannelClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if((sdChannelUrl != null) && (!sdChannelUrl.equalsIgnoreCase(""))){
                pingResultView.setText("");
                resultUrlField.setText(sdChannelUrl);
                // multicast addresses are played as UDP streams
                String newUrl = sdChannelUrl.replace("igmp://", "udp://@");
                playerView.setVideoPath(newUrl);
                playerView.start();
            }
            else{
                // An empty URL stops any running stream and clears the URL field, leaving only the
                // failure text.
                stopIfPlaying();
                pingResultView.setText("失敗，請確認是否有做網路設定");
                resultUrlField.setText("");
            }
        }
    };

    /**
     * Same flow as the SD channel listener, reading hdChannelUrl.
     */
    private final View.OnClickListener hdChannelClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if((hdChannelUrl != null) && (!hdChannelUrl.equalsIgnoreCase(""))){
                pingResultView.setText("");
                resultUrlField.setText(hdChannelUrl);
                String newUrl = hdChannelUrl.replace("igmp://", "udp://@");
                playerView.setVideoPath(newUrl);
                playerView.start();
            }
            else{
                stopIfPlaying();
                pingResultView.setText("失敗，請確認是否有做網路設定");
                resultUrlField.setText("");
            }
        }
    };

    /**
     * Same flow as the SD channel listener, reading sdVodUrl.
     */
    private final View.OnClickListener sdVodClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if((sdVodUrl != null) && (!sdVodUrl.equalsIgnoreCase(""))){
                pingResultView.setText("");
                resultUrlField.setText(sdVodUrl);
                String newUrl = sdVodUrl.replace("igmp://", "udp://@");
                playerView.setVideoPath(newUrl);
                playerView.start();
            }
            else{
                stopIfPlaying();
                pingResultView.setText("失敗，請確認是否有做網路設定");
                resultUrlField.setText("");
            }
        }
    };

    /**
     * Same flow as the SD channel listener, reading hdVodUrl.
     */
    private final View.OnClickListener hdVodClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if((hdVodUrl != null) && (!hdVodUrl.equalsIgnoreCase(""))){
                pingResultView.setText("");
                resultUrlField.setText(hdVodUrl);
                String newUrl = hdVodUrl.replace("igmp://", "udp://@");
                playerView.setVideoPath(newUrl);
                playerView.start();
            }
            else{
                stopIfPlaying();
                pingResultView.setText("失敗，請確認是否有做網路設定");
                resultUrlField.setText("");
            }
        }
    };

    /**
     * rootView must contain every id looked up here. A missing view makes the calls that follow
     * throw NullPointerException.
     */
    public LocalTestingPage(Context context, View rootView) {
        this.rootView = rootView;
        this.context = context;
        this.ipOctet0 = ((EditText)(rootView.findViewById(R.id.oobe_local_testing_ip_0)));
        this.ipOctet1 = ((EditText)(rootView.findViewById(R.id.oobe_local_testing_ip_1)));
        this.ipOctet2 = ((EditText)(rootView.findViewById(R.id.oobe_local_testing_ip_2)));
        this.ipOctet3 = ((EditText)(rootView.findViewById(R.id.oobe_local_testing_ip_3)));
        // Each octet field advances focus once it holds 3 characters.
        this.attachIpWatcher(this.ipOctet0, 3);
        this.attachIpWatcher(this.ipOctet1, 3);
        this.attachIpWatcher(this.ipOctet2, 3);
        this.attachIpWatcher(this.ipOctet3, 3);
        this.ipOctet0.setOnFocusChangeListener(this.focusListener);
        this.ipOctet1.setOnFocusChangeListener(this.focusListener);
        this.ipOctet2.setOnFocusChangeListener(this.focusListener);
        this.ipOctet3.setOnFocusChangeListener(this.focusListener);
        this.pingButton = ((LitvButton)(rootView.findViewById(R.id.oobe_local_testing_go)));
        this.pingButton.applyThemeV2();
        this.sdChannelButton = ((LitvButton)(rootView.findViewById(R.id.oobe_local_testing_sd_ch)));
        this.sdChannelButton.applyThemeV2();
        this.hdChannelButton = ((LitvButton)(rootView.findViewById(R.id.oobe_local_testing_hd_ch)));
        this.hdChannelButton.applyThemeV2();
        this.sdVodButton = ((LitvButton)(rootView.findViewById(R.id.oobe_local_testing_sd_vod)));
        this.sdVodButton.applyThemeV2();
        this.hdVodButton = ((LitvButton)(rootView.findViewById(R.id.oobe_local_testing_hd_vod)));
        this.hdVodButton.applyThemeV2();
        this.resultUrlField = ((EditText)(rootView.findViewById(R.id.oobe_local_testing_result_url)));
        this.pingResultView = ((TextView)(rootView.findViewById(R.id.oobe_local_testing_ping_result)));
        this.playerView = ((VideoView)(rootView.findViewById(R.id.oobe_local_testing_display_area)));
        pingButton.setOnClickListener(pingClickListener);
        sdChannelButton.setOnClickListener(sdChannelClickListener);
        hdChannelButton.setOnClickListener(hdChannelClickListener);
        sdVodButton.setOnClickListener(sdVodClickListener);
        hdVodButton.setOnClickListener(hdVodClickListener);
        pingButton.setOnFocusChangeListener(focusListener);
        sdChannelButton.setOnFocusChangeListener(focusListener);
        hdChannelButton.setOnFocusChangeListener(focusListener);
        sdVodButton.setOnFocusChangeListener(focusListener);
        hdVodButton.setOnFocusChangeListener(focusListener);
    }

    /**
     * Every ping in a cycle goes through here with the same callback, so onExit drives the repeat
     * logic.
     */
    private void startPing(String targetIp) {
        ShellCommand.ping(targetIp, 1, pingCallback);
    }

    private void attachIpWatcher(final EditText editText, final int maxLength) {
        // Selecting all text on focus means that typing into a revisited field replaces its old
        // octet.
        editText.setSelectAllOnFocus(true);
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("OOBE_LocalTesting", "OOBE_LocalTesting onTextChanged (" + s + ", " + start + ", " + before + ", " + count + ")");
                // a full octet moves focus on to the next field
                if ((s != null) && (s.length() == maxLength)) {
                    // A 3-character value such as 255 moves focus to the view named by the
                    // next-focus-forward id. A value such as 256 is cleared, keeps focus and shows
                    // a toast. Clearing fires this watcher again with length 0, which skips the
                    // check. Any exception here, such as NumberFormatException from non-digit
                    // text, is only printed.
                    try {
                        String text = editText.getText().toString();
                        if (isValidOctet(text)) {
                            int nextFocusForwardId = editText.getNextFocusForwardId();
                            rootView.findViewById(nextFocusForwardId).requestFocus();
                        } else {
                            editText.setText("");
                            editText.requestFocus();
                            showToast("IP格式不合法，請重新輸入");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showToast(String message) {
        Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The isPlaying guard calls stopPlayback only on a running stream.
     */
    private void stopIfPlaying() {
        if (this.playerView.isPlaying()) {
            this.playerView.stopPlayback();
        }
    }

    private boolean isNonEmpty(String value) {
        return (value != null) && (!value.equals(""));
    }

    /**
     * Returns true only for a non-empty value of at most 255. An empty value and an out-of-range
     * value get separate toast texts, and either failure clears the field and focuses it.
     */
    private boolean validateOctetField(EditText field, String emptyMsg, String invalidMsg) {
        String value = field.getText().toString();
        if (!isNonEmpty(value)) {
            clearAndFocus(field);
            showToast(emptyMsg);
            return false;
        }
        if (!isValidOctet(value)) {
            clearAndFocus(field);
            showToast(invalidMsg);
            return false;
        }
        return true;
    }

    private void clearAndFocus(EditText field) {
        field.setText("");
        field.requestFocus();
    }

    /**
     * Checks for null, then for empty, then parses. "255" passes and "256" fails. Non-digit text
     * throws NumberFormatException for the caller to catch.
     */
    private boolean isValidOctet(String octet) {
        boolean ret = false;
        if(octet == null)
            return ret;

        if(octet.equals(""))
            return ret;

        if(Integer.parseInt(octet) > 255)
            return ret;

        return true;
    }

    /**
     * Sets the left-key target only on the first octet field and on the ping and SD channel
     * buttons. All other views keep their own left targets.
     */
    public void setNextFocusLeft(int id) {
        this.ipOctet0.setNextFocusLeftId(id);
        this.pingButton.setNextFocusLeftId(id);
        this.sdChannelButton.setNextFocusLeftId(id);
    }

    /**
     * Hiding the page resets focusedView to the first octet field and clears the ping text. A
     * later getFocusedView therefore returns ipOctet0, and the page reopens without old results.
     */
    public void setVisibility(int visibility) {
        if (visibility != View.VISIBLE) {
            this.focusedView = ipOctet0;
            this.pingResultView.setText("");
        }
        this.rootView.setVisibility(visibility);
    }

    /**
     * Checks the octets left to right and stops at the first failure, so each press clears one
     * field and shows one toast at most. Any exception, such as a parse failure, gives false.
     */
    public boolean validateAllOctets(){
        boolean ret = false;
        try   {
            if(!validateOctetField(this.ipOctet0, "請檢查ip欄位值是否輸入完全", "IP格式不合法，請重新輸入")) {
                return ret;
            }
            if(!validateOctetField(this.ipOctet1, "請檢查ip欄位值是否輸入完全", "IP格式不合法，請重新輸入")) {
                return ret;
            }
            if(!validateOctetField(this.ipOctet2, "請檢查ip欄位值是否輸入完全", "IP格式不合法，請重新輸入")) {
                return ret;
            }
            if(!validateOctetField(this.ipOctet3, "請檢查ip欄位值是否輸入完全", "IP格式不合法，請重新輸入")) {
                return ret;
            }
            return true;
        }
        catch (Exception  e)  {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Joins the raw field texts without checking them; for example, 192, 168, 1 and 10 give
     * 192.168.1.10. Call validateAllOctets first, as pingClickListener does.
     */
    public String buildIpAddress(){
        return ipOctet0.getText().toString() + "." + ipOctet1.getText().toString() + "." + ipOctet2.getText().toString() + "." + ipOctet3.getText().toString();
    }

    /**
     * Null until a watched view gains focus or the page has been hidden through setVisibility.
     */
    public View getFocusedView()
    {
        return this.focusedView;
    }
}
