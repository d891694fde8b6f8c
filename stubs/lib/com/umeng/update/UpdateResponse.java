/*
 * Stand-in for UpdateResponse of the Umeng update SDK (com.umeng.update), which no registry serves. Written from the
 * app's callers only: they pass it along untouched. The stand-in never finds an update, so none is ever made.
 */
package com.umeng.update;

public class UpdateResponse {

    UpdateResponse() {
    }
}
