/*
 * Loads image bytes through a two-level cache: a map in memory keyed by asset id, then files in
 * the app's cache directory, then an HTTP download. load starts a thread that checks memory, then
 * disk, and on a miss hands a DownloadTask to one of eight handler threads in rotation.
 * DownloadHandler downloads the bytes, stores them in memory, notifies the listener and then
 * writes the file to disk. memoryCache is guarded by cacheLock. While paused, tasks wait in
 * pendingTasks until resume replays them. init clears the disk cache once a day has passed since
 * the last clear.
 */
package image.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

public class ImageCache {
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static ImageCache instance;
	/**
	 * Set by pause and resume and read by handler threads while they hold the pendingTasks lock.
	 */
	private static boolean paused;

	/**
	 * Starts nine looper threads: one backs handler, and the eight in the handlers array receive
	 * the downloads queued by enqueueDownload.
	 */
	private ImageCache() {
		handlerThread = new HandlerThread("imageHandlerThread");
		handlerThread.start();
		pendingTasks = new ArrayList();
		for (int i = 0; i < threads.length; ++i) {
			HandlerThread t = new HandlerThread("imageHandlerThread" + i);
			t.start();
			threads[i] = t;
			handlers[i] = new DownloadHandler(t.getLooper());
		}
		handler = new DownloadHandler(handlerThread.getLooper());
		memoryCache = new HashMap();
	}

	public static ImageCache getInstance() {
		if (instance == null)
			instance = new ImageCache();

		return instance;
	}

	/**
	 * Deletes depth-first and stops at the first child that fails, returning false. The directory
	 * itself, or a plain file, is deleted last.
	 */
	public static boolean deleteRecursive(File dir) {
		if ((dir != null) && (dir.isDirectory())) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; ++i) {
				boolean success = deleteRecursive(new File(dir, children[i]));
				if (!(success)) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Removes the whole cache directory tree, including the directory itself, and ignores any
	 * exception.
	 */
	public static void clearCache(Context context) {
		try {
			File dir = context.getCacheDir();
			if ((dir != null) && (dir.isDirectory()))
				deleteRecursive(dir);
		} catch (Exception localException) {
		}
	}

	/**
	 * Returns null when the link does not start with "http", when no network is connected, on a
	 * non-200 status, when no Content-Length is given, when the stream ends early, or on any
	 * exception. The body is read in chunks of at most 8192 bytes, so a 20000-byte body is read as
	 * 8192, 8192 and 3616 bytes.
	 */
	public static byte[] downloadBytes(Context context, String link) {
		byte[] bytes = null;
		if ((link == null) || (link.equalsIgnoreCase("")) || (!link.startsWith("http")))
			return null;

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");

		NetworkInfo info = cm.getActiveNetworkInfo();
		if ((info == null) || (!info.isConnected()))
			return null;

		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			URL url = new URL(link);
			// Wraps the connection so Firebase Performance Monitoring records the request.
			conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);

			int resCode = conn.getResponseCode();
			if (resCode != HttpURLConnection.HTTP_OK) {
				Log.e("ImageHandler", "ImageHandler AlexTrace downloadImageToByteArray resCode " + resCode + ", " + conn.getResponseMessage());
				return null;
			}

			int contentLength = conn.getContentLength();
			is = conn.getInputStream();
			// A length of -1 means the size is unknown, as with chunked responses, and these are
			// rejected.
			if (contentLength < 0) {
				is.close();
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int readLength = 0;
			while (readLength < contentLength) {
				// The min keeps each read from going past the declared length.
				int count = is.read(buffer, 0, Math.min(buffer.length, contentLength - readLength));
				if (count <= 0) {
					is.close();
					return null;
				}
				out.write(buffer, 0, count);
				readLength += count;
			}
			is.close();
			bytes = out.toByteArray();
		} catch (Exception e) {
			Log.d("ImageHandler", "ImageHandler AlexTrace downloadImageToByteArray Exception: " + e.getMessage() + ", link:" + link);
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (conn != null)
				conn.disconnect();
		}

		return bytes;
	}

