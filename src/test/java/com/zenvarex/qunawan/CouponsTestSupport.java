package com.zenvarex.qunawan;

import com.zenvarex.qunawan.vo.CouponDetailVO;
import com.zenvarex.qunawan.vo.StorageVO;

/** Steps the coupon and travel-circle tests share: a guest start, a coupon to open. */
final class CouponsTestSupport {
	private CouponsTestSupport() {
	}

	/** A guest (no user) with a guest token, no offline record in hand. */
	static void guestStart() throws Exception {
		Screens.guest();
		new QNWApplication().setUserVo(null);
		StorageVO.fromDownload = false;
		StorageVO.screenWidth = 480;
		StorageVO.screenHight = 800;
	}

	static CouponDetailVO coupon(int id) {
		CouponDetailVO vo = new CouponDetailVO();
		vo.setId(id);
		return vo;
	}
}
