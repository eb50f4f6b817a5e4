package com.calnelor.fashionstore.entity;

/**
 * 消息; only named by the message requests of RetroFitRequestEngine, which read no field
 */
public class Message {
}
