/*
 * Keeps the AssetManager it was given in a protected field; it plays nothing itself.
 */
package com.zf;

import android.content.res.AssetManager;

/**
 * An engine service: the engine calls it through ZJNIManager.
 */
public class ZSoundPlayer {

	protected AssetManager assetManager;

	public ZSoundPlayer(AssetManager assetManager) {
		this.assetManager = assetManager;
	}
}
