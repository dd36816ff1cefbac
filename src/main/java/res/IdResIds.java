package res;

import com.js.litv.home.R;

/**
 * View id resource ids, each an alias of the R entry it names.
 */
public abstract class IdResIds {
    public static final int accessDeniedImage = R.id.accessDeniedImage;
    public static final int actionButton = R.id.actionButton;
    public static final int adContainer = R.id.adContainer;
    public static final int bannerLayout = R.id.bannerLayout;
    public static final int bannerText = R.id.bannerText;
    public static final int bottomInfoLayout = R.id.bottomInfoLayout;
    public static final int channelNameText = R.id.channelNameText;
    public static final int channelNumberView = R.id.channelNumberView;
    public static final int channelScrollView = R.id.channelScrollView;
    public static final int debugTextView = R.id.debugTextView;
    public static final int durationText = R.id.durationText;
    public static final int errorText = R.id.errorText;
    public static final int imaAdContainer = R.id.imaAdContainer;
    public static final int lineupGroup = R.id.lineupGroup;
    public static final int loadingBar = R.id.loadingBar;
    public static final int logoImage = R.id.logoImage;
    public static final int multiPlayer = R.id.multiPlayer;
    public static final int overlayLayout = R.id.overlayLayout;
    public static final int posterImage = R.id.posterImage;
    public static final int scrollView = R.id.scrollView;
    public static final int titleText = R.id.logText;
}
