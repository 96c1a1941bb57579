package com.flurry.android;

/**
 * Stand-in for the Flurry ad service: where a fetched ad is drawn.
 */
public enum FlurryAdSize
{
	BANNER_TOP,
	BANNER_BOTTOM,
	FULLSCREEN,
}
