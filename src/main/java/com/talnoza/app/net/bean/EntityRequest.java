/*
 * Wraps a single entity in a request body; toJson hands it to QueryRequest.signed, which nests it
 * under "entity" and adds time and sign.
 */
package com.talnoza.app.net.bean;

import com.talnoza.app.util.AppConstants;
import com.talnoza.app.util.Utils;

import org.json.JSONObject;


/**
 * 单实体请求: {"entity":...,"time":"yyyyMMddHHmmss","sign":MD5(time&SECRET)}
 */
public class EntityRequest<T> {

	private T entity;

	/**
	 * The sign is the MD5 of the time string, an ampersand, then the secret.
	 */
	public static String getRequestSign(String time) {
		return Utils.MD5(time + "&" + AppConstants.APIUris.SECRET);
	}

	public T getEntity() {
		return entity;
	}

	public void setEntity(T entity) {
		this.entity = entity;
	}

	public JSONObject toJson() {
		return QueryRequest.signed(new JSONObject(), "entity", entity);
	}
}
