/*
 * A string-keyed registry over a HashMap: put replaces any earlier object under the same key, and
 * get returns null for an absent key.
 */
package com.zf;

import java.util.HashMap;
import java.util.Map;

/**
 * The services registered by ZView, read by the engine under their JNI keys.
 */
public class ZJNIManager {

	private final Map<String, Object> objects = new HashMap<String, Object>();

	public void put(String key, Object object) {
		this.objects.put(key, object);
	}

	public Object get(String key) {
		return this.objects.get(key);
	}
}
