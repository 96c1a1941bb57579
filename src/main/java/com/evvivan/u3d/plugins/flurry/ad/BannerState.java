/*
 * Three exclusive states: no banner, a hidden banner or a shown banner.
 */
package com.evvivan.u3d.plugins.flurry.ad;

enum BannerState
{
	NoBanner,
	Hidden,
	Shown,
}
