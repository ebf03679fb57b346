package com.zf.cloudstorage;

/**
 * The engine's save storage.
 */
public interface ZCloudStorage {

	/**
	 * Writes what is still pending.
	 */
	public void flush();
}
