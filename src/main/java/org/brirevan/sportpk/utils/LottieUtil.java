package org.brirevan.sportpk.utils;

import com.airbnb.lottie.LottieAnimationView;

public class LottieUtil {

    /**
     * Always starts playback at once. The assets folder must be set before setAnimation so that
     * images referenced by the animation can be found.
     */
    public static void startLottieAnimation(LottieAnimationView openView, String assertDir, String path, boolean isRepeat, boolean isAutoPlay) {
        openView.setImageAssetsFolder(assertDir);
        openView.setAnimation(path);
        openView.loop(isRepeat);
        openView.playAnimation();
    }

}
