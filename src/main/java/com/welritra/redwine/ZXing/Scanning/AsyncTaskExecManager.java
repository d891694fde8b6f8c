/*
 * Provides AsyncTaskExecInterface through PlatformSupportManager, with
 * DefaultAsyncTaskExecInterface as the default.
 */
package com.welritra.redwine.ZXing.Scanning;

public final class AsyncTaskExecManager extends PlatformSupportManager<AsyncTaskExecInterface> {

  public AsyncTaskExecManager() {
    super(AsyncTaskExecInterface.class, new DefaultAsyncTaskExecInterface());
  };

}
