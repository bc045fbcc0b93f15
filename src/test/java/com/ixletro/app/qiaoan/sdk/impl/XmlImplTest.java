/*
 * Robolectric tests that XmlImpl sends each command by the device's route: NVR calls carrying a
 * channel, XML frames for PlayerDeviceTuya, LAN calls by login id, or plain P2P calls. Replies
 * passed through XmlImpl.ParseXml must then reach the callback registered with the command.
 * Requests are read back from FunclibAgent's request log and TuyaDeviceLink's frame log, which
 * outlive a single test, so each test uses its own device ids and the helpers filter by target.
 */
package com.ixletro.app.qiaoan.sdk.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixletro.app.qiaoan.model.DeviceResponseMessage;
import com.ixletro.cloud.tuya.PlayerDeviceTuya;
import com.ixletro.cloud.tuya.TuyaDeviceLink;

import ipc.android.sdk.impl.FunclibAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XmlImplTest
{
    /**
     * A lanLoginId of 0 makes a P2P device; any other value marks it LAN, and its requests are
     * then logged under that id rather than m_devId.
     */
    public static PlayerDevice device(String devId, int type, long lanLoginId)
    {
        PlayerDevice device = new PlayerDevice();
        device.m_devId = devId;
        device.m_dev_type = type;
        device.m_is_lan_device = lanLoginId != 0;
        device.m_lan_login_id = lanLoginId;
        return device;
    }

    /**
     * isTuya is true for this class, so XmlImpl sends its commands as frames through
     * TuyaDeviceLink.
     */
    static PlayerDeviceTuya tuya(String devId)
    {
        PlayerDeviceTuya device = new PlayerDeviceTuya();
        device.m_devId = devId;
        return device;
    }

    /** The requests that reached the camera SDK for a device id or LAN login id, as "call code body channel". */
    public static List<String> sentTo(Object target)
    {
        List<String> sent = new ArrayList<>();
        for (FunclibAgent.Request request : FunclibAgent.getInstance().requests)
        {
            // Targets are compared as strings, so a LAN login id of 41 matches a request logged
            // for "41"; in the expected lists, calls made without an NVR channel show -1.
            if (request.target.equals(String.valueOf(target)))
            {
                sent.add(request.call + " " + request.code + " " + request.body + " " + request.channel);
            }
        }
        return sent;
    }

    static String lastTuyaText(String devId)
    {
        List<byte[]> frames = TuyaDeviceLink.sentTo(devId);
        // Decodes with GB2312, the charset dpCommonSet encodes with; only the header text of
        // upload frames is checked this way, since their binary tail does not decode.
        return new String(frames.get(frames.size() - 1), Charset.forName("GB2312"));
    }

    public static String reply(int code, int flag, String body)
    {
        // Builds the envelope that ParseXml reads: Msg_code and Msg_flag in MESSAGE_HEADER, with
        // the body inside MESSAGE_BODY.
        return "<?xml version=\"1.0\" encoding=\"GB2312\" ?>\n<XML_TOPSEE>\n<MESSAGE_HEADER Msg_type=\"SYSTEM_CONTROL_MESSAGE\" Msg_code=\""
                + code + "\" Msg_flag=\"" + flag + "\"/>\n<MESSAGE_BODY>" + body + "</MESSAGE_BODY>\n</XML_TOPSEE>";
    }

    @Test
    public void systemControlIsRoutedByKind()
    {
        PlayerDevice nvr = device("NVR01_3", PlayerDevice.DEV_TYPE_NVR, 0);
        // An NVR goes through the WithPte call on the channel after the id's last '_', here 3 from
        // "NVR01_3", and the call returns 0.
        assertEquals(0, XmlImpl.DevSystemControl(true, nvr, XmlImpl.SET_SYSTEM_TIME, "<T/>"));
        assertEquals(Arrays.asList("P2PDevSystemControlWithPte 1005 <T/> 3"), sentTo("NVR01_3"));

        // The frame text puts each header attribute on its own line and the body between newlines,
        // which the contains check matches exactly.
        XmlImpl.DevSystemControl(false, tuya("tuya-sc"), XmlImpl.REBOOT_SYSTEM, "<R/>");
        String text = lastTuyaText("tuya-sc");
        assertTrue(text, text.contains("Msg_type=\"SYSTEM_CONTROL_MESSAGE\"\nMsg_code=\"1007\"\nMsg_flag=\"0\"/>\n<MESSAGE_BODY>\n<R/>\n"));

        PlayerDevice lan = device("lan-sc", PlayerDevice.DEV_TYPE_WIFI_IPC, 41);
        // LAN restore and reboot use calls that carry no body, so "ignored" never reaches the log.
        XmlImpl.DevSystemControl(false, lan, XmlImpl.RESTORE_DEFAULT_PARAMETER, "ignored");
        XmlImpl.DevSystemControl(false, lan, XmlImpl.REBOOT_SYSTEM, "ignored");
        // Other LAN system codes use the generic LocSystemControl, which passes the body.
        XmlImpl.system_control_message(false, lan, XmlImpl.SET_SYSTEM_TIME, "<T/>", null);
        assertEquals(Arrays.asList("LocRestoreConfig 0 null -1", "LocRebootDVR 0 null -1", "LocSystemControl 1005 <T/> -1"), sentTo(41));

        PlayerDevice p2p = device("p2p-sc", PlayerDevice.DEV_TYPE_WIFI_IPC, 0);
        final List<DeviceResponseMessage> replies = new ArrayList<>();
        XmlImpl.system_control_message(false, p2p, XmlImpl.SET_SYSTEM_TIME, "<T/>", replies::add);
        // Calling WithPte on a non-NVR device sends channel 0 for an id with no '_', and the empty
        // body shows as two spaces.
        XmlImpl.DevSystemControlWithPte(p2p, XmlImpl.REBOOT_NETWORK, "");
        assertEquals(Arrays.asList("P2PDevSystemControl 1005 <T/> -1", "P2PDevSystemControlWithPte 1027  0"), sentTo("p2p-sc"));
        XmlImpl.ParseXml("p2p-sc", reply(XmlImpl.SET_SYSTEM_TIME, 0, "<RESPONSE_PARAM Result=\"0\"/>"));
        assertEquals(1, replies.size());
        // A null device returns -1 and nothing is sent.
        assertEquals(-1, XmlImpl.DevSystemControl(false, null, XmlImpl.REBOOT_SYSTEM, ""));
    }

    @Test
    public void configGetAndSetTakeTheNvrChannelOnlyForTransCodes()
    {
        PlayerDevice nvr = device("NVR02_5", PlayerDevice.DEV_TYPE_NVR, 0);
        // GET_LIGHT and SET_LIGHT take the NVR channel (5) through the WithPte calls, while motion
        // detection uses the plain calls with -1 unless a WithPte method is called directly.
        XmlImpl.GetDevConfig(nvr, XmlImpl.GET_LIGHT, "<G/>");
        XmlImpl.GetDevConfig(nvr, XmlImpl.GET_MOTION_DETECT, "<G/>");
        XmlImpl.system_config_set_message(nvr, XmlImpl.SET_LIGHT, "<S/>", null);
        XmlImpl.SetDevConfig(nvr, XmlImpl.SET_MOTION_DETECT, "<S/>");
        XmlImpl.GetDevConfigWithPte(nvr, XmlImpl.GET_MOTION_DETECT, "<G/>");
        XmlImpl.SetDevConfigWithPte(nvr, XmlImpl.SET_MOTION_DETECT, "<S/>");
        assertEquals(Arrays.asList("GetP2PDevConfigWithPte 1300 <G/> 5", "GetP2PDevConfig 802 <G/> -1",
                "SetP2PDevConfigWithPte 1301 <S/> 5", "SetP2PDevConfig 822 <S/> -1",
                "GetP2PDevConfigWithPte 802 <G/> 5", "SetP2PDevConfigWithPte 822 <S/> 5"), sentTo("NVR02_5"));

        PlayerDeviceTuya tuya = tuya("tuya-cfg");
        // A PlayerDeviceTuya device gets config get and set as SYSTEM_CONFIG_GET_MESSAGE and
        // SYSTEM_CONFIG_SET_MESSAGE frames.
        XmlImpl.system_config_get_message(tuya, XmlImpl.GET_LIGHT, "<G/>", null);
        assertTrue(lastTuyaText("tuya-cfg").contains("Msg_type=\"SYSTEM_CONFIG_GET_MESSAGE\"\nMsg_code=\"1300\""));
        XmlImpl.system_config_set_message(tuya, XmlImpl.SET_LIGHT, "<S/>", null);
        assertTrue(lastTuyaText("tuya-cfg").contains("Msg_type=\"SYSTEM_CONFIG_SET_MESSAGE\"\nMsg_code=\"1301\""));
        XmlImpl.SetDevConfig(tuya, XmlImpl.SET_LIGHT, "<S/>");
        assertTrue(lastTuyaText("tuya-cfg").contains("Msg_type=\"SYSTEM_CONFIG_SET_MESSAGE\""));

        PlayerDevice lan = device("lan-cfg", PlayerDevice.DEV_TYPE_WIFI_IPC, 42);
        final List<DeviceResponseMessage> replies = new ArrayList<>();
        // LAN config get sends no body, logged as null, whatever body was passed.
        XmlImpl.system_config_get_message(lan, XmlImpl.GET_LIGHT, "<G/>", replies::add);
        XmlImpl.GetDevConfig(lan, XmlImpl.GET_LIGHT, "<G/>");
        XmlImpl.SetDevConfig(lan, XmlImpl.SET_LIGHT, "<S/>");
        // LocSetDevConfig takes the login id directly, with no device object.
        XmlImpl.LocSetDevConfig(42, XmlImpl.SET_OSD, "<O/>");
        assertEquals(Arrays.asList("LocGetDevConfig 1300 null -1", "LocGetDevConfig 1300 null -1",
                "LocSetDevConfig 1301 <S/> -1", "LocSetDevConfig 525 <O/> -1"), sentTo(42));
        // The reply arrives under "42", the LAN login id as text, which is how LAN callbacks are
        // matched.
        XmlImpl.ParseXml("42", reply(XmlImpl.GET_LIGHT, 0, "<L/>"));
        assertEquals(1, replies.size());

        PlayerDevice p2p = device("p2p-cfg", PlayerDevice.DEV_TYPE_WIFI_IPC, 0);
        // A null callback still sends; only the callback registration is skipped.
        XmlImpl.system_config_get_message(p2p, XmlImpl.GET_LIGHT, "<G/>", null);
        XmlImpl.system_config_set_message(p2p, XmlImpl.SET_LIGHT, "<S/>", null);
        assertEquals(Arrays.asList("GetP2PDevConfig 1300 <G/> -1", "SetP2PDevConfig 1301 <S/> -1"), sentTo("p2p-cfg"));
    }

    @Test
    public void iotCommandIsRoutedByKind()
    {
        // The IoT overloads with and without a callback both route the NVR through WithPte on
        // channel 2.
        XmlImpl.IoTSystemControl(true, device("NVR03_2", PlayerDevice.DEV_TYPE_NVR, 0), XmlImpl.IOT_GET_WIFI, "<W/>", null);
        XmlImpl.IoTSystemControl(true, device("NVR03_2", PlayerDevice.DEV_TYPE_NVR, 0), XmlImpl.IOT_SET_WIFI, "<W/>");
        assertEquals(Arrays.asList("P2PIoTSystemControlWithPte 1101 <W/> 2", "P2PIoTSystemControlWithPte 1102 <W/> 2"), sentTo("NVR03_2"));

        XmlImpl.IoTSystemControl(false, tuya("tuya-iot"), XmlImpl.IOT_GET_LIGHT, "<L/>");
        assertTrue(lastTuyaText("tuya-iot").contains("Msg_type=\"IOT_CAMERA_MESSAGE\"\nMsg_code=\"1107\""));

        // A LAN IoT command uses LocIoTSystemControl and passes its body.
        XmlImpl.IoTSystemControl(false, device("lan-iot", PlayerDevice.DEV_TYPE_WIFI_IPC, 43), XmlImpl.IOT_GET_LIGHT, "<L/>");
        assertEquals(Arrays.asList("LocIoTSystemControl 1107 <L/> -1"), sentTo(43));

        final List<DeviceResponseMessage> replies = new ArrayList<>();
        XmlImpl.IoTSystemControl(false, device("p2p-iot", PlayerDevice.DEV_TYPE_WIFI_IPC, 0), XmlImpl.IOT_GET_LIGHT, "<L/>", replies::add);
        assertEquals(Arrays.asList("P2PIoTSystemControl 1107 <L/> -1"), sentTo("p2p-iot"));
        XmlImpl.ParseXml("p2p-iot", reply(XmlImpl.IOT_GET_LIGHT, 0, "<L/>"));
        // The delivered body is rewritten XML, so the empty <L/> arrives as <L></L>.
        assertEquals("<L></L>", replies.get(0).getXmlBody());
    }

    @Test
    public void ptzCommandAndItsReply()
    {
        // PTZ calls log code 0 with the command string as the body; the NVR id gives channel 1.
        XmlImpl.DevPTZControl(true, device("NVR04_1", PlayerDevice.DEV_TYPE_NVR, 0), "UP");
        assertEquals(Arrays.asList("PTZActionAgentWithPte 0 UP 1"), sentTo("NVR04_1"));
        XmlImpl.DevPTZControl(false, tuya("tuya-ptz"), "LEFT");
        assertTrue(lastTuyaText("tuya-ptz").contains("Msg_type=\"PTZ_CONTROL_MESSAGE\"\nMsg_code=\"PTZ_CMD\"\nMsg_flag=\"0\"/>\n<MESSAGE_BODY>\nLEFT\n"));
        XmlImpl.DevPTZControl(false, device("lan-ptz", PlayerDevice.DEV_TYPE_WIFI_IPC, 44), "DOWN");
        assertEquals(Arrays.asList("LocPTZControlEx 0 DOWN -1"), sentTo(44));

        final List<DeviceResponseMessage> replies = new ArrayList<>();
        XmlImpl.DevPTZControl(false, device("p2p-ptz", PlayerDevice.DEV_TYPE_WIFI_IPC, 0), "RIGHT", replies::add);
        assertEquals(Arrays.asList("PTZActionAgent 0 RIGHT -1"), sentTo("p2p-ptz"));
        // The PTZ command went out with code 0, yet the callback is released by a reply coded 8197
        // and keeps that code.
        XmlImpl.ParseXml("p2p-ptz", reply(8197, 0, "<P/>"));
        assertEquals(8197, replies.get(0).getMsgCode());
    }

    /**
     * Records listener calls as strings in order, so one list assertion checks both sequence and
     * values.
     */
    static class UploadEvents extends ArrayList<String> implements XmlImpl.OnUploadFileListener
    {
        @Override
        public void onUploadFailed()
        {
            add("failed");
        }

        @Override
        public void onUploading(int percentage)
        {
            add("uploading " + percentage);
        }

        @Override
        public void onUploadSuccess()
        {
            add("success");
        }
    }

    @Test
    public void fileUploadReportsProgressSuccessAndFailure() throws Exception
    {
        PlayerDevice p2p = device("p2p-up", PlayerDevice.DEV_TYPE_WIFI_IPC, 0);
        UploadEvents events = new UploadEvents();
        XmlImpl.StartUploadFile(p2p, 8, "/a.bin", "g1", events);
        XmlImpl.StartUploadFile(p2p, 3, "/b.wav", "");
        XmlImpl.StopUploadFile(p2p);
        // Each start first stops any running upload, then starts, then sets the type, path and
        // last argument; the overload without a listener sends an empty last argument.
        assertEquals(Arrays.asList("StopUploadFile 0 null -1", "StartUploadFile 0 null -1", "SetUploadFile 8 /a.bin g1 -1",
                "StopUploadFile 0 null -1", "StartUploadFile 0 null -1", "SetUploadFile 3 /b.wav  -1",
                "StopUploadFile 0 null -1"), sentTo("p2p-up"));

        // These replies go through LibImpl.cmdRspCB to the listener from the last StartUploadFile
        // call: 100 adds success after the progress event, and the failure code adds failed.
        XmlImpl.ParseXml("p2p-up", reply(XmlImpl.UPLOAD_FILE_RESULT, 0, "<RESPONSE_PARAM Percentage=\"50\"/>"));
        XmlImpl.ParseXml("p2p-up", reply(XmlImpl.UPLOAD_FILE_RESULT, 0, "<RESPONSE_PARAM Percentage=\"100\"/>"));
        XmlImpl.ParseXml("p2p-up", reply(XmlImpl.RSP_UPLOAD_FAILED, 0, ""));
        assertEquals(Arrays.asList("uploading 50", "uploading 100", "success", "failed"), events);

        PlayerDevice lan = device("lan-up", PlayerDevice.DEV_TYPE_WIFI_IPC, 45);
        XmlImpl.StartUploadFile(lan, 3, "/c.wav", "", events);
        // Stopping a LAN upload returns 0 and sends nothing; the log holds only the audio file
        // call.
        assertEquals(0, XmlImpl.StopUploadFile(lan));
        assertEquals(Arrays.asList("LocSetAudioFile 0 /c.wav -1"), sentTo(45));

        // 2500 bytes in 1024-byte chunks give three frames of 1024, 1024 and 452 bytes, the last
        // starting at 2048.
        File file = File.createTempFile("upload", ".bin");
        byte[] data = new byte[2500];
        Arrays.fill(data, (byte) 7);
        Files.write(file.toPath(), data);
        XmlImpl.StartUploadFile(tuya("tuya-up"), 8, file.getPath(), "", events);
        List<byte[]> frames = TuyaDeviceLink.sentTo("tuya-up");
        assertEquals(3, frames.size());
        String last = new String(frames.get(2), Charset.forName("GB2312"));
        // The third frame's header states its offset and length.
        assertTrue(last, last.contains("Msg_type=\"MEDIA_DATA_MESSAGE\"") && last.contains("StartPos=\"2048\"\nDataLen=\"452\""));
        byte[] tail = Arrays.copyOfRange(frames.get(2), frames.get(2).length - 456, frames.get(2).length);
        // The last 456 bytes are 4 zero bytes, then the chunk's 452 data bytes.
        assertArrayEquals(new byte[]{0, 0, 0, 0}, Arrays.copyOf(tail, 4));
        assertArrayEquals(Arrays.copyOf(data, 452), Arrays.copyOfRange(tail, 4, 456));
    }

    @Test
    public void sdInfoIsAskedOnlyOfWifiCamerasWithACard() throws Exception
    {
        PlayerDevice lan = device("lan-sd", PlayerDevice.DEV_TYPE_WIFI_IPC, 46);
        lan.m_support_sdcard = true;
        PlayerDevice noCard = device("p2p-nocard", PlayerDevice.DEV_TYPE_WIFI_IPC, 0);
        XmlImpl.getSdInfo(noCard);
        XmlImpl.getSdInfo(lan);
        // getSdInfo sends in the background, so the test waits up to 100 × 20 ms for both LAN
        // requests.
        for (int i = 0; i < 100 && sentTo(46).size() < 2; i++)
        {
            Thread.sleep(20);
        }
        // A camera with a card gets one system control and one IoT request, both with empty
        // bodies; the camera without a card gets none.
        assertEquals(Arrays.asList("LocSystemControl 1020  -1", "LocIoTSystemControl 1105  -1"), sentTo(46));
        assertEquals(0, sentTo("p2p-nocard").size());
    }

    @Test
    public void replyReachesItsCallbackWithCodeAndFlag()
    {
        final List<DeviceResponseMessage> replies = new ArrayList<>();
        PlayerDevice p2p = device("p2p-reply", PlayerDevice.DEV_TYPE_WIFI_IPC, 0);
        // Two callbacks wait on the same device and code, and each reply releases only one of
        // them, in order.
        XmlImpl.system_control_message(false, p2p, XmlImpl.TPS_RecordFileResponse, "", replies::add);
        XmlImpl.system_control_message(false, p2p, XmlImpl.TPS_RecordFileResponse, "", replies::add);
        XmlImpl.ParseXml("p2p-reply", reply(XmlImpl.TPS_RecordFileResponse, 2, "<R a=\"1\">x<S/></R>"));
        // Flag -1 survives packing into the code's top byte and unpacking in LibImpl.
        XmlImpl.ParseXml("p2p-reply", reply(XmlImpl.TPS_RecordFileResponse, -1, ""));
        XmlImpl.ParseXml("p2p-reply", reply(XmlImpl.TPS_RecordFileResponse, 0, ""));
        // The third reply finds no callback left and is dropped.
        assertEquals(2, replies.size());
        assertEquals(XmlImpl.TPS_RecordFileResponse, replies.get(0).getMsgCode());
        assertEquals(2, replies.get(0).getMsgFlag());
        // The attribute and text are kept, while <S/> is written out as <S></S>.
        assertEquals("<R a=\"1\">x<S></S></R>", replies.get(0).getXmlBody());
        assertEquals(XmlImpl.TPS_RecordFileResponse, replies.get(1).getMsgCode());
        assertEquals(-1, replies.get(1).getMsgFlag());
    }
}
