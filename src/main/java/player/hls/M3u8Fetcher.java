/*
 * Downloads one playlist on the parser's executor thread and hands the text back through the
 * parser's main-thread handler. It reads and writes the parser's masterUrl, m3u8Content,
 * selectedIndex and lastFetchTime directly. A repeat request for the same URL within a second of a
 * download is served from m3u8Content instead. Every outcome, whether cached, fetched or failed,
 * reaches the callback as one of the Post* runnables, so callback code runs on the main looper
 * rather than on the worker.
 */
package player.hls;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.normedex.lib.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

class M3u8Fetcher implements Runnable {
    final M3u8Parser parser;
    final String url;
    final M3u8Parser.StringCallback callback;

    M3u8Fetcher(M3u8Parser _parser, String _url, M3u8Parser.StringCallback _callack) {
        this.parser = _parser;
        this.url = _url;
        this.callback = _callack;
    }


    @Override
    public void run() {
        try {
            // reuse the last result when the same master url was fetched less than a second ago
            if (parser.masterUrl.equalsIgnoreCase(this.url) && !parser.m3u8Content.isEmpty() && ((new Date()).getTime() - parser.lastFetchTime) < 1000l) {
                Log.e("M3U8Parser", "downloadM3U8String use cache masterUrlResult");
                parser.mainHandler.post(new PostCachedResult(this));
                return;
            } else {
                parser.masterUrl = this.url;
                parser.m3u8Content = "";
                parser.selectedIndex = 0;
            }

            BufferedReader reader = null;
            HttpsURLConnection conn = null;
            InputStream inputStream = null;
            String result = "";

            // begin to request m3u8 info
            StringBuilder content = new StringBuilder();
            Log.e("M3U8Parser", "downloadM3U8String m3u8_url(executor):" + url);
            URL urlObj = new URL(this.url);
            // The cast needs an HTTPS connection; anything else throws ClassCastException, which
            // the generic catch reports through PostUnknownError.
            conn = (HttpsURLConnection) (FirebasePerfUrlConnection.instrument(urlObj.openConnection()));

            // Headers have to be added before getInputStream opens the connection.
            parser.applyRequestHeaders(conn);

            conn.setRequestMethod("GET");
            try {
            inputStream = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line = "";
            Log.e("M3U8Parser", "downloadM3U8String start get string");

            // Lines are rejoined with \n, so CRLF playlists come out with plain newlines and every
            // line, the last included, ends with a newline.
            while ((line = reader.readLine()) != null) {
                content.append(line);
                content.append("\n");
            }

            result = content.toString();
            } finally {
                try {
                    // Closing the reader also closes the stream beneath it, so the stream is
                    // closed directly only when the reader was never created.
                    if (reader != null) reader.close(); else if (inputStream != null) inputStream.close();
                } catch (IOException ignored) {
                }
                conn.disconnect();
            }
            // Content and timestamp are set only after a complete read, which is what the cache
            // check above relies on.
            parser.m3u8Content = result;
            parser.lastFetchTime = (new Date()).getTime();

            parser.mainHandler.post(new PostFetchedResult(this));

        } catch (MalformedURLException url_mux) {
            // MalformedURLException extends IOException, so this clause has to come before the
            // IOException one to get its own error code.
            url_mux.printStackTrace();
            parser.mainHandler.post(new PostMalformedUrlError(this));

        } catch (IOException e1) {
            e1.printStackTrace();
            parser.mainHandler.post(new PostIoError(this));

        } catch (IndexOutOfBoundsException ioobe) {
            ioobe.printStackTrace();
            parser.mainHandler.post(new PostIndexError(this));
        } catch (Exception e) {
            e.printStackTrace();
            parser.mainHandler.post(new PostUnknownError(this));
        }
        Log.e("M3U8Parser", "downloadM3U8String currentThread: " + Thread.currentThread().getName());
    }
}
