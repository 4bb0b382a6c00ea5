/*
 * Integer codes for the user's gender: female and male.
 */
package com.zalrano.hydrocoach.share.utils;

public interface BaseConsts$Gender {
    int FEMALE = 1;
    int MALE = 2;
}
