/*
 * Builds a paged query body. toJson writes the page fields, then calls the signed helper it shares
 * with EntityRequest to add the model, a timestamp and a sign made from that same timestamp.
 */
package com.talnoza.app.net.bean;

import com.talnoza.app.util.AppUtils;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Date;

/**
 * 分页查询请求: {"model":...,"pageNumber":1,"pageSize":10,"time":...,"sign":...}
 */
public class QueryRequest<T> {

	private T model;

	/**
	 * With no setter calls, the request asks for the first page of ten rows.
	 */
	private Integer pageNumber = 1;

	private Integer pageSize = 10;

	public T getModel() {
		return model;
	}

	public void setModel(T model) {
		this.model = model;
	}

	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("pageNumber", pageNumber);
			json.put("pageSize", pageSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return signed(json, "model", model);
	}

	/** 放入数据(JSONObject原样, 其他对象经Gson)并加上时间与签名 */
	static JSONObject signed(JSONObject json, String key, Object value) {
		try {
			// A null value leaves the key out, but time and sign are still added.
			if (value != null) {
				// A JSONObject, String or Number goes in as is; any other object is serialized to
				// JSON text and reparsed, so it nests as a JSON object or array rather than a
				// quoted string.
				json.put(key, value instanceof JSONObject || value instanceof String || value instanceof Number
						? value : new JSONTokener(AppUtils.toJson(value)).nextValue());
			}
			// The sign below is computed from this exact string, so time and sign always agree
			// within one body.
			String time = AppUtils.sdf_trans_time.format(new Date());
			json.put("time", time);
			json.put("sign", EntityRequest.getRequestSign(time));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
