/*
 * A minimal user record with id, full name and avatar.
 */
package com.zalralor.aoe.domain;

public class UserExt {
    public String id;
    public String fullname;
    public String avatar;
}
