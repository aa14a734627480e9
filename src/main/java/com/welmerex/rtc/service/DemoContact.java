package com.welmerex.rtc.service;

import com.welmerex.rtc.service.store.dataobj.ContactEntity;

/**
 * A contact of the demo contact list.
 */
public class DemoContact extends ContactEntity {
}
