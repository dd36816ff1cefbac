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
    public static final int A = trackTypeLabel;
    public static final int B = speedNotSupported;
    public static final int a = trackTypeAudio;
    public static final int b = trackTypeMetadata;
    public static final int c = trackTypeSubtitle;
    public static final int d = trackTypeTimedText;
    public static final int e = trackTypeUnknown;
    public static final int f = trackTypeVideo;
    public static final int o = selectedVideoSuffix;
    public static final int n = selectedAudioSuffix;
    public static final int z = trackIndexFormat;
    public static final int u = durationLabel;
    public static final int r = codecLabel;
    public static final int w = profileLevelLabel;
    public static final int v = pixelFormatLabel;
    public static final int x = resolutionLabel;
    public static final int s = frameRateLabel;
    public static final int p = bitRateLabel;
}
