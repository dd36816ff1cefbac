/*
 * Singleton that parses a source URL as an HLS playlist through M3u8Parser and reports a playback
 * URL with a success flag to one registered listener. Callers must call setProxyListener before
 * initSourceUrl, which stores the URL and context, sets up FileDownloader and starts parsing only
 * for .m3u8 or .m3u URLs. Other URLs are reported as failures straight away with the original URL.
 * When parsing succeeds, the listener gets the URL from getDefaultUrl for the stored context. A
 * parse error or an empty bitrate map reports the parser's master URL with false. A
 * download-completion listener re-reads target.m3u8 from the cache directory, logs its parsed
 * contents and notifies the listener.
 */
package proxy.abr;

import android.content.Context;

import com.iheartradio.m3u8.Encoding;
import com.iheartradio.m3u8.Format;
import com.iheartradio.m3u8.ParsingMode;
import com.iheartradio.m3u8.PlaylistParser;
import com.iheartradio.m3u8.data.MediaPlaylist;
import com.iheartradio.m3u8.data.Playlist;
import com.iheartradio.m3u8.data.TrackData;
import com.normedex.lib.utils.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import player.hls.M3u8Parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AbrProxy {

	private static final AbrProxy instance = new AbrProxy();
	private Context context = null;
	/**
	 * Static like the listener, so the value is shared through the single instance and replaced by
	 * each initSourceUrl call.
	 */
	private static String sourceUrl = "";
	private static ProxyListener proxyListener = null;
	private final String bitrateKey = "user_set_last_bitrate_for_multiplayer";
	private M3u8Parser parser;

	public interface ProxyListener {
		void onResult(String targetUrl, Boolean isInitSuccess);
	}

	private AbrProxy() {
	}

	public static AbrProxy getInstance() {
		return instance;
	}

	private void notifyListener(String targetUrl, boolean isInitSuccess){
		if (proxyListener != null) {
			log("targetUrl = "+targetUrl+", isInitSuccess = "+isInitSuccess);
			proxyListener.onResult(targetUrl, isInitSuccess);
		}
	}

	private final FileDownloadListener downloadListener = new FileDownloadListener() {
		@Override
		protected void error(BaseDownloadTask task, Throwable thr) {

		}

		@Override
		protected void paused(BaseDownloadTask task, int errorCode, int responseCode) {

		}

		@Override
		protected void warn(BaseDownloadTask task) {

		}

		@Override
		protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

		}

		@Override
		protected void progress(BaseDownloadTask task, int cachedBytes, int totalBytes) {

		}

		@Override
		protected void completed(BaseDownloadTask task) {
			String savePath = task.getFilename();
			int id = task.getSpeed();
			String url = task.getUrl();
			log("masterFileDownloadListener completed: url: " + url + ", filename: " + savePath + ", speed: " + id);
			try {
				// Reads the fixed cache path from getTargetPath, not the task's own filename; with
				// no context the path is empty and opening it throws.
				File inputFile = new File(getTargetPath());
				InputStream inputStream = new FileInputStream(inputFile);
				PlaylistParser parser = new PlaylistParser(inputStream, Format.EXT_M3U,
						Encoding.UTF_8, ParsingMode.LENIENT);

				Playlist playlist = parser.parse();

				// Lenient parsing keeps going past unrecognised tags, which are only printed to
				// stderr here.
				if (playlist.hasMasterPlaylist() && playlist.getMasterPlaylist().hasUnknownTags()) {
					System.err.println(playlist.getMasterPlaylist().getUnknownTags());
				} else if (playlist.hasMediaPlaylist() && playlist.getMediaPlaylist().hasUnknownTags()) {
					System.err.println(playlist.getMediaPlaylist().getUnknownTags());
				} else {
					System.out.println("Parsing without unknown tags successful");
				}

				// Only media playlists have their tracks logged; a master playlist is parsed but
				// its variants are not listed.
				if (playlist.hasMediaPlaylist()){
					log("=====MediaPlaylist start=====");
					MediaPlaylist mediaPlaylist = playlist.getMediaPlaylist();
					boolean isOngoing = mediaPlaylist.isOngoing();
					log("isOngoing = "+isOngoing);
					log("MediaSequenceNumber: "+mediaPlaylist.getMediaSequenceNumber()+", TargetDuration: "+mediaPlaylist.getTargetDuration());
					List<TrackData> trackList = mediaPlaylist.getTracks();
					if (null != trackList) {
						for (TrackData trackData : trackList) {
							log(""+trackData.getProgramDateTime() +","+trackData.getTrackInfo().title+","
									+trackData.getTrackInfo().duration);
							log(trackData.getUri());
						}
					}
					log("=====MediaPlaylist end=====");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				notifyListener(parser.getMasterUrlString(), false);
			}
			notifyListener(url, true);
		}
	};


	/**
	 * Returns an empty string until initSourceUrl has stored a context.
	 */
	private String getCacheDirectory(){
		if (context != null) {
			return context.getCacheDir().getAbsolutePath();
		}
		return "";
	}

	private void initParser(String url){
		log("init m3u8parser");
		// Each call builds a new parser and replaces the field, so later getMasterUrlString calls
		// refer to the latest parse.
		parser = new M3u8Parser(bitrateKey);
		parser.parseM3u8(url, new M3u8Parser.ParseListener() {
			@Override
			public void onError(String url, String errorCode) {
				Log.c("AbrProxy", "AbrProxy m3u8parser parse fail , errorCode : " + errorCode + ", read originalURL : " + url);
				// Failures report the parser's master URL rather than the URL passed to this
				// callback.
				notifyListener(parser.getMasterUrlString(), false);
			}

			@Override
			public void onParsed(ArrayList urlList, HashMap bitrateURLsMap) {
				log("m3u8parser onSuccess");
				// A playlist that yields no bitrate variants counts as a failure even though
				// parsing itself succeeded.
				if (bitrateURLsMap == null || bitrateURLsMap.isEmpty()) {
					String errorMessage = "AbrProxy m3u8parser parser bitrate fail : bitrateURLsMap is null or empty";
					Log.c("AbrProxy", errorMessage);
					notifyListener(parser.getMasterUrlString(), false);
					return;
				}
				// Relies on context being set in initSourceUrl before initParser runs.
				String userLastedBitrate = parser.getDefaultUrl(context);
				Log.b("AbrProxy", "AbrProxy " + " UserLastedBitrate : " + userLastedBitrate);
				// A null or empty default URL also counts as a failure, so the listener only gets
				// true with a usable URL.
				if (userLastedBitrate == null || userLastedBitrate.equals("")) {
					String errorMessage = "AbrProxy m3u8parser parser bitrate fail get bitrate from map is null ";
					Log.c("AbrProxy", errorMessage);
					notifyListener(parser.getMasterUrlString(), false);
					return;
				}
				notifyListener(userLastedBitrate, true);
			}
		});
	}

	private String getTargetPath(){
		if (context != null) {
			return getCacheDirectory() + "/target.m3u8";
		}
		return "";
	}

	private void log(String msg){
		Log.e("AbrProxy", msg);
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	/**
	 * The listener check comes first so that every later outcome has a listener to reach; both
	 * precondition failures surface as IOException.
	 */
	public void initSourceUrl(String url, Context context) throws IOException {
		if (proxyListener == null) throw new IOException("please call setProxyListener(...) before initSourceUrl(...)");
		if (context == null) throw new IOException("need context, thx");
		sourceUrl = url;
		this.context = context;
		FileDownloader.setup(context);
		// The suffix test is case-sensitive and sees query strings, so "a.m3u8?x=1" or "A.M3U8"
		// skip parsing and are reported as failures.
		if (sourceUrl != null && (sourceUrl.endsWith(".m3u8") || sourceUrl.endsWith(".m3u"))) {
			initParser(sourceUrl);
		}else{
			// Reports the failure synchronously on the caller's thread with the URL exactly as
			// passed in, including null.
			notifyListener(url, false);
		}
	}

	/**
	 * Replaces any earlier listener; passing null makes the next initSourceUrl throw.
	 */
	public void setProxyListener(ProxyListener listener) {
		proxyListener = listener;
	}


}
