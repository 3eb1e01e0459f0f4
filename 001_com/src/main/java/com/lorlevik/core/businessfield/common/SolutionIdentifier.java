/*
 * Lists the two solutions that a namespace identifier can report.
 */
package com.lorlevik.core.businessfield.common;

public enum SolutionIdentifier {
    WINDCHILL, INTEGRITY
}
