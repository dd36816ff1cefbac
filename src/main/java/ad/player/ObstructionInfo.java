/*
 * Adapts a view, a reason string and an int type to the IMA FriendlyObstruction interface, turning
 * the int into a purpose constant on each getPurpose call.
 */
package ad.player;

import android.view.View;

import com.google.ads.interactivemedia.v3.api.FriendlyObstruction;
import com.google.ads.interactivemedia.v3.api.FriendlyObstructionPurpose;

public class ObstructionInfo implements FriendlyObstruction {
    private View view;

    private String detailedReason;
    private int obstructionType;

    public ObstructionInfo(int obstructionType, String detailedReason, View view) {
        this.obstructionType = obstructionType;
        this.detailedReason = detailedReason;
        this.view = view;
    }

    @Override
    public String getDetailedReason() {
        return this.detailedReason;
    }

    @Override
    public FriendlyObstructionPurpose getPurpose() {
        // Mapping: 0 gives VIDEO_CONTROLS, 1 CLOSE_AD, 2 NOT_VISIBLE, and 3 or any other value
        // OTHER; for example 2 passes i != 1, fails i != 2 and returns NOT_VISIBLE.
        int i = obstructionType;
        if (i == 0) {
            return FriendlyObstructionPurpose.VIDEO_CONTROLS;
        }

        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    return FriendlyObstructionPurpose.OTHER;
                }
                return FriendlyObstructionPurpose.OTHER;
            }
            return FriendlyObstructionPurpose.NOT_VISIBLE;
        }
        return FriendlyObstructionPurpose.CLOSE_AD;
    }

    @Override
    public View getView() {
        return this.view;
    }
}
