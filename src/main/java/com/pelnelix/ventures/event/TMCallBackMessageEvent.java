/*
 * Plain holder with public fields for a result code, a message and an action type.
 */
package com.pelnelix.ventures.event;

public class TMCallBackMessageEvent {
    /**
     * 结果码
     */
    public int result;

    /**
     * 返回的信息
     */
    public String message;

    /**
     * 事件类型
     */
    public String action;
}
