package com.obreto.conversion.diy.loginAndVip.model;

/**
 * 用户信息变化的事件
 */
public class UserEvent {
}
