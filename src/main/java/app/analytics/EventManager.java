/*
 * Collects analytics events, keeps them in a persistent event store and uploads them in batches
 * from background threads. logEvent posts a message to a handler running on its own HandlerThread;
 * the handler builds the event JSON, saves it in the NORMAL queue of the store and in an in-memory
 * list, then tries to start an upload task. An upload that fails moves the event to the FAILED
 * queue, where retries are counted in an expire string of the form saveTime#endOfDay#retries. The
 * handler's lock is taken when it is built, so queued messages wait until start2 releases it;
 * start2 then loads cached events and starts two timers that re-check both queues every 15
 * seconds. Construction also uploads an activate or app-start event, and the handler merges
 * profile updates and starts push-config tasks from a URI.
 */
package app.analytics;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import app.device3.DeviceUtils;
import config.AppInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

import settings.SdkSettings;
import utils.HttpClient;
import utils.NetUtils;
import utils.SdkLogger;
import utils.StatsLogger;

public class EventManager {

	private final static String TAG = "AcmeSDK";

	private Context context = null;

	/**
	 * Holds the token, the app key, the activation state and the stored profile JSON, which is
	 * read back as the activation code.
	 */
	private StoreManager profileStore = null;

	/**
	 * Persists events per queue type, keyed by the event JSON with the expire string as its value.
	 */
	private EventStore eventStore = null;

	/**
	 * Assigned and configured inside the EventHandler constructor, so it is set by the time this
	 * constructor returns.
	 */
	private PushManager sender = null;

	private EventHandler handler;

	private boolean active = false;

	private AppInfo callback;
	
	private String appKey;

	/**
	 * 
	 * Configure the default event type
	 * 
	 */
	public enum EventType {
		/**
		 * The labels are sent as the event name; buildEventJsonImpl compares them through toString
		 * to pick the system conv value.
		 */
		JICEACTIVE("activate"), JICEAPPSTART("appstart"), JICESHOWPUSH(
				"showpush"), JICECLICKPUSH("clickpush");

		private String label = "";

		private EventType(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return String.valueOf(label);
		}
	}

	/**
	 * Creates the event manager and starts its background handler thread
	 * 
	 * @param context
	 * @param isStartup   
	 */
	public EventManager(Context context, String appKey, String serverAppKey,
			boolean isStartup,
			AppInfo callback) {
		this.callback = callback;
		
		this.context = context;
		
		this.appKey=appKey;
		
		profileStore = StoreManager.getInstance(context);

		eventStore = EventStore.getInstance(context);
		
		// The app key given here is always saved as the token, whatever identity is chosen below.
		profileStore.saveToken(appKey);

		// A stored app key wins over serverAppKey; serverAppKey is saved only when nothing is
		// stored, and if both are empty the unique id is left unset.
		String uid = profileStore.getAppKey();
		if (TextUtils.isEmpty(uid)) {
			if(!TextUtils.isEmpty(serverAppKey))
			{
				profileStore.setAppKey(serverAppKey);
				SdkSettings.setUniqueId(serverAppKey);
			}
			
		} else {
			SdkSettings.setUniqueId(uid);
		}

		// The thread must be started before getLooper is called, because a HandlerThread has no
		// looper until it runs.
		HandlerThread mhandlerThread = new HandlerThread(
				EventManager.class.getCanonicalName());
		mhandlerThread.setPriority(Thread.MAX_PRIORITY);
		mhandlerThread.start();
		// Building the handler also creates the PushManager and launches the activate or app-start
		// upload.
		handler = new EventHandler(context, 
				isStartup, mhandlerThread.getLooper());
	}
	
	

	/**
	 * The body is empty, so every log call in this class produces no output.
	 */
	private void log(String msg) {
	}

	/**
	 * Log app event
	 * 
	 * @param eventBundle
	 */
	public void logEvent(Bundle eventBundle) {
		// The message stays queued until start2 releases the handler lock; the bundle is read
		// later on the handler thread for the keys eventname, eventlabel and conv.
		Message msg = handler.obtainMessage(EventHandler.WRITE_EVENT);
		msg.obj = eventBundle;
		handler.sendMessage(msg);
	}

