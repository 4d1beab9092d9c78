/*
 * Holds two public constant strings naming operating systems.
 */
package com.brirevan.utils.system.model;

/**
 * <p>OS</p>
 * <p>操作系统</p>
 *
 */

public class Os {
    public static final String name_Android = "Android";
    public static final String name_Nucleus = "Nucleus";
}
