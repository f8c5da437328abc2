/*
 * Reads the third value of each sensor event and calls changeFloatBallVisit when the device goes
 * face down (below -7) and then face up (above 7) within 1500 ms. After a trigger, further
 * readings are ignored for 1000 ms.
 */
package com.torritor.sy.sdk.core.fun.floatball.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.torritor.sy.sdk.core.utils.sync.SyHandler;

/**
 * 感应器监控屏幕是否翻盖状态。
 */
public abstract class SensorTurnListener implements SensorEventListener {
    private final SyHandler handler = SyHandler.getUi();

    private boolean isDown = false; //屏幕朝下
    private boolean isShow = false;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float z = event.values[2];
        if (z < -7) { // 正在朝下
            // Repeated face-down readings do not restart the 1500 ms window, which counts from the
            // first one.
            if (isDown || isShow) return;
            isDown = true;
            handler.postDelayed(() -> isDown = false, 1500);
            return;
        }
        // 正在朝上
        if (z > 7) {
            if (!isDown || isShow) return;
            isShow = true;
            isDown = false;
            changeFloatBallVisit();
            handler.postDelayed(() -> isShow = false, 1000);
        }
    }

    public abstract void changeFloatBallVisit();
}