	/**
	 * Releases the handler lock and loads the cached events
	 */
	public void start2() {
		// Must be called once, on the thread that constructed this manager, because a
		// ReentrantLock can only be released by its holder and was locked once. Any WRITE_EVENT
		// messages queued earlier run before this INIT_EVENT, which is why initCacheEvent skips
		// NORMAL pairs already in the list.
		handler.unlock();
		Message message = handler.obtainMessage(EventHandler.INIT_EVENT);
		handler.sendMessage(message);
	}


	/**
	 * 
	 * Handles event messages on a background thread
	 * 
	 */
	private class EventHandler extends Handler {

		/**
		 * Load cache event msg
		 */
		static final int INIT_EVENT = 0x100;

		/**
		 * Write event msg
		 */
		static final int WRITE_EVENT = 0x101;

		/**
		 * Update profile msg
		 */
		static final int UPDATE_PROFILE = 0x102;

		/**
		 * update push config uri
		 */
		static final int UPDATE_CONFIG = 0x103;

		/**
		 * One client shared by the PushManager, the init-event thread, every EventTask and each
		 * PushConfigTask.
		 */
		private final HttpClient uploader;

		private EventTask normalTask = null;

		private EventTask failedTask = null;

		/**
		 * Elements are Pair(eventJson, expireString). Removal relies on Pair.equals comparing both
		 * parts, so a pair whose expire string was rewritten no longer matches the old one. This
		 * list is wrapped as synchronized because the handler thread, the timer thread and upload
		 * threads all touch it.
		 */
		private List normalList = null;

		private List failedList = null;

		private Timer normalTimer = null;

		private Timer failedTimer = null;

		/**
		 * Set to the batch size when an EventTask is built and decremented once per handled event;
		 * handlerTaskQueue starts no new batch for the queue while it is above zero.
		 */
		private int normalRunning = 0;

		private int failedRunning = 0;

		private Context context = null;

		public EventHandler(Context context, boolean isstartup,
				Looper looper) {
			super(looper);
			this.context = context;
			uploader = new HttpClient(this.context);

			if (normalTimer == null) {
				normalTimer = new Timer();
			}

			if (failedTimer == null) {
				failedTimer = new Timer();
			}

			normalList = Collections.synchronizedList(new ArrayList());

			failedList = new ArrayList();
			
			sender = new PushManager(callback,context,appKey,uploader);
			sender.updateConfigs();

			// The lock is taken on the constructing thread, so handleMessage on the looper thread
			// blocks until start2 unlocks it.
			lock = new ReentrantLock();
			lock.lock();

			// This runs before the lock is released, so the system event is sent without waiting
			// for start2.
			sendInitEvents(isstartup);

		}

		private final Lock lock;

		@Override
		public void handleMessage(Message msg) {
			// Any exception from a message is swallowed, and the finally block always releases the
			// lock so later messages can run.
			lock.lock();
			try {
				switch (msg.what) {
				case INIT_EVENT:
					initCacheEvent();
					break;

				case WRITE_EVENT:
					Bundle b = (Bundle) msg.obj;

					handlerWriteEvent(b);
					break;

				case UPDATE_PROFILE:

					JSONObject jsonImpl = (JSONObject) msg.obj;

					handlerProfileChange(jsonImpl);

					break;

				case UPDATE_CONFIG:

					Uri uri = (Uri) msg.obj;

					handlerTestPushConfig(uri);

					break;
				}
			} catch (Exception e) {
			} finally {
				lock.unlock();
			}

		}

		public void unlock() {
			lock.unlock();
		}

