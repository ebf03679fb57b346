/*
 * A callback that receives an activity's request code, result code and data.
 */
package com.zf;

import android.content.Intent;

public interface ZOnActivityResultListener {

	/**
	 * @return true when the result was consumed
	 */
	public boolean onActivityResult(int request, int result, Intent data);
}
