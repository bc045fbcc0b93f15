/*
 * Holds one algorithm package's download and install state, filled either from a device's XML
 * reply or set directly, and turned into JSON for callers.
 */
package com.ixletro.app.qiaoan.model;

import android.util.Xml;

import com.ixletro.app.qiaoan.Global;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/** An algorithm package's download and install state on a device. */
public class AlgorithmDownloadProgress
{
    public String algorithmId;
    public int progress;
    public int state;
    public boolean isNeedRestart;

    /**
     * Reads a GET_DOWNLOAD_ALGORITHM_PROGRESS reply body:
     * {@code <RESPONSE_PARAM algorithmId="a1" state="1" progress="50" needRestart="0"/>}.
     */
    public void setAlgorithmDownloadProgress(String xmlBody)
    {
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xmlBody));
            // Stops at the first RESPONSE_PARAM start tag, so later elements are ignored; a body
            // without one leaves every field as it was.
            while (parser.next() != XmlPullParser.END_DOCUMENT)
            {
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("RESPONSE_PARAM"))
                {
                    algorithmId = parser.getAttributeValue(null, "algorithmId");
                    // A missing or non-numeric attribute gives null or bad text to StringToInt,
                    // which turns it into 0, so a reply without state reads as state 0.
                    state = Global.StringToInt(parser.getAttributeValue(null, "state"));
                    progress = Global.StringToInt(parser.getAttributeValue(null, "progress"));
                    // Only the value 1 sets the flag: needRestart="1" gives true, while "0", "2"
                    // or a missing attribute give false.
                    isNeedRestart = Global.StringToInt(parser.getAttributeValue(null, "needRestart")) == 1;
                    return;
                }
            }
        }
        catch (XmlPullParserException | IOException e)
        {
            // A parse error before RESPONSE_PARAM is reached leaves all fields unchanged, since
            // they are only set together on that tag.
            e.printStackTrace();
        }
    }

    /**
     * Leaves isNeedRestart as it was, so a value read earlier from XML stays in toJson output.
     */
    public void setAlgorithmDownloadProgress(String algorithmId, int progress, int state)
    {
        this.algorithmId = algorithmId;
        this.progress = progress;
        this.state = state;
    }

    public String toJson()
    {
        try
        {
            return new JSONObject().put("algorithmId", algorithmId).put("progress", progress)
                    .put("state", state).put("isNeedRestart", isNeedRestart).toString();
        }
        catch (JSONException e)
        {
            // Falls back to an empty object, so callers always get JSON text and never null.
            return "{}";
        }
    }
}
