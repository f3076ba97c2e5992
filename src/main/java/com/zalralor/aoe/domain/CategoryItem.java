/*
 * Pairs a category id with its name; toString returns the name, even when it is null.
 */
package com.zalralor.aoe.domain;

public class CategoryItem {
    public String id;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
