/*
 * Holds two application-wide constants: a debug flag and a package name.
 */
package com.jiangdg;

/** application constants.
 */
public class Contants {
    /**
     * Compile-time constant, so changing it requires recompiling the classes that read it.
     */
    public static final boolean DEBUG = true;
    public static final String PACKAGE_NAME = "com.example.easyencryption";
}
