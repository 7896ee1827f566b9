/*
 * Two callbacks that mark when loading starts and when it finishes.
 */
package com.zenlavik.sdk.ui.view;

public interface ILoadingBinder {
    void onLoading();
    void onFinish();
}