		/**
		 * Builds an event from the bundle, caches it and triggers sending
		 * 
		 * @param b
		 */
		private void handlerWriteEvent(Bundle b) {

			try {

				// The label defaults to "defaultlabel", which is not JSON, so buildEventJsonImpl
				// fails to parse it and sends an empty eventlabel object.
				String eventname = (String) b.getString("eventname", "");

				String eventLabel = (String) b.getString("eventlabel",
						"defaultlabel");

				String conv = (String) b.getString("conv", null);

				String event = buildEventJsonImpl(eventname, eventLabel, conv,
						false);

				long curTime = System.currentTimeMillis();

				// The event is saved to the store before it is added to the list, and the event
				// JSON itself is the store key.
				String expire = buildJsonExpiredImpl(curTime);

				// save the normal event in store
				eventStore.save(
						EventStore.QueueType.NORMAL, event,
						expire);

				normalList.add(new Pair(event, expire));

				// traverse normal event queue
				handlerTaskQueue(normalTask, EventStore.QueueType.NORMAL);

			} catch (Exception e) {

			}

		}

		/**
		 * Produces an object with time, system, it, eventname, eventlabel, profile, account and
		 * jiceID, plus conv when given. For system events conv is replaced by adstart or adactive.
		 * If a step throws, the fields put so far are still returned.
		 */
		private String buildEventJsonImpl(String eventType, String eventLabel,
				String conv, boolean isSystem)  {
			JSONObject jsonObject = new JSONObject();
			
			String account = "";

			try {

				JSONObject systemInfo = NetUtils.getSystemInfo(context,appKey);
				long time = System.currentTimeMillis();

				jsonObject.put("time", time);
				jsonObject.put("system", systemInfo);

				if (!TextUtils.isEmpty(conv)) {
					jsonObject.put("conv", conv);
				}
				long installTime = NetUtils.getInstallTime(context);
				jsonObject.put("it", installTime);
				jsonObject.put("eventname", eventType);
				if (isSystem) {

					if (eventType.equals(EventType.JICEAPPSTART.toString())) {
						String jiesystem = "adstart";
						jsonObject.put("conv", jiesystem);
					} else if (eventType.equals(EventType.JICEACTIVE.toString())) {
						String jiesystem = "adactive";
						jsonObject.put("conv", jiesystem);
					}

				}
				try {
					// An empty label gives an empty object, and unparsable text falls back to an
					// empty object in the catch.
					JSONObject labelObject = TextUtils.isEmpty(eventLabel) ? (new JSONObject())
							: (new JSONObject(eventLabel));
					jsonObject.put("eventlabel", labelObject);
				} catch (Exception e) {
					jsonObject.put("eventlabel", new JSONObject());
				}
				
				
				

				JSONObject jsonImpl = null;
				try {

					// The stored profile is embedded whole, and its "id" becomes the account; with
					// no profile or bad JSON both are empty.
					String jsonString = profileStore.getActivationCode();
					if (!TextUtils.isEmpty(jsonString)) {
						jsonImpl = new JSONObject(jsonString);
						account = jsonImpl.optString("id","");
					} else {
						jsonImpl = new JSONObject();
					}
				} catch (Exception e) {
					jsonImpl = new JSONObject();
				}

				jsonObject.put("profile", jsonImpl);

				jsonObject.put("account", account);
				
				final String fingerprint = DeviceUtils.getDeviceFingerprint(this.context);
				
				jsonObject.put("jiceID", fingerprint);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			return  jsonObject.toString();
		}

		/**
		 * Expire data format: saveTimestamp#endOfTodayTimestamp#retryCount
		 */
		private String buildJsonExpiredImpl(long saveTimestamp) {

			// For an event saved at 10:15 this yields "<10:15 in ms>#<23:59:59 today in ms>#0".
			// Retry counting starts at zero, and the second field marks the day on which retries
			// are counted.
			StringBuffer sb = new StringBuffer();
			try {
				Calendar cal = Calendar.getInstance();
				cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DATE), 23, 59, 59);
				long todayTimestamp = cal.getTimeInMillis();
				sb.append(String.valueOf(saveTimestamp));
				sb.append("#");
				sb.append(String.valueOf(todayTimestamp));
				sb.append("#");
				sb.append("0");

			} catch (Exception e) {
				e.printStackTrace();
			}

			return sb.toString();

		}

