/*
 * Turns an HLS master playlist into quality labels that a player can offer, and remembers the
 * user's chosen label between sessions. parseM3u8 queues an M3u8Fetcher on a one-thread executor.
 * The downloaded text comes back on the main thread to the callback built by createFetchCallback.
 * That callback pairs each variant URI with its BANDWIDTH value by position, resolves the URI
 * against the master URL, and gives each bitrate, highest first, a free label from
 * resolutionLabels. Later lookups such as getUrlByBitrate, getDefaultUrl and selectLabelAndGetUrl
 * read those maps and move selectedIndex. The chosen label is stored in SharedPreferences under
 * lastBitrateKey.
 */
package player.hls;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.normedex.lib.utils.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/**
 * M3u8 Parser. Downloads an HLS master playlist and maps the bitrates of its
 * variants to resolution labels.
 */
public class M3u8Parser {


    /**
     * onParsed receives bitrateList and bitrateToUrl after a parse; onError receives the requested
     * URL and a reason, either an error code or an exception message that may be null. Both arrive
     * on the main thread, except for the early rejections in fetchM3u8, which call back on the
     * caller's thread.
     */
    public interface ParseListener {
        void onParsed(ArrayList bitrateList, HashMap bitrateToURL);

        void onError(String url, String reason);
    }

    private final String logTag = "M3U8Parser";

    // default labels that you want on the frontend
    private final ArrayList resolutionLabels = new ArrayList() {
        {
            // Entry i here pairs with entry i of bitrateThresholds; the first six run from highest
            // to lowest quality and the seventh is the automatic option.
            add("\u6700\u9ad8\u756b\u8cea");
            add("1080p");
            add("720p");
            add("480p");
            add("360p");
            add("\u6700\u4f4e\u756b\u8cea");
            add("\u81ea\u52d5");
        }
    };

    /**
     * Returned as is by getDefaultLabels, so callers share this very list.
     */
    private final ArrayList defaultLabels = new ArrayList() {
        {
            add("1080p");
            add("720p");
            add("480p");
            add("360p");
            add("\u81ea\u52d5");
        }
    };

    /**
     * Lower bounds in bits per second, checked top-down by findBitrateIndex: a bitrate gets the
     * first entry it meets or exceeds, e.g. 3000000 stops at 991000, index 2, 720p. The last value
     * is a marker matched exactly for the automatic option, not a bound.
     */
    private final ArrayList bitrateThresholds = new ArrayList() {
        {
            add(12000000); // 最高畫質
            add(4000000); // 1080P
            add(991000); // 720P
            add(501000); // 480P
            add(201000); // 360P
            add(1000); // 最低畫質
            add(201001); // 自動
        }
    };

    /**
     * Preference key for the saved label; the constructor replaces it when given a non-empty key,
     * so separate parsers can keep separate choices.
     */
    private String lastBitrateKey = "user_set_last_bitrate";

    private final String prefsName = "fake_resolution_pref";

    /**
     * When true, each parse adds an automatic entry whose URL is the master playlist itself.
     */
    private boolean forceFakeResolution = false;

    private ArrayList availableResolutions = null; // available UI labels

    /**
     * Label to bitrate, with the bitrate kept as a decimal string.
     */
    private HashMap labelToBitrate = null; // available UI labels and bitrate map

    /**
     * Keys are the BANDWIDTH digits exactly as written in the playlist, plus "201001" for the
     * forced automatic entry.
     */
    private HashMap bitrateToUrl = null; // bitrate to url map

    /**
     * Appended together with availableResolutions in tryAssignLabel, so one index selects a label
     * and its bitrate in both lists.
     */
    private ArrayList bitrateList = null;

    /**
     * Filled from RESOLUTION attributes in playlist order; entry i is paired with the i-th
     * variant.
     */
    private ArrayList resolutionList = null;

    private HashMap resolutionToBitrate = null;

    private Executor executor = null;

    /**
     * masterUrl, m3u8Content and lastFetchTime are written by M3u8Fetcher on the worker thread and
     * together form its one-second cache.
     */
    String masterUrl = "";

    String m3u8Content = "";

    /**
     * Milliseconds since the epoch of the last complete download.
     */
    long lastFetchTime = 0;

