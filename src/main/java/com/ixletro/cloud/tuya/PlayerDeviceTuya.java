package com.ixletro.cloud.tuya;

import com.ixletro.app.qiaoan.sdk.impl.PlayerDevice;
import com.ixletro.app.qiaoan.sdk.impl.XmlImpl;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

/** A device reached through the Tuya cloud: commands and files go over its link as frames. */
public class PlayerDeviceTuya extends PlayerDevice
{
    private static final int UPLOAD_CHUNK_SIZE = 1024;

    @Override
    public boolean isTuya()
    {
        return true;
    }

    /**
     * Sends the XML text that XmlImpl composed; it declares GB2312, so it goes in that charset.
     * Every caller passes true for isXml, and the link needs nothing more of it.
     */
    public void dpCommonSet(String cmd, boolean isXml)
    {
        TuyaDeviceLink.send(m_devId, cmd.getBytes(Charset.forName("GB2312")));
    }

    /** Sends the file in chunks, each framed by XmlImpl.ComposeXmlForUploadFile with its offset and length. */
    public void StartUploadFile(String path)
    {
        try (FileInputStream in = new FileInputStream(path))
        {
            byte[] buf = new byte[UPLOAD_CHUNK_SIZE];
            int pos = 0;
            int len;
            while ((len = in.read(buf)) > 0)
            {
                TuyaDeviceLink.send(m_devId, XmlImpl.ComposeXmlForUploadFile(pos, len, Arrays.copyOf(buf, len)));
                pos += len;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
