/*
 * Stores the application Context in Global.m_ctx, which Global.getAlgorithmDir reads, then
 * pre-initialises push in every process and fully initialises it only in the main one.
 */
package com.ixletro.app.qiaoan;

import android.app.Application;

import com.ixletro.app.qiaoan.tools.UmPushHelper;

public class QiaoanApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        Global.m_ctx = this;
        UmPushHelper.preInit(this);
        if (UmPushHelper.isMainProcess(this))
        {
            UmPushHelper.init(this);
        }
    }
}
