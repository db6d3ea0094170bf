/*
 * Declares an empty public class with no fields or methods.
 */
package evreren.util;

public class XSSUtil
{
}
