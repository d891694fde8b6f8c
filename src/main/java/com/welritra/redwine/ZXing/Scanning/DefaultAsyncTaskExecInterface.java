package com.welritra.redwine.ZXing.Scanning;

import android.os.AsyncTask;

/**
 * Runs tasks on the shared thread pool, so a decode never waits behind another AsyncTask.
 */
final class DefaultAsyncTaskExecInterface implements AsyncTaskExecInterface {

    @Override
    public <T> void execute(AsyncTask<T,?,?> task, T... args) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
    }

}
