/*
 * Routes commands from the app to a device over one of up to four transports, chosen per call from
 * the target device. These are the channel-aware NVR calls, an XML envelope passed to the Tuya
 * device's dpCommonSet, local-network calls keyed by the LAN login id, and the default P2P calls
 * keyed by the device id. Every dispatch method returns -1 for a null device and otherwise the
 * native call's code; the Tuya branch returns 0 because no result is read from it. Overloads that
 * take a callback register it with DeviceCallBackMessageControl before sending, so a reply can be
 * matched to it. ParseXml works in the opposite direction, unpacking an incoming envelope and
 * passing its code and body to LibImpl.
 */
package com.ixletro.app.qiaoan.sdk.impl;

import android.util.Log;
import android.util.Xml;

import com.ixletro.app.qiaoan.Global;
import com.ixletro.app.qiaoan.model.DeviceCallBackMessageControl;
import com.ixletro.cloud.tuya.PlayerDeviceTuya;
import com.ixletro.cloud.tuya.utils.StringUtil;

import ipc.android.sdk.impl.FunclibAgent;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * All members are static; apart from the constants, the only shared state is the
 * uploadFileListener slot.
 */
public class XmlImpl
{
    /**
     * Log tag used by every Log call in this class; getSimpleName makes it "tuya_tps_XmlImpl".
     */
    private static final String TAG = "tuya_tps_" + XmlImpl.class.getSimpleName();

    /**
     * Message codes passed as msgCode/MsgCode to the dispatch methods below and written into
     * Msg_code for Tuya devices. Changing a value changes the code sent to the device. Two equal
     * values listed in isSupportTransCode would break compilation of its switch.
     */
    public static final int RESTORE_ALARM_TONE = 828;
    public static final int TPS_RecordFileResponse = 1021;
    public static final int UPLOAD_FILE_RESULT = 1001;

    public static final int RESTORE_DEFAULT_PARAMETER = 1002;
    public static final int REBOOT_SYSTEM = 1007;
    public static final int SET_SYSTEM_TIME = 1005;
    public static final int RSP_UPLOAD_FAILED = 1022;
    public static final int GET_TIME_PARAMETER = 1048;
    public static final int GET_STORAGE_INFO = 1014;
    public static final int GET_FIRMWARE_INFO = 1012;
    public static final int GET_NETWORK_PARAMETER = 1026;
    public static final int SET_NETWORK_PARAMETER = 325;
    public static final int REBOOT_NETWORK = 1027;

    public static final int GET_MOTION_DETECT = 802;
    public static final int SET_MOTION_DETECT = 822;

    public static final int GET_AUDIO_PARAMETER = 502;
    public static final int SET_AUDIO_PARAMETER = 524;
    public static final int GET_VIDEO_PARAMETER = 501;
    public static final int SET_VIDEO_PARAMETER = 523;
    public static final int GET_MEDIA_PARAMETER_CH = 2560;
    public static final int SET_MEDIA_PARAMETER_CH = 2565;
    public static final int GET_MEDIA_PARAMETER = 1031;
    public static final int SET_MIC = 527;
    public static final int SET_OSD = 525;
    public static final int GET_RESOLUTION_LIST_CH = 2561;
    public static final int FORMAT_STORAGE = 1017;
    public static final int UNLOAD_STORAGE = 1018;

    public static final int GET_OFFLINE_PUSH_CH = 2511;
    public static final int SET_OFFLINE_PUSH_CH = 2531;

    public static final int GET_NVR_BIND_PASSWORD = 2515;

    public static final int IOT_CONNECT_BIND_USER = 22;	// 网络连接并绑定用户
    public static final int IOT_BIND_DEVICE = 1100;
    public static final int IOT_SET_WIFI = 1102;
    public static final int IOT_GET_WIFI = 1101;
    public static final int IOT_SET_RECORD = 1104;
    public static final int IOT_GET_RECORD = 1103;
    public static final int IOT_GET_SD_INFO = 1105;
    public static final int IOT_FORMAT_SD = 1106;
    public static final int IOT_GET_LIGHT = 1107;
    public static final int IOT_SET_LIGHT = 1108;
    public static final int IOT_SET_SPEAKER = 1110;
    public static final int IOT_GET_SPEAKER = 1109;
    public static final int IOT_SET_BITRATE = 1111;
    public static final int IOT_GET_DEVICE_INFO = 1112;
    public static final int IOT_GET_DEVICE_INFO_V1 = 1524;
    public static final int IOT_SET_AP_PASSWORD = 1113;

    /**
     * GET_LIGHT, SET_LIGHT and the humanoid alarm pair are among the codes isSupportTransCode
     * sends over the channel-aware NVR path; the IOT_*_LIGHT_V2 codes are not.
     */
    public static final int IOT_SET_LIGHT_V2 = 1521;
    public static final int SET_HUMANOID_ALARM = 1523;
    public static final int GET_LIGHT = 1300;
    public static final int SET_LIGHT = 1301;
    public static final int IOT_GET_LIGHT_V2 = 1520;
    public static final int GET_HUMANOID_ALARM = 1522;

    public static final int IOT_GET_ALARM = 1210;
    public static final int IOT_SET_ALARM = 1211;

    public static final int IOT_GET_ALARM_V2 = 1400;
    public static final int IOT_SET_ALARM_V2 = 1401;

