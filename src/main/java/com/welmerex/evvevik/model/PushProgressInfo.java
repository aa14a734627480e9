/*
 * Plain public-field holder of an id, a progress class and a start time.
 */
package com.welmerex.evvevik.model;

public class PushProgressInfo {
    public String id;
    public int progressclass;
    public long starttime;
}
