package com.welmerex.mobiark.mdm.util;

/** The SDK's file and parameter cipher, as used by the device-management commands. */
public class KAesUtil extends com.welmerex.mobiark.utils.KAesUtil {
}
