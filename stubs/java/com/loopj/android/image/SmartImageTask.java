// Stand-in for loopj android-smart-image-view's SmartImageTask (not served): only its
// completion listener, which SmartImageView.setImageUrl calls when a load ends.
package com.loopj.android.image;

public class SmartImageTask {

    public interface OnCompleteListener {
        void onComplete();
    }
}
