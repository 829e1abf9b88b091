/*
 * Declares an empty public class with no members.
 */
package com.meldetia;

public class MyTestClass {
}