		/**
		 * 
		 * 
		 * task  will start,need initial task queue
		 */
		private void initCacheEvent() {

			try {

				// Rebuilds the in-memory queues from the store after a restart. NORMAL pairs are
				// added only if absent, because events logged before start2 are already in the
				// list. FAILED pairs are appended without that check.
				Map<String, String> normalEvents = eventStore
						.load(EventStore.QueueType.NORMAL);
				if (normalEvents != null) {
					Set<Map.Entry<String, String>> event_sets = normalEvents
							.entrySet();
					for (Map.Entry<String, String> event : event_sets) {

						String key = (String) event.getKey();
						String date = (String) event.getValue();
						// An empty key or value is only logged; the pair is still queued and is
						// handled later by judgeEventHasExpired or the upload itself.
						if (TextUtils.isEmpty(key) || TextUtils.isEmpty(date)) {
							log("initLocalEvent->normalsets expire:" + date
									+ "   event:" + key);
						}

						Pair pair = new Pair(key, date);
						if (!normalList.contains(pair)) {
							normalList.add(pair);
						}
					}
				}

				Map<String, String> failedEvents = eventStore
						.load(EventStore.QueueType.FAILED);

				if (failedEvents != null) {
					Set<Map.Entry<String, String>> event_sets = failedEvents
							.entrySet();
					for (Map.Entry<String, String> event : event_sets) {

						String key = (String) event.getKey();
						String date = (String) event.getValue();
						if (TextUtils.isEmpty(key) || TextUtils.isEmpty(date)) {
							log("initLocalEvent->failedsets expire:" + date
									+ "   event:" + key);
						}

						failedList.add(new Pair(key, date));
					}
				}

			} catch (Exception e) {
				log("load cache event to list failed:");
			}

			log("initLocalEvent finished   normalist:" + normalList.size()
					+ "  failedlist:" + failedList.size());

			// The timers start only after the cache is loaded, so the first batch sees the stored
			// events.
			startNormalAndFailedTimer(true);

		}

		/**
		 * Sends the activate or app start event on a separate thread
		 * 
		 * @param isStartup
		 */
		private void sendInitEvents(final boolean isStartup) {
			// The monitor only guards starting the thread; the upload itself runs outside it.
			try {
				synchronized (EventManager.this) {

					new Thread(new Runnable() {

						@Override
						public void run() {
							EventType type = EventType.JICEACTIVE;
							boolean isActive = false;
							// A device already marked ACTIVED always sends appstart; otherwise
							// isStartup decides between appstart and activate.
							if (profileStore.getState() == StoreManager.ActiveState.ACTIVED) {
								type = EventType.JICEAPPSTART;
								isActive = true;
							} else {
								type = isStartup ? EventType.JICEAPPSTART
										: EventType.JICEACTIVE;
							}

							String saveDate = buildJsonExpiredImpl(System
									.currentTimeMillis());

							String event = buildEventJsonImpl(type.toString(),
									null, null, true);

							Pair<String, String> ev = new Pair<String, String>(
									event, saveDate);

							boolean uploaded = uploader.upload(
									SdkSettings.getAppId(), ev.first,
									SdkSettings.getToken());
							// A failed upload is written to the FAILED store only, so it reaches
							// failedList when initCacheEvent loads that store.
							if (!uploaded) {
								eventStore.save(
										app.analytics.EventStore.QueueType.FAILED,
										ev.first, ev.second);
							}

							// After the first attempt the state becomes ACTIVED, whether or not
							// the upload succeeded.
							if (!isActive) {
								profileStore.setState(StoreManager.ActiveState.ACTIVED);
							}

						}
					}).start();

				}
			} catch (Exception e) {
				log("init sys event failed");
			}

		}

		/**
		 * Copies at most the first 30 events of the list for one send task
		 * 
		 * @param alist
		 * @return
		 */
		private List buildSendTask(List alist) {
			// For a list of 45 pairs this copies indices 0 to 29; the other 15 wait for a later
			// timer tick. The copy lets the task iterate while the live list changes.
			List cloneList;
			if (alist == null || alist.size() <= 30) {
				cloneList = new ArrayList(alist);
			} else {
				List sublist = alist.subList(0, 30);
				cloneList = new ArrayList(sublist);
			}

			return cloneList;

		}