    //人脸检测
    public static final int GET_HUMAN_DETECT = 1417;
    public static final int GET_FACE_DETECT = 1418;
    public static final int SET_HUMAN_DETECT = 1416;
    public static final int SET_FACE_DETECT = 1419;

    // 安全防护
    public static final int IOT_GET_DRIVE = 1529;
    public static final int IOT_SET_DRIVE = 1528;
    public static final int IOT_GET_DEFEND = 1531;
    public static final int IOT_SET_DEFEND = 1530;

    //节能
    public static final int IOT_GET_ENERGY_SAVE = 1535;
    public static final int IOT_SET_ENERGY_SAVE = 1534;
    public static final int IOT_GET_WORK_MODE = 1537;
    public static final int IOT_SET_WORK_MODE = 1536;
    //4g
    public static final int GET_4G_ICCID = 1533;//4G卡的ICCID号
    public static final int GET_CS_AUTH_INFO = 1752;
    // 报警场景
    public static final int GET_ALARM_SCENE_AUDIO = 1420;
    public static final int SET_ALARM_SCENE_AUDIO = 1421;
    public static final int GET_ALARM_SCENE = 1422;
    public static final int SET_ALARM_SCENE = 1423;

    //区域入侵
    public static final int GET_INVASION_DETECT = 1496;
    public static final int SET_INVASION_DETECT = 1497;

    //绊线检测
    public static final int GET_CROSS_DETECT = 1494;
    public static final int SET_CROSS_DETECT = 1495;

    public static final int SEARCH_NVR_REC = 3001;
    public static final int SEARCH_NVR_REC_BY_MONTH = 3016;

    public static final int GET_FACE_YUV_UPLOAD_RESULT = 1426;

    //汽车识别

    public static final int GET_CAR_SHAPE_DETECTION = 1412;
    public static final int SET_CAR_SHAPE_DETECTION = 1413;
    //语音报警
    public static final int GET_VOICE_LIGHT_ALARM_ENABLE = 1492;
    public static final int SET_VOICE_LIGHT_ALARM_ENABLE = 1493;

    public static final int DOWNLOAD_ALGORITHM = 1059;
    public static final int GET_DOWNLOAD_ALGORITHM_PROGRESS = 1060;
    public static final int UNINSTALL_ALGORITHM = 1061;

    public static final int GET_FUNCTION_CODE = 1700;

    //AI检测开关
    public static final int GET_AI_DETECT_SWITCH = 1498;
    public static final int SET_AI_DETECT_SWITCH = 1499;

    //算法下发
    public static final int IOT_GET_ALGORITHMS_CONFIG = 1429;
    public static final int IOT_SET_ALGORITHMS_CONFIG = 1430;
    public static final int IOT_GET_ALGORITHMS_INFO = 1428;

    public static final int GET_UPDATE_PROGRESS = 1092;//获取固件升级进度
    public static final int UPDATE_FIRMWARE = 1090;

    /**
     * Sent by getSdInfo to LAN devices through DevSystemControl, just before the SD query.
     */
    public static final int LOAD_CAPACITY_SET = 1020;


    /**
     * Callbacks for a file upload; an instance is stored in uploadFileListener by the listener
     * overload of StartUploadFile.
     */
    public interface OnUploadFileListener
    {
        void onUploadFailed();

        void onUploading(int percentage);

        void onUploadSuccess();
    }

    /**
     * Single shared slot: each call of the listener overload of StartUploadFile replaces it, even
     * with null, so only the latest upload's listener is kept.
     */
    public static OnUploadFileListener uploadFileListener;

    /**
     * Sends a system-control message without registering a reply callback. The caller's
     * isNvrDevice flag, not the device itself, selects the NVR route, and it is checked before
     * isTuya. A Tuya device flagged as NVR therefore goes over the P2P WithPte call. Returns -1
     * for null, 0 for Tuya, otherwise the native result.
     */
    public static int DevSystemControl(final boolean isNvrDevice, final PlayerDevice chosenPlayerDevice, int MsgCode, String XMLString)
    {
        if (chosenPlayerDevice == null)
            return -1;
        int ret = 0;
        if (isNvrDevice)
        {
            // The channel for the NVR call is looked up from Global by device id at send time.
            int channelId = Global.getChannelId(chosenPlayerDevice.m_devId);
            ret = FunclibAgent.getInstance().P2PDevSystemControlWithPte(chosenPlayerDevice.m_devId, MsgCode, XMLString, channelId);
        }
        else if (chosenPlayerDevice.isTuya())
        {
            // Tuya devices get the message wrapped in the XML envelope; the result of dpCommonSet
            // is not read, so ret stays 0.
            String cmdString = ComposeXml("SYSTEM_CONTROL_MESSAGE", Integer.toString(MsgCode), XMLString);
            ((PlayerDeviceTuya) chosenPlayerDevice).dpCommonSet(cmdString, true);
        }
        else if (chosenPlayerDevice.m_is_lan_device)
        {
            // For LAN devices these two codes go to dedicated calls, and XMLString is ignored for
            // them.
            if (RESTORE_DEFAULT_PARAMETER == MsgCode)
            {
                ret = FunclibAgent.getInstance().LocRestoreConfig(chosenPlayerDevice.m_lan_login_id);
            }
            else if (REBOOT_SYSTEM == MsgCode) {
                ret = FunclibAgent.getInstance().LocRebootDVR(chosenPlayerDevice.m_lan_login_id);
            } else {
                ret = FunclibAgent.getInstance().LocSystemControl(chosenPlayerDevice.m_lan_login_id, MsgCode, XMLString);
            }
        }
        else
        {
            // Default route: P2P by device id, for devices that are neither NVR-flagged, Tuya nor
            // LAN.
            ret = FunclibAgent.getInstance().P2PDevSystemControl(chosenPlayerDevice.m_devId, MsgCode, XMLString);
        }
        return ret;
    }

