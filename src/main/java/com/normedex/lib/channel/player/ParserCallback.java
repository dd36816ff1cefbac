/*
 * Handles the result of an M3U8 parse for a lineup. onParsed first records timing. If the parse
 * gave no bitrate map or no default URL, it clears the badge and plays the original URL. If the
 * selected resolution equals one fixed label, it hands the original URL to the ABR path. Otherwise
 * it stores the chosen variant URL as the channel's assetId and plays it without ABR. onError
 * always falls back to the original URL.
 */
package com.normedex.lib.channel.player;

import com.normedex.lib.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import player.hls.M3u8Parser;

class ParserCallback implements M3u8Parser.ParseListener {
    final ParseM3u8Task parseTask;

    ParserCallback(ParseM3u8Task task) {
        this.parseTask = task;
    }

    @Override
    public void onParsed(ArrayList bitrateList, HashMap bitrateToUrl) {
        // Passes the milliseconds since the parse started. A start of 1000 and a current time of
        // 1350 give 350.
        TVPlayerSqliteClientNewLineup.setSeekPosition(
                parseTask.lineup, new Date().getTime() - TVPlayerSqliteClientNewLineup.getParseStartTime(parseTask.lineup));
        TVPlayerSqliteClientNewLineup.getPlayer(parseTask.lineup).setOnExternalParserM3u8Time(TVPlayerSqliteClientNewLineup.getM3u8ParseTime(parseTask.lineup));
        Log.info("TVPlayerSqliteClient", "TVPlayerSqliteClient parserM3u8 \u6642\u9593 : " + TVPlayerSqliteClientNewLineup.getM3u8ParseTime(parseTask.lineup));
        // With no bitrate entries there is no variant to choose, so the unparsed playlist URL is
        // used.
        if (bitrateToUrl == null || bitrateToUrl.isEmpty()) {
            TVPlayerSqliteClientNewLineup.getBannerView(parseTask.lineup).setBadgeText("");
            TVPlayerSqliteClientNewLineup.setVideoUrlFromLineup(parseTask.lineup, parseTask.url);
            Log.warn("TVPlayerSqliteClient", "TVPlayerSqliteClient playerM3U8Parser parser bitrate fail : bitrateURLsMap is null or empty");
            return;
        }
        // A null or empty default URL takes the same fallback as an empty map.
        String url = TVPlayerSqliteClientNewLineup.getM3u8Parser(parseTask.lineup).getDefaultUrl(parseTask.lineup.getContext());
        Log.info("TVPlayerSqliteClient", "TVPlayerSqliteClient playerM3U8Parser read high bitrate key : " + TVPlayerSqliteClientNewLineup.getM3u8Parser(parseTask.lineup).getMaxBitrate() + " getCurrentUiFakeResolution : " + TVPlayerSqliteClientNewLineup.getM3u8Parser(parseTask.lineup).getSelectedResolution());
        if (url == null || url.equals("")) {
            TVPlayerSqliteClientNewLineup.getBannerView(parseTask.lineup).setBadgeText("");
            TVPlayerSqliteClientNewLineup.setVideoUrlFromLineup(parseTask.lineup, parseTask.url);
            Log.warn("TVPlayerSqliteClient", "TVPlayerSqliteClient playerM3U8Parser parser bitrate fail get bitrate from map is null ");
            return;
        }
        // A failure in the badge update is only printed, so the playback choice below still runs.
        try {
            TVPlayerSqliteClientNewLineup.getBannerView(parseTask.lineup).setBadgeText(TVPlayerSqliteClientNewLineup.getM3u8Parser(parseTask.lineup).getSelectedResolution());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This label selects adaptive playback of the master URL instead of one fixed variant.
        if (TVPlayerSqliteClientNewLineup.getM3u8Parser(parseTask.lineup).getSelectedResolution().equalsIgnoreCase("\u81ea\u52d5")) {
            TVPlayerSqliteClientNewLineup.callSetAbrVideoURL(parseTask.lineup, parseTask.url);
            return;
        }
        // The asset id is set to the chosen variant URL before playback starts.
        TVPlayerSqliteClientNewLineup.getChannelInfo(parseTask.lineup).assetId = url;
        TVPlayerSqliteClientNewLineup.setNonAbrVideoUrlFromLineup(parseTask.lineup, url);
    }

    @Override
    public void onError(String msg, String detail) {
        // Any parse error plays the original URL unchanged.
        TVPlayerSqliteClientNewLineup.setVideoUrlFromLineup(parseTask.lineup, parseTask.url);
    }
}
