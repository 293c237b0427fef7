package com.obreto.conversion.diy.ad;

/**
 * 广告流程结束事件
 **/
public class AdCloseEvent {}
