package app.chart;

import com.js.litv.home.R;

/**
 * String resource ids, each an alias of the R entry it names.
 */
public abstract class PlayerStrings {
    public static final int FLAG_C = R.string.FLAG_C;
    public static final int FLAG_D = R.string.FLAG_D;
    public static final int FLAG_E = R.string.FLAG_E;
    public static final int bitRateLabel = R.string.bitRateLabel;
    public static final int channelsLabel = R.string.channelsLabel;
    public static final int codecLabel = R.string.codecLabel;
    public static final int durationLabel = R.string.durationLabel;
    public static final int frameRateLabel = R.string.frameRateLabel;
    public static final int languageLabel = R.string.languageLabel;
    public static final int pixelFormatLabel = R.string.pixelFormatLabel;
    public static final int profileLevelLabel = R.string.profileLevelLabel;
    public static final int resolutionLabel = R.string.resolutionLabel;
    public static final int sampleRateLabel = R.string.sampleRateLabel;
    public static final int selectedAudioSuffix = R.string.selectedAudioSuffix;
    public static final int selectedAudioTrack = R.string.selectedAudioTrack;
    public static final int selectedVideoSuffix = R.string.selectedVideoSuffix;
    public static final int selectedVideoTrack = R.string.selectedVideoTrack;
    public static final int speedNotSupported = R.string.speedNotSupported;
    public static final int trackIndexFormat = R.string.trackIndexFormat;
    public static final int trackLabel = R.string.trackLabel;
    public static final int trackTypeAudio = R.string.trackTypeAudio;
    public static final int trackTypeLabel = R.string.trackTypeLabel;
    public static final int trackTypeMetadata = R.string.trackTypeMetadata;
    public static final int trackTypeSubtitle = R.string.trackTypeSubtitle;
    public static final int trackTypeTimedText = R.string.trackTypeTimedText;
    public static final int trackTypeUnknown = R.string.trackTypeUnknown;
    public static final int trackTypeVideo = R.string.trackTypeVideo;
}
