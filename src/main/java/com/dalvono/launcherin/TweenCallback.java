/*
 * Callbacks a tween reports on start, finish and each (dx, dy) step.
 */
package com.dalvono.launcherin;

interface TweenCallback
{
	void onTweenStarted();
	void onTweenFinished();
	void onTweenValueChanged(float dx, float dy);
}
