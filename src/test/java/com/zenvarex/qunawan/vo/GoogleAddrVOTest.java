/*
 * Checks that an address with no city joins district and route, and that asking a second time
 * gives the same text rather than the parts added again.
 */
package com.zenvarex.qunawan.vo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GoogleAddrVOTest {

	@Test
	public void anAddressWithoutACityIsBuiltOnceFromItsParts() {
		GoogleAddrVO addr = new GoogleAddrVO();
		addr.setSubCity("西湖区");
		addr.setRoute("北山街");
		assertEquals("西湖区北山街", addr.getSubAddress());
		assertEquals("西湖区北山街", addr.getSubAddress());
	}
}
