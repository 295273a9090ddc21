/*
 * Plain mutable holder for a total size, an available size, an external flag and a path; RamUtils
 * fills only the sizes.
 */
package com.dalvono.cma.cleanmemory;

public class SdMountsInfo {
	public long totalSize;
	public long availSize;
	public boolean isExternalSd = false;
	public String sdPath;
}
