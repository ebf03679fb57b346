/*
 * Holds the version string that the adapter reports through getAdapterVersion and its SDK info
 * string.
 */
package com.admarvel.android.admarvelunityadsadapter;

public class UnityAdsAdapterVersion {
	static String version = "2.4.8";
}
