/*
 * Converts a device name to and from hex text. name2Hex encodes the string's bytes in the platform
 * default charset and round-trips them through HexHelper, so the result equals Bytes2HexString of
 * those bytes. name2Str decodes the hex, drops every zero byte wherever it appears, and builds a
 * string from what is left, so "414200" becomes "AB".
 */
package com.altalix.zej2.util;

import java.util.ArrayList;
import java.util.List;

public class NameHelper
{
    public static String name2Hex(String name)
    {

        String hexDeviceName = HexHelper.Bytes2HexString(name.getBytes());
        byte[] data = HexHelper.HexString2Bytes(hexDeviceName);
        String str = HexHelper.Bytes2HexString(data);
        return str;
    }

    public static String name2Str(String nameHex)
    {
        byte[] deviceNameData = HexHelper.HexString2Bytes(nameHex);
        List<Byte> deviceNameList = new ArrayList<Byte>();
        for (int i = 0; i < deviceNameData.length; i++)
        {
            byte chr = deviceNameData[i];
            if (chr != 0)
                deviceNameList.add(chr);
        }

        byte[] newDeviceNameData = new byte[deviceNameList.size()];
        for (int i = 0; i < deviceNameList.size(); i++)
        {
            newDeviceNameData[i] = deviceNameList.get(i);
        }

        String DeviceName = new String(newDeviceNameData);
        return DeviceName;
    }
}
