package com.ixletro.app.qiaoan;

import android.content.Context;

import java.io.File;

public class Global
{
    /** The application Context, set by QiaoanApplication. */
    public static Context m_ctx;

    /** The decimal value; null, empty or not a number gives 0. */
    public static int StringToInt(String str)
    {
        try
        {
            return Integer.parseInt(str);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /** The NVR channel after a channel device id's last '_': "NVR0001_3" gives 3, an id without one gives 0. */
    public static int getChannelId(String devId)
    {
        int index = devId.lastIndexOf('_');
        return index < 0 ? 0 : StringToInt(devId.substring(index + 1));
    }

    /** The folder "algorithm" in the app's files dir, made if missing. */
    public static String getAlgorithmDir()
    {
        File dir = new File(m_ctx.getFilesDir(), "algorithm");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
