/*
 * Declares a class with no fields or methods.
 */
package com.calnelor.fashionstore.util;

public class LogUtils{
}
