/*
 * Wraps a single keyword name string with a getter and setter.
 */
package com.talnoza.app.bean;

public class KnowledgeKeyword {

	private String name;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
