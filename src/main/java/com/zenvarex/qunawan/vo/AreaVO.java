/*
 * Holds one area record with an id, a name, a count and a list of ShengFenVO entries, plus string
 * keys whose values match those field names; every field stays null or zero until its setter runs.
 */
package com.zenvarex.qunawan.vo;

import java.util.ArrayList;

public class AreaVO {

	/**
	 * These keys are static but not final, so any code can reassign their values at run time.
	 */
	public static String KEY_ID="id";
	public static String KEY_NAME="name";
	public static String KEY_PROVINCELIST="provincelist";
	public static String KEY_COUNT="count";
	private int count;
	private String id;
	private String name;
	private ArrayList<ShengFenVO> provincelist;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<ShengFenVO> getProvincelist() {
		return provincelist;
	}

	public void setProvincelist(ArrayList<ShengFenVO> provincelist) {
		this.provincelist = provincelist;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