    /**
     * Same routing as DevSystemControl, but registers callback for MsgCode before sending, so a
     * reply that arrives right after the send already finds it. The key is m_devId on the P2P
     * routes and m_lan_login_id on the LAN route. No callback is registered for Tuya devices.
     */
    public static int system_control_message(final boolean isNvrDevice, final PlayerDevice chosenPlayerDevice, int MsgCode, String XMLString,
                                             DeviceCallBackMessageControl.DeviceMessageCallback callback)
    {
        if (chosenPlayerDevice == null)
            return -1;
        int ret = 0;
        if (isNvrDevice)
        {
            DeviceCallBackMessageControl.getInstance().addDeviceMessageCallback(chosenPlayerDevice.m_devId, MsgCode, callback);
            int channelId = Global.getChannelId(chosenPlayerDevice.m_devId);
            ret = FunclibAgent.getInstance().P2PDevSystemControlWithPte(chosenPlayerDevice.m_devId, MsgCode, XMLString, channelId);
        }
        else if (chosenPlayerDevice.isTuya())
        {
            String cmdString = ComposeXml("SYSTEM_CONTROL_MESSAGE", Integer.toString(MsgCode), XMLString);
            ((PlayerDeviceTuya) chosenPlayerDevice).dpCommonSet(cmdString, true);
        }
        else if (chosenPlayerDevice.m_is_lan_device)
        {
            // On this route the callback is keyed by the LAN login id rather than the device id.
            DeviceCallBackMessageControl.getInstance().addDeviceMessageCallback(chosenPlayerDevice.m_lan_login_id, MsgCode, callback);

            if (RESTORE_DEFAULT_PARAMETER == MsgCode)
            {
                ret = FunclibAgent.getInstance().LocRestoreConfig(chosenPlayerDevice.m_lan_login_id);
            }
            else if (REBOOT_SYSTEM == MsgCode) {
                ret = FunclibAgent.getInstance().LocRebootDVR(chosenPlayerDevice.m_lan_login_id);
            } else {
                ret = FunclibAgent.getInstance().LocSystemControl(chosenPlayerDevice.m_lan_login_id, MsgCode, XMLString);
            }
        }
        else
        {
            DeviceCallBackMessageControl.getInstance().addDeviceMessageCallback(chosenPlayerDevice.m_devId, MsgCode, callback);
            ret = FunclibAgent.getInstance().P2PDevSystemControl(chosenPlayerDevice.m_devId, MsgCode, XMLString);
        }
        return ret;
    }

    /**
     * Requests a configuration read without a callback. Unlike the control methods, the NVR route
     * depends on the device's own isNVR(), and only for codes that isSupportTransCode accepts. Any
     * other code on an NVR falls through to the Tuya, LAN or P2P checks. Example: an NVR with
     * GET_LIGHT (1300) uses GetP2PDevConfigWithPte, while GET_STORAGE_INFO (1014) is not listed
     * and takes a later branch.
     */
    public static int GetDevConfig(final PlayerDevice chosenPlayerDevice, int msgCode, String cmdString)
    {
        if (chosenPlayerDevice == null)
            return -1;
        int ret = 0;
        if (chosenPlayerDevice.isNVR() && isSupportTransCode(msgCode))
        {
            int channelId = Global.getChannelId(chosenPlayerDevice.m_devId);
            ret = FunclibAgent.getInstance().GetP2PDevConfigWithPte(chosenPlayerDevice.m_devId, msgCode, cmdString, channelId);
        }
        else if (chosenPlayerDevice.isTuya())
        {
            String strCmd = ComposeXml("SYSTEM_CONFIG_GET_MESSAGE", Integer.toString(msgCode), cmdString);
            ((PlayerDeviceTuya) chosenPlayerDevice).dpCommonSet(strCmd, true);
        }
        else if (chosenPlayerDevice.m_is_lan_device)
        {
            // The LAN read sends only the code; cmdString is not passed on this route.
            ret = FunclibAgent.getInstance().LocGetDevConfig(chosenPlayerDevice.m_lan_login_id, msgCode);
        }
        else
        {
            ret = FunclibAgent.getInstance().GetP2PDevConfig(chosenPlayerDevice.m_devId, msgCode, cmdString);
        }
        return ret;
    }

