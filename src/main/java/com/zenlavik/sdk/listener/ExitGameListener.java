/*
 * Answers the SDK's exit prompt: one method confirms leaving, the other cancels.
 */
package com.zenlavik.sdk.listener;

/**
 * 退出游戏确认回调
 */
public interface ExitGameListener {
    void onExitGame();

    void onCancelExit();
}
