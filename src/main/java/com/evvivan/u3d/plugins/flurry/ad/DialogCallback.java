/*
 * Receives which button of a showDialog dialog was pressed, with that dialog's name.
 */
package com.evvivan.u3d.plugins.flurry.ad;

interface DialogCallback
{
	void onPositive(String name);
	void onNeutral(String name);
	void onNegative(String name);
}
