package com.dalvono.cma.picwall;

/**
 * The launcher's update check: the gold box's check (com.calrenor.goldlib.upgrade), which posts
 * the version form to the given address and fills the model from the reply.
 */
public class CheckVersion extends com.calrenor.goldlib.upgrade.CheckVersion {
}
