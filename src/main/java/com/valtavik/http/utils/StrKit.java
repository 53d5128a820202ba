/*
 * Declares a public class in the http utils package with no members.
 */
package com.valtavik.http.utils;

public class StrKit {

}
