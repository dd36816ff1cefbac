/*
 * Parses a series tree reply into a Series of seasons and episodes, through either Gson in
 * parseJson or Jackson in parseJackson. Both paths read the "result" object, replace mData with
 * the parsed instance, store the full reply text in its json field and then call
 * updateOtherSeason. That step edits the parsed seasons in place and may attach one extra Season
 * as other_season on the Series. The seasons list keeps its length, because the extra season is
 * never added to it.
 */
package com.normedex.lib.data.ccc.vod;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normedex.lib.data.ccc.vod.object.Episode;
import com.normedex.lib.data.ccc.vod.object.Season;
import com.normedex.lib.data.ccc.vod.object.Series;
import com.normedex.lib.utils.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DataObject;

public class GetSeriesTree extends DataObject{
    private static final String TAG = "GetSeriesTree";
    private GetSeriesTree mData = null;
    public Series data = null;
    public String json="";
    public String data_version="";

    @Override
    public Class<?> getDataClass() {
        return GetSeriesTree.class;
    }

    @Override
    public Object getData() {
        return mData;
    }

    // Moves every episode whose video_type is set and not "F" out of its season into an extra "other" season.
    private void updateOtherSeason() throws JSONException {
    	// Must run after mData is parsed; a reply without data, seasons or a season's episode list
    	// fails with JSONException.
    	Series seriesList = mData.data;

        if(seriesList==null||seriesList.seasons==null)
            throw new JSONException(TAG+" parse result is empty or null exception ");
        ArrayList<Season> seasonList = seriesList.seasons;
        ArrayList<Episode> tmpOtherEpisodeList;
        ArrayList<Episode> otherEpisodeList = new ArrayList<Episode>();
        ArrayList<Episode> removeEpisodeList;
        Episode tmpEpisode;
        Season otherSeason = new Season();
        int i, j;
        int listSize = seasonList.size();
        // Seasons are scanned in order, and a season with a null episode list stops the whole
        // parse with JSONException, even when earlier seasons have already been changed.
        for(i=0; i<listSize; i++){
        	tmpOtherEpisodeList = seasonList.get(i).episodes;
        	if(tmpOtherEpisodeList==null)
        		throw new JSONException(TAG+" parse result is empty or null exception ");
        	removeEpisodeList = new ArrayList<Episode>();
        	int jSetion = tmpOtherEpisodeList.size();
        	for(j=0; j<jSetion; j++){
        		tmpEpisode = tmpOtherEpisodeList.get(j);
                // Example: video_type values null, "NULL" and "F" keep the episode in its season,
                // while "T" or "f" move it, since only the "null" check ignores case.
                if(tmpEpisode.video_type != null && !tmpEpisode.video_type.equalsIgnoreCase("null") && !tmpEpisode.video_type.equals("F")){
                	removeEpisodeList.add(tmpEpisode);
                }
            }
        	// Removal waits until the scan is finished, because removing inside the loop would
        	// shift later episodes to lower indices while j still runs up to jSetion.
        	tmpOtherEpisodeList.removeAll(removeEpisodeList);
        	mData.data.seasons.get(i).episodes = tmpOtherEpisodeList;
        	otherEpisodeList.addAll(removeEpisodeList);
        }
        // When no episode was moved, other_season is left as the parser set it and no extra season
        // is built.
        if(otherEpisodeList.isEmpty()){
        	Log.c(TAG, TAG+" SamTrace remove Not F episode fail , otherEpisodeList is empty");
        	return;
        }

        otherSeason.isOtherSeason = true;
        // The extra season is numbered by the count of regular seasons, e.g. a series with 3
        // seasons gives it season "3", and its episode_count is the number of moved episodes as
        // text.
        otherSeason.season = ""+seasonList.size();
        otherSeason.season_name = "其他";
        otherSeason.episodes = new ArrayList<Episode>();
        otherSeason.episodes.addAll(otherEpisodeList);
        otherSeason.content_id = seriesList.content_id;
        // The extra season always takes the series' content_id and is marked as a finale.
        otherSeason.is_finale = true;
        otherSeason.episode_count = ""+otherEpisodeList.size();
        mData.data.other_season = otherSeason;
    }
    public void parseJackson(String json) throws JSONException, IOException {
    	Log.e("GetSeriesTree", "parseJackson start");
    	// The instance created here is replaced by the Jackson result below, so json has to be set
    	// again after readValue.
    	mData = new GetSeriesTree();
    	mData.json = json;
        String result = new JSONObject(json).getJSONObject("result").toString();
    	ObjectMapper mapper = new ObjectMapper();
        // Unknown keys in the result object are skipped instead of failing the read.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Jackson's IOException is not rewrapped, so callers of parseJackson must handle it as
        // well as JSONException.
        mData = mapper.readValue(result, new TypeReference<GetSeriesTree>(){});
        mData.json = json;
        // Must come after mData is assigned, since updateOtherSeason works on mData.data rather
        // than on this instance's fields.
        updateOtherSeason(); 
        Log.e("GetSeriesTree", "parseJackson end");
    }
    
    @Override
    public void parseJson(String json) throws JSONException {
        Log.e("GetSeriesTree", "GetSeriesTree json : "+json );
        // As in parseJackson, this placeholder is overwritten by the Gson result, which is why
        // json is assigned again below.
        mData = new GetSeriesTree();
        mData.json = json;
        String result = new JSONObject(json).getJSONObject("result").toString();

        mData = new Gson().fromJson(result, new TypeToken<GetSeriesTree>(){}.getType());
        mData.json = json;
        // No separate null check is made here; updateOtherSeason rejects a missing data or seasons
        // list.
        updateOtherSeason(); 
    }
}
