package com.dalvono.cma.picwall;

/**
 * The answer of the launcher's update check: code ("100" when an update is held), description and
 * download address, as the gold box's model keeps them.
 */
public class CheckVersionModel extends com.calrenor.goldlib.upgrade.CheckVersionModel {
}
