/*
 * Carries the items of one page of type T, together with the total item count and the total page
 * count.
 */
package com.talnoza.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a paged query result.
 */
public class Page<T> {

	/**
	 * Starts as an empty list, so a fresh Page never returns null from getContent;
	 * setContent(null) can still make it null.
	 */
	private List<T> content = new ArrayList<T>();
	private Long totalElements;
	private Integer totalPages;

	public List<T> getContent() {
		return content;
	}
	public void setContent(List<T> content) {
		this.content = content;
	}
	public Long getTotalElements() {
		return totalElements;
	}
	public void setTotalElements(Long totalElements) {
		this.totalElements = totalElements;
	}
	public Integer getTotalPages() {
		return totalPages;
	}
	public void setTotalPages(Integer totalPages) {
		this.totalPages = totalPages;
	}
}
