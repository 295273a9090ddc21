/*
 * Plain holder for one adaptation: its key code, package name and class name.
 */
package com.dalvono.cma.adapt;

public final class AdaptEntry {
	public String code;
	public String pkgName;
	public String clzName;
}
