package com.welmerex.mobiark.mdm.model;

/**
 * A location fix of the device. The document module's base screen only tests messages for this
 * type and reads none of it.
 */
public class LocationInfo {
}
