/*
 * Declares an empty public utility class with no fields or methods.
 */
package jd.cdyjy.jimcore.ics.utils;

public class SmileyUtils {
}
