package com.lorlevik.windchill.annotations.metadata;

/**
 * The database column type of a generated property.
 */
public enum ColumnType {
    DEFAULT, BLOB
}
