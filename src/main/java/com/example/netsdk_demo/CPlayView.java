/*
 * SurfaceView subclass that adds only two public fields, a flag and a window index, which the
 * constructor leaves at their defaults.
 */
package com.example.netsdk_demo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 实况播放窗口，SDK向其绘制视频帧
 */
public class CPlayView extends SurfaceView {
    public boolean m_bCanDrawFrame;
    public int m_dwWinIndex;

    public CPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
