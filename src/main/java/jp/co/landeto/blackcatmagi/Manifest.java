/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package jp.co.landeto.blackcatmagi;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.co.landeto.blackcatmagi.permission.C2D_MESSAGE";
    }
}
