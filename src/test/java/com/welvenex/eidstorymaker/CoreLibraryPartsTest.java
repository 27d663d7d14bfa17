/*
 * Unit checks for library classes that need no app start-up, so a plain Application is configured
 * instead of the app's own. They cover the constant seek map, version values, attribution name
 * lookup, the analytics event sender and settings encoding. Each test stands alone.
 */
package com.welvenex.eidstorymaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import analytics.AnalyticsEventSender;
import app.attribution.AttributionType;
import app.attribution.TargetType;
import app.model.Payload;
import app.model.Settings;
import app.version.Version;
import seek.SeekMap;
import seek.SeekPoint;

/** The self-contained library parts that a caller can use: seek points, version, attribution, analytics, settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreLibraryPartsTest {

    @Test
    public void constantSeekMapAnswersOneSeekPointForEveryTime() {
        SeekMap map = new SeekMap.ConstantSeekMap(5_000_000);
        assertFalse(map.isSeekable());
        // The map hands back one shared SeekPoints object for every requested time, and its first
        // point is START.
        assertSame(map.getSeekPoints(0), map.getSeekPoints(4_000_000));
        assertSame(SeekPoint.START, map.getSeekPoints(0).first);
        assertEquals("[[timeUs=0, position=0]]", map.getSeekPoints(0).toString());

        SeekMap.SeekPoints moved = new SeekMap.ConstantSeekMap(5_000_000, 77).getSeekPoints(123);
        // The second constructor argument shows up as the position of the second point, with time
        // 0.
        assertEquals(new SeekPoint(0, 77), moved.second);
        try {
            // SeekPoints rejects a null second point with a NullPointerException as soon as it is
            // constructed.
            new SeekMap.SeekPoints(SeekPoint.START, null);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void versionsCompareByPackedComponentsAndRejectOutOfRange() {
        assertEquals("1.4.32", Version.BASE_VERSION.toString());
        // The expected hash equals 1·65536 + 4·256 + 32, which is consistent with one byte per
        // component. 256 does not fit in a byte, and new Version(256, 0, 0) is refused.
        assertEquals(66592, Version.BASE_VERSION.hashCode());
        assertTrue(new Version(1, 4, 32).compareTo(new Version(1, 5, 0)) < 0);
        assertEquals(new Version(1, 4, 32), Version.BASE_VERSION);
        try {
            new Version(256, 0, 0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            Version.BASE_VERSION.compareTo(null);
            fail();
        } catch (NullPointerException expected) {
            assertTrue(expected.getMessage().contains("other"));
        }
    }

    @Test
    public void attributionNamesResolveWithTheirFallbacks() {
        // Name lookup falls back instead of throwing. An unknown attribution name gives
        // UNATTRIBUTED. TargetType matching is case-sensitive: "IAM" in capitals misses IAM and
        // gives NOTIFICATION.
        assertEquals(AttributionType.DIRECT, AttributionType.Companion.fromName("direct"));
        assertEquals(AttributionType.UNATTRIBUTED, AttributionType.Companion.fromName("nope"));
        assertTrue(AttributionType.INDIRECT.isAttributed());
        assertFalse(AttributionType.DISABLED.isAttributed());
        assertEquals(TargetType.IAM, TargetType.Companion.fromName("iam"));
        assertEquals(TargetType.NOTIFICATION, TargetType.Companion.fromName("IAM"));
    }

    @Test
    public void analyticsSenderLogsEveryEventUnderClx() {
        final Object[] logged = new Object[3];
        Bundle params = new Bundle();
        new AnalyticsEventSender((origin, name, bundle) -> {
            logged[0] = origin;
            logged[1] = name;
            logged[2] = bundle;
        }).logEvent("crash", params);
        // The sender passes the caller's event name and the same Bundle instance through, with the
        // origin "clx".
        assertArrayEquals(new Object[] {"clx", "crash", params}, logged);
    }

    @Test
    public void settingsEncodeTheirPayloadAsProtobufFieldOne() {
        // An unset field encodes to no bytes. An empty payload becomes tag 0x0A (field 1 with the
        // length-delimited wire type, since 1 << 3 | 2 = 10), followed by length 0.
        assertArrayEquals(new byte[0], Settings.builder().build().toBytes());
        assertArrayEquals(new byte[] {0x0A, 0x00}, Settings.builder().setData(new Payload()).build().toBytes());
    }
}
