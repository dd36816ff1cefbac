package start;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The box's home screen answering a channel's browsable request that an app starts for a result
 * (TvContract.ACTION_REQUEST_CHANNEL_BROWSABLE): a dialog that names the channel (its display_name
 * in the TV provider). OK on 新增 adds the channel (browsable 1) and answers RESULT_OK; BACK
 * answers RESULT_CANCELED.
 */
public class BoxChannelRequest extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		super.onCreate(savedInstanceState);
		long channelId = getIntent().getLongExtra(TvContract.EXTRA_CHANNEL_ID, -1);
		TextView question = new TextView(this);
		question.setText("要將「" + displayName(this, channelId) + "」頻道加到主畫面嗎？");
		Button add = new Button(this);
		add.setText("新增");
		add.setOnClickListener(view -> {
			addChannel(this, channelId);
			setResult(RESULT_OK);
			finish();
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(32, 32, 32, 32);
		layout.addView(question);
		layout.addView(add);
		setContentView(layout);
		add.requestFocus();
	}

	static String displayName(Context context, long channelId) {
		try (Cursor cursor = context.getContentResolver().query(TvContract.buildChannelUri(channelId),
				new String[] {TvContract.Channels.COLUMN_DISPLAY_NAME}, null, null, null)) {
			return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
		}
	}

	/** The channel shows on the home screen. */
	static void addChannel(Context context, long channelId) {
		Uri channel = TvContract.buildChannelUri(channelId);
		ContentValues browsable = new ContentValues();
		browsable.put(TvContract.Channels.COLUMN_BROWSABLE, 1);
		context.getContentResolver().update(channel, browsable, null, null);
		System.out.println("[start] home screen channel " + channel + " is browsable: " + displayName(context, channelId));
	}
}
