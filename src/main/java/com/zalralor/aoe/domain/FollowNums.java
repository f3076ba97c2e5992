/*
 * Three follow-related counts for one user, each 0 until set.
 */
package com.zalralor.aoe.domain;

public class FollowNums {
    public int fansNum;
    public int favorateNum;
    public int interestNum;
}
