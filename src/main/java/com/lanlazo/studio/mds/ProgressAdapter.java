/*
 * Implements every ProgressListener callback as an empty method, so a subclass overrides only the
 * callbacks it needs.
 */
package com.lanlazo.studio.mds;

/**
 * 行情回放进度监听的空实现
 */
public class ProgressAdapter implements ProgressListener {

    public void onStart(Object source) {
    }

    public void onChange(Object source, double percent) {
    }

    public void onCompleted(Object source) {
    }
}