	/**
	 * Writes the data to the cache directory under the name built from assetId. Errors are printed
	 * and ignored. Being synchronized, only one thread writes through this instance at a time.
	 */
	public synchronized void saveToDisk(Context context, String url, String assetId, byte[] data) {
		String filename = toFileName(assetId);

		File image = new File(context.getCacheDir(), filename);
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(image));
			bos.write(data);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static String toFileName(String url) {
		try {
			String name = url.replace("://", "+");
			name = name.replace(".", "_");
			name = name.replace("/", "&");

			String baseName = name.substring(0, name.lastIndexOf('_'));
			String extension = name.substring(name.lastIndexOf('_') + 1);
			return baseName + "." + extension;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	/**
	 * Set by init or load, and read by enqueueDownload and the handler threads.
	 */
	private Context context = null;
	private HandlerThread handlerThread = null;
	private final HandlerThread[] threads = new HandlerThread[8];

	private final DownloadHandler[] handlers = new DownloadHandler[8];

	private DownloadHandler handler = null;
	private HashMap memoryCache = null;
	private final Object cacheLock = new Object();
	/**
	 * Next slot in handlers for round-robin dispatch.
	 */
	private int handlerIndex = 0;
	/**
	 * Prefixes added to URLs that do not start with "http".
	 */
	private String[] hosts = null;
	/**
	 * Tasks deferred while paused. Its own monitor guards it.
	 */
	ArrayList pendingTasks = null;

	/**
	 * Synchronized because it reads and advances handlerIndex. Indexes 0 to 7 pick that handler
	 * and advance. At 8 the index resets to 0 and handlers[0] is used without advancing, so the
	 * next call also gets handlers[0].
	 */
	private synchronized void enqueueDownload(String url, String assetId, ImageListener listener) {

		ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService("connectivity");

		NetworkInfo info = cm.getActiveNetworkInfo();
		if ((info == null) || (!info.isConnected())) {
			listener.onError(" netowrk is gone ");
			return;
		}

		DownloadHandler adler = null;

		Message msg = null;
		if (this.handlerIndex < this.handlers.length) {
			adler = this.handlers[this.handlerIndex];
			msg = adler.obtainMessage();
			++this.handlerIndex;
		} else {
			this.handlerIndex = 0;
			msg = this.handlers[this.handlerIndex].obtainMessage();
			adler = this.handlers[this.handlerIndex];
		}

		DownloadTask task = new DownloadTask();
		task.assetId = assetId;
		task.listener = listener;
		// Any URL not starting with "http" is treated as relative and given a random host prefix.
		// With no hosts, the listener gets an error.
		if ((!(url.startsWith("http"))) && (!(url.startsWith("https")))) {
			if ((this.hosts == null) || (this.hosts.length <= 0)) {
				listener.onError(" url is empty ");
				return;
			}
			url = pickHost(this.hosts) + url;
		}

		task.url = url;
		msg.obj = task;
		adler.sendMessage(msg);
	}

	/**
	 * Math.random() is in [0,1), so the index stays within 0 to length-1.
	 */
	private String pickHost(String[] hosts) {
		return hosts[((int) (Math.random() * hosts.length))];
	}

	/**
	 * Records the current time in milliseconds as a string. commit writes it synchronously.
	 */
	private void saveCacheTime() {
		SharedPreferences prefs = this.context.getSharedPreferences("image_cache_time", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("save_time", System.currentTimeMillis() + "");
		editor.commit();
	}

	/**
	 * Returns null when the file is missing or reading fails. Otherwise it fills a buffer the size
	 * of the file with a single read call.
	 */
	public byte[] readFromDisk(Context context, String url, String assetId) {
		String filename = toFileName(assetId);

		byte[] bytes = null;
		File image = new File(context.getCacheDir(), filename);
		if (image.exists()) {
			bytes = new byte[(int) image.length()];
			BufferedInputStream bis = null;
			try {
				bis = new BufferedInputStream(new FileInputStream(image));
				bis.read(bytes, 0, bytes.length);
				bis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
					}
				}
			}

		}

		return bytes;
	}

	/**
	 * RGB_565 stores 2 bytes per pixel and has no alpha. Returns null for null input or when an
	 * exception is thrown.
	 */
	public static Drawable toDrawable(Resources res, byte[] bytes) {
		if (bytes == null)
			return null;
		Drawable drawable = null;
		try {
			InputStream is = new ByteArrayInputStream(bytes);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			Bitmap decoded = BitmapFactory.decodeStream(is, null, options);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			drawable = new BitmapDrawable(res, decoded);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return drawable;
	}

	/**
	 * The stored time defaults to "0" on first run, which triggers a clear. Later, the cache is
	 * cleared and the time reset once daysBetween reaches 1. If the stored value cannot be parsed,
	 * the error is printed and the cache is kept.
	 */
	public void init(Context context) {
		if (context == null)
			return;

		this.context = context;

		SharedPreferences prefs = this.context.getSharedPreferences("image_cache_time", Context.MODE_PRIVATE);
		String cacheTime = prefs.getString("save_time", "0");
		if ((cacheTime == null) || (cacheTime.equals("0"))) {
			clearCache(this.context);
			saveCacheTime();
		} else {
			try {
				long savedTime = Long.parseLong(cacheTime);
				Calendar nowCal = Calendar.getInstance();
				Calendar savedCal = Calendar.getInstance();
				savedCal.setTimeInMillis(savedTime);
				nowCal.setTimeInMillis(System.currentTimeMillis());
				int diff = daysBetween(savedCal, nowCal);
				if (diff >= 1) {
					clearCache(this.context);
					saveCacheTime();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Counts whole 24-hour periods, and counts 1 when less than 24 hours have passed but the day
	 * of the year differs. Example: saved at 23:00 and now 01:00 the next day gives 2h, so 0 whole
	 * days, raised to 1.
	 */
	public int daysBetween(Calendar cal1, Calendar cal2) {
		long time1 = cal1.getTimeInMillis();
		long time2 = cal2.getTimeInMillis();
		long between_days = (time2 - time1) / 86400000L;
		if ((between_days == 0L) && (cal2.get(Calendar.DAY_OF_YEAR) != cal1.get(Calendar.DAY_OF_YEAR))) {
			++between_days;
		}

		return ((int) between_days);
	}

	/**
	 * Rejects null, empty, trailing-slash and "/null" URLs at once. Otherwise the work runs on a
	 * new thread, so the listener is called from that thread or a handler thread, never from the
	 * caller's thread.
	 */
	public void load(Context context, String url, String assetId, ImageListener listener) {
		if ((url == null) || (url.equals("")) || (url.endsWith("/")) || (url.endsWith("/null"))) {
			if (listener != null)
				listener.onError("url is not vaild");
			return;
		}
		final Context fContext = context;
		final String fUrl = url;
		final String fAssetId = assetId;
		final ImageListener fListener = listener;
		new Thread() {
			public void run() {
				if (fContext != null) {
					ImageCache.this.context = fContext;
				}
				byte[] cached = null;
				synchronized (cacheLock) {
					// Memory use is bounded by emptying the whole map once it holds more than 500
					// entries.
					if ((memoryCache != null) && (memoryCache.size() > 500)) {
						memoryCache.clear();
						memoryCache = new HashMap();
					}
					if (memoryCache != null)
						cached = (byte[]) memoryCache.get(fAssetId);
				}

				// A hit from memory needs more than 1 byte, and one from disk (below) at least 10
				// bytes.
				if ((cached != null) && (cached.length > 1)) {
					fListener.onLoaded(fUrl, cached, Boolean.valueOf(true));
				} else {
					byte[] cache = readFromDisk(fContext, fUrl, fAssetId);
					if ((cache != null) && (cache.length >= 10)) {
						synchronized (cacheLock) {
							memoryCache.put(fAssetId, cache);
						}

						fListener.onLoaded(fUrl, cache, Boolean.valueOf(true));
					} else {
						synchronized (cacheLock) {
							memoryCache.remove(memoryCache.get(fAssetId));
						}
						enqueueDownload(fUrl, fAssetId, fListener);
					}
				}
			}
		}
		.start();
	}

	/**
	 * Handlers started after this park new downloads in pendingTasks instead of fetching them.
	 */
	public void pause() {
		paused = true;
	}

	/**
	 * Copies and clears the list under its lock, then replays each task through load, which checks
	 * memory and disk again before queueing.
	 */
	public void resume() {
		paused = false;
		if (this.pendingTasks != null) {
			ArrayList tasks;
			synchronized (this.pendingTasks) {
				tasks = new ArrayList(this.pendingTasks);
				this.pendingTasks.clear();
			}
			Iterator it = tasks.iterator();
			while (it.hasNext()) {
				DownloadTask task = (DownloadTask) it.next();
				load(this.context, task.url, task.assetId, task.listener);
			}
		}
	}

	/**
	 * Handles one DownloadTask message at a time on its own looper thread.
	 */
	class DownloadHandler extends Handler {
		public DownloadHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ImageCache.DownloadTask task = (ImageCache.DownloadTask) msg.obj;
			String url = task.url;
			String assetId = task.assetId;
			ImageListener listener = task.listener;
			byte[] cached;
			// Memory is checked again because another handler may have fetched the same asset
			// after the task was queued.
			synchronized (cacheLock) {
				cached = (byte[]) memoryCache.get(assetId);
			}
			if (cached == null) {
				try {
					if ((assetId == null) || (assetId.equalsIgnoreCase("")) || (assetId.equalsIgnoreCase("null"))) {
						String err = "assetId is empty, " + assetId;
						if (listener != null)
							listener.onError(err);
						return;
					}

					// The paused check and the add share the lock resume takes for its snapshot,
					// so a parked task goes into either the snapshot or the next pause batch.
					synchronized (ImageCache.this.pendingTasks) {
						if (ImageCache.paused) {
							ImageCache.this.pendingTasks.add(task);
							return;
						}
					}

					byte[] bytes = downloadBytes(ImageCache.this.context, url);
					// Only bodies longer than 10 bytes count as success.
					if ((bytes != null) && (bytes.length > 10)) {
						synchronized (cacheLock) {
							memoryCache.put(assetId, bytes);
						}
						// The listener is told before the disk write, with fromCache false.
						if (listener != null)
							listener.onLoaded(url, bytes, Boolean.valueOf(false));
						if (ImageCache.this.context != null)
							ImageCache.this.saveToDisk(ImageCache.this.context, url, assetId, bytes);
					} else {
						if (listener != null)
							listener.onError("byte array is empty");
					}

				} catch (Exception e) {
					e.printStackTrace();
					String err = " " + e.getMessage();
					Log.d("ImageHandler", "ImageHandler AlexTrace DownloadImageHandler fail, url : " + url + ", error = " + err);
					if (listener != null)
						listener.onError(err);
				}
			} else if (listener != null) {
				listener.onLoaded(url, cached, Boolean.valueOf(true));
			}
		}
	}

	/**
	 * The message payload passed from enqueueDownload to a DownloadHandler.
	 */
	class DownloadTask {
		public String url = "";
		public String assetId = "";
		public ImageListener listener = null;
	}
}
