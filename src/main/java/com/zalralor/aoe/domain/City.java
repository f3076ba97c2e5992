/*
 * Pairs a city name and code; toString gives the name, or an empty string when it is null.
 */
package com.zalralor.aoe.domain;

public class City {

    public String name;
    public String code;

    @Override
    public String toString() {
        return name == null ? "" : name;
    }
}
