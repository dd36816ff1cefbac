/*
 * Runs once a view-position lookup finds an anchor view for a program entry. It places the
 * lineup's action button over the anchor's top-right corner, shows it, and records an ad
 * impression for that program. It then sets a PopupClickListener that adds the program to
 * favorites. Any exception during this hides the button.
 */
package com.normedex.lib.channel.player;

import lineup.EpgEntry;

import android.view.View;
import android.widget.RelativeLayout;

class AnchoredPopup extends TVPlayerSqliteClientNewLineup.ViewPositionTask {

    final TVPlayerSqliteClientNewLineup instance;
	
    AnchoredPopup(TVPlayerSqliteClientNewLineup instance) {
        // An inner class of the lineup class needs its enclosing instance named in this qualified
        // super call.
        instance.super();
        this.instance = instance;
    }

    @Override
        public void onViewLocated(View anchorView, EpgEntry program, int[] coordinates) {
            try {
                float scaleDp = 10.0f;
                // Converts 10dp to pixels and rounds to the nearest pixel. At density 2.0 the sum
                // is 20.5, which truncates to 20 px.
                int offsetPx = (int) (scaleDp * instance.getContext().getResources().getDisplayMetrics().density + 0.5f);

                // Moves the button inward from the anchor's right edge by the offset, and upward
                // from its top by the offset.
                int left = coordinates[0] + anchorView.getWidth() - offsetPx;
                int top = coordinates[1] - offsetPx;

                // The cast needs the button to sit in a RelativeLayout. A ClassCastException falls
                // to the catch below.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                    TVPlayerSqliteClientNewLineup.getActionButton(instance).getLayoutParams();

                lp.leftMargin = left;
                lp.topMargin  = top;
                TVPlayerSqliteClientNewLineup.getActionButton(instance).setLayoutParams(lp);

                TVPlayerSqliteClientNewLineup.getActionButton(instance).setVisibility(View.VISIBLE);
                TVPlayerSqliteClientNewLineup.trackAdImpression(instance, program);

                TVPlayerSqliteClientNewLineup.getActionButton(instance)
                    .setOnClickListener(new PopupClickListener(this, program));
            } catch (Exception e) {
                // Any failure while placing the button leaves it hidden instead of shown at a
                // wrong spot.
                TVPlayerSqliteClientNewLineup.getActionButton(instance).setVisibility(View.GONE);
            }
        }
    }
