/*
 * Lets code reach the PermissionHelper of the activity it runs in.
 */
package permissions;

/** An activity that asks for permissions through a PermissionHelper. */
public interface PermissionHost {
    PermissionHelper getPermissionHelper();
}
