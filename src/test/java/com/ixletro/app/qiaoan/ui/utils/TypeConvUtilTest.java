/*
 * Pins the outputs of the duration, clock-time, timestamp and date helpers, including what each
 * returns for zero, malformed or null input.
 */
package com.ixletro.app.qiaoan.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixletro.app.qiaoan.sdk.impl.XmlImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TypeConvUtilTest
{
    @Test
    public void durationsAndClockTimes()
    {
        // 3725 s is 1 h 2 min 5 s; zero parts are left out, so 3600 gives only the hour and 0
        // gives an empty string.
        assertEquals("1小时2分钟5秒", TypeConvUtil.formatTimeS(3725));
        assertEquals("1小时", TypeConvUtil.formatTimeS(3600));
        assertEquals("", TypeConvUtil.formatTimeS(0));
        // Six digits are read as HHmmss, 1*3600 + 30*60 + 5 = 5405; a four-digit string gives 0.
        assertEquals(5405, TypeConvUtil.getSeconds("013005"));
        assertEquals(0, TypeConvUtil.getSeconds("0130"));
        assertEquals(5405, TypeConvUtil.getSeconds2("01:30:05"));
        assertEquals(0, TypeConvUtil.getSeconds2("01:30"));
        assertEquals(7, TypeConvUtil.charToInt('7'));
        assertEquals(0, TypeConvUtil.charToInt('x'));
        // Single digits in "0:0:0" are widened to "00:00:00", while "0:00:0" comes back unchanged.
        assertEquals("00:00:00", XmlImpl.transferToStandardZeroTimeFormat("0:0:0"));
        assertEquals("0:00:0", XmlImpl.transferToStandardZeroTimeFormat("0:00:0"));
        assertNull(XmlImpl.transferToStandardZeroTimeFormat(null));
    }

    @Test
    public void datesAndTimestamps() throws Exception
    {
        // Fixes the default zone so the formatted values below do not depend on the machine; it
        // stays set for the rest of the JVM.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals("", TypeConvUtil.getTimestampString(0));
        // The argument is in seconds: 86400 is one day after the epoch, and 3725 below is 01:02:05
        // written without separators.
        assertEquals("1970-01-02 00:00:00", TypeConvUtil.getTimestampString(86400));
        assertEquals("010205", TypeConvUtil.getTimestampStringHMS(3725));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        assertEquals("2024-02-29 12:00:00", sdf.format(TypeConvUtil.subDay(sdf.parse("2024-03-01 12:00:00"))));
        long now = System.currentTimeMillis();
        // 47 h ahead counts as 1 day, so part days are dropped; 49 h in the past, unparsable text
        // and null all give 0.
        assertEquals(1, TypeConvUtil.dateDiff(sdf.format(new Date(now + 47 * 3600 * 1000L))));
        assertEquals(0, TypeConvUtil.dateDiff(sdf.format(new Date(now - 49 * 3600 * 1000L))));
        assertEquals(0, TypeConvUtil.dateDiff("not a date"));
        assertEquals(0, TypeConvUtil.dateDiff(null));
    }
}
