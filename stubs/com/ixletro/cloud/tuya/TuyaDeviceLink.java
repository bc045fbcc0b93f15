/*
 * Stand-in for the Tuya cloud and the device behind it, which can't be had here: it takes each
 * frame sent to a device and keeps it, in order, for that device.
 */
package com.ixletro.cloud.tuya;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TuyaDeviceLink
{
    private static final Map<String, List<byte[]>> sentFrames = new ConcurrentHashMap<>();

    public static void send(String devId, byte[] frame)
    {
        sentFrames.computeIfAbsent(devId, k -> new ArrayList<>()).add(frame);
    }

    public static List<byte[]> sentTo(String devId)
    {
        return sentFrames.getOrDefault(devId, new ArrayList<>());
    }
}
