/*
 * Holds the app's cloud-to-device message permission name as a constant.
 */
package es.lantemex.es.apps.drcuaicap;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "es.lantemex.es.apps.drcuaicap.permission.C2D_MESSAGE";
    }
}
