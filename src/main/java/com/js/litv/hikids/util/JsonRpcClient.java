package com.js.litv.hikids.util;

import android.graphics.Color;

import com.js.litv.hikids.model.CategoryItem;
import com.js.litv.hikids.model.ContentItem;
import com.normedex.application.ApplicationHome;
import com.normedex.lib.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Posts the kids JSON-RPC requests, and answers Home's questions about the downloaded menu: the
 * menu split into groups of one screen of buttons, the weeks of a SeqPlay category and their
 * contents, and the colours the menu names.
 */
public class JsonRpcClient
{
	private static final String TAG = "LiTVHikids(JsonRpcClient)";
	/** Buttons on one screen of the menu (home_menu_0 to home_menu_8). */
	private static final int GROUP_SIZE = 9;
	private static final String[] WEEKS = {"Last", "Current", "Next", "N2", "N3", "N4"};

	private final ApplicationHome app;

	public JsonRpcClient(ApplicationHome app)
	{
		this.app = app;
	}

	/** Posts request to url and returns the response body, or null when the call fails. */
	public String call(String url, JSONObject request)
	{
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection)new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			connection.setRequestProperty("Accept", "application/json");
			OutputStream out = connection.getOutputStream();
			out.write(request.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "call " + url + " HTTP " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "call " + url + " " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public ArrayList<ArrayList<CategoryItem>> getCategoryGroups(ArrayList<CategoryItem> menuList)
	{
		ArrayList<ArrayList<CategoryItem>> groups = new ArrayList<ArrayList<CategoryItem>>();
		for (int i = 0 ; i < menuList.size() ; i += GROUP_SIZE) {
			groups.add(new ArrayList<CategoryItem>(menuList.subList(i, Math.min(i + GROUP_SIZE, menuList.size()))));
		}
		return groups;
	}

	public ArrayList<CategoryItem> getCategoryGroup(int groupIndex, ArrayList<CategoryItem> menuList)
	{
		return getCategoryGroups(menuList).get(groupIndex);
	}

	public CategoryItem getCategory(int groupIndex, int menuIndex, ArrayList<CategoryItem> menuList)
	{
		return menuList.get(groupIndex * GROUP_SIZE + menuIndex);
	}

	/** The contents of a SeqPlay category scheduled for week ("Last", "Current", "Next", …). */
	public ArrayList<ContentItem> getWeekContentList(int groupIndex, int menuIndex, String week, ArrayList<CategoryItem> menuList)
	{
		ArrayList<ContentItem> weekList = new ArrayList<ContentItem>();
		for (ContentItem content : getCategory(groupIndex, menuIndex, menuList).getContentList()) {
			if (week.equals(content.getWeek())) {
				weekList.add(content);
			}
		}
		return weekList;
	}

	/** The week after week, or week itself when it is the last one. */
	public String getNextWeek(String week)
	{
		int index = weekIndex(week);
		return (index < 0 || index + 1 >= weekCount()) ? week : WEEKS[index + 1];
	}

	/** The week before week, or week itself when it is the first one. */
	public String getPreviousWeek(String week)
	{
		int index = weekIndex(week);
		return (index <= 0) ? week : WEEKS[index - 1];
	}

	/** A colour given as "#RRGGBB" / "#AARRGGBB" (the "#" may be left out); white when unreadable. */
	public int getColor(String color)
	{
		try {
			return Color.parseColor(color.startsWith("#") ? color : "#" + color);
		} catch (Exception e) {
			return Color.WHITE;
		}
	}

	private int weekCount()
	{
		// N2 to N4 exist only in the extended schedule.
		return app.extendedSchedule ? WEEKS.length : 3;
	}

	private int weekIndex(String week)
	{
		for (int i = 0 ; i < weekCount() ; i++) {
			if (WEEKS[i].equals(week)) {
				return i;
			}
		}
		return -1;
	}
}
