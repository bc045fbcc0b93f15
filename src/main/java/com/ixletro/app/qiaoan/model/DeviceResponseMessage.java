/*
 * Immutable holder for one device reply, built by LibImpl.cmdRspCB from the unpacked code and
 * handed to DeviceCallBackMessageControl, which matches it to a waiting callback by device id and
 * Msg_code.
 */
package com.ixletro.app.qiaoan.model;

/** A device's reply: its device id, Msg_code, Msg_flag and raw body. */
public class DeviceResponseMessage
{
    private final String devId;
    private final int msgCode;
    private final int msgFlag;
    private final String xmlBody;

    public DeviceResponseMessage(String devId, int msgCode, int msgFlag, String xmlBody)
    {
        this.devId = devId;
        this.msgCode = msgCode;
        this.msgFlag = msgFlag;
        this.xmlBody = xmlBody;
    }

    public String getDevId()
    {
        return devId;
    }

    public int getMsgCode()
    {
        return msgCode;
    }

    public int getMsgFlag()
    {
        return msgFlag;
    }

    public String getXmlBody()
    {
        return xmlBody;
    }
}
