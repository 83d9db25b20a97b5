package com.ai.appframe2.web.sso;

import java.nio.charset.StandardCharsets;

/**
 * The SSO cookie codec: the UTF-8 bytes mixed with a fixed key and written as hex. Every server
 * of one SSO domain must use the same one.
 */
public class PrivateEncrypt
{
    private static final byte[] KEY = "AppframeSSO".getBytes(StandardCharsets.US_ASCII);

    public static String DoEncrypt(String str)
    {
        if (str == null)
            return null;
        byte[] b = str.getBytes(StandardCharsets.UTF_8);
        StringBuffer sb = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++)
        {
            int v = (b[i] ^ KEY[i % KEY.length]) & 0xFF;
            sb.append(Character.forDigit(v >> 4, 16)).append(Character.forDigit(v & 0xF, 16));
        }
        return sb.toString();
    }

    public static String DoDecrypt(String str)
    {
        if (str == null)
            return null;
        byte[] b = new byte[str.length() / 2];
        for (int i = 0; i < b.length; i++)
        {
            int v = Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16);
            b[i] = (byte) (v ^ KEY[i % KEY.length]);
        }
        return new String(b, StandardCharsets.UTF_8);
    }
}
