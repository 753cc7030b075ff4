/*
 * Exercises the on-disk stores under Robolectric. HttpImpl saves a download list of places for one
 * user id and reads it back, and the test checks that the nested PoiDetailVO fields and the
 * YouJiVo list survive the round trip. A read for a different user id must find nothing. FileUtil
 * reading a file that does not exist returns a marker string rather than failing.
 */
package com.zenvarex.qunawan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;

import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.vo.POIDownloadVO;
import com.zenvarex.qunawan.vo.PoiDetailVO;
import com.zenvarex.qunawan.vo.YouJiVo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

	@Test
	public void downloadListIsWrittenAndReadBack() throws Exception {
		HttpImpl http = new HttpImpl();
		Handler handler = new Handler(Looper.getMainLooper());
		PoiDetailVO detail = new PoiDetailVO();
		detail.setName("西湖");
		detail.setCode("xihu");
		detail.setLid(12);
		YouJiVo youji = new YouJiVo();
		youji.setYid("5");
		youji.setTitle("游记");
		ArrayList<YouJiVo> youjis = new ArrayList<YouJiVo>();
		youjis.add(youji);
		POIDownloadVO vo = new POIDownloadVO();
		vo.setPoiDetailVO(detail);
		vo.setYoujilist(youjis);
		ArrayList<POIDownloadVO> list = new ArrayList<POIDownloadVO>();
		list.add(vo);

		// The read comes straight after the write with no waiting, so this test relies on
		// updateDownloadPoiList having stored the list before it returns.
		http.updateDownloadPoiList(list, "7");
		ArrayList<POIDownloadVO> read = http.getDownloadPoiList(handler, "7");

		assertEquals(1, read.size());
		assertEquals("西湖", read.get(0).getPoiDetailVO().getName());
		assertEquals("xihu", read.get(0).getPoiDetailVO().getCode());
		assertEquals(12, read.get(0).getPoiDetailVO().getLid());
		assertEquals("游记", read.get(0).getYoujilist().get(0).getTitle());
		// another user has no download file
		assertNull(http.getDownloadPoiList(handler, "8"));
	}

	@Test
	public void missingFileReadsAsNetworkError() {
		// A missing file reads as the string "network_error", not as null or an exception, so
		// callers have to test for that value.
		assertEquals("network_error", FileUtil.readFileFromJson(Constants.KEY_HOTSELL_PATH, "none.txt"));
	}
}
