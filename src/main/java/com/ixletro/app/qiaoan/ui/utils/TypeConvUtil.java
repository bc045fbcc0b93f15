/*
 * Converts between digits, durations, Unix-second timestamps and dates using static helpers that
 * share no state. formatTimeS builds a duration text from hour, minute and second unit strings
 * read through Global.m_ctx, so that context must be set before it is called. getSeconds and
 * getSeconds2 go the other way, parsing six-digit and colon-separated times into seconds. The
 * timestamp formatters and dateDiff use the default locale and time zone.
 */
package com.ixletro.app.qiaoan.ui.utils;

import android.text.TextUtils;

import com.ixletro.app.qiaoan.Global;
import com.ixletro.app.qiaoan.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TypeConvUtil {

    private static final String TAG = "TypeConvUtil";

    /**
     * Digit characters give their value and anything else gives 0, so '7' gives 7 while both 'a'
     * and '0' give 0.
     */
    public static int charToInt(char c) {
        if(Character.isDigit(c)) {
            return Integer.parseInt(String.valueOf(c));
        }
        return 0;
    }

    public static String formatTimeS(long totalSeconds) {
        // Zero or negative durations produce an empty string rather than any unit text.
        if (totalSeconds <= 0) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        // The hour part appears only from 3600 seconds up; for 3725, hours = 1, min = 125 / 60 =
        // 2, and the seconds part is 5.
        if (totalSeconds >= 3600) {
            buffer.append(totalSeconds / 3600);
            buffer.append(Global.m_ctx.getString(R.string.hour));
        }
        int min = (int) ((totalSeconds % 3600) / 60);
        appendMinutesAndSeconds(totalSeconds, min, buffer);
        return buffer.toString();
    }

    private static void appendMinutesAndSeconds(long totalSeconds, int min, StringBuffer buffer) {
        // Zero parts are skipped, so 3600 yields only the hour part and 60 yields only the minute
        // part.
        if (min != 0) {
            buffer.append(min);
            buffer.append(Global.m_ctx.getString(R.string.minute));
        }
        int second = (int) ((totalSeconds % 3600) % 60);
        if (second != 0) {
            buffer.append(second);
            buffer.append(Global.m_ctx.getString(R.string.second));
        }
    }

    //hhmmss
    public static int getSeconds(String time) {
        int t = 0;
        // Any length other than six gives 0; "013005" gives 1*3600 + 30*60 + 5 = 5405.
        if (null != time && time.length() == 6) {
            int hours = Global.StringToInt(time.substring(0, 2));
            int minutes = Global.StringToInt(time.substring(2, 4));
            int seconds = Global.StringToInt(time.substring(4, 6));

            t = hours * 3600 + minutes * 60 + seconds;
        }
        return t;
    }

    //hh:mm:ss
    public static int getSeconds2(String time) {
        int t = 0;
        if (null != time) {
            String[] times = time.split(":");
            // Fewer than three fields give 0, and fields past the third are ignored; "1:02:03"
            // gives 3723.
            if (times.length >= 3) {
                int hours = Global.StringToInt(times[0]);
                int minutes = Global.StringToInt(times[1]);
                int seconds = Global.StringToInt(times[2]);

                t = hours * 3600 + minutes * 60 + seconds;
            }
        }
        return t;
    }

    /**
     * 时间戳转换为字符串
     * @param timestamp:秒为单位
     *  */
    public static String getTimestampString(long timestamp){
        if (0 == timestamp) {
            return "";
        }
        // The timestamp is in seconds, but Date takes milliseconds, hence the factor of 1000.
        Date date = new Date(timestamp * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(date);
    }

    public static String getTimestampStringHMS(long timestamp){
        if (0 == timestamp) {
            return "";
        }
        Date date = new Date(timestamp * 1000);
        // Produces the six-digit hhmmss form that getSeconds parses.
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmss", Locale.getDefault());
        return sdf.format(date);
    }

    public static Date subDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar rolls the month and year over, so the first of a month becomes the last day of
        // the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTime();
    }


    public static int dateDiff(String endTime) {
        if (TextUtils.isEmpty(endTime)) {
            return 0;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The current time is formatted and parsed again so both sides share the same whole-second
        // precision.
        String curDate = sdf.format(new Date(System.currentTimeMillis()));
        int days = 0;
        try {
            Date endDate = sdf.parse(endTime);
            Date curTime = sdf.parse(curDate);
            if (endDate != null && curTime != null) {
                long diff = endDate.getTime() - curTime.getTime();
                // Integer division truncates, so 1.9 days ahead counts as 1; a past end time and a
                // parse failure both end as 0 at the return.
                days = (int) (diff / (1000 * 60 * 60 * 24));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days >= 0 ? days : 0;
    }
}
