package com.zenvarex.qunawan.vo;

/**
 * @describe 特色
 */
public class TraitVO {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
