package org.brirevan.sportpk.view.swipeback;

/**
 * Told how a swipe on a SwipeBackLayout ended.
 */
public interface ISlideStateListener {

    /**
     * The content was released before half its width and slid back.
     */
    void onSlideBack();

    /**
     * The content was released past half its width and slid out.
     */
    void onSlideExit();
}