		/**
		 * Starts a send task for the queue unless one is still unfinished
		 * 
		 * @param ev
		 * @param qType
		 */
		private void handlerTaskQueue(EventTask ev, EventStore.QueueType qType) {
			// Locking on the class object is shared with decumentCount, so checking a counter and
			// setting it in the new EventTask constructor cannot interleave with the decrements.
			synchronized (EventHandler.class) {
				// When ev is null the thread-state test passes at once, and only the WiFi setting,
				// the list size and the running counter decide.
				if (ev == null
						|| ev.getState() != Thread.State.NEW && !ev.isAlive()
						&& ev.getState() == Thread.State.TERMINATED) {

					if (SdkSettings.isWifiOnly()) {
						boolean wifiConnected = NetUtils.isWifiConnected(context);

						if (!wifiConnected) {
							log("************************send condition is WIFI only return************************");
							return;
						}
					}

					if (qType == EventStore.QueueType.NORMAL) {
						if (normalList.isEmpty()) {
							log("************************ normalstore empty return ************************");
							return;
						}

						if (normalRunning > 0) {
							log("************************ normal has unfinished task return:"
									+ normalRunning
									+ "************************");
							return;
						}

					} else {

						if (failedList.isEmpty()) {
							log("************************ failedstore empty return ************************");
							return;
						}

						if (failedRunning > 0) {
							log("************************ failed has unfinished task return:"
									+ failedRunning
									+ " ************************");
							return;
						}

					}

					try {
						List pairs = qType == EventStore.QueueType.NORMAL ? normalList
								: failedList;

						List sendList = buildSendTask(pairs);

						log("************************  execute task on:" + qType
								+ " size:" + sendList.size() + "  eventTask:"
								+ ev + " ************************");
						// The EventTask constructor sets the running counter before start, so a
						// timer tick arriving meanwhile sees the batch as unfinished.
						new EventTask(qType, sendList).start();

					} catch (Exception e) {
						e.printStackTrace();
						StatsLogger.record(context, "EXCEPTION",
								"handlerTaskQueue exception",
								"" + e.toString(), "");
					}

				} else {
					log("************************thread working return:"
							+ ev.getState() + "************************");
				}

			}

		}

		// retries of a failed event per day
		private static final int MAX_RETRY = 10;

		/**
		 * Seven days in milliseconds, 604,800,000; a FAILED event saved longer ago than this is
		 * deleted instead of retried.
		 */
		private static final long MAX_EXPIRED = 7 * 24 * 60 * 60 * 1000L;

		/**
		 * 
		 * Uploads a batch of events of one queue
		 */

		private class EventTask extends Thread {

			private final List events;

			private final EventStore.QueueType queueType;

			private boolean interupted = false;

			private Object monitor = null;

			/**
			 * The counter for the queue is overwritten with this batch's size, not added to it.
			 */
			public EventTask(EventStore.QueueType queueType, List events) {
				this.queueType = queueType;
				this.events = events;
				int size = events.size();
				if (queueType == EventStore.QueueType.NORMAL) {
					normalRunning = size;
				} else {
					failedRunning = size;
				}
				interupted = false;
				if (monitor == null) {
					monitor = new Object();
				}
			}

