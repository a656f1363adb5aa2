package com.ads.control.utils;

public class ClassUtil {

    /** Whether the named class can be loaded, i.e. its SDK is integrated. */
    public static boolean isClassAvailable(String className) {
        try {
            // Class.forName also runs the class's static initializers when it first loads it.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
