/*
 * Robolectric test that starting the app stores it as Global.m_ctx and leaves the push classes
 * configured with the app key and message secret and initialized.
 */
package com.ixletro.app.qiaoan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QiaoanApplicationTest
{
    @Test
    public void startSetsContextAndSetsPushUp()
    {
        // Robolectric builds the application class named in the manifest, so this proves onCreate
        // ran on QiaoanApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof QiaoanApplication);
        assertSame(RuntimeEnvironment.getApplication(), Global.m_ctx);
        assertEquals("YOUR_UMENG_APPKEY", PushAgent.appKey);
        assertEquals("YOUR_UMENG_MESSAGE_SECRET", PushAgent.messageSecret);
        assertEquals("YOUR_UMENG_APPKEY", UMConfigure.sAppkey);
        assertTrue(UMConfigure.getInitStatus());
    }
}
