/*
 * Extra profile data keyed by a long id, Serializable for passing between components.
 */
package com.zalralor.aoe.domain;

import java.io.Serializable;

public class UserExtraInfo implements Serializable {
    public long id;
    public String name;
    public String sex;
    public String mobile;
    public String birthday;
}
