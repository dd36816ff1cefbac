package start;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the box's TV provider (authority android.media.tv), which Robolectric lacks: the
 * home screen's channels, their preview programmes and the Watch Next row, one table a path
 * (channel, preview_program, watch_next_program), kept in memory as the app writes them. A row is
 * addressed by its table or by table/_id; selections aside (the app passes none). Each row the app
 * adds is printed, as the box's home screen would show it.
 */
public class BoxTvProvider extends ContentProvider {

	private final Map<String, Map<Long, ContentValues>> tables = new LinkedHashMap<>();
	private long nextId = 1;

	@Override
	public boolean onCreate() {
		return true;
	}

	private synchronized Map<Long, ContentValues> table(Uri uri) {
		return tables.computeIfAbsent(uri.getPathSegments().get(0), name -> new LinkedHashMap<>());
	}

	private static Long id(Uri uri) {
		return uri.getPathSegments().size() > 1 ? Long.parseLong(uri.getPathSegments().get(1)) : null;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Map<Long, ContentValues> rows = table(uri);
		Set<String> columns = new LinkedHashSet<>();
		columns.add("_id");
		for (ContentValues row : rows.values()) {
			columns.addAll(row.keySet());
		}
		String[] names = projection != null ? projection : columns.toArray(new String[0]);
		MatrixCursor cursor = new MatrixCursor(names);
		Long id = id(uri);
		for (Map.Entry<Long, ContentValues> row : rows.entrySet()) {
			if (id == null || id.equals(row.getKey())) {
				Object[] values = new Object[names.length];
				for (int i = 0; i < names.length; i++) {
					values[i] = names[i].equals("_id") ? row.getKey() : row.getValue().get(names[i]);
				}
				cursor.addRow(values);
			}
		}
		return cursor;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		long id = nextId++;
		table(uri).put(id, new ContentValues(values));
		Uri row = ContentUris.withAppendedId(uri, id);
		System.out.println("[start] home screen row " + row + ": " + (values.containsKey("title") ? values.get("title") : values.get("display_name")));
		return row;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		for (Map.Entry<Long, ContentValues> row : table(uri).entrySet()) {
			if (id(uri) == null || id(uri).equals(row.getKey())) {
				row.getValue().putAll(values);
				count++;
			}
		}
		return count;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		Map<Long, ContentValues> rows = table(uri);
		int before = rows.size();
		rows.keySet().removeIf(key -> id(uri) == null || id(uri).equals(key));
		return before - rows.size();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
