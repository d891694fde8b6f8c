package com.welritra.redwine.ZXing.Scanning;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Camera stand-in. The camera is a device, and this host has none (DefaultOpenCameraInterface
 * would open android.hardware.Camera), so the scanner takes its preview frames from here instead:
 * CaptureActivity opens the stand-in while it is shown and releases it when it goes away, and
 * whoever plays the camera (a test, or a host holding a picture of a code) hands frames in with
 * deliverFrame, on the main thread, as a Bitmap or as 8-bit luminance (the Y plane a camera
 * preview frame starts with).
 */
public final class CameraStandIn {

    /** Gets each preview frame as one luminance byte per pixel, row by row. */
    public interface PreviewCallback {
        void onPreviewFrame(byte[] luminance, int width, int height);
    }

    private static CameraStandIn opened;

    private PreviewCallback previewCallback;

    private CameraStandIn() {
    }

    static CameraStandIn open() {
        opened = new CameraStandIn();
        return opened;
    }

    /**
     * The stand-in the scanner has open, or null when no scanner is shown.
     */
    public static CameraStandIn getOpened() {
        return opened;
    }

    void setPreviewCallback(PreviewCallback callback) {
        previewCallback = callback;
    }

    void release() {
        previewCallback = null;
        if (opened == this) {
            opened = null;
        }
    }

    public void deliverFrame(byte[] luminance, int width, int height) {
        if (previewCallback != null) {
            previewCallback.onPreviewFrame(luminance, width, height);
        }
    }

    public void deliverFrame(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] luminance = new byte[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            luminance[i] = (byte) ((Color.red(pixel) * 299 + Color.green(pixel) * 587
                    + Color.blue(pixel) * 114) / 1000);
        }
        deliverFrame(luminance, width, height);
    }

}
