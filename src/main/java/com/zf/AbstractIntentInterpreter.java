package com.zf;

/**
 * Interprets the intents that a widget hands to the game.
 */
public abstract class AbstractIntentInterpreter {
}
