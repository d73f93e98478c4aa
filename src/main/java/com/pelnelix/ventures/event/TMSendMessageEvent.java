/*
 * Event object that pairs an action string with a message string.
 */
package com.pelnelix.ventures.event;

public class TMSendMessageEvent {
    /**
     * 事件类型
     */
    public String action;

    /**
     * 消息内容
     */
    public String message;
}
