/*
 * Plain JUnit tests, run without Robolectric, of Utils' duration conversions: milliseconds to
 * zero-padded hh:mm:ss with and without milliseconds, and hh:mm:ss text back to milliseconds or
 * seconds.
 */
package com.zalnetor.videopictur;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void durationsAreFormattedWithZeroPadding() {
		assertEquals("00:00:00", Utils.getDurationFormat(0));
		// 3723456 ms is 1 h 2 min 3.456 s, shown without the milliseconds.
		assertEquals("01:02:03", Utils.getDurationFormat(3723456));
		// Hours are not limited to two digits: 360005000 ms is 100 h 0 min 5 s.
		assertEquals("100:00:05", Utils.getDurationFormat(360005000));
		assertEquals("01:02:03.045", Utils.getDurationFormatWithMs(3723045));
		// Milliseconds are padded to three digits, so 5 ms gives .005 and 500 ms gives .500.
		assertEquals("00:00:01.005", Utils.getDurationFormatWithMs(1005));
		assertEquals("00:00:01.500", Utils.getDurationFormatWithMs(1500));
	}

	@Test
	public void durationsAreParsedFromHoursMinutesSeconds() {
		// Surrounding spaces are ignored; 01:02:03 is 3723 s, or 3723000 ms.
		assertEquals(3723000, Utils.stringToDuration(" 01:02:03 "));
		assertEquals(3723, Utils.stringToDurationSec("01:02:03"));
		assertEquals(0, Utils.stringToDuration(""));
		// Text without all three fields, or with a field that is not a number, gives 0.
		assertEquals(0, Utils.stringToDuration("02:03"));
		assertEquals(0, Utils.stringToDurationSec("aa:02:03"));
	}
}
