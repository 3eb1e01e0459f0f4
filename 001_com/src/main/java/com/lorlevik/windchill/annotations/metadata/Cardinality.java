package com.lorlevik.windchill.annotations.metadata;

/**
 * How many objects may play a role of an association.
 */
public enum Cardinality {
    ZERO_TO_ONE, ONE, ZERO_TO_MANY, ONE_TO_MANY
}
