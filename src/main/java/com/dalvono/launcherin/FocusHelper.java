/*
 * Declares an empty class with no fields or methods.
 */
package com.dalvono.launcherin;

public class FocusHelper {

}