    /**
     * Callback-registering form of GetDevConfig with the same branch choice. The callback is
     * registered before the request, and not at all for Tuya.
     */
    public static int system_config_get_message(final PlayerDevice chosenPlayerDevice, int msgCode, String cmdString,
                                                DeviceCallBackMessageControl.DeviceMessageCallback callback)
    {
        if (chosenPlayerDevice == null)
            return -1;
        int ret = 0;
        if (chosenPlayerDevice.isNVR() && isSupportTransCode(msgCode))
        {
            DeviceCallBackMessageControl.getInstance().addDeviceMessageCallback(chosenPlayerDevice.m_devId, msgCode, callback);
            int channelId = Global.getChannelId(chosenPlayerDevice.m_devId);
            ret = FunclibAgent.getInstance().GetP2PDevConfigWithPte(chosenPlayerDevice.m_devId, msgCode, cmdString, channelId);
        }
        else if (chosenPlayerDevice.isTuya())
        {
            String strCmd = ComposeXml("SYSTEM_CONFIG_GET_MESSAGE", Integer.toString(msgCode), cmdString);
            ((PlayerDeviceTuya) chosenPlayerDevice).dpCommonSet(strCmd, true);
        }
        else if (chosenPlayerDevice.m_is_lan_device)
        {
            DeviceCallBackMessageControl.getInstance().addDeviceMessageCallback(chosenPlayerDevice.m_lan_login_id, msgCode, callback);
            ret = FunclibAgent.getInstance().LocGetDevConfig(chosenPlayerDevice.m_lan_login_id, msgCode);
        }
        else
        {
            DeviceCallBackMessageControl.getInstance().addDeviceMessageCallback(chosenPlayerDevice.m_devId, msgCode, callback);
            ret = FunclibAgent.getInstance().GetP2PDevConfig(chosenPlayerDevice.m_devId, msgCode, cmdString);
        }
        return ret;
    }

    /**
     * Callback-registering form of SetDevConfig. cmdString carries the new settings and, unlike a
     * LAN read, is passed on every route.
     */
    public static int system_config_set_message(final PlayerDevice chosenPlayerDevice, int msgCode, String cmdString,
                                                DeviceCallBackMessageControl.DeviceMessageCallback callback)
    {
        if (chosenPlayerDevice == null)
            return -1;
        int ret = 0;
        if (chosenPlayerDevice.isNVR() && isSupportTransCode(msgCode))
        {
            DeviceCallBackMessageControl.getInstance().addDeviceMessageCallback(chosenPlayerDevice.m_devId, msgCode, callback);
            int channelId = Global.getChannelId(chosenPlayerDevice.m_devId);
            ret = FunclibAgent.getInstance().SetP2PDevConfigWithPte(chosenPlayerDevice.m_devId, msgCode, cmdString, channelId);
        }
        else if (chosenPlayerDevice.isTuya())
        {
            String strCmd = ComposeXml("SYSTEM_CONFIG_SET_MESSAGE", Integer.toString(msgCode), cmdString);
            ((PlayerDeviceTuya) chosenPlayerDevice).dpCommonSet(strCmd, true);
        }
        else if (chosenPlayerDevice.m_is_lan_device)
        {
            DeviceCallBackMessageControl.getInstance().addDeviceMessageCallback(chosenPlayerDevice.m_lan_login_id, msgCode, callback);
            ret = FunclibAgent.getInstance().LocSetDevConfig(chosenPlayerDevice.m_lan_login_id, msgCode, cmdString);
        }
        else
        {
            DeviceCallBackMessageControl.getInstance().addDeviceMessageCallback(chosenPlayerDevice.m_devId, msgCode, callback);
            ret = FunclibAgent.getInstance().SetP2PDevConfig(chosenPlayerDevice.m_devId, msgCode, cmdString);
        }
        return ret;
    }

    /**
     * Writes configuration without a callback, routed like GetDevConfig: isNVR() together with
     * isSupportTransCode selects the channel-aware call.
     */
    public static int SetDevConfig(final PlayerDevice chosenPlayerDevice, int msgCode, String cmdString)
    {
        if (chosenPlayerDevice == null)
            return -1;
        int ret = 0;

        if (chosenPlayerDevice.isNVR() && isSupportTransCode(msgCode))
        {
            int channelId = Global.getChannelId(chosenPlayerDevice.m_devId);
            ret = FunclibAgent.getInstance().SetP2PDevConfigWithPte(chosenPlayerDevice.m_devId, msgCode, cmdString, channelId);
        }
        else if (chosenPlayerDevice.isTuya())
        {
            String strCmd = ComposeXml("SYSTEM_CONFIG_SET_MESSAGE", Integer.toString(msgCode), cmdString);
            ((PlayerDeviceTuya) chosenPlayerDevice).dpCommonSet(strCmd, true);
        }
        else if (chosenPlayerDevice.m_is_lan_device)
        {
            ret = FunclibAgent.getInstance().LocSetDevConfig(chosenPlayerDevice.m_lan_login_id, msgCode, cmdString);
        }
        else
        {
            ret = FunclibAgent.getInstance().SetP2PDevConfig(chosenPlayerDevice.m_devId, msgCode, cmdString);
        }
        return ret;
    }

    /**
     * Direct LAN write for callers that hold only a login id and no device object; no null or
     * routing check is made.
     */
    public static int LocSetDevConfig(final long lanLoginId, int msgCode, String cmdString)
    {
        return FunclibAgent.getInstance().LocSetDevConfig(lanLoginId, msgCode, cmdString);
    }

