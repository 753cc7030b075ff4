/*
 * Checks that adding days rolls past the end of February in a non-leap year, so the 27th plus 3
 * days reaches the 2nd of March.
 */
package com.zenvarex.qunawan.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateTimeTest {

	@Test
	public void addDateToDateAddsTheGivenDays() {
		assertEquals("2013-03-02", DateTime.addDateToDate("2013-02-27", 3));
	}
}
