/*
 * Alarm record with integer codes for type, category and status, and a toJson builder for a
 * payload. The JSON holds only name, category, group, status, type and iconType, a user object and
 * a circulation object; id, remark, ext, groupCode, alarmId and del are left out. The user object
 * carries the current app user's id from AppContext, not the user field.
 */
package com.talnoza.app.bean;

import com.talnoza.app.util.AppContext;
import com.talnoza.app.util.AppUtils;

import org.json.JSONObject;

public class Alarm {
	
	public static final int TYPE_SYSTEM = 1;
	public static final int TYPE_CUSTOM = 2;
	public static final int TYPE_MANUAL = 3;
	
	public static final int CATEGORY_DAILY = 1;
	public static final int CATEGORY_PERIOD = 2;
	public static final int CATEGORY_MANUAL = 3;
	
	public static final int STATUS_ON = 1;
	public static final int STATUS_OFF = 2;
	
	private String id;
	private String name;
	private String remark;
	private Integer type;
	private User user;
	private Integer status;
	private Integer alarmId;
	private Circulation circulation;
	private Integer category;
	private String group;
	private String ext;
	private String groupCode;
	private Integer iconType;
	private boolean del;
	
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
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public Integer getStatus() {
		// A null status is read as 0, which equals neither STATUS_ON nor STATUS_OFF.
		return status == null ? 0 : status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public Circulation getCirculation() {
		return circulation;
	}
	public void setCirculation(Circulation circulation) {
		this.circulation = circulation;
	}
	public boolean isDel() {
		return del;
	}
	public void setDel(boolean del) {
		this.del = del;
	}
	public Integer getCategory() {
		return category;
	}
	public void setCategory(Integer category) {
		this.category = category;
	}
	public String getGroup() {
		return group;
	}
	public void setGroup(String group) {
		this.group = group;
	}
	public String getExt() {
		return ext;
	}
	public void setExt(String ext) {
		this.ext = ext;
	}
	public String getGroupCode() {
		return groupCode;
	}
	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}
	public Integer getIconType() {
		return iconType;
	}
	public void setIconType(Integer iconType) {
		this.iconType = iconType;
	}
	public Integer getAlarmId() {
		return alarmId;
	}
	public void setAlarmId(Integer alarmId) {
		this.alarmId = alarmId;
	}
	
	/**
	 * Any exception is caught and printed, and the object is returned with the keys added so far.
	 * For example, a null circulation throws at the first circulation call, so the result has the
	 * plain fields and the user object, plus an empty circulation object.
	 */
	public JSONObject toJson(){
		JSONObject ent = new JSONObject();
		
		try {
			ent.put("name", name);
			ent.put("category", category);
			ent.put("group", group);
			// Writes the raw field rather than getStatus(), so a null status is not turned into 0
			// here.
			ent.put("status", status);
			ent.put("type", type);
			ent.put("iconType", iconType);
			JSONObject usr = new JSONObject();
			
			// The nested object is attached before it is filled; put stores the object itself, so
			// the id added next still shows up in the output.
			ent.put("user", usr);
			usr.put("id", AppContext.getInstance().getAppUserId());
			JSONObject c = new JSONObject();
			
			ent.put("circulation", c);
			c.put("circulate", circulation.getCirculate());
			// firstTime is sent as text made by the shared AppUtils formatter rather than as a
			// Date or epoch value.
			c.put("firstTime", AppUtils.sdf_short_6_6.format(circulation.getFirstTime()));
			c.put("period", circulation.getPeriod());
			c.put("unit", circulation.getUnit());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ent;
	}
	@Override
	public String toString() {
		return "Alarm{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", remark='" + remark + '\'' +
				", type=" + type +
				", user=" + user +
				", status=" + status +
				", alarmId=" + alarmId +
				", circulation=" + circulation +
				", category=" + category +
				", group='" + group + '\'' +
				", ext='" + ext + '\'' +
				", groupCode='" + groupCode + '\'' +
				", iconType=" + iconType +
				", del=" + del +
				'}';
	}
}