    /**
     * Sends an IoT camera message. Routing follows DevSystemControl, with the caller's isNvrDevice
     * flag checked first. Every branch uses the IoT native calls, and the Tuya envelope type is
     * IOT_CAMERA_MESSAGE instead of SYSTEM_CONTROL_MESSAGE.
     */
    public static int IoTSystemControl(final boolean isNvrDevice, final PlayerDevice chosenPlayerDevice, int MsgCode,
                                       String XMLString,
                                       DeviceCallBackMessageControl.DeviceMessageCallback callback)
    {
        if (chosenPlayerDevice == null)
            return -1;
        int ret = 0;
        if (isNvrDevice)
        {
            DeviceCallBackMessageControl.getInstance().addDeviceMessageCallback(chosenPlayerDevice.m_devId, MsgCode, callback);
            int channelId = Global.getChannelId(chosenPlayerDevice.m_devId);
            ret = FunclibAgent.getInstance().P2PIoTSystemControlWithPte(chosenPlayerDevice.m_devId, MsgCode, XMLString, channelId);
        }
        else if (chosenPlayerDevice.isTuya())
        {
            String cmdString = ComposeXml("IOT_CAMERA_MESSAGE", Integer.toString(MsgCode), XMLString);
            ((PlayerDeviceTuya) chosenPlayerDevice).dpCommonSet(cmdString, true);
        }
        else if (chosenPlayerDevice.m_is_lan_device)
        {
            DeviceCallBackMessageControl.getInstance().addDeviceMessageCallback(chosenPlayerDevice.m_lan_login_id, MsgCode, callback);

            ret = FunclibAgent.getInstance().LocIoTSystemControl(chosenPlayerDevice.m_lan_login_id, MsgCode, XMLString);
        }
        else
        {
            DeviceCallBackMessageControl.getInstance().addDeviceMessageCallback(chosenPlayerDevice.m_devId, MsgCode, callback);
            ret = FunclibAgent.getInstance().P2PIoTSystemControl(chosenPlayerDevice.m_devId, MsgCode, XMLString);
        }
        return ret;
    }

    /**
     * Same as the callback overload but registers nothing; getSdInfo uses this form.
     */
    public static int IoTSystemControl(final boolean isNvrDevice, final PlayerDevice chosenPlayerDevice, int MsgCode, String XMLString)
    {
        if (chosenPlayerDevice == null)
            return -1;
        int ret = 0;
        if (isNvrDevice)
        {
            int channelId = Global.getChannelId(chosenPlayerDevice.m_devId);
            ret = FunclibAgent.getInstance().P2PIoTSystemControlWithPte(chosenPlayerDevice.m_devId, MsgCode, XMLString, channelId);
        }
        else if (chosenPlayerDevice.isTuya())
        {
            String cmdString = ComposeXml("IOT_CAMERA_MESSAGE", Integer.toString(MsgCode), XMLString);
            ((PlayerDeviceTuya) chosenPlayerDevice).dpCommonSet(cmdString, true);
        }
        else if (chosenPlayerDevice.m_is_lan_device)
        {
            ret = FunclibAgent.getInstance().LocIoTSystemControl(chosenPlayerDevice.m_lan_login_id, MsgCode, XMLString);
        }
        else
        {
            ret = FunclibAgent.getInstance().P2PIoTSystemControl(chosenPlayerDevice.m_devId, MsgCode, XMLString);
        }
        return ret;
    }

    /**
     * No Tuya or LAN check is made, so any non-null device is sent over the channel-aware P2P call
     * by m_devId.
     */
    public static int DevSystemControlWithPte(final PlayerDevice chosenPlayerDevice, int MsgCode, String XMLString)
    {
        if (chosenPlayerDevice == null)
            return -1;
        int channelId = Global.getChannelId(chosenPlayerDevice.m_devId);
        return FunclibAgent.getInstance().P2PDevSystemControlWithPte(chosenPlayerDevice.m_devId, MsgCode, XMLString, channelId);
    }

    /**
     * Channel-aware read for any non-null device, skipping the isSupportTransCode filter used by
     * GetDevConfig.
     */
    public static int GetDevConfigWithPte(final PlayerDevice chosenPlayerDevice, int msgCode, String cmdString)
    {
        if (chosenPlayerDevice == null)
            return -1;
        int channelId = Global.getChannelId(chosenPlayerDevice.m_devId);
        return FunclibAgent.getInstance().GetP2PDevConfigWithPte(chosenPlayerDevice.m_devId, msgCode, cmdString, channelId);
    }


    /**
     * Channel-aware write for any non-null device, skipping the isSupportTransCode filter used by
     * SetDevConfig.
     */
    public static int SetDevConfigWithPte(final PlayerDevice chosenPlayerDevice, int msgCode, String cmdString)
    {
        if (chosenPlayerDevice == null)
            return -1;
        int channelId = Global.getChannelId(chosenPlayerDevice.m_devId);
        return FunclibAgent.getInstance().SetP2PDevConfigWithPte(chosenPlayerDevice.m_devId, msgCode, cmdString, channelId);
    }

