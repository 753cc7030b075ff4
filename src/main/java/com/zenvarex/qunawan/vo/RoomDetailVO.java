/*
 * Describes one room type with seventeen string fields: policy and room-type ids, name, average
 * price, icon, bed width, extra-bed flag and remark, breakfast, area, floor, broadband and remark,
 * no-smoking, own bathroom, remark, and certificate type. Each field has a plain getter and setter
 * and a final KEY_ constant whose value equals the field name. Every field is a String, even
 * prices and sizes, so callers parse them themselves, and every field starts null.
 */
package com.zenvarex.qunawan.vo;

import java.io.Serializable;

/**
 * 房型记录实体
 */
public class RoomDetailVO implements Serializable {
	/**
	 * Fixed at 1 so serialized records keep the same identity when fields are added; fields
	 * missing from an older stream come back null.
	 */
	private static final long serialVersionUID = 1L;
	private String policyId;// 房型ID
	/**
	 * The average price is text, so comparing it as a string misorders values: "1000" sorts before
	 * "299" because '1' precedes '2'.
	 */
	private String avgPrice;// 平均价格
	private String roomTypeId;// 房型名称ID
	private String roomName;// 房型名称
	private String icon;// 图标地址
	/**
	 * bedWidth, area and floor are free text with no unit attached, so any unit has to travel
	 * inside the string.
	 */
	private String bedWidth;// 床宽
	/**
	 * allowAddBed, noSmoking and ownBath hold yes/no answers as strings; nothing here fixes which
	 * spellings count as yes.
	 */
	private String allowAddBed;// 是否可加床
	private String allowAddBedRemark;// 加床备注
	private String breakfast;// 早餐描述
	private String area;// 面积
	private String floor;// 楼层
	private String adsl;// 宽带
	private String adslRemark;// 宽带描述
	private String noSmoking;// 是否禁烟
	private String ownBath;// 是否独用卫生间
	private String roomTypeRemark;// 房型备注

    /**
     * Follows the same rules as the fields above: a String that starts null and is stored
     * unchecked.
     */
    private String certificateType;
	
	public String getPolicyId() {
		return policyId;
	}
	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}
	public String getAvgPrice() {
		return avgPrice;
	}
	public void setAvgPrice(String avgPrice) {
		this.avgPrice = avgPrice;
	}
	public String getRoomTypeId() {
		return roomTypeId;
	}
	public void setRoomTypeId(String roomTypeId) {
		this.roomTypeId = roomTypeId;
	}
	public String getRoomName() {
		return roomName;
	}
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getBedWidth() {
		return bedWidth;
	}
	public void setBedWidth(String bedWidth) {
		this.bedWidth = bedWidth;
	}
	public String getAllowAddBed() {
		return allowAddBed;
	}
	public void setAllowAddBed(String allowAddBed) {
		this.allowAddBed = allowAddBed;
	}
	public String getAllowAddBedRemark() {
		return allowAddBedRemark;
	}
	public void setAllowAddBedRemark(String allowAddBedRemark) {
		this.allowAddBedRemark = allowAddBedRemark;
	}
	public String getBreakfast() {
		return breakfast;
	}
	public void setBreakfast(String breakfast) {
		this.breakfast = breakfast;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getFloor() {
		return floor;
	}
	public void setFloor(String floor) {
		this.floor = floor;
	}
	public String getAdsl() {
		return adsl;
	}
	public void setAdsl(String adsl) {
		this.adsl = adsl;
	}
	public String getAdslRemark() {
		return adslRemark;
	}
	public void setAdslRemark(String adslRemark) {
		this.adslRemark = adslRemark;
	}
	public String getNoSmoking() {
		return noSmoking;
	}
	public void setNoSmoking(String noSmoking) {
		this.noSmoking = noSmoking;
	}
	public String getOwnBath() {
		return ownBath;
	}
	public void setOwnBath(String ownBath) {
		this.ownBath = ownBath;
	}
	
	public String getRoomTypeRemark() {
		return roomTypeRemark;
	}
	
	public void setRoomTypeRemark(String roomTypeRemark) {
		this.roomTypeRemark = roomTypeRemark;
	}
	
	/**
	 * Key values match the field names exactly, including case; for example, KEY_AVGPRICE is
	 * "avgPrice", unlike the all-lowercase keys used elsewhere in these classes.
	 */
	public static final String KEY_POLICYID = "policyId";
	public static final String KEY_AVGPRICE = "avgPrice";
	public static final String KEY_ROOMTYPEID = "roomTypeId";
	public static final String KEY_ROOMNAME = "roomName";
	public static final String KEY_ICON = "icon";
	public static final String KEY_BEDWIDTH = "bedWidth";
	public static final String KEY_ALLOWADDBED = "allowAddBed";
	public static final String KEY_ALLOWADDBEDREMARK = "allowAddBedRemark";
	public static final String KEY_BREAKFAST = "breakfast";
	public static final String KEY_AREA = "area";
	public static final String KEY_FLOOR = "floor";
	public static final String KEY_ADSL = "adsl";
	public static final String KEY_ADSLREMARK = "adslRemark";
	public static final String KEY_NOSMOKING = "noSmoking";
	public static final String KEY_OWNBATH = "ownBath";
	public static final String KEY_ROOMTYPEREMARK = "roomTypeRemark";
	
	public String getCertificateType() {
		return certificateType;
	}
	
	public void setCertificateType(String certificateType) {
		this.certificateType = certificateType;
	}
	
	/**
	 * Declared apart from the other keys, but it follows the same rule: its value equals its field
	 * name, "certificateType".
	 */
	public static final String KEY_CERTIFICATETYPE = "certificateType";
}
