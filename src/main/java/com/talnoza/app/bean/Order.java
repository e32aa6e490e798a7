/*
 * Records an order's price and its creation and update times; all three are object types, so each
 * may be null.
 */
package com.talnoza.app.bean;

import java.util.Date;

public class Order {

	private Double price;
	private Date createTime;
	private Date updateTime;

	public Double getPrice() {
		return price;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public Date getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
