package com.zenvirix.avinash.loadsheddingnepal.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;

/**
 * Switches the camera flash on or off. The large widget's bulb sends here below API 21;
 * FlashTorchActivity uses the same switch.
 */
public class FlashlightWidgetReceiver extends BroadcastReceiver {
    private static Camera camera;

    @Override
    public void onReceive(Context context, Intent intent) {
        toggle();
    }

    public static boolean isOn() {
        return camera != null;
    }

    /**
     * Returns whether the flash is on afterwards. It stays off when no camera can be opened.
     */
    public static synchronized boolean toggle() {
        try {
            if (camera == null) {
                camera = Camera.open();
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
            } else {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (RuntimeException e) {
            // No camera, or another app holds it.
            camera = null;
        }
        return camera != null;
    }
}
