/*
 * Opens a camera through plain Camera.open(), with no camera selection.
 */
package com.welritra.redwine.ZXing.Scanning;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {

  @Override
  public Camera open() {
    return Camera.open();
  }

}
