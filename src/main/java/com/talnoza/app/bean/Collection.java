/*
 * Wraps a single Knowledge item and carries no other data.
 */
package com.talnoza.app.bean;

public class Collection {

	private Knowledge knowledge;

	public Knowledge getKnowledge() {
		return knowledge;
	}
	public void setKnowledge(Knowledge knowledge) {
		this.knowledge = knowledge;
	}
}
