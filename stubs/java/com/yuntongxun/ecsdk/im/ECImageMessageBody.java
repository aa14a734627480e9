package com.yuntongxun.ecsdk.im;

/** Stand-in for the closed SDK: an image message's content. */
public class ECImageMessageBody extends ECFileMessageBody {
}
