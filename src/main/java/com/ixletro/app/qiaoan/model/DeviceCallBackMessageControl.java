package com.ixletro.app.qiaoan.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the callbacks waiting for device replies. A callback answers the next reply from its
 * device (a LAN device by its login id) with its code, then is dropped. A reply with no callback
 * under its device goes to one kept under "" with its code, as PTZ callbacks are.
 */
public class DeviceCallBackMessageControl
{
    public interface DeviceMessageCallback
    {
        void completeCallBack(DeviceResponseMessage responseMessage);
    }

    private static class Waiting
    {
        final String devId;
        final int msgCode;
        final DeviceMessageCallback callback;

        Waiting(String devId, int msgCode, DeviceMessageCallback callback)
        {
            this.devId = devId;
            this.msgCode = msgCode;
            this.callback = callback;
        }
    }

    private static final DeviceCallBackMessageControl instance = new DeviceCallBackMessageControl();
    private final List<Waiting> waitingList = new ArrayList<>();

    public static DeviceCallBackMessageControl getInstance()
    {
        return instance;
    }

    public synchronized void addDeviceMessageCallback(String devId, int msgCode, DeviceMessageCallback callback)
    {
        if (callback != null)
        {
            waitingList.add(new Waiting(devId, msgCode, callback));
        }
    }

    public void addDeviceMessageCallback(long lanLoginId, int msgCode, DeviceMessageCallback callback)
    {
        addDeviceMessageCallback(String.valueOf(lanLoginId), msgCode, callback);
    }

    /** Hands the reply to the callback waiting for it, if any; it is called outside the lock. */
    public void onDeviceMessage(DeviceResponseMessage responseMessage)
    {
        DeviceMessageCallback callback = take(responseMessage.getDevId(), responseMessage.getMsgCode());
        if (callback == null)
        {
            callback = take("", responseMessage.getMsgCode());
        }
        if (callback != null)
        {
            callback.completeCallBack(responseMessage);
        }
    }

    private synchronized DeviceMessageCallback take(String devId, int msgCode)
    {
        for (Iterator<Waiting> it = waitingList.iterator(); it.hasNext(); )
        {
            Waiting waiting = it.next();
            if (waiting.msgCode == msgCode && waiting.devId.equals(devId))
            {
                it.remove();
                return waiting.callback;
            }
        }
        return null;
    }
}
