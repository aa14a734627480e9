package com.welmerex.mobiark.mdm;

import android.app.admin.DeviceAdminReceiver;

/**
 * Stand-in for the outside MDM SDK's device-admin receiver, named in the device-admin request.
 * It takes no action of its own.
 */
public class MDMAdminReceiver extends DeviceAdminReceiver {
}