    /**
     * Sends a PTZ command string. For Tuya it is wrapped with Msg_type PTZ_CONTROL_MESSAGE and the
     * literal Msg_code "PTZ_CMD"; ComposeXml takes the code as a String, which allows this
     * non-numeric value.
     */
    public static int DevPTZControl(final boolean isNvrDevice, final PlayerDevice chosenPlayerDevice, String ptzCmd)
    {
        if (chosenPlayerDevice == null)
            return -1;
        int ret = 0;
        if (isNvrDevice)
        {
            int channelId = Global.getChannelId(chosenPlayerDevice.m_devId);
            ret = FunclibAgent.getInstance().PTZActionAgentWithPte(chosenPlayerDevice.m_devId, ptzCmd, channelId);
        }
        else if (chosenPlayerDevice.isTuya())
        {
            String cmdString = ComposeXml("PTZ_CONTROL_MESSAGE", "PTZ_CMD", ptzCmd);
            ((PlayerDeviceTuya) chosenPlayerDevice).dpCommonSet(cmdString, true);
        }
        else if (chosenPlayerDevice.m_is_lan_device)
        {
            ret = FunclibAgent.getInstance().LocPTZControlEx(chosenPlayerDevice.m_lan_login_id, ptzCmd);
        }
        else
        {
            ret = FunclibAgent.getInstance().PTZActionAgent(chosenPlayerDevice.m_devId, ptzCmd);
        }
        return ret;
    }

    /**
     * On every non-Tuya route the callback is registered under an empty device key and the fixed
     * code 8197, not under the device id. Every PTZ call made through this method therefore uses
     * the same registration key.
     */
    public static int DevPTZControl(final boolean isNvrDevice, final PlayerDevice chosenPlayerDevice, String ptzCmd,
                                    DeviceCallBackMessageControl.DeviceMessageCallback callback)
    {
        if (chosenPlayerDevice == null)
            return -1;
        int ret = 0;
        if (isNvrDevice)
        {
            DeviceCallBackMessageControl.getInstance().addDeviceMessageCallback("", 8197, callback);
            int channelId = Global.getChannelId(chosenPlayerDevice.m_devId);
            ret = FunclibAgent.getInstance().PTZActionAgentWithPte(chosenPlayerDevice.m_devId, ptzCmd, channelId);
        }
        else if (chosenPlayerDevice.isTuya())
        {
            String cmdString = ComposeXml("PTZ_CONTROL_MESSAGE", "PTZ_CMD", ptzCmd);
            ((PlayerDeviceTuya) chosenPlayerDevice).dpCommonSet(cmdString, true);
        }
        else if (chosenPlayerDevice.m_is_lan_device)
        {
            DeviceCallBackMessageControl.getInstance().addDeviceMessageCallback("", 8197, callback);
            ret = FunclibAgent.getInstance().LocPTZControlEx(chosenPlayerDevice.m_lan_login_id, ptzCmd);
        }
        else
        {
            DeviceCallBackMessageControl.getInstance().addDeviceMessageCallback("", 8197, callback);
            ret = FunclibAgent.getInstance().PTZActionAgent(chosenPlayerDevice.m_devId, ptzCmd);
        }
        return ret;
    }

    /**
     * Starts sending a file to the device. On P2P, any running upload is stopped first, then a new
     * one is started and the file set. LAN devices get only the path through LocSetAudioFile, and
     * iFileType and sGroupID are ignored. Tuya also receives only the path, and 0 is returned for
     * it.
     */
    public static int StartUploadFile(final PlayerDevice chosenPlayerDevice, int iFileType, String sFilePath, String sGroupID)
    {
        Log.i(TAG, "StartUploadFile file:" + sFilePath);
        if (chosenPlayerDevice == null)
            return -1;

        int ret = 0;
        if (chosenPlayerDevice.isTuya())
        {
            ((PlayerDeviceTuya) chosenPlayerDevice).StartUploadFile(sFilePath);
        }
        else if (chosenPlayerDevice.m_is_lan_device)
        {
            ret = FunclibAgent.getInstance().LocSetAudioFile(chosenPlayerDevice.m_lan_login_id, sFilePath);
            Log.i(TAG, "LocSetAudioFile ret:" + ret);
        }
        else
        {
            ret = FunclibAgent.getInstance().StopUploadFile(chosenPlayerDevice.m_devId);
            Log.i(TAG, "StopUploadFile ret:" + ret);

            ret = FunclibAgent.getInstance().StartUploadFile(chosenPlayerDevice.m_devId);
            Log.i(TAG, "StartUploadFile ret:" + ret);

            // ret is overwritten here, so a failed StopUploadFile or StartUploadFile shows only in
            // the log; the return value is SetUploadFile's.
            ret = FunclibAgent.getInstance().SetUploadFile(chosenPlayerDevice.m_devId,
                    iFileType, sFilePath, sGroupID);

            Log.i(TAG, "SetUploadFile ret:" + ret + " filetype:" + iFileType
                    + " file:" + sFilePath + " extraParams:" + sGroupID);
        }

        return ret;
    }

