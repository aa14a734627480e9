package com.yuntongxun.ecsdk.im;

/** Stand-in for the closed SDK: the answer to a group request or invitation. */
public enum ECAckType { AGREE, REJECT }
