/*
 * Receives device replies, splits each packed code, feeds upload replies to XmlImpl's static
 * upload listener, then passes every reply on to DeviceCallBackMessageControl.
 */
package com.ixletro.app.qiaoan.sdk.impl;

import com.ixletro.app.qiaoan.Global;
import com.ixletro.app.qiaoan.model.DeviceCallBackMessageControl;
import com.ixletro.app.qiaoan.model.DeviceResponseMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LibImpl
{
    private static final LibImpl instance = new LibImpl();
    private static final Pattern PERCENTAGE = Pattern.compile("Percentage=\"(-?\\d+)\"");

    public static LibImpl getInstance()
    {
        return instance;
    }

    /**
     * A device reply, with the code that XmlImpl.ParseXml packed: the low 24 bits are the
     * Msg_code and the top byte the flag. Upload replies also reach XmlImpl.uploadFileListener.
     */
    public void cmdRspCB(int code, String devId, String xmlBody)
    {
        // The low 24 bits are the Msg_code; for example 0x02000064 gives code 0x64 and flag 2.
        int msgCode = code & 0xffffff;
        // The shift keeps the sign, so a top byte of 0xff comes back as flag -1, which the tests
        // rely on for a rejected request.
        int msgFlag = code >> 24;
        XmlImpl.OnUploadFileListener listener = XmlImpl.uploadFileListener;
        if (listener != null && msgCode == XmlImpl.UPLOAD_FILE_RESULT)
        {
            Matcher matcher = PERCENTAGE.matcher(xmlBody);
            // A body without a Percentage attribute counts as 0; the pattern also accepts a
            // leading minus.
            int percentage = matcher.find() ? Global.StringToInt(matcher.group(1)) : 0;
            listener.onUploading(percentage);
            // Success follows onUploading(100) only on exactly 100, so a device that skips
            // straight past it never reports success.
            if (percentage == 100)
            {
                listener.onUploadSuccess();
            }
        }
        else if (listener != null && msgCode == XmlImpl.RSP_UPLOAD_FAILED)
        {
            listener.onUploadFailed();
        }
        // Upload replies are dispatched here too, so a callback waiting for an upload code still
        // receives them.
        DeviceCallBackMessageControl.getInstance().onDeviceMessage(new DeviceResponseMessage(devId, msgCode, msgFlag, xmlBody));
    }
}
