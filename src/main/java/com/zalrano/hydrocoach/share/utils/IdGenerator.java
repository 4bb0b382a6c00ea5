/*
 * Builds paths ending in a random long ID drawn from one shared SecureRandom, adding a slash
 * separator only when the path lacks a trailing one.
 */
package com.zalrano.hydrocoach.share.utils;

import java.security.SecureRandom;
import java.util.Random;

public class IdGenerator {

    private static final Random random = new SecureRandom();

    public static long generate() {
        return random.nextLong();
    }

    /**
     * Negative IDs keep their minus sign in the resulting path.
     */
    public static String appendId(String pathUrl, long id) {
        StringBuilder builder = new StringBuilder(pathUrl);
        if (!pathUrl.endsWith("/"))
            builder.append("/");

        return builder.append(id).toString();
    }

    public static String getPathWithAutoAppendedId(String pathUrl) {
        return appendId(pathUrl, generate());
    }

}
