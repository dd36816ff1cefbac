package com.normedex.lib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The message dialogs as their callers use them: texts, the buttons set, focus, OK on a button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class DialogsTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> clicks = new ArrayList<>();

	/** ChannelActivity's leave question: only the buttons set show, the first has focus; OK runs the listener, then closes unless told not to. */
	@Test
	public void messageDialogButtonsRunTheirListenerThenClose() {
		MessageDialog d = new MessageDialog(activity, null);
		d.setTitle("您確定要離開頻道嗎？");
		d.setFirstButton("繼續播放", v -> clicks.add("stay"));
		d.setSecondButtonWithDismiss("確認離開", v -> clicks.add("leave"), false);
		d.show();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("繼續播放", "確認離開"), buttons(d));
		assertTrue(texts(d).contains("您確定要離開頻道嗎？"));
		assertEquals("繼續播放", focused(d));

		d.requestButtonFocus(1);
		ok(d);
		assertEquals(Arrays.asList("leave"), clicks);
		assertTrue(d.isShowing());
		d.requestButtonFocus(0);
		ok(d);
		assertEquals(Arrays.asList("leave", "stay"), clicks);
		assertFalse(d.isShowing());
	}

	/** FactoryResetPage's question: texts and buttons set before show; the first has focus; each runs its own listener. */
	@Test
	public void messageDialog2ShowsItsTextsAndRunsEachButtonsListener() {
		MessageDialog2 d = new MessageDialog2(activity);
		d.setTitleText("恢復原廠設定");
		d.setMessageText("按確定後跳轉");
		d.setFirstButton("確定", v -> clicks.add("ok"));
		d.setSecondButton("取消", v -> clicks.add("cancel"));
		d.show();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("確定", "取消"), buttons(d));
		assertTrue(texts(d).containsAll(Arrays.asList("恢復原廠設定", "按確定後跳轉")));
		assertEquals("確定", focused(d));
		ok(d);
		d.findViewById(ButtonIds.messageDialogSecondButton).requestFocus();
		ok(d);
		assertEquals(Arrays.asList("ok", "cancel"), clicks);
	}

	/** The home screen's load error: only the positive button shows and has focus; OK runs it and closes; a button without a listener still closes. */
	@Test
	public void twoButtonDialogButtonsClose() {
		TwoButtonDialog d = new TwoButtonDialog(activity);
		d.setHeader("載入失敗");
		d.setBody("主選單資料載入失敗");
		d.setNote("ERR0x0005509");
		d.setPositiveButton("離開", v -> clicks.add("exit"));
		d.show();
		assertEquals(Arrays.asList("離開"), buttons(d));
		assertTrue(texts(d).containsAll(Arrays.asList("載入失敗", "主選單資料載入失敗", "ERR0x0005509")));
		ok(d);
		assertEquals(Arrays.asList("exit"), clicks);
		assertFalse(d.isShowing());

		TwoButtonDialog upgrade = new TwoButtonDialog(activity);
		upgrade.setNegativeButton("繼續使用", null);
		upgrade.show();
		shadowOf(Looper.getMainLooper()).idle();
		upgrade.findViewById(ResourceIds.twoButtonNegative).performClick();
		assertFalse(upgrade.isShowing());
	}

	/** OK (D-pad centre) pressed on the focused view, as a remote does. */
	private static void ok(Dialog d) {
		shadowOf(Looper.getMainLooper()).idle();
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String focused(Dialog d) {
		View v = d.getCurrentFocus();
		return v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}

	/** The texts of the focusable views on show, in layout order. */
	private static List<String> buttons(Dialog d) {
		List<String> out = new ArrayList<>();
		collect(d.getWindow().getDecorView(), out, true);
		return out;
	}

	private static List<String> texts(Dialog d) {
		List<String> out = new ArrayList<>();
		collect(d.getWindow().getDecorView(), out, false);
		return out;
	}

	private static void collect(View v, List<String> out, boolean focusableOnly) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && (!focusableOnly || v.isFocusable())) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out, focusableOnly);
			}
		}
	}
}
