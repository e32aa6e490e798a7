package com.talnoza.app.bean;

/**
 * The personal center figures: the same fields as CenterInfo.
 */
public class PersonalCenterInfo extends CenterInfo {
}