			/**
			 * Already holds monitor when called from run, and both locks are reentrant, so nesting
			 * them does not block.
			 */
			private synchronized void processEventRecord(Pair event) {

				try {
					synchronized (monitor) {
						boolean result = uploader.upload(SdkSettings.getAppId(), (String) event.first,
								SdkSettings.getToken());

						// On success the event leaves both the store and the list for its own
						// queue.
						if (result) {

							eventStore.remove(this.queueType,
									(String) event.first);

							List eventlist = this.queueType == EventStore.QueueType.NORMAL ? normalList
									: failedList;
							eventlist.remove(event);

							log(queueType + " task:"
									+ NetUtils
											.shortenForLog(((String) event.first))
									+ "["
									+ ((String) event.second)
									+ "]  index:"
									+ (this.queueType == EventStore.QueueType.NORMAL ? normalRunning
											: failedRunning)
									+ " flush success has decrease on list");

						} else {

							if (TextUtils.isEmpty((CharSequence) event.first)
									|| TextUtils.isEmpty((CharSequence) event.second)) {
								log("executeTask failed expire:"
										+ (String) event.second + "   event:"
										+ (String) event.first);
							}

							// A NORMAL failure moves the pair unchanged to the FAILED store and
							// list, keeping its retry count of 0.
							if (this.queueType == EventStore.QueueType.NORMAL) {
								// Move the event from the normal store to the failed store
								eventStore.remove(this.queueType, (String) event.first);
								eventStore
										.save(EventStore.QueueType.FAILED,
												(String) event.first, (String) event.second);

								normalList.remove(event);
								failedList.add(event);
								log(queueType + "  task:"
										+ NetUtils
												.shortenForLog(((String) event.first))
										+ "["
										+ ((String) event.second)
										+ "]  index:"
										+ normalRunning
										+ " flush failed, remove from normal list and cache to fail list");

							} else {
								// Failed task will update cached data to increase the retries number
								String date = (String) event.second;
								String[] dateSplits = date.split("#");
								// With two or fewer parts there is no retry count to read, so the
								// pair is dropped from the list.
								if (dateSplits == null || dateSplits.length <= 2) {

									failedList.remove(event);

									log(queueType
											+ "  task:"
											+ NetUtils
													.shortenForLog(((String) event.first))
											+ "["
											+ ((String) event.second)
											+ "]  index:"
											+ failedRunning
											+ " invalid data format");
									StatsLogger
											.record(
													 context,
													"EXCEPTION",
													"this record  has beyond retry day and count",
													(String) event.first, (String) event.second);

									log("executeTask failed invalid data format:"
											+ (String) event.second
											+ "   event:"
											+ (String) event.first);

								} else {
									// For "T#E#3" the pair is replaced by "T#E#4" in the store and
									// the list. A count of 9 may still become 10, but 10 would
									// become 11, which is over MAX_RETRY.
									int retry = Integer.valueOf(dateSplits[2]);
									int nretry = retry + 1;
									if (nretry <= MAX_RETRY) {

										failedList.remove(event);

										StringBuffer sb = new StringBuffer();
										sb.append(dateSplits[0]);
										sb.append("#");
										sb.append(dateSplits[1]);
										sb.append("#");
										sb.append(String.valueOf(nretry));

										eventStore
												.save(this.queueType,
														(String) event.first,
														sb.toString());

										// reset and increase the retries number for date
										Pair retryEvent = new Pair(
												 (String) event.first,
												sb.toString());

										failedList.add(retryEvent);

										log(queueType
												+ "  task:"
												+ NetUtils
														.shortenForLog(((String) event.first))
												+ "["
												+ ((String) event.second)
												+ "]  index:"
												+ failedRunning
												+ " flush failed,update expire data:"
												+ (sb.toString())
												+ "  filelistCount:"
												+ failedList.size());
									} else {

										// Past the daily limit the pair is removed from the list
										// only; its store entry is left as it was.
										failedList.remove(event);
										log(queueType
												+ "  task:"
												+ NetUtils
														.shortenForLog(((String) event.first))
												+ "["
												+ ((String) event.second)
												+ "]  index:"
												+ failedRunning
												+ " has beyond current day limit,today don`t try send :"
												+ failedList.size());
									}

								}

							}
						}

					}
				} catch (Exception e) {

				}

				// Runs once for every upload attempt, including failures and exceptions caught
				// above, so the batch counter reaches zero.
				decumentCount();
			}

			private void decumentCount() {
				synchronized (EventHandler.class) {
					if (this.queueType == EventStore.QueueType.NORMAL) {
						normalRunning--;
					} else {
						failedRunning--;
					}
				}
			}

