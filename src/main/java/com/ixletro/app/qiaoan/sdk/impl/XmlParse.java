/*
 * Builds and edits record timelines held as strings. parseRecordTimeList overlays comma-separated
 * "start-end-type" records onto a string with one character per second of a day. When no earlier
 * timeline is given, it starts from 86400 "C" characters. deleteRecordTimeList cuts one
 * "start-end-type," entry, found by its start time, out of a record list.
 */
package com.ixletro.app.qiaoan.sdk.impl;

import android.text.TextUtils;
import android.util.Log;

import com.ixletro.app.qiaoan.ui.utils.TypeConvUtil;

public class XmlParse {


    private final static String TAG = "XmlParse";

	public static String parseRecordTimeList(String szInfo,String szReply)
	{
		if( szReply == null )
		{
			return "";
		}
		String[] szRecords = szReply.split(",");
		int count = szRecords.length  ;
		// String.split drops trailing empty strings, so the count is 0 only for a reply made of
		// commas alone, such as ",,". An empty reply yields one empty item, which the loop then
		// skips.
		if( count == 0)
		{
			return "";
		}
		Log.i(TAG, "parseRecordTimeList recordTotal:" + count);
		StringBuilder szInfoBuilder = new StringBuilder(szInfo == null ? "" : szInfo);
		if( TextUtils.isEmpty(szInfo))
		{
			for(int i = 0;i < 24*60*60;i++)
			{
				szInfoBuilder.append("C");
			}
		}

		for(String szItem : szRecords)
		{
			String[] szTimes = szItem.split("-");
			if(szTimes.length >= 3)
			{
				int iStartTime = TypeConvUtil.getSeconds(szTimes[0]);
				int iCloseTime = TypeConvUtil.getSeconds(szTimes[1]);
				String szType = szTimes[2];
				// The end is exclusive: a record from second 10 to second 20 overwrites indexes 10
				// through 19 with ten copies of its type. Records that start below 0, end beyond
				// the timeline or have no length are skipped.
				if( iStartTime < 0 || iCloseTime > szInfoBuilder.length() || iStartTime >= iCloseTime)
				{
					continue;
				}
				int iLength = iCloseTime - iStartTime;
				StringBuilder szReplaceBuilder = new StringBuilder();

				for(int i = 0 ; i < iLength ;i++)
				{
					szReplaceBuilder.append(szType);
				}
				String szReplace = szReplaceBuilder.toString();

				szInfoBuilder.replace(iStartTime,iCloseTime,szReplace);
			}
		}
		Log.i(TAG, "parseRecordTimeList szInfo length:" + szInfoBuilder.length());
		return szInfoBuilder.toString();
	}


	public static String deleteRecordTimeList(String szInfo, String szStartTime, String szType) {
    	if(TextUtils.isEmpty(szInfo))
    	{
    		return "";
		}
		// The start time is looked for only at a record's start, not where a record ends.
		int index = ("," + szInfo).indexOf("," + szStartTime + "-");
		if(index >= 0)
		{
			// The length of "start-end-type,", which assumes the end string is as long as the start
			// string. Example: 8-char times and 1-char type give 8+1+8+1+1+1 = 20.
			int size = szStartTime.length() + szType.length()  + 1 + 1 + 1 + szStartTime.length();
			int endIdx = index + size;
			Log.i(TAG, "deleteRecordTimeList endIdx:" + endIdx + " size:"+szInfo.length());
			if(endIdx <= szInfo.length())
			{
				String piece = szInfo.substring(index, endIdx);
				Log.i(TAG, "deleteRecordTimeList piece:" + piece);
				// The match must come after position 0 and confirms that the slice ends with this
				// type and a comma. A start-time match with a different type leaves szInfo
				// unchanged.
				if( piece.indexOf("-"+szType+",") > 0)
				{

				    szInfo = szInfo.replace(piece, "");
				}
			}
		}
		return szInfo;
	}
}
