package com.pelbelio.news.mobile.base.event;

/**
 * Posted when a live has been created on the server.
 */
public class LiveCreatedEvent {
}
