package com.brilavan.core.kinetic.futils;

/**
 * Names after obfuscation. This build is not obfuscated: classes keep their names and methods
 * have no mapping.
 */
public class OBFileUtils {
    private static final OBFileUtils instance = new OBFileUtils();

    public static OBFileUtils getInstance() {
        return instance;
    }

    public String getMappingPath(String className) {
        // The class name comes back unchanged.
        return className;
    }

    public String getMethodMappingPath(String className, String methodName) {
        // Every class and method pair gives "".
        return "";
    }
}
