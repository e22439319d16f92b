/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package ca.drasavik.admin.kuaichedriver;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "ca.drasavik.admin.kuaichedriver.permission.C2D_MESSAGE";
    }
}
