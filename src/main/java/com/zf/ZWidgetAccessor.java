/*
 * Holds one intent interpreter; setIntentInterpreter replaces any earlier one and stores null as
 * given.
 */
package com.zf;

/**
 * The engine's door to the home-screen widget.
 */
public class ZWidgetAccessor {

	protected AbstractIntentInterpreter intentInterpreter;

	public void setIntentInterpreter(AbstractIntentInterpreter interpreter) {
		this.intentInterpreter = interpreter;
	}
}
