/*
 * Keeps a user's alarms and derives from them a per-category, per-group view and a flat list of
 * one Setting per group, holding the alarm that fires soonest. parse rebuilds categories and
 * alarmSettings from userAlarms, and getAlarmSettings and delUserAlarm call it so the derived
 * views follow the list. A separate list of switched-off alarms is loaded lazily from app
 * preferences, rebuilt from each alarm's status by refreshOffAlarms and written back as JSON.
 * Switching a group on or off changes the status of every alarm in that group, then rebuilds and
 * persists the off list.
 */
package com.talnoza.app.bean;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.talnoza.app.util.AppContext;
import com.talnoza.app.util.AppUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class AlarmSetting {

	private List<Alarm> userAlarms;
	private List<Setting> alarmSettings;
	/**
	 * Category key to group name to the alarms in that group; rebuilt by parse, so edits made
	 * through the getter are lost on the next parse.
	 */
	private Map<Integer,Map<String,List<Alarm>>> categories;
	/**
	 * Stays null until getOffAlarms loads it, so code should reach it through that getter.
	 */
	private List<Alarm> offAlarms;

	private final String OFF_ALARM_KEY = "OFF_ALARM_KEY";

	public AlarmSetting() {
		this.userAlarms = new ArrayList<Alarm>();
		this.alarmSettings = new ArrayList<Setting>();
		this.categories = new HashMap<Integer, Map<String,List<Alarm>>>();
	}
	
	public void clear(){
		userAlarms.clear();
		alarmSettings.clear();
		categories.clear();
	}
	
	public void delUserAlarm(String id){
		Alarm ta = null;
		for(Alarm s : userAlarms){
			// Matches by id; only the first alarm with that id is removed.
			if(s.getId().equals(id)){
				ta = s;
				break;
			}
		}
		
		if(ta != null){
			userAlarms.remove(ta);
			parse();
		}
	}
	
	public void addUserAlarm(Alarm alarm){
		userAlarms.add(alarm);
	}
	
	public static Setting toSetting(Alarm alarm){
		
		Setting setting = new Setting();
		setting.setCategory(alarm.getCategory());
		setting.setGroup(alarm.getGroup());
		setting.setGroupCode(alarm.getGroupCode());
		setting.setType(alarm.getType());
		setting.setId(alarm.getId());
		setting.setAlarm(alarm);
		
		return setting;
	}
	
	/**
	 * Clears both derived views first, so a failure partway leaves them partly filled.
	 */
	public void parse(){
		categories.clear();
		alarmSettings.clear();
		// Grouping pass one: the same Integer category value collects all its alarms into one
		// list, with a null category kept as its own key.
		Map<Integer,List> map = new HashMap<Integer, List>();
		
		for(Alarm a : userAlarms){
			List<Alarm> l = null;
			if(map.containsKey(a.getCategory())){
				l = map.get(a.getCategory());
			}else{
				l = new ArrayList<Alarm>();
				map.put(a.getCategory(), l);
			}
			l.add(a);
		}
		
		for(Entry<Integer,List> e : map.entrySet()){
			List<Alarm> l = e.getValue();
			Map<String,List<Alarm>> m = toMap(l);
			categories.put(e.getKey(), m);
		}
		
		for(Entry<Integer,Map<String,List<Alarm>>> e : categories.entrySet()){
			
			// Alarms with a null category stay in categories but get no Setting.
			if(e.getKey() == null) continue;
			Map<String,List<Alarm>> m = e.getValue();
			for(Entry<String,List<Alarm>> e1 : m.entrySet()){
				
				// Each group yields at most one Setting, for the alarm that fires next.
				Alarm a = latestAlarm(e1.getValue());
				if(a != null){
					alarmSettings.add(toSetting(a));
				}
			}
		}
	}
	
	private Map<String,List<Alarm>> toMap(List<Alarm> alarms){
		Map<String,List<Alarm>> map = new HashMap<String, List<Alarm>>();
		String g;
		int i = 1;
		
		for(Alarm a : alarms){
			g = a.getGroup();
			// An empty or null group gets a numbered key, so each ungrouped alarm forms a group of
			// its own; for groups "a", "", "a", null the keys are a with the first and third
			// alarms, nogroup_1 and nogroup_2.
			if(TextUtils.isEmpty(g)){
				g = "nogroup_"+i++;
			}
			List<Alarm> l = map.get(g);
			if(l == null){
				l = new ArrayList<Alarm>();
				map.put(g, l);
			}
			l.add(a);
		}
		return map;
	}
	
	public Alarm latestAlarm(List<Alarm> alarms){
		
		if(alarms == null || alarms.size() == 0)
			return null;
		
		// The first alarm is returned when none has a non-negative remaining time below the
		// starting bound, so alarms already past still give a result.
		Alarm alarm = alarms.get(0);
		long min = 10000000000l;
		
		for(Alarm t : alarms){

			Long remain = t.getCirculation().remainTime();
			// Alarms with no time or a time already past cannot be chosen as soonest.
			if(remain == null || remain < 0) continue;
			if(remain < min){
				min = t.getCirculation().remainTime();
				alarm = t;
			}
		}
		return alarm;
	}

	public Map<Integer, Map<String, List<Alarm>>> getCategories() {
		return categories;
	}

	public void setCategories(Map<Integer, Map<String, List<Alarm>>> categories) {
		this.categories = categories;
	}

	public List<Setting> getAlarmSettings() {
		// Rebuilt on every call; an exception is printed and whatever the list holds by then is
		// returned.
		try {
			parse();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return alarmSettings;
	}

	public void setAlarmSettings(List<Setting> alarmSettings) {
		this.alarmSettings = alarmSettings;
	}

	public List<Alarm> getUserAlarms() {
		return userAlarms;
	}

	public void setUserAlarms(List<Alarm> userAlarms) {
		this.userAlarms = userAlarms;
	}
	
	public void refreshOffAlarms(){
		
		//现有的
		List<Alarm> alarms = getOffAlarms();
		// The cleared list is the same object as offAlarms, so the loop below refills the stored
		// list from the current statuses.
		alarms.clear();
		
		for(Alarm a : userAlarms){
			if(a.getStatus() != null && a.getStatus() == Alarm.STATUS_OFF){
				offAlarms.add(a);
			}
		}
		persistOffAlarms();
	}
	
	public void recoverOffAlarms(){
		
		// Loads the persisted off list and marks each user alarm with a matching id as off, before
		// parse and refreshOffAlarms rebuild the views and the off list from those statuses.
		for(Alarm t : getOffAlarms()){
			for(Alarm s : userAlarms){
				if(t.getId().equals(s.getId())){
					s.setStatus(Alarm.STATUS_OFF);
				}
			}
		}
		parse();
		refreshOffAlarms();
	}

	public void setOffAlarms(String id){
		
		for(Alarm a : userAlarms){
			if(a.getId().equals(id)){
				// Turns off every alarm that shares this alarm's group, not only the one with the
				// given id.
				offAlarms.addAll(switchAlarmByGroup(a.getGroup(), Alarm.STATUS_OFF));
				break;
			}
		}
		AppContext.initAlarms();
		// refreshOffAlarms rebuilds the off list from statuses, so the result depends on the
		// statuses set above rather than on the added items.
		refreshOffAlarms();
		persistOffAlarms();
	}

	public void setOnAlarms(String id){
		for(Alarm a : userAlarms){
			if(a.getId().equals(id)){
				offAlarms.removeAll(switchAlarmByGroup(a.getGroup(), Alarm.STATUS_ON));
				break;
			}
		}
		AppContext.initAlarms();
		refreshOffAlarms();
		persistOffAlarms();
	}

	public List<Alarm> switchAlarmByGroup(String group, int status){
		List<Alarm> sa = new ArrayList<Alarm>();
		for(Alarm a : userAlarms){
			// Alarms without a group are never switched here; a null group argument matches none.
			if(a.getGroup() == null) continue;
			if(a.getGroup().equals(group)){
				a.setStatus(status);
				sa.add(a);
			}
		}
		return sa;
	}
	
	public List<Alarm> getOffAlarms() {
		
		if(offAlarms == null){
			
			// The property is read only when the key exists; otherwise an empty list is started.
			if(AppContext.getInstance().getPreferences().contains(OFF_ALARM_KEY)){
				String t = AppContext.getInstance().getProperty(OFF_ALARM_KEY);
				Type type = new TypeToken<List<Alarm>>(){}.getType();
				offAlarms = AppUtils.fromJson(t, type);
			}else{
				offAlarms = new ArrayList<Alarm>();
			}
			
		}
		
		return offAlarms;
	}
	
	public void persistOffAlarms(){
		// An empty list is written too, so no alarm switched back on stays off after a restart.
		if(offAlarms != null){
			AppContext.getInstance().setProperty(OFF_ALARM_KEY, AppUtils.toJson(offAlarms));
		}
	}

	public void setOffAlarms(List<Alarm> offAlarms) {
		this.offAlarms = offAlarms;
	}

	public static class Setting{
		
		private Alarm alarm;
		
		private String id;
		private String group;
		private String groupCode;
		private Integer category;
		private Integer type;
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getGroup() {
			return group;
		}
		public void setGroup(String group) {
			this.group = group;
		}
		public String getGroupCode() {
			return groupCode;
		}
		public void setGroupCode(String groupCode) {
			this.groupCode = groupCode;
		}
		public Integer getCategory() {
			return category;
		}
		public void setCategory(Integer category) {
			this.category = category;
		}
		public Integer getType() {
			return type;
		}
		public void setType(Integer type) {
			this.type = type;
		}
		public Alarm getAlarm() {
			return alarm;
		}
		public void setAlarm(Alarm alarm) {
			this.alarm = alarm;
		}
		
		@Override
		public String toString() {
			return "Setting{" +
					"alarm=" + alarm +
					", id='" + id + '\'' +
					", group='" + group + '\'' +
					", groupCode='" + groupCode + '\'' +
					", category=" + category +
					", type=" + type +
					'}';
		}
	}
}
