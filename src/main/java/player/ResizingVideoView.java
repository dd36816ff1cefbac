package player;

import android.content.Context;
import android.widget.VideoView;

public class ResizingVideoView extends VideoView {

    public ResizingVideoView(Context context) {
        super(context);
    }

    // Takes the size offered by the parent instead of keeping the video's aspect ratio
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 0 as the preferred size, an UNSPECIFIED spec measures to 0, while AT_MOST and
        // EXACTLY take the parent's size.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
