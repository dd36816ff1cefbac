package app.viewid;

import android.view.View;

import java.util.HashMap;

/**
 * Gives each key (a list item's string form) a view id of its own, the same id every time.
 */
public class ViewIdGenerator {
	private static ViewIdGenerator instance;
	private final HashMap<String, Integer> ids = new HashMap<>();

	public static synchronized ViewIdGenerator getInstance() {
		if (instance == null) {
			instance = new ViewIdGenerator();
		}
		return instance;
	}

	/** A new id, given to no key. */
	public int nextId() {
		return View.generateViewId();
	}

	/** The id given to key so far, or null when it has none yet. */
	public synchronized Integer getIdIfExists(String key) {
		return ids.get(key);
	}

	public synchronized int getOrCreateId(String key) {
		Integer id = ids.get(key);
		if (id == null) {
			id = View.generateViewId();
			ids.put(key, id);
		}
		return id;
	}
}
