/*
 * Helpers for device frames: packing an int into four big-endian bytes, and rewriting the children
 * of the element a pull parser stands on back into XML text.
 */
package com.ixletro.cloud.tuya.utils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.nio.ByteBuffer;

public class StringUtil
{
    /** The int's 4 bytes, most significant first. */
    public static byte[] int2ByteArray(int value)
    {
        // ByteBuffer is big-endian by default, so 452 (0x1C4) gives {0, 0, 1, 0xC4}.
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    /**
     * The raw inner XML of the element that the parser stands on: child elements with their
     * attributes, and text. The parser is left on that element's end tag.
     */
    public static String getInnerXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        StringBuilder sb = new StringBuilder();
        // Depth 1 stands for the element the parser is on; its own end tag brings depth to 0 and
        // ends the loop.
        int depth = 1;
        while (depth > 0)
        {
            switch (parser.next())
            {
                case XmlPullParser.START_TAG:
                    depth++;
                    // Elements are always written as open and close tags, so <S/> comes back as
                    // <S></S>.
                    sb.append('<').append(parser.getName());
                    for (int i = 0; i < parser.getAttributeCount(); i++)
                    {
                        // The value is escaped for &, < and > first, then quotes, so a & is never
                        // escaped twice.
                        sb.append(' ').append(parser.getAttributeName(i)).append("=\"")
                                .append(escape(parser.getAttributeValue(i)).replace("\"", "&quot;")).append('"');
                    }
                    sb.append('>');
                    break;
                case XmlPullParser.END_TAG:
                    // The outer element's own end tag drops depth to 0 and is not written.
                    if (--depth > 0)
                    {
                        sb.append("</").append(parser.getName()).append('>');
                    }
                    break;
                // Any other event type from next() is skipped.
                case XmlPullParser.TEXT:
                    sb.append(escape(parser.getText()));
                    break;
            }
        }
        return sb.toString();
    }

    private static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
