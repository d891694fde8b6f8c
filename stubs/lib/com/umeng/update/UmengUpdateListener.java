/*
 * Stand-in for UmengUpdateListener of the Umeng update SDK (com.umeng.update), which no registry serves. Written from
 * the app's callers only: status 0 update found, 1 no update, 3 timeout.
 */
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
