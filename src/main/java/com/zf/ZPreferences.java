/*
 * Wraps one private SharedPreferences file and one long-lived editor. Setters stage values on that
 * editor and commit only when asked, while the getters read the stored file. A value set without
 * commit therefore reads back as its old value until flush() runs.
 */
package com.zf;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SharedPreferences of one name. A value set without commit waits for flush().
 */
public class ZPreferences {

	private final SharedPreferences preferences;
	private final SharedPreferences.Editor editor;

	public ZPreferences(Context context, String name) {
		this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		// One editor for the object's whole life, so puts staged by different setters are all
		// written by a single flush.
		this.editor = this.preferences.edit();
	}

	public boolean getBooleanForKey(String key) {
		// An absent key reads as false here, as 0 or the given default for ints, and as null for
		// strings.
		return this.preferences.getBoolean(key, false);
	}

	public int getIntForKey(String key) {
		return getIntForKey(key, 0);
	}

	public int getIntForKey(String key, int defaultValue) {
		return this.preferences.getInt(key, defaultValue);
	}

	public String getStringForKey(String key) {
		return this.preferences.getString(key, null);
	}

	public void setBooleanForKey(String key, boolean value, boolean commit) {
		this.editor.putBoolean(key, value);
		if (commit) {
			// A true commit writes this value together with everything staged earlier on the same
			// editor.
			flush();
		}
	}

	public void setIntForKey(String key, int value, boolean commit) {
		this.editor.putInt(key, value);
		if (commit) {
			flush();
		}
	}

	public void setStringForKey(String key, String value, boolean commit) {
		this.editor.putString(key, value);
		if (commit) {
			flush();
		}
	}

	public void flush() {
		// commit writes synchronously on the calling thread; its boolean result is not returned to
		// the caller.
		this.editor.commit();
	}
}
