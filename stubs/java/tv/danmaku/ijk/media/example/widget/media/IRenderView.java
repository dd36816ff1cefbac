// Stand-in for ijkplayer 0.8.8 example's IRenderView: the aspect-ratio constants the app uses.
package tv.danmaku.ijk.media.example.widget.media;

public interface IRenderView {
    int AR_ASPECT_FIT_PARENT = 0;
    int AR_ASPECT_FILL_PARENT = 1;
    int AR_MATCH_PARENT = 3;
    int AR_16_9_FIT_PARENT = 4;
    int AR_4_3_FIT_PARENT = 5;
}
