/*
 * Loads a Lottie animation and its image folder from assets, sets whether it loops, and starts
 * playback on every call.
 */
package org.brirevan.sportpk.utils;

import com.airbnb.lottie.LottieAnimationView;

public class LottieUtil {

    public static void startLottieAnimation(LottieAnimationView animationView, String assetsFolder, String path, boolean isRepeat, boolean isAutoPlay) {
        animationView.setImageAssetsFolder(assetsFolder);
        animationView.setAnimation(path);
        animationView.loop(isRepeat);
        animationView.playAnimation();
    }

}
