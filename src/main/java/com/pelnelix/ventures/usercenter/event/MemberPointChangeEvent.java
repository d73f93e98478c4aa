package com.pelnelix.ventures.usercenter.event;

/**
 * Posted after MemberInfo was parsed again, so screens showing points or point hints redraw them.
 */
public class MemberPointChangeEvent {
}
