/*
 * Abstracts running an AsyncTask so callers pass typed arguments.
 */
package com.welritra.redwine.ZXing.Scanning;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {
  <T> void execute(AsyncTask<T,?,?> task, T... args);
}
