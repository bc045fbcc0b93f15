/*
 * Stand-in for the Umeng push service's PushAgent, whose setup(Context, String, String) no
 * served version has. It only keeps the key and secret that it was set up with.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent
{
    public static String appKey;
    public static String messageSecret;

    public static void setup(Context context, String appKey, String messageSecret)
    {
        PushAgent.appKey = appKey;
        PushAgent.messageSecret = messageSecret;
    }
}