			/**
			 * Checks FAILED pairs before uploading. Each branch decrements the counter either
			 * directly or through processEventRecord, so the next batch can start.
			 */
			private void judgeEventHasExpired(Pair pair) {

				try {

					Pair event = pair;

					String expire = (String) pair.second;
					String[] dateSplits = expire.split("#");

					// A malformed pair is rewritten: the event gets an errormsg field, the old
					// entry is removed and the new one is saved with a fresh expire string, then
					// handled like any other pair.
					if (TextUtils.isEmpty((CharSequence) pair.first) || dateSplits == null
							|| dateSplits.length < 3) {

						try {
							log("judgeEventHasExpired expire legal format:"
									+ expire + "   event:"
									+ (String) pair.first);

							JSONObject jsonObject = null;

							if (TextUtils.isEmpty((CharSequence) pair.first)) {
								jsonObject = new JSONObject();
								jsonObject.put("errormsg",
										"judgeEventHasExpired event legal format:"
												+ (String) pair.first);
							} else {
								jsonObject = new JSONObject(
										(String) pair.first);
								jsonObject.put("errormsg",
										"judgeEventHasExpired expire legal format:"
												+ (String) pair.second);
							}

							eventStore.remove(
									EventStore.QueueType.FAILED, (String) pair.first);

							failedList.remove(pair);

							StatsLogger.record(context, "EXCEPTION",
									"the event of expire is legal format",
									(String) pair.first, (String) pair.second);

							expire = buildJsonExpiredImpl(System
									.currentTimeMillis());

							event = new Pair(jsonObject.toString(),
									expire);

							eventStore.save(
									EventStore.QueueType.FAILED,
									jsonObject.toString(), expire);

							failedList.add(event);

							dateSplits = expire.split("#");

						} catch (Exception e) {
							e.printStackTrace();
							failedList.remove(event);
							eventStore.remove(
									EventStore.QueueType.FAILED, (String) event.first);

							decumentCount();
							return;
						}

					}

					long saveTimestamp = Long.valueOf(dateSplits[0]);
					long todayTimestamp = Long.valueOf(dateSplits[1]);
					int retry = Integer.valueOf(dateSplits[2]);
					long current = System.currentTimeMillis();
					// Age counts from the first save time, which retries and daily resets keep
					// unchanged.
					if (current >= saveTimestamp + MAX_EXPIRED) {
						failedList.remove(event);
						eventStore.remove(this.queueType, (String) event.first);

						decumentCount();
						StatsLogger
								.record(context, "INVALIDED",
										"record has invalided,delete it ",
										(String) event.first, (String) event.second);

					} else if (retry >= MAX_RETRY) {

						// Before the end of the recorded day the pair leaves the list but stays in
						// the store, so it can return on a later cache load.
						if (current <= todayTimestamp) {
							failedList.remove(event);

							decumentCount();

							return;
						}
						// On a later day the count restarts. For example, an event with "S#Monday
						// 23:59:59#10" seen on Tuesday becomes "S#Tuesday 23:59:59#1" and is
						// uploaded again.
						Calendar cal = Calendar.getInstance();
						cal.set(cal.get(Calendar.YEAR),
								cal.get(Calendar.MONTH),
								cal.get(Calendar.DATE), 23, 59, 59);
						todayTimestamp = cal.getTimeInMillis();
						StringBuffer sb = new StringBuffer();
						sb.append(String.valueOf(saveTimestamp));
						sb.append("#");
						sb.append(String.valueOf(todayTimestamp));
						sb.append("#");
						sb.append("1");

						eventStore
								.save(queueType,
										(String) event.first,
										sb.toString());

						failedList.remove(event);

						event = new Pair(
								 (String) event.first,
								sb.toString());

						failedList.add(event);

						processEventRecord(event);

					} else {

						processEventRecord(event);
					}

				} catch (Exception e) {
					decumentCount();
					e.printStackTrace();
				}

			}

			/**
			 * Any call to this method, from any thread, clears the batch, zeroes both queue
			 * counters and sets the flag that ends the run loop.
			 */
			@Override
			public boolean isInterrupted() {
				interupted = true;
				events.clear();
				resetCount();
				return super.isInterrupted();

			}

