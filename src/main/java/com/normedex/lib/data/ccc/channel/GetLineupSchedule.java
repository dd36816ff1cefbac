/*
 * Loads a per-channel schedule, keyed by string, into mLineupSchedule, which getData returns. Each
 * parse method takes a file path, not JSON text. Three parsers fill the map: Jackson reads the
 * file directly, Gson parses the file's text, and a manual org.json walk builds LineupSchedule and
 * Program objects field by field. Each one replaces the map outright, then throws JSONException if
 * it is null or DataEmptyException if it is empty.
 */
package com.normedex.lib.data.ccc.channel;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.ccc.channel.object.LineupSchedule;
import com.normedex.lib.data.ccc.channel.object.Program;
import com.normedex.lib.data.exception.DataEmptyException;
import com.normedex.lib.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class GetLineupSchedule extends DataObject{
    private static final String TAG = "GetLineupSchedule";
    private final GetLineupSchedule mData = null;
    /**
     * Starts empty, and every parse assigns a new map, so a reference taken from getData earlier
     * does not see later results.
     */
    public Map<String, LineupSchedule> mLineupSchedule = new LinkedTreeMap<String, LineupSchedule>();

    /**
     * Joins the file's lines with the line breaks dropped, which JSON tolerates because newlines
     * between tokens are only whitespace. On an IOException the stack trace is printed and
     * whatever was read so far is returned, possibly an empty string, which the JSONObject
     * constructor then rejects.
     */
    private String readTextFile(String filePath)
    {
        Log.e(TAG, "readTextFile start");
        StringBuilder text = new StringBuilder();
        BufferedReader br = null;

        try {
            File file = new File(filePath);
            br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.e(TAG, "readTextFile end");
        return text.toString();
    }

    @Override
    public Object getData() {
        return mLineupSchedule;
    }

    @Override
    public Class<?> getDataClass() {
        return GetLineupSchedule.class;
    }

    /**
     * Here json names a file that Jackson opens and reads itself.
     */
    public void parseJackson(String json) throws DataEmptyException, IOException, JSONException {
        Log.e(TAG, "parseJackson start");
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Unknown properties inside each LineupSchedule are skipped instead of failing the read.
        mLineupSchedule = mapper.readValue(new File(json), new TypeReference<LinkedTreeMap<String, LineupSchedule>>() {});
        Log.e(TAG, "parseJackson end");
        if(mLineupSchedule == null){
            throw new JSONException(TAG + " mData.data Jackson parse result is empty or null exception ");
        }else if (mLineupSchedule.isEmpty()) {
            throw new DataEmptyException(TAG + "mData.channels.isEmpty() Jackson parse result is empty or null exception ");
        }
    }

    @Override
    public void parseJson(String json) throws DataEmptyException, JSONException {
        Log.e(TAG, "parseJson start");
        // Building a JSONObject first rejects file text that is not a JSON object; Gson then reads
        // the re-serialised string.
        String resultStr = new JSONObject(readTextFile(json)).toString();
        Gson gson = new Gson();
        mLineupSchedule = gson.fromJson(resultStr, new TypeToken<LinkedTreeMap<String, LineupSchedule>>() {
        }.getType());
        Log.e(TAG, "parseJson end");
        if(mLineupSchedule == null){
            throw new JSONException(TAG + " mData.data gson parse result is empty or null exception ");
        }else if (mLineupSchedule.isEmpty()) {
            throw new DataEmptyException(TAG + "mData.channels.isEmpty() gson parse result is empty or null exception ");
        }
    }

    public void parseJsonObject(String json) throws DataEmptyException, JSONException {
        Log.e(TAG, "parseJsonObject start");
        JSONObject jObjectRoot = new JSONObject(readTextFile(json));
        Iterator<String> iter = jObjectRoot.keys();

        // The other parsers request LinkedTreeMap, which keeps insertion order; this HashMap does
        // not keep the file's channel order.
        mLineupSchedule = new HashMap<String, LineupSchedule>();

        while(iter.hasNext()) {
            String key = iter.next();
            LineupSchedule channelIDSchedule = new LineupSchedule();

            // If an entry lacks any required value (channel_id, cdn_code, start_time,
            // total_length, programs, or a program's time_codes), the whole entry is skipped: the
            // catch below prints the error and the loop moves on to the next key.
            try {
                JSONObject jObjectChannelID = jObjectRoot.getJSONObject(key);

                int channel_id = jObjectChannelID.getInt("channel_id");
                String cdn_code = jObjectChannelID.getString("cdn_code");
                int start_time = jObjectChannelID.getInt("start_time");
                Long total_length = jObjectChannelID.getLong("total_length");


                channelIDSchedule.channel_id = channel_id;
                channelIDSchedule.cdn_code = cdn_code;
                channelIDSchedule.start_time = start_time;
                channelIDSchedule.total_length = total_length;

                JSONArray jProgramArray = jObjectChannelID.getJSONArray("programs");
                List<Program> programs = new ArrayList<>();
                Program program;

                for (int idx = 0; idx < jProgramArray.length(); idx++) {
                    JSONObject jProgram = jProgramArray.getJSONObject(idx);

                    // Program fields use opt getters, so absent strings become empty and an absent
                    // rating becomes 0 rather than failing.
                    String content_id = jProgram.optString("content_id");
                    String length = jProgram.optString("length");
                    String asset_id = jProgram.optString("asset_id");
                    String title = jProgram.optString("title");
                    String subtitle = jProgram.optString("subtitle");
                    String content_type = jProgram.optString("content_type");
                    int rating = jProgram.optInt("rating");

                    // time_codes is required; for example [0, 1800] becomes a list of two Integers
                    // in the same order.
                    JSONArray jTimeCodeArray = jProgram.getJSONArray("time_codes");

                    ArrayList<Integer> time_codes = new ArrayList<Integer>();

                    program = new Program();

                    if (jTimeCodeArray != null) {
                        for (int i = 0; i < jTimeCodeArray.length(); i++) {
                            time_codes.add(jTimeCodeArray.getInt(i));
                        }
                    }

                    program.content_id = content_id;
                    program.length = length;
                    program.asset_id = asset_id;
                    program.title = title;
                    program.subtitle = subtitle;
                    program.content_type = content_type;
                    program.time_codes = time_codes;
                    program.rating = rating;
                    programs.add(program);
                }

                channelIDSchedule.programs = programs;
                mLineupSchedule.put(key, channelIDSchedule);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.e(TAG, "parseJsonObject end");
        // Since each entry's failure is swallowed, a file whose entries are all malformed ends
        // here as DataEmptyException, not JSONException.
        if(mLineupSchedule == null){
            throw new JSONException(TAG + " mData.data Jackson parse result is empty or null exception ");
        }else if (mLineupSchedule.isEmpty()) {
            throw new DataEmptyException(TAG + "mData.channels.isEmpty() Jackson parse result is empty or null exception ");
        }
    }
}
