/*
 * Extends PhoneStateListener and keeps a sound player; none of the call-state methods is
 * overridden.
 */
package com.zf;

import android.telephony.PhoneStateListener;

/**
 * Receives the call-state changes that ZView registers it for.
 */
public class ZPhoneStateListener extends PhoneStateListener {

	protected ZSoundPlayer soundPlayer;

	public ZPhoneStateListener(ZSoundPlayer soundPlayer) {
		this.soundPlayer = soundPlayer;
	}
}
