/*
 * Passes each typed get and set straight to the ZPreferences given at construction, so stored
 * values, defaults and the effect of the commit flag are all decided there. ZActivityTest shows
 * one case: an int set with commit false reaches shared preferences only when the activity pauses.
 */
package jni.bridge;

import com.zf.ZPreferences;

/**
 * The engine's door to the game's preferences.
 */
public class PreferencesBridge {

	private final ZPreferences prefs;

	public PreferencesBridge(ZPreferences prefs) {
		this.prefs = prefs;
	}

	public boolean getBooleanForKey(String key) {
		return this.prefs.getBooleanForKey(key);
	}

	public void setBooleanForKey(String key, boolean value, boolean commit) {
		this.prefs.setBooleanForKey(key, value, commit);
	}

	public int getIntForKey(String key, int defaultValue) {
		return this.prefs.getIntForKey(key, defaultValue);
	}

	public void setIntForKey(String key, int value, boolean commit) {
		this.prefs.setIntForKey(key, value, commit);
	}

	public String getStringForKey(String key) {
		return this.prefs.getStringForKey(key);
	}

	public void setStringForKey(String key, String value, boolean commit) {
		this.prefs.setStringForKey(key, value, commit);
	}
}