    /**
     * Does the same as the overload above, then stores onUploadFileListener in the shared static
     * slot for every device kind. A null device returns -1 before that point, leaving the previous
     * listener in place.
     */
    public static int StartUploadFile(final PlayerDevice chosenPlayerDevice, int iFileType, String fileNamePath,
                                      String extraParams, OnUploadFileListener onUploadFileListener)
    {
        Log.i(TAG, "StartUploadFile file:" + fileNamePath);
        if (chosenPlayerDevice == null)
            return -1;

        int ret = 0;
        if (chosenPlayerDevice.isTuya())
        {
            ((PlayerDeviceTuya) chosenPlayerDevice).StartUploadFile(fileNamePath);
        }
        else if (chosenPlayerDevice.m_is_lan_device) {
            ret = FunclibAgent.getInstance().LocSetAudioFile(chosenPlayerDevice.m_lan_login_id, fileNamePath);
            Log.i(TAG, "LocSetAudioFile ret:" + ret);
        } else {
            ret = FunclibAgent.getInstance().StopUploadFile(chosenPlayerDevice.m_devId);
            Log.i(TAG, "StopUploadFile ret:" + ret);

            ret = FunclibAgent.getInstance().StartUploadFile(chosenPlayerDevice.m_devId);
            Log.i(TAG, "StartUploadFile ret:" + ret);

            ret = FunclibAgent.getInstance().SetUploadFile(chosenPlayerDevice.m_devId, iFileType, fileNamePath, extraParams);
            Log.i(TAG, "SetUploadFile ret:" + ret + " filetype:" + iFileType
                    + " file:" + fileNamePath + " extraParams:" + extraParams);
        }
        // Replaces any earlier listener, including with null.
        uploadFileListener = onUploadFileListener;
        return ret;
    }

    /**
     * Only P2P devices have a native stop; for Tuya and LAN devices it returns 0 without sending
     * anything.
     */
    public static int StopUploadFile(final PlayerDevice chosenPlayerDevice)
    {
        Log.i(TAG, "StopUploadFile");
        if (chosenPlayerDevice == null)
            return -1;

        int ret = 0;
        if (chosenPlayerDevice.isTuya())
        {
            return ret;
        }
        else if (chosenPlayerDevice.m_is_lan_device)
        {
            return ret;
        }

        ret = FunclibAgent.getInstance().StopUploadFile(chosenPlayerDevice.m_devId);
        Log.i(TAG, "StopUploadFile ret:" + ret);
        return ret;
    }

    /**
     * Lists the codes that an NVR sends over the channel-aware WithPte calls in the four config
     * methods. Every other code, such as IOT_GET_LIGHT_V2 or DOWNLOAD_ALGORITHM, takes the non-NVR
     * branches. Adding a code here reroutes it for every NVR in GetDevConfig, SetDevConfig and
     * their callback forms.
     */
    private static boolean isSupportTransCode(int sdkcmd)
    {
        switch (sdkcmd)
        {
            case GET_HUMANOID_ALARM:
            case SET_HUMANOID_ALARM:
            case GET_LIGHT:
            case SET_LIGHT:
            case GET_HUMAN_DETECT:
            case SET_HUMAN_DETECT:
            case GET_CAR_SHAPE_DETECTION:
            case SET_CAR_SHAPE_DETECTION:
            case GET_AI_DETECT_SWITCH:
            case SET_AI_DETECT_SWITCH:
            case GET_CROSS_DETECT:
            case SET_CROSS_DETECT:
            case GET_INVASION_DETECT:
            case SET_INVASION_DETECT:
            case IOT_GET_ALGORITHMS_INFO:
            case IOT_GET_ALGORITHMS_CONFIG:
            case IOT_SET_ALGORITHMS_CONFIG:
                return true;
            default:
                return false;
        }
    }

    /**
     * Queries SD card info on a new thread, so the caller does not wait on the native calls. It
     * returns at once and reports nothing back except a debug log. Only Wi-Fi IPCs that support an
     * SD card are queried.
     */
    public static void getSdInfo(final PlayerDevice chosenPlayerDevice)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret = -1;
                // The null check runs on the worker thread; a null device ends the thread without
                // a log line.
                if (chosenPlayerDevice == null) return;

