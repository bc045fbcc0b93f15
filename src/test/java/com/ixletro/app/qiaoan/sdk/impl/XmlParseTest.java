/*
 * Tests XmlParse's record-time helpers: building a day string with one character per second from
 * record spans, and deleting a record by its start time and type.
 */
package com.ixletro.app.qiaoan.sdk.impl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlParseTest
{
    @Test
    public void parseRecordTimeListFillsEachRecordsSeconds()
    {
        // Spans are start-end-type in hhmmss; "000010-000013-A" marks seconds 10, 11 and 12, and
        // the reversed span and the bad entry add nothing.
        String day = XmlParse.parseRecordTimeList("", "000010-000013-A,bad,000020-000010-B,235959-240001-C");
        assertEquals(24 * 60 * 60, day.length());
        assertEquals("CAAAC", day.substring(9, 14));
        assertEquals(3, day.replace("C", "").length());
        // An existing day string keeps its length, and later spans do not overwrite earlier marks
        // here.
        assertEquals("CBBD", XmlParse.parseRecordTimeList("CCDD", "000001-000003-B,000002-000009-E"));
        // Null records give an empty string even when a day string is passed.
        assertEquals("", XmlParse.parseRecordTimeList("CCCC", null));
        assertEquals("CAAAC", XmlParse.parseRecordTimeList(null, "000010-000013-A").substring(9, 14));
    }

    @Test
    public void deleteRecordTimeListCutsTheRecordOfItsType()
    {
        String records = "000000-003000-A,003000-010000-B,";
        // A record is cut only when both its start time and type match; otherwise the text comes
        // back unchanged.
        assertEquals("003000-010000-B,", XmlParse.deleteRecordTimeList(records, "000000", "A"));
        assertEquals(records, XmlParse.deleteRecordTimeList(records, "000000", "B"));
        assertEquals("000000-003000-A,", XmlParse.deleteRecordTimeList(records, "003000", "B"));
        assertEquals("", XmlParse.deleteRecordTimeList("", "000000", "A"));
    }
}
