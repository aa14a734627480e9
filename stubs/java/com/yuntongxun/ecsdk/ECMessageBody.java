package com.yuntongxun.ecsdk;

/** Stand-in for the closed SDK (no network): the content of a message. */
public abstract class ECMessageBody {
}
