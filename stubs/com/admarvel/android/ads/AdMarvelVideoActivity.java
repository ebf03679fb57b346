package com.admarvel.android.ads;

import android.app.Activity;

/**
 * Stand-in for the AdMarvel SDK's activity for its own video ads, which the stand-in server has
 * none of: only the type is used.
 */
public class AdMarvelVideoActivity extends Activity {
}
