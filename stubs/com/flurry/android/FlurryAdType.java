package com.flurry.android;

/**
 * Stand-in for the Flurry ad service: the kind of ad about to be displayed.
 */
public enum FlurryAdType
{
	BANNER,
	FULLSCREEN,
}
