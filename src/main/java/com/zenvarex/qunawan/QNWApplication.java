/*
 * Keeps session-wide state (the current user, a location, two authorization records and a token)
 * in static fields. Because the fields are static, every instance of this Application class and
 * any code that reaches it reads and writes the same values for the life of the process. The
 * getters return whatever the matching setter last stored, and that is null until it is set. The
 * exception is getAddressVO, which builds a zeroed address on its first call, and the latitude and
 * longitude getters turn the stored address into text.
 */
package com.zenvarex.qunawan;

import android.app.Application;

import com.zenvarex.qunawan.vo.AddressVO;
import com.zenvarex.qunawan.vo.AuthorVO;
import com.zenvarex.qunawan.vo.UserVO;

public class QNWApplication extends Application {
	/**
	 * 用 户信息
	 */
	private static UserVO userVo = null;
	/**
	 * address
	 */
	private static AddressVO addressVO = null;
	/**
	 * 新浪授权
	 */
	private static AuthorVO sinaAuthorVO = null;
	/**
	 * 腾讯授权
	 */
	private static AuthorVO tencentAuthorVO = null;

	/**
	 * 用户数据
	 * 
	 * @return
	 */
	public UserVO getUserVo() {
		return userVo;
	}

	public void setUserVo(UserVO userVo) {
		QNWApplication.userVo = userVo;
	}

	/**
	 * 新浪授权
	 * 
	 * @param authorVO
	 */
	public void setSinaAuthor(AuthorVO authorVO) {
		QNWApplication.sinaAuthorVO = authorVO;
	}

	public AuthorVO getSinaAuthor() {
		return sinaAuthorVO;
	}

	/**
	 * 腾讯授权
	 * 
	 * @param authorVO
	 */
	public void setTencentAuthor(AuthorVO authorVO) {
		QNWApplication.tencentAuthorVO = authorVO;
	}

	public AuthorVO getTencentAuthor() {
		return tencentAuthorVO;
	}

	/**
	 * 得到地址信息
	 * 
	 * @return
	 */
	public AddressVO getAddressVO() {
		// Creates the placeholder on demand, with coordinates 0 and an empty address, so this
		// getter does not return null. If setAddressVO(null) is called later, the next call here
		// builds a fresh placeholder.
		if (addressVO == null) {
			addressVO = new AddressVO();
			addressVO.setLat(0);
			addressVO.setLng(0);
			addressVO.setAddress("");
		}
		return addressVO;
	}

	/**
	 * 纬度
	 * 
	 * @return
	 */
	public String getLat() {
		String loc = "";
		// Returns an empty string only while no address exists. Once getAddressVO or setAddressVO
		// has supplied one, the stored latitude is returned as text, even when it is the
		// placeholder's 0.
		if (addressVO != null) {
			loc = String.valueOf(addressVO.getLat());
		}
		return loc;
	}

	/**
	 * 经度
	 * 
	 * @return
	 */
	public String getLng() {
		String loc = "";
		if (addressVO != null) {
			loc = String.valueOf(addressVO.getLng());
		}
		return loc;
	}

	/**
	 * 设置地理位置
	 * 
	 * @param addressVO
	 */
	public void setAddressVO(AddressVO addressVO) {
		QNWApplication.addressVO = addressVO;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * 系统安全码
	 */
	private static String token = null;

	/**
	 * 得到系统Token
	 * 
	 * @return
	 */
	public String getToken() {
		return token;
	}

	/**
	 * 设置系统安全码
	 * 
	 * @param token
	 */
	public void setToken(String token) {
		QNWApplication.token = token;
	}

}
