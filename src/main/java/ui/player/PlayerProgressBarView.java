/*
 * Builds the player's progress bar row, with a current-position label, a SeekBar and a duration
 * label, from one of two layouts chosen by VersionChecker. The constructor inflates the layout and
 * looks up the three child views once. Callers get them through the getters to update position and
 * duration, and use attachTo to move the whole row into a container.
 */
package ui.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.js.litv.home.R;

import version.VersionChecker;

public class PlayerProgressBarView extends LinearLayout {

    private final String tag = "FreeVideo(PlayerProgressBarView)";

    private View rootView = null;
    private TextView currentPositionText = null;
    private SeekBar playerProgressBar = null;
    private TextView durationText = null;

    private Context context;

    public PlayerProgressBarView(Context context) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Version 0 uses the original layout and any other value uses the v2 layout; both must
        // define the three ids looked up below.
        if (VersionChecker.getVersion(context) == 0) {
            // Inflating with this as root attaches the layout's children to this LinearLayout and
            // returns this, so rootView is the view itself.
            rootView = inflater.inflate(R.layout.vod_player_progress_bar, this);
        } else {
            VersionChecker.getVersion(context);
            rootView = inflater.inflate(R.layout.vod_player_progress_bar_v2, this);
        }

        // findViewById returns null for an id the inflated layout lacks, so a getter can return
        // null.
        currentPositionText = (TextView) rootView.findViewById(R.id.video_display_tv_current_position);
        playerProgressBar = (SeekBar) rootView.findViewById(R.id.video_display_progress_bar);
        durationText = (TextView) rootView.findViewById(R.id.video_display_tv_durration);
    }

    public void attachTo(ViewGroup parent) {
        // This clears every child of the old parent, siblings included, not only this view.
        // Detaching first is needed because addView throws IllegalStateException for a child that
        // still has a parent.
        if (this.getParent() != null) {
            ((ViewGroup) this.getParent()).removeAllViews();
        }
        parent.addView(this);
    }

    public TextView getCurrentPositionText() {
        return currentPositionText;
    }

    public TextView getDurationText() {
        return durationText;
    }


    public SeekBar getPlayerProgressBar() {
        return playerProgressBar;
    }
}
