/*
 * Writes each given message or throwable as its own debug or error log line under fixed tags.
 */
package com.melvetia.like.vk;

import android.util.Log;

public class LogUtils {
    
    public static void logD(String... messages){
        for (String message : messages) {
            Log.d("LogUtils Debug", message);    
        }
    }
    
    public static void logE(Throwable... throwables){
        for (Throwable throwable : throwables) {
            // A throwable with no message is logged by its class's simple name instead.
            Log.e("LogUtils Error", throwable.getMessage() != null ? throwable.getMessage() : throwable.getClass().getSimpleName() );   
        }
    }

}
