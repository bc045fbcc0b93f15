/*
 * Configures Umeng push and its common SDK: preInit registers the push keys and pre-initialises at
 * startup. It completes full initialisation at once only outside the main process.
 */
package com.ixletro.app.qiaoan.tools;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.PushAgent;

/**
 * 友盟推送
 */
public class UmPushHelper {

    private static final String TAG = "UmPushHelper";

    /**
     * umeng推送 预初始化
     */
    public static void preInit(Context context) {
        // umeng推送配置
        PushAgent.setup(context,"YOUR_UMENG_APPKEY","YOUR_UMENG_MESSAGE_SECRET");
        UMConfigure.preInit(context, "YOUR_UMENG_APPKEY", "Umeng");
        // In the main process, preInit stops after pre-initialisation, so init must be called
        // separately there.
        if (!isMainProcess(context)) {
            init(context);
        }
    }

    public static void init(Context context) {
        // umeng推送配置
        UMConfigure.init(context,"YOUR_UMENG_APPKEY","Umeng"
                ,UMConfigure.DEVICE_TYPE_PHONE,"YOUR_UMENG_MESSAGE_SECRET");
    }

    public static boolean isMainProcess(Context context) {
        return UMUtils.isMainProgress(context);
    }

}
