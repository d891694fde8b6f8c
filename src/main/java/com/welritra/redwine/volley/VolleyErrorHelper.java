package com.welritra.redwine.volley;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welritra.redwine.R;

import java.util.Map;

import bririvel.AuthFailureError;
import bririvel.BririvelError;
import bririvel.GsonError;
import bririvel.NetworkError;
import bririvel.NetworkResponse;
import bririvel.NoConnectionError;
import bririvel.ServerError;
import bririvel.TimeoutError;

public class VolleyErrorHelper {

    /**
     * Returns appropriate message which is to be displayed to the user
     * against the specified error object.
     *
     * @param error the error of reference
     * @param context App Context
     * @return String of the message to be displayed
     */
    public static String getMessage(Object error, Context context) {
        // The order of the tests matters. GsonError and TimeoutError come first so they keep their
        // own texts, with a timeout shown as "server down". Server errors come before network
        // errors. Anything unmatched, ParseError included, gets generic_error.
        return error instanceof GsonError ? context.getResources().getString(R.string.generic_gson_error) : error instanceof TimeoutError ? context.getResources().getString(R.string.generic_server_down) : isServerProblem(error) ? handleServerError(error, context) : isNetworkProblem(error) ? context.getResources().getString(R.string.no_internet) : context.getResources().getString(R.string.generic_error);
    }

    /**
     * Determines whether the error is related to network
     * @param error the error on hand
     * @return true if the error is related to Network else false
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * Determines whether the error is related to server
     * @param error the error on hand
     * @return true if the error is related to server else false
     */
    private static boolean isServerProblem(Object error) {
        // AuthFailureError counts as a server problem, so a 401 body is searched for a
        // server-supplied message.
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Handles the server error, tries to determine whether to show a stock message or to
     * show a message retrieved from the server.
     *
     * @param err error
     * @param context Application context
     * @return appropriate message which is to be displayed to the user
     */
    private static String handleServerError(Object err, Context context) {
        // This method is reached only for ServerError or AuthFailureError.
        BririvelError error = (BririvelError) err;
        NetworkResponse response = error.networkResponse;
        String message=null;
        if (response != null) {
            switch (response.statusCode) {
                // For these three codes a message from the server is preferred. The break inside
                // the try leaves the switch with that text. Otherwise control falls through to
                // error.getMessage(), which may be null.
                case 404:
                case 422:
                case 401:
                    try {
                         //server might return error like this { "error": "Some error occured" }
                         Gson gson = new Gson();
                         // The body is decoded with the platform default charset, not the response
                         // charset.
                         Map<String, String> result = gson.fromJson(new String(response.data),
                         new TypeToken<Map<String, String>>() {}.getType());
                         // An empty body gives a null map. A body that is not a flat string map
                         // throws and lands in the catch below.
                         if (result != null && result.containsKey("error")) {
                             message= result.get("error");
                             break;
                         }
                    } catch (Exception e) {
                            e.printStackTrace();
                    }
                    message= error.getMessage();
                    break;
                default:
                    // Every other status code shows the server-down text.
                    message =  context.getResources().getString(R.string.generic_server_down);
                    break;
            }
        }else{
            // With no response there is no status code to switch on, so the generic text is used.
            message =  context.getResources().getString(R.string.generic_error);
        }
        return message;
    }
}
