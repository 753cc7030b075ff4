/*
 * Describes one filter category by type and name, with two lists of FilterVO options for classes
 * and cities. A fresh instance returns empty strings and empty lists rather than null.
 */
package com.zenvarex.qunawan.vo;

import java.util.ArrayList;

public class CouponFilterVO {
	
	private String type="";  //当前分类的类型
	private String name="";   //当前分类的名称
	private ArrayList<FilterVO> classes=new ArrayList<FilterVO>();
	private ArrayList<FilterVO> citys=new ArrayList<FilterVO>();
	
	public static final String KEY_TYPE = "type";
	public static final String KEY_NAME = "name";
	public static final String KEY_CLASS = "class";
    public static final String KEY_CITY ="city";
    
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ArrayList<FilterVO> getClasses() {
		return classes;
	}
	/**
	 * This replaces the list reference, so a list fetched earlier from getClasses no longer
	 * reflects this object; the same holds for setCitys.
	 */
	public void setClasses(ArrayList<FilterVO> classes) {
		this.classes = classes;
	}
	public ArrayList<FilterVO> getCitys() {
		return citys;
	}
	public void setCitys(ArrayList<FilterVO> citys) {
		this.citys = citys;
	}
}
