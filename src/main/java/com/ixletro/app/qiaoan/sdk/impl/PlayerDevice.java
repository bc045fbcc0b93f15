/*
 * Describes one camera reached over P2P or LAN; a new device counts as a Wi-Fi IPC until
 * m_dev_type is set, and PlayerDeviceTuya overrides isTuya.
 */
package com.ixletro.app.qiaoan.sdk.impl;

public class PlayerDevice
{
    public static final int DEV_TYPE_WIFI_IPC = 0;
    public static final int DEV_TYPE_NVR = 1;

    public String m_devId;
    public int m_dev_type = DEV_TYPE_WIFI_IPC;
    public boolean m_support_sdcard;
    public boolean m_is_lan_device;
    /**
     * DeviceCallBackMessageControl keys LAN callbacks by this id's decimal string.
     */
    public long m_lan_login_id;

    public boolean isNVR()
    {
        return m_dev_type == DEV_TYPE_NVR;
    }

    public boolean isTuya()
    {
        return false;
    }

    public boolean isWifiIPC()
    {
        return m_dev_type == DEV_TYPE_WIFI_IPC;
    }

    public boolean isSupportSDCard()
    {
        return m_support_sdcard;
    }
}
