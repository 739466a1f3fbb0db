/*
 * Three directions, as reported when a touch ends or is cancelled.
 */
package com.jalvenex.android.collopsetoolbar;

/**
 * Scrollableがスクロールしている方向を表す列挙型定数。
 */
public enum ScrollState {
    STOP,
    UP,
    DOWN
}
