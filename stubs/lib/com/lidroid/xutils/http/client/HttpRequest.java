/*
 * Stand-in for HttpRequest of the xUtils library (com.lidroid.xutils), which no registry serves. Written from the
 * app's callers only: they name the request method HttpRequest.HttpMethod.POST.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        POST
    }
}
