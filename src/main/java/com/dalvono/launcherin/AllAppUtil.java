/*
 * Declares a class with no fields, constructors or methods.
 */
package com.dalvono.launcherin;

public class AllAppUtil {

}
