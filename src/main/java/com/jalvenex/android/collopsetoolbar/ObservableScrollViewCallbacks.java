package com.jalvenex.android.collopsetoolbar;

/**
 * スクロール可能なViewがスクロールやドラッグのイベントを発信する際に、
 * 値を受け取る、コールバック用インターフェース。
 */
public interface ObservableScrollViewCallbacks {

    /**
     * スクロール可能なViewをスクロールする際に呼ばれる。
     *
     * @param scrollY       スクロールの距離
     * @param firstScroll   最初のスクロールであればtrue
     * @param dragging      ユーザがドラッグ中であればtrue
     */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    /**
     * ユーザの指がスクリーンに触れた時に呼ばれる。
     */
    void onDownMotionEvent();

    /**
     * ユーザが指をスクリーンから離した時、もしくは動作をキャンセルした際のコールバック。
     */
    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
