/*
 * A String-to-String HashMap whose put silently drops any pair that StringUtils.areNotEmpty
 * rejects.
 */
package com.welmerex.exmobi.mam.sdk.connect.util;

import java.util.HashMap;
import java.util.Map;

public class ContHashMap extends HashMap<String, String> {
    private static final long serialVersionUID = -1277791390393392630L;

    public ContHashMap() {
        super();
    }

    public ContHashMap(Map<? extends String, ? extends String> map) {
        super(map);
    }

    @Override
    public String put(String key, String value) {
        // A rejected pair returns null, just like adding a new key, and leaves any existing
        // mapping for that key unchanged.
        if(StringUtils.areNotEmpty(key, value)) {
            return super.put(key, value);
        }
        return null;
    }
}
