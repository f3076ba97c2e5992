/*
 * Holds a category reply: the item list plus the result and msg status fields.
 */
package com.zalralor.aoe.domain;

import java.util.List;

public class CategoryList {
    public List<CategoryItem> list;
    public String result;
    public String msg;
}
