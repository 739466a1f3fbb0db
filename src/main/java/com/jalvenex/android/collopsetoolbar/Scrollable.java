package com.jalvenex.android.collopsetoolbar;

import android.view.ViewGroup;

/**
 * スクロールできるViewを表すインターフェース。
 */
public interface Scrollable {

    /**
     * Scrollイベントコールバックセットを設定する。
     *
     * @param listener スクロールイベントを受け取るリスナー
     * @deprecated 本メソッドは {@link #addScrollViewCallbacks(ObservableScrollViewCallbacks)} に置き換え済
     */
    @Deprecated
    void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    /**
     * Scrollイベントコールバックセットを追加する。
     *
     * @param listener スクロールイベントを受け取るリスナー
     */
    void addScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    /**
     * Scrollイベントコールバックセットを削除する。
     *
     * @param listener スクロールイベントを受け取っていたリスナー
     */
    void removeScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    /**
     * 過去に追加した全てのScrollイベントコールバックセットを削除する。
     */
    void clearScrollViewCallbacks();

    /**
     * 指定した位置まで縦方向にスクロールする。
     *
     * @param y スクロール位置
     */
    void scrollVerticallyTo(int y);

    /**
     * ScrollやDragのイベントを消費してもらうViewGroupを設定する。
     *
     * @param view イベントを消費するViewGroup
     */
    void setTouchInterceptionViewGroup(ViewGroup view);

    /**
     * スクロール位置を取得する。
     *
     * @return スクロール位置。0の場合はトップを表す。
     */
    int getCurrentScrollY();
}
