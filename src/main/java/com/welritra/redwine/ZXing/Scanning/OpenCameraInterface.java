/*
 * Contract for code that opens and returns an android.hardware.Camera.
 */
package com.welritra.redwine.ZXing.Scanning;

import android.hardware.Camera;

public interface OpenCameraInterface {
  Camera open();
}
