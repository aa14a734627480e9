package com.welmerex.mobiark;

import java.lang.reflect.Field;

/** Clears the SDK's singletons, which keep the context they were made with, so each test has its own. */
public class Singletons {

	public static void clear(Class<?> owner, String... fields) throws Exception {
		for (String name : fields) {
			Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}
}
