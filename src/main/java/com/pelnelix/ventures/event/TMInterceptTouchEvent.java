/*
 * Event object that carries a single string in one public field.
 */
package com.pelnelix.ventures.event;

public class TMInterceptTouchEvent {
    /**
     * 页面传来的数据
     */
    public String data;
}
