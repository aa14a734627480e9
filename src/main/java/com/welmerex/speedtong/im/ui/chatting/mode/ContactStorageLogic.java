/*
 * Declares a public class that holds no fields or methods.
 */
package com.welmerex.speedtong.im.ui.chatting.mode;

public class ContactStorageLogic {
}
