/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalvono.launcherin.menu.net.http.core;

public class NetActionBase {

}
