package com.welmerex.exmobi.mam.ui.activity.mcm;

/**
 * Settings helper of the module's base screen. BaseFragmentActivity holds a field of this type
 * and calls none of its members.
 */
public class SharedPreferencesHelper {
}
