/*
 * The ordinals 0 to 3 are the operation codes written into and looked up from bundles, so
 * reordering or inserting constants changes those codes.
 */
package activitytask;

public enum OperationType {
    PERFORM_CHANGE_STATUS,
    QUERY_ACTIVITY,
    PERFORM_CHANGE_SETTINGS,
    GET_CURRENT_STATUS
}
