/*
 * Stand-in for the camera's native P2P and LAN SDK, which no registry serves. Each call keeps the
 * request that would reach the device (the call, the device id or LAN login id, the code, the
 * body and the NVR channel, -1 where the call has none) and returns 0.
 */
package ipc.android.sdk.impl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FunclibAgent
{
    public static class Request
    {
        public final String call;
        public final String target;
        public final int code;
        public final String body;
        public final int channel;

        Request(String call, Object target, int code, String body, int channel)
        {
            this.call = call;
            this.target = String.valueOf(target);
            this.code = code;
            this.body = body;
            this.channel = channel;
        }
    }

    private static final FunclibAgent instance = new FunclibAgent();
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    public static FunclibAgent getInstance()
    {
        return instance;
    }

    private int keep(String call, Object target, int code, String body, int channel)
    {
        requests.add(new Request(call, target, code, body, channel));
        return 0;
    }

    public int P2PDevSystemControl(String devId, int msgCode, String xml)
    {
        return keep("P2PDevSystemControl", devId, msgCode, xml, -1);
    }

    public int P2PDevSystemControlWithPte(String devId, int msgCode, String xml, int channelId)
    {
        return keep("P2PDevSystemControlWithPte", devId, msgCode, xml, channelId);
    }

    public int LocSystemControl(long loginId, int msgCode, String xml)
    {
        return keep("LocSystemControl", loginId, msgCode, xml, -1);
    }

    public int LocRestoreConfig(long loginId)
    {
        return keep("LocRestoreConfig", loginId, 0, null, -1);
    }

    public int LocRebootDVR(long loginId)
    {
        return keep("LocRebootDVR", loginId, 0, null, -1);
    }

    public int GetP2PDevConfig(String devId, int msgCode, String xml)
    {
        return keep("GetP2PDevConfig", devId, msgCode, xml, -1);
    }

    public int GetP2PDevConfigWithPte(String devId, int msgCode, String xml, int channelId)
    {
        return keep("GetP2PDevConfigWithPte", devId, msgCode, xml, channelId);
    }

    public int LocGetDevConfig(long loginId, int msgCode)
    {
        return keep("LocGetDevConfig", loginId, msgCode, null, -1);
    }

    public int SetP2PDevConfig(String devId, int msgCode, String xml)
    {
        return keep("SetP2PDevConfig", devId, msgCode, xml, -1);
    }

    public int SetP2PDevConfigWithPte(String devId, int msgCode, String xml, int channelId)
    {
        return keep("SetP2PDevConfigWithPte", devId, msgCode, xml, channelId);
    }

    public int LocSetDevConfig(long loginId, int msgCode, String xml)
    {
        return keep("LocSetDevConfig", loginId, msgCode, xml, -1);
    }

    public int P2PIoTSystemControl(String devId, int msgCode, String xml)
    {
        return keep("P2PIoTSystemControl", devId, msgCode, xml, -1);
    }

    public int P2PIoTSystemControlWithPte(String devId, int msgCode, String xml, int channelId)
    {
        return keep("P2PIoTSystemControlWithPte", devId, msgCode, xml, channelId);
    }

    public int LocIoTSystemControl(long loginId, int msgCode, String xml)
    {
        return keep("LocIoTSystemControl", loginId, msgCode, xml, -1);
    }

    public int PTZActionAgent(String devId, String ptzCmd)
    {
        return keep("PTZActionAgent", devId, 0, ptzCmd, -1);
    }

    public int PTZActionAgentWithPte(String devId, String ptzCmd, int channelId)
    {
        return keep("PTZActionAgentWithPte", devId, 0, ptzCmd, channelId);
    }

    public int LocPTZControlEx(long loginId, String ptzCmd)
    {
        return keep("LocPTZControlEx", loginId, 0, ptzCmd, -1);
    }

    public int StopUploadFile(String devId)
    {
        return keep("StopUploadFile", devId, 0, null, -1);
    }

    public int StartUploadFile(String devId)
    {
        return keep("StartUploadFile", devId, 0, null, -1);
    }

    /** The file type is kept as the code, and the path with its extra parameters as the body. */
    public int SetUploadFile(String devId, int fileType, String filePath, String extraParams)
    {
        return keep("SetUploadFile", devId, fileType, filePath + " " + extraParams, -1);
    }

    public int LocSetAudioFile(long loginId, String filePath)
    {
        return keep("LocSetAudioFile", loginId, 0, filePath, -1);
    }
}
