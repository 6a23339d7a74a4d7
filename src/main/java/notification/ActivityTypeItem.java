/*
 * Pairs an activity type id with its label; toString returns the label, so list adapters show it
 * while code reads the id.
 */
package notification;

/** One detected-activity type in the condition screen's lists. */
public class ActivityTypeItem {
    private final int typeId;
    private final String label;

    public ActivityTypeItem(int typeId, String label) {
        this.typeId = typeId;
        this.label = label;
    }

    public int getTypeId() {
        return typeId;
    }

    @Override
    public String toString() {
        return label;
    }
}
