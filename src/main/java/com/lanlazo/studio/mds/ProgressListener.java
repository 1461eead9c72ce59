/*
 * Three progress callbacks for market replay, each given the reporting source; onChange also
 * carries a percentage.
 */
package com.lanlazo.studio.mds;

/**
 * 行情回放进度监听
 */
public interface ProgressListener {

    void onStart(Object source);

    void onChange(Object source, double percent);

    void onCompleted(Object source);
}
