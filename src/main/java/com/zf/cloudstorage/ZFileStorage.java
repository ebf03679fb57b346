/*
 * Keeps its ZView and, on flush, calls nativeFlush on the caller's thread; nothing is written from
 * Java.
 */
package com.zf.cloudstorage;

import com.zf.ZView;

/**
 * Saves on the device's files; the engine holds the saves and writes them when flushed.
 */
public class ZFileStorage implements ZCloudStorage {

	protected ZView view;

	public ZFileStorage(ZView view) {
		this.view = view;
	}

	@Override
	public void flush() {
		nativeFlush();
	}

	public native void nativeFlush();
}
