package com.yuntongxun.ecsdk;

/** Stand-in for the closed SDK (see ECDevice): the content of a message. */
public abstract class ECMessageBody {
}
