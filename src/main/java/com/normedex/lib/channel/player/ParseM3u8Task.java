/*
 * Runs the lineup's M3U8 parser on the stored URL and passes a ParserCallback, which reads this
 * task's lineup and url fields. It then logs the name of the thread it ran on.
 */
package com.normedex.lib.channel.player;

import com.normedex.lib.utils.Log;

class ParseM3u8Task implements Runnable {
    final TVPlayerSqliteClientNewLineup lineup;
    final String url;

    ParseM3u8Task(TVPlayerSqliteClientNewLineup lineup, String url) {
        this.lineup = lineup;
        this.url = url;
    }

    @Override
    public void run() {
        TVPlayerSqliteClientNewLineup.getM3u8Parser(lineup).parseM3u8(url, new ParserCallback(this));
        Log.e("TVPlayerSqliteClient", "playerM3U8Parser currentThread(setVideoURLs): " + Thread.currentThread().getName());
    }
}
