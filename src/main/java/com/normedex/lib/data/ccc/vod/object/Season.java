/*
 * Holds one season of a series with its episode list, and builds a short text summary of it in
 * toString.
 */
package com.normedex.lib.data.ccc.vod.object;

import java.util.ArrayList;

public class Season {
    
    public boolean isOtherSeason = false;
    public String season = "";
    public String season_name = "";
    public String content_id = "";
    public String episode_count = "";
    public Boolean is_finale = null;
    public ArrayList<Episode> episodes = null;
    public ArrayList<String> poster_banners = null;
    
    @Override
    public String toString() {
        // The episode size part is added only when the episodes list exists, so a null list does
        // not fail the call.
        if (episodes != null) {
            return "< " + season + ", " + season_name + ", " + content_id + " >, episodes.size = " + episodes.size() + ", episode_count = " + episode_count;
        } else {
            return "< " + season + ", " + season_name + ", " + content_id + " > ";
        }
    }
}
