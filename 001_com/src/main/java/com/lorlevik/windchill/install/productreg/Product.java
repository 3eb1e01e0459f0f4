package com.lorlevik.windchill.install.productreg;

/**
 * One installed product recorded in the {@link ProductRegistry}.
 */
public class Product {

    private final String id_;
    private final String location_;

    Product(String id, String location) {
        id_ = id;
        location_ = location;
    }

    /** The directory the product is installed in. */
    public String getLocation() {
        return location_;
    }

    public String toString() {
        return id_ + " at " + location_;
    }
}
