/*
 * Declares an empty public class with no fields or methods.
 */
package com.fenletia.inc.fbvideos;

public class Logoutclass {
}
