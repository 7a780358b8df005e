/*
 * Declares an empty class with no fields, methods or behaviour of its own.
 */
package com.aldevex.p2pclient;

public class MeizuTestReceiver {
}
