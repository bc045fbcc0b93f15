/*
 * Scales a bitmap with filtering, retries once after a GC on OutOfMemoryError, and recycles the
 * source whenever a different bitmap is returned.
 */
package com.ixletro.app.qiaoan.tools;

import android.graphics.Bitmap;

public class MyBitmap
{
    public static Bitmap createScaledBitmap(Bitmap bitmap, int width, int height)
    {
        Bitmap scaledBitmap=null;

        try
        {
            scaledBitmap=Bitmap.createScaledBitmap(bitmap,width,height,true);
        }
        catch (OutOfMemoryError  e)
        {
            System.gc();

            scaledBitmap=Bitmap.createScaledBitmap(bitmap,width,height,true);
        }


        if (scaledBitmap!=null)
        {
            // Bitmap.createScaledBitmap returns the source itself when the size already matches,
            // and that bitmap must not be recycled.
            if (scaledBitmap!=bitmap)
            {
                bitmap.recycle();
            }

            return scaledBitmap;
        }


        return bitmap;
    }
}