			/**
			 * Both queues' counters are zeroed, not only the one for this task's queue.
			 */
			private void resetCount() {
				normalRunning = 0;
				failedRunning = 0;
			}

			@Override
			public void run() {

				log("execute:[" + Thread.currentThread().getId() + "]  allist:"
						+ events.size() + "  failcount:" + failedRunning
						+ "  normalcount:" + normalRunning);

				// The monitor is held for the whole batch. NORMAL pairs are uploaded directly,
				// while FAILED pairs first pass the expiry and retry check.
				synchronized (monitor) {
					for (int i = 0; i < events.size(); i++) {
						Pair event = (Pair) events.get(i);

						if (interupted) {
							resetCount();
							log("EventTask:" + Thread.currentThread()
									+ " has interupted!");
							StatsLogger.record(context, "EXCEPTION",
									Thread.currentThread() + " has interupted!",
									"EventTask", "");
							return;

						}

						if (this.queueType == EventStore.QueueType.NORMAL) {

							processEventRecord(event);

						} else {
							judgeEventHasExpired(event);

						}
					}
				}
			}

		}

		private void handlerTestPushConfig(Uri uri) {

			try {

				String decode = URLDecoder.decode(uri.toString(), "UTF-8");
				if (!TextUtils.isEmpty(decode)) {
					uri = Uri.parse(decode);
				}

				String campaignidKey = "campaignId";

				String campaignId = uri.getQueryParameter(campaignidKey);

				log("handlerTestPushConfig:" + uri.toString()
						+ "   campaignId:" + campaignId);
				if (TextUtils.isEmpty(campaignId)) {
					SdkLogger
							.warn(TAG,
									"the campaignid is empty! please check Android scheme url on Acme Web System.");
					return;
				}

				PushConfigTask task = new PushConfigTask(
						context, uploader, campaignId, appKey);
				task.execute();

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

		/**
		 * Update user profile info synchronize
		 * 
		 * @param jsonImpl
		 */
		private void handlerProfileChange(JSONObject jsonImpl) {
			// With no stored profile the update is saved as is. Otherwise an update without "id"
			// throws, which the outer catch handles, leaving the profile unchanged.
			try {

				String jsonString = profileStore.getActivationCode();
				if (TextUtils.isEmpty(jsonString)) {

					profileStore.setActivationCode(jsonImpl.toString());

				} else {
					String kid = jsonImpl.getString("id");

					JSONObject localImpl = null;
					String localId = "";

					try {
						localImpl = new JSONObject(jsonString);
						localId = localImpl.getString("id");

					} catch (Exception e) {
						// A stored profile that cannot be parsed is cleared; localId stays empty,
						// so the update then normally replaces it.
						e.printStackTrace();
						profileStore.clearActivationCode();

					}

					// With the same id the update is merged into the stored profile as text:
					// stored {"id":"7","age":"30"} plus {"id":"7","city":"X"} gives all three
					// keys. Empty values are skipped, and any other id replaces the profile whole.
					if (localId.equals(kid)) {
						Iterator<String> keys = jsonImpl.keys();
						while (keys.hasNext()) {
							String key = (String) keys.next();
							String objValue = String.valueOf(jsonImpl.get(key));
							if (!TextUtils.isEmpty(objValue)) {
								localImpl.put(key, objValue);
							}

						}

						profileStore.setActivationCode(localImpl.toString());

					} else {
						profileStore.clearActivationCode();
						profileStore.setActivationCode(jsonImpl.toString());
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * The NORMAL check first runs after 1 second and the FAILED check after 3 seconds, then
		 * each runs every 15 seconds on its own Timer thread.
		 */
		private void startNormalAndFailedTimer(boolean swap) {
			try {

				normalTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						handlerTaskQueue(normalTask, EventStore.QueueType.NORMAL);
					}

				}, 1000, 15 * 1000);

				failedTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						handlerTaskQueue(failedTask, EventStore.QueueType.FAILED);
					}
				}, 3000, 15 * 1000);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