                if (chosenPlayerDevice.isWifiIPC()) {
                    if (chosenPlayerDevice.isSupportSDCard()) {
                        if (chosenPlayerDevice.m_is_lan_device) {
                            // LAN devices first get LOAD_CAPACITY_SET; its result is overwritten
                            // by the next line, so only the SD query's code is logged.
                            ret = XmlImpl.DevSystemControl(false, chosenPlayerDevice, LOAD_CAPACITY_SET, "");
                        }
                        ret = IoTSystemControl(false, chosenPlayerDevice, IOT_GET_SD_INFO, "");
                    }
                }
                // ret stays -1 when the device is not a Wi-Fi IPC or has no SD support.
                Log.d(TAG, "getSdInfo ret:" + ret);
            }
        }).start();
    }

    /**
     * Builds the text envelope used for every Tuya command: an XML declaration, the XML_TOPSEE
     * root, and a self-closing MESSAGE_HEADER with Msg_type, Msg_code and Msg_flag fixed at 0.
     * MsgBody then goes in verbatim inside MESSAGE_BODY. No escaping is done, so the body must
     * already be valid markup or plain text, and the type and code must not contain a double
     * quote. Example: ("IOT_CAMERA_MESSAGE", "1105", "") gives a header with Msg_code="1105" and
     * an empty body line.
     */
    private static String ComposeXml(String MsgType, String MsgCode, String MsgBody)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"GB2312\" ?>\n");
        sb.append("<XML_TOPSEE>\n");
        sb.append("<MESSAGE_HEADER\n");
        sb.append("Msg_type=\"" + MsgType + "\"\n");
        sb.append("Msg_code=\"" + MsgCode + "\"\n");
        sb.append("Msg_flag=\"0\"/>\n");
        sb.append("<MESSAGE_BODY>\n");
        sb.append(MsgBody + "\n");
        sb.append("</MESSAGE_BODY>\n");
        sb.append("</XML_TOPSEE>");
        return sb.toString();
    }

    /**
     * Builds one upload packet in three parts. First a MEDIA_DATA_MESSAGE envelope whose POS
     * element carries StartPos and DataLen, then 4 bytes from StringUtil.int2ByteArray(0), then
     * all of BinData. DataLen is written as given and not checked against BinData.length. Example:
     * an envelope of L characters with 512 data bytes gives an array of L + 4 + 512 bytes, with
     * the data starting at offset L + 4.
     */
    public static byte[] ComposeXmlForUploadFile(int StartPos, int DataLen, byte[] BinData)
    {
        String xmlData;
        int uiExtraSize = 4;
        int msgCode = 1;

        xmlData = "<?xml version=\"1.0\" encoding=\"GB2312\" ?>\n"
                + "<XML_TOPSEE>\n"
                + "<MESSAGE_HEADER\n"
                + "Msg_type=\"MEDIA_DATA_MESSAGE\"\n"
                + "Msg_code=\"" + msgCode + "\"\n"
                + "Msg_flag=\"0\"/>\n"
                + "<MESSAGE_BODY>\n"
                + "<POS\n"
                + "StartPos=\"" + StartPos + "\"\n"
                + "DataLen=\"" + DataLen + "\"\n"
                + "/>\n"
                + "</MESSAGE_BODY>\n"
                + "</XML_TOPSEE>";

        // Sized by the character count of xmlData, which equals the getBytes() length because the
        // text is all ASCII. A null BinData throws NullPointerException here.
        byte[] fileData = new byte[xmlData.length() + uiExtraSize + BinData.length];

        System.arraycopy(xmlData.getBytes(), 0, fileData, 0, xmlData.length());

        // int2ByteArray(0) must yield at least uiExtraSize (4) bytes, or this copy throws.
        System.arraycopy(StringUtil.int2ByteArray(0), 0, fileData, xmlData.length(), uiExtraSize);

        System.arraycopy(BinData, 0, fileData, xmlData.length() + uiExtraSize, BinData.length);
        return fileData;
    }

    /**
     * Parses one reply envelope from devId and passes the packed code and the body to LibImpl's
     * cmdRspCB. On a parse error it logs and still calls cmdRspCB with whatever was read before
     * the error; the defaults are empty strings. If Msg_code or Msg_flag is absent,
     * getAttributeValue returns null and that null reaches Global.StringToInt.
     */
    public static void ParseXml(String devId, String xmlData)
    {
        String strCode = "";
        String strFlags = "";
        String strMsgBody = "";

        try
        {
            XmlPullParser parser = Xml.newPullParser();
            // The string is encoded with the platform default charset while the parser is told
            // UTF-8; on Android the default is UTF-8, so the two agree.
            parser.setInput(new ByteArrayInputStream(xmlData.getBytes()), "UTF-8");

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if (eventType == XmlPullParser.START_TAG)
                {
                    if (parser.getName().equals("MESSAGE_HEADER"))
                    {
                        strCode = parser.getAttributeValue(null, "Msg_code");
                        strFlags = parser.getAttributeValue(null, "Msg_flag");
                    }
                    else if (parser.getName().equals("MESSAGE_BODY"))
                    {
                        // The body reaches cmdRspCB as the string from StringUtil.getInnerXml,
                        // called while the parser sits on MESSAGE_BODY's start tag.
                        strMsgBody = StringUtil.getInnerXml(parser);
                    }
                }
                eventType = parser.next();
            }
        }
        catch (XmlPullParserException | IOException e)
        {
            Log.e(TAG, "XmlPullParserException!");
            e.printStackTrace();
        }

        int code = Global.StringToInt(strCode);
        int msgFlag = Global.StringToInt(strFlags);
        // Packs the flag into the top byte of the code, keeping the code's low 24 bits. A positive
        // flag has its low byte placed in bits 24–31: code 1012 (0x3F4) with flag 2 gives
        // 0x020003F4 = 33555444. A flag of 0 leaves the code unchanged.
        if (msgFlag > 0)
        {
            code = (0xffffff & code) | ((msgFlag & 0xff) << 24);
        }
        else if (msgFlag < 0)
        { // 填充负值符号
            // Here the flag's own top byte is kept, so the result stays negative: flag -1 with
            // code 1012 gives 0xFF0003F4 = -16776204.
            code = (0xffffff & code) | (msgFlag & 0xff000000);
        }

        LibImpl.getInstance().cmdRspCB(code, devId, strMsgBody);
    }

    /**
     * Normalizes the zero time "0:0:0", compared case-insensitively, to "00:00:00". Null and every
     * other string come back unchanged, so "0:00:00" is not converted.
     */
    public static String transferToStandardZeroTimeFormat(String time)
    {
        if (time != null && time.equalsIgnoreCase(ZERO_TIME_FORMAT_0_0_0))
        {
            time = ZERO_TIME_FORMAT_00_00_00;
        }
        return time;
    }

    /**
     * Declared after their use above; as compile-time constants they are inlined, so the order
     * does not matter.
     */
    public static final String ZERO_TIME_FORMAT_0_0_0 = "0:0:0";
    public static final String ZERO_TIME_FORMAT_00_00_00 = "00:00:00";
}
