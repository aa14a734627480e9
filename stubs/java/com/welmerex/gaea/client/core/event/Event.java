package com.welmerex.gaea.client.core.event;

/** Stand-in for the host engine's event base type. */
public class Event {
}
