/*
 * Empty deprecated subclass that adds nothing, so all behaviour comes from StrKit.
 */
package com.valtavik.http.utils;

/**
 * Any use of this type triggers compiler deprecation warnings.
 */
@Deprecated
public class StringKit extends StrKit{

}