    /**
     * A Handler bound to the main looper can be created on any thread; every fetch result is
     * posted through it.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Index into both bitrateList and availableResolutions; -1, set by clearResults, means no
     * selection.
     */
    int selectedIndex = 0;

    /**
     * Field-to-value headers sent with every playlist request.
     */
    private final HashMap requestHeaders = new HashMap();

    /**
     * One worker with an unbounded queue runs fetches one at a time in the order queued, and the
     * core timeout lets that thread end after 60 idle seconds.
     */
    public M3u8Parser(String userSetlastKey) {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
        bitrateToUrl = new HashMap();
        bitrateList = new ArrayList();
        resolutionToBitrate = new HashMap();
        resolutionList = new ArrayList();
        availableResolutions = new ArrayList();
        labelToBitrate = new HashMap();
        if (userSetlastKey != null && !userSetlastKey.equals("")) {
            lastBitrateKey = userSetlastKey;
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Relies on availableResolutions having an entry at selectedIndex, so call it after a parse
     * has assigned labels or after clearResults.
     */
    public String getSelectedResolution() {
        if (selectedIndex == -1) {
            return "";
        } else {
            return (String) getResolutions().get(selectedIndex);
        }
    }

    public ArrayList getResolutions() {
        return availableResolutions;
    }

    public ArrayList getDefaultLabels(){
        return defaultLabels;
    }

    public String getMasterUrlString() {
        return masterUrl;
    }

    /**
     * Returns null when no bitrate has been assigned or when the first entry is not a number;
     * later unparsable entries are skipped. Example: ["2500000", "800000", "201001"] gives
     * "2500000".
     */
    public String getMaxBitrate() {
        String maxBitrateString = null;
        if(bitrateList !=null && !bitrateList.isEmpty()){
            Integer max = null;
            Integer min = null;
            try {
                min= Integer.parseInt((String)bitrateList.get(0));
                max= Integer.parseInt((String)bitrateList.get(0));
            } catch (Exception e){
                e.printStackTrace();
                return maxBitrateString;
            }

            if (max == null) {
                return maxBitrateString;
            }

            // 遍历集合，查找最大值
            ArrayList bitrates = new ArrayList();
            for (String bitrateString: (ArrayList<String>)bitrateList){
                try{
                    bitrates.add(Integer.parseInt(bitrateString));
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            for (Integer bitrate: (ArrayList<Integer>)bitrates) {
                if (bitrate < min) {
                    min = bitrate;
                }

                if (bitrate > max) {
                    max = bitrate;
                }
            }
            maxBitrateString = max+"";
        }
        return maxBitrateString;
    }


    /**
     * Builds a fresh label-to-Long map on each call; a label whose bitrate string fails to parse
     * is left out.
     */
    public HashMap getBitrateValues() {
        HashMap bitrateValues = null;
        if (labelToBitrate != null) {
            bitrateValues = new HashMap();
            for (Object labelObj: labelToBitrate.keySet()){
                try {
                    String label= (String)(labelObj);
                    Long bitrateVal = Long.valueOf((String) labelToBitrate.get(label));
                    bitrateValues.put(label, bitrateVal);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitrateValues;
    }

    /**
     * Each lookup goes through getUrlByBitrate, so selectedIndex moves once per label and ends on
     * whichever label the HashMap yields last.
     */
    public HashMap getUrlsByLabel() {
        HashMap urlsByLabel = null;
        if (labelToBitrate != null) {
            urlsByLabel = new HashMap();
            for (Object labelObj: labelToBitrate.keySet()){
                try {
                    String label= (String)(labelObj);
                    String bitrate = (String) labelToBitrate.get(label);
                    String url = getUrlByBitrate(bitrate);
                    urlsByLabel.put(label, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return urlsByLabel;
    }

    /**
     * The key has to match the stored string exactly, e.g. "2500000". selectedIndex moves only
     * when the bitrate is in bitrateList, and the result is null when the key has no URL.
     */
    public String getUrlByBitrate(String bitrate) {
        if (bitrateList != null && !bitrateList.isEmpty()) {
            int idx  = bitrateList.indexOf(bitrate);
            if (idx != -1){
                selectedIndex = idx;
            }
        }
        String url = (String) bitrateToUrl.get(bitrate);
        Log.c(logTag, " getURLsByBitrate (" + bitrate + ") = url = "
                + url);
        return url;
    }

    /**
     * Returns "" for an unknown label and null when its bitrate has no URL; the label is saved
     * only after a non-empty URL is found.
     */
    public String selectLabelAndGetUrl(Context context, String userSelectLabel) {
        String url = "";

        String  bitrate = (String) labelToBitrate.get(userSelectLabel);
        if (bitrate != null && !bitrate.equalsIgnoreCase("")) {
            url = getUrlByBitrate(bitrate);
            if (url != null && !url.equals("")) {
                // save user's set
                saveUserLabel(context, userSelectLabel);
            }
        }
        return url;
    }

    /**
     * Uses the saved label's bitrate or, failing that, the highest one; with nothing parsed, both
     * lookups yield null.
     */
    public String getDefaultUrl(Context context) {
        return getUrlByBitrate(getUserLastBitrate(context));
    }

    /**
     * Returns "" when nothing has been saved under lastBitrateKey.
     */
    public String getUserLastLabel(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sharedPref.getString(lastBitrateKey, "");
    }

    /**
     * Falls back to getMaxBitrate in three cases: no labels are assigned, the saved label has no
     * bitrate, or that bitrate is not in bitrateList. Only a hit updates selectedIndex.
     */
    public String getUserLastBitrate(Context context) {
        String result = "";
        String userLastLabel = getUserLastLabel(context); // return string
        Log.e(logTag, "getUserLastedBitrate UI: " + userLastLabel);
        if(labelToBitrate!=null && !labelToBitrate.isEmpty()){
            String bitrate = (String) labelToBitrate.get(userLastLabel);
            Log.e(logTag, "getUserLastedBitrate tempBitrate: " + bitrate);
            if(bitrate != null && !bitrate.equals("")){
                int idx = bitrateList.indexOf(bitrate);
                Log.e(logTag, "getUserLastedBitrate idx: " + idx);
                if (idx == -1) {
                    result = getMaxBitrate();
                } else {
                    selectedIndex = idx;
                    result = bitrate;
                }
            }else {
                result = getMaxBitrate();
            }
        }else{
            result = getMaxBitrate();
        }

        return result;
    }

    /**
     * Reads the thresholds table rather than the parsed playlist, so it gives a value even before
     * any parse.
     */
    public Integer getUserLastBitrateKbps(Context context) {
        String label = getUserLastLabel(context);
        return getBitrateKbps(context, label, false);
    }

    /**
     * A null or empty label means the saved one; matching is case-insensitive, and an unknown
     * label uses index 0. Example: "720p" gives 991000 / 1000 = 991, or 4000 with
     * applyFreedomSize; "1080p" gives 4000 or 7000; an unknown label gives 12000 either way,
     * because Math.max keeps its index at 0 and that value hits the default branch.
     */
    public Integer getBitrateKbps(Context context, String _userLastedLabel,
                                  boolean applyFreedomSize){
        final String userLastedLabel = (_userLastedLabel == null || _userLastedLabel.equalsIgnoreCase("")) ? getUserLastLabel(context): _userLastedLabel;
        int idx = -1;
        for (int i = 0; i < resolutionLabels.size(); i++){
            String reLabel = (String)resolutionLabels.get(i);
            if (reLabel.equalsIgnoreCase(userLastedLabel)){
                idx = i;
                break;
            }
        }
        int bitRateKbps = 0;
        if(idx<=-1){
            bitRateKbps = (int)bitrateThresholds.get(0);
        } else{
            bitRateKbps = (int)bitrateThresholds.get(idx);
        }
        bitRateKbps = bitRateKbps/1000; // 轉換為 kbps
        if (applyFreedomSize) {
            // 720p, 480p and 360p --> 4000kbps
            // 1080p --> 7000kbps
            // other labels keep their value
            switch ((int) bitrateThresholds.get(Math.max(idx, 0))) {
                case 991000:
                case 501000:
                case 201000:
                    bitRateKbps = 4000;
                    break;
                case 4000000:
                    bitRateKbps = 7000;
                    break;
                default:
                    break;
            }
        }

        return bitRateKbps;
    }


    /**
     * Only the height picks the label, and every label resolutionLabelFor returns is remapped by
     * applyFreedomSize, so the result is always 4000 or 7000: 1920x1080 gives 7000 and 1280x720
     * gives 4000.
     */
    public Integer getBitrateKbpsForSize(Context context, int width, int height){
        return getBitrateKbps(context, resolutionLabelFor(width, height), true);
    }

    /*
     * @param field: value 名稱 ex. Authorization
     * @param value: 根據field 給予的Authorization 值
     *
     * ex:addRequestHeader(field, value);
     * */
    public void addRequestHeader(String field, String value) {
        // Adding the same field again replaces its earlier value; the header applies to every
        // fetch started afterwards.
        requestHeaders.put(field, value);
    }

    /**
     * Read in the parse callback, so it affects the next playlist that arrives, not the labels
     * already assigned.
     */
    public void setForceFakeResolution(boolean set) {
        forceFakeResolution = set;
    }

    /**
     * Example: 150000 fails every bound down to 1000 at index 5; 500 meets none, so the -1 becomes
     * size-2, which is index 5 again. Any value of at least 1000 stops by index 5, so index 6 is
     * reached only by the exact marker.
     */
    private Integer findBitrateIndex(Integer bitrateVal){
        Integer bitrateIdx = -1;
        if (bitrateVal == 201001){ // 自動
            bitrateIdx = bitrateThresholds.size()-1;
        } else {
            for (int i = 0; i < bitrateThresholds.size(); i++){
                Integer threshold = (Integer) bitrateThresholds.get(i);
                if (bitrateVal >= (int)threshold) {
                    bitrateIdx = i;
                    break;
                }
            }
            // if not found the thresh hold bitrate, map to 最低畫質
            bitrateIdx =  (bitrateIdx==-1) ? bitrateThresholds.size()-2: bitrateIdx;
        }
        return bitrateIdx;
    }

    /**
     * Matches only #EXT-X-STREAM-INF lines where BANDWIDTH follows the colon or a comma, so
     * AVERAGE-BANDWIDTH is not taken. Example:
     * "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=2500000,RESOLUTION=1280x720" gives "2500000"; any
     * other line gives "".
     */
    private String parseBandwidth(String line) {
        String result = "";
        String regex = "^#EXT-X-STREAM-INF:(?:.*,)?BANDWIDTH=(\\d+).*";
        // Compile the regular expression pattern
        Pattern pattern = Pattern.compile(regex);
        // Create a matcher with the input string
        Matcher matcher = pattern.matcher(line);
        if (matcher.find()) {
            result = matcher.group(1);
        }
        Log.b(logTag, logTag + " BANDWIDTH : " + result);
        return result;
    }

    /**
     * Bitrates arrive highest first, so each takes its own label or the next lower free one:
     * 6000000, 2500000 and 1200000 become 1080p, 720p and 480p, the last moved down from the taken
     * 720p. A bitrate can slide onto the automatic label at the end; one that finds every later
     * label taken returns false and stays only in bitrateToUrl.
     */
    private boolean tryAssignLabel(Integer bitrate){
        Integer anchorIdx = findBitrateIndex(bitrate);
        // start at the label matching this bitrate and move on while that label is already taken
        while (true){
            String label = (String)resolutionLabels.get(anchorIdx);
            String labelBitrate = (String)labelToBitrate.get(label);
            if (labelBitrate==null || labelBitrate.equalsIgnoreCase("")){
                break;
            }
            anchorIdx++;
            if(anchorIdx>=bitrateThresholds.size()){
                Log.j(logTag, " index out of bound");
                return false;
            }
        }
        // update labelToBitrate, availableResolutions, bitrateList
        String freeLabel =  (String)resolutionLabels.get(anchorIdx);
        Log.c(logTag, logTag + " currentM3U8__uiFakeResolution_Bitrate_Map : " + freeLabel +", "+ bitrate);
        labelToBitrate.put(freeLabel, bitrate+""); // Map<String, String>
        availableResolutions.add(freeLabel);
        bitrateList.add(bitrate+""); // ArrayList<String>
        return true;
    }

    /**
     * A playlist without BANDWIDTH makes indexOf return -1 and substring throw, which the parse
     * callback then reports through onFailure.
     */
    private ArrayList parseVariantUrls(String data, String urlString) {
        resolutionToBitrate = new HashMap();
        resolutionList = new ArrayList();
        ArrayList variantUrls = new ArrayList();

        Log.b(logTag, logTag + " get BANDWIDTH index ");
        int start = data.indexOf("BANDWIDTH");
        String deleteVersionStr = data.substring(start);
        Log.b(logTag, logTag + " deleteVersionStr : " + deleteVersionStr);

        String lines[] = data.split("\\r?\\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            Log.e(logTag, logTag + " ln test : " + line);
            // A variant is any non-comment line containing m3u8, kept as written, whether relative
            // or absolute.
            if (line.contains("m3u8") && !line.startsWith("#")) {
                variantUrls.add(line);
            }

            if (line.contains("RESOLUTION")) {
                // Keeps everything after RESOLUTION=, so "RESOLUTION=1280x720" gives "1280x720",
                // but any attributes written after it stay attached.
                String resolution = line.substring(line.indexOf("RESOLUTION="));
                resolution = resolution.replaceAll("RESOLUTION=", "");
                resolutionList.add(resolution);
                Log.b(logTag, logTag + " resolution = " + resolution);
            }
        }
        return variantUrls;
    }

    /**
     * Resets and rebuilds the same resolution state as parseVariantUrls, so the list from this
     * later call is the one used for pairing.
     */
    private ArrayList parseBitrates(String data, String urlString) {
        resolutionToBitrate = new HashMap();
        resolutionList = new ArrayList();
        ArrayList bitrates = new ArrayList();
        int start = data.indexOf("BANDWIDTH");
        String deleteVersionStr = data.substring(start);
        Log.b(logTag, logTag + " deleteVersionStr : " + deleteVersionStr);
        String lines[] = data.split("\\r?\\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            Log.e(logTag, logTag + " ln test : " + line);
            String bitrate = parseBandwidth(line);
            if (bitrate != null && !bitrate.equals("")) {
                bitrates.add(bitrate);
            }
            if (line.contains("RESOLUTION")) {
                String resolution = line.substring(line.indexOf("RESOLUTION="));
                resolution = resolution.replaceAll("RESOLUTION=", "");
                resolutionList.add(resolution);
                Log.b(logTag, logTag + " resolution = " + resolution);
            }
        }
        return bitrates;
    }

    /**
     * Called by M3u8Fetcher before the request is sent; addRequestProperty adds to, rather than
     * replaces, any value already set for the same field.
     */
    void applyRequestHeaders(HttpsURLConnection conn) {

        if (requestHeaders.size() > 0) {
            Set mapSet = requestHeaders.entrySet();
            Iterator mapIterator = mapSet.iterator();
            while (mapIterator.hasNext()) {
                Map.Entry mapEntry = (Map.Entry) mapIterator.next();
                String field = (String) mapEntry.getKey();
                String value = (String) mapEntry.getValue();
                conn.addRequestProperty(field, value);
            }
        }
    }

    interface StringCallback {
        void onSuccess(String result);

        void onFailure(String reason);
    }

    /**
     * commit writes synchronously on the calling thread and returns whether the write succeeded.
     */
    public boolean saveUserLabel(Context context, String label) {
        SharedPreferences sharedPref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(lastBitrateKey, label);
        return editor.commit();
    }

    /**
     * The listener gets the URL captured here, the one the parse was started with, even when
     * M3u8Fetcher serves cached text.
     */
    private StringCallback createFetchCallback(final String url, final ParseListener listener){
        return new StringCallback(){
            @Override
            public void onSuccess(String m3u8String) {
                ArrayList bitrates = null;
                Log.c(logTag, "m3u8_string_result = " + m3u8String);
                try {
                    // bitrateList and bitrateToUrl are replaced with new objects while the label
                    // collections are cleared in place, so a list from getResolutions is emptied
                    // but maps passed to an earlier onParsed stay intact.
                    selectedIndex = 0;
                    bitrateToUrl = new HashMap();
                    bitrateList = new ArrayList();
                    ArrayList bitrateValues = new ArrayList();
                    ArrayList differentBitrateFileNames = parseVariantUrls(m3u8String, url);
                    bitrates = parseBitrates(m3u8String, url);
                    labelToBitrate.clear();
                    availableResolutions.clear(); // reset for new content
                    // Pairing is by position and stops at the shorter list, so the i-th BANDWIDTH
                    // goes with the i-th variant URI.
                    for (int i = 0; i < bitrates.size() && i < differentBitrateFileNames.size(); i++) {
                        String differentBitrateFileName = (String) differentBitrateFileNames
                                .get(i);
                        Log.e(logTag, logTag + " differentBitrateFileName : "
                                + differentBitrateFileName);
                        URL urlMaster = new URL(url);

                        String protocol = urlMaster.getProtocol();
                        String host = urlMaster.getHost();
                        String file = urlMaster.getPath();
                        String path = file.substring(0, file.lastIndexOf("/"));
                        String mergedURL = new URL(urlMaster, differentBitrateFileName).toString();

                        String bitrate = (String) bitrates.get(i);
                        Log.c(logTag, logTag + " mira ________ bitrate : "
                                + bitrate);
                        Log.c(logTag, logTag + " mira ________ mergedURL : "
                                + mergedURL);
                        try {
                            // A non-numeric bitrate skips the whole pair; a missing RESOLUTION
                            // entry for index i skips only resolutionToBitrate, since the first
                            // two adds have already run.
                            bitrateValues.add(Integer.parseInt(bitrate));
                            bitrateToUrl.put(bitrate, mergedURL);
                            resolutionToBitrate.put((String) resolutionList.get(i),
                                    bitrate);
                        } catch (Exception e) {

                            e.printStackTrace();

                        }
                    }


                    // 排序 bitrate（由大到小）
                    Collections.sort(bitrateValues);
                    Collections.reverse(bitrateValues);
                    // Highest first lets higher bitrates claim higher labels before lower ones
                    // take what is left.
                    for (int j = 0; j < bitrateValues.size(); j++){
                        Integer sortedBitrate = (Integer)bitrateValues.get(j);
                        // write to labelMap
                        tryAssignLabel(sortedBitrate);
                    }
                    if(forceFakeResolution){
                        // findBitrateIndex maps the marker straight to the automatic label, which
                        // stays unassigned if a regular bitrate already took it.
                        bitrateToUrl.put(201001+"", url); // the automatic option plays the master url
                        tryAssignLabel(201001);
                    }


                    if (listener != null) {
                        listener.onParsed(bitrateList, bitrateToUrl);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.c(logTag, logTag + " PARSE ERROR : " + e.getMessage());

                    // Any exception while parsing reaches the listener as onError carrying its
                    // message.
                    onFailure(e.getMessage());
                }

            }

            @Override
            public void onFailure(String reason) {
                if (listener != null) {
                    listener.onError(url, reason);
                }
            }
        };
    }

    /**
     * Null, empty or .mp4 URLs (a case-sensitive suffix check) call onFailure at once on the
     * calling thread; every other URL is queued for the worker.
     */
    private synchronized void fetchM3u8(String url, StringCallback callback) {
        if (callback == null) {
            return;
        }
        if (url == null || url.equalsIgnoreCase("")) {
            callback.onFailure("ERR0x0000513");
            return;
        }

        if(url.endsWith(".mp4")){
            callback.onFailure("ERR0x0000513");
            return;
        }

        Log.e(logTag, "downloadM3U8String masterUrl: " + masterUrl);
        Log.e(logTag, "downloadM3U8String m3u8_url: " + url);

        executor.execute(new M3u8Fetcher(this, url, callback));
    }

    /**
     * Builds a callback per call, so each queued fetch reports to the listener given with it.
     */
    public synchronized void parseM3u8(String url, ParseListener listener) {
        StringCallback callback = createFetchCallback(url, listener);
        fetchM3u8(url, callback);
    }

    /**
     * masterUrl and m3u8Content are kept, so parsing the same URL again within a second is still
     * answered from cache.
     */
    public void clearResults() {
        if (availableResolutions != null) {
            availableResolutions.clear();
        }

        if (labelToBitrate != null) {
            labelToBitrate.clear();
        }
        bitrateList = new ArrayList();
        bitrateToUrl = new HashMap();
        selectedIndex = -1;

    }

    /**
     * Width is ignored: heights from 720 to 1079 give 720p and from 400 to 719 give 480p, so
     * 854x480 is 480p and 640x360 is 360p.
     */
    public String resolutionLabelFor(int width, int height) {
        if (height >= 1080) {
            return "1080p";
        } else if (height >= 720) {
            return "720p";
        } else if (height >= 400) {
            return "480p";
        } else {
            return "360p";
        }
    }

}
