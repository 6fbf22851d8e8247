/*
 * Holds the install-packages permission name as a string constant.
 */
package com.dorbevia.vscrm;

public final class Manifest {
    public final static class permission {
        public final static String INSTALL_PACKAGES   = "android.permission.INSTALL_PACKAGES";
    }
}
