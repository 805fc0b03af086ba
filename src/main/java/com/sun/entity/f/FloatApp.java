/*
 * An empty class with no fields or methods of its own.
 */
package com.sun.entity.f;

public class FloatApp {
}
