/*
 * Plain holder for one package offer: price, duration and validity period, all kept as strings.
 */
package com.synerex.phonecloudplatform.bean;

/**
 * 套餐信息
 */
public class PackagesInfo {

	private String price;// 价格
	private String last;// 时长
	private String discount;// 有效期

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getLast() {
		return last;
	}

	public void setLast(String last) {
		this.last = last;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}
}
