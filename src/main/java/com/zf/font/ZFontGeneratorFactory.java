package com.zf.font;

/**
 * An engine service: the engine makes its font generators through it.
 */
public class ZFontGeneratorFactory {
}
