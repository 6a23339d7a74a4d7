/*
 * Spinner entry that pairs a displayed title with a type code, plus a lookup from a type code back
 * to an adapter position.
 */
package base;

import android.widget.ArrayAdapter;

/** One setting in the change-settings spinner: its title and its type code. */
public class SettingItem {
    private final String title;
    private final int type;

    public SettingItem(String title, int type) {
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    /** The position of the item with this type, or 0 when there is none. */
    public static int findPositionByType(ArrayAdapter<SettingItem> adapter, int type) {
        // Linear scan: with types [0, 1], type 1 gives 1, while an unknown type gives 0, the same
        // as a match on the first item.
        for (int i = 0; i < adapter.getCount(); ++i) {
            if (adapter.getItem(i).getType() == type)
                return i;
        }
        return 0;
    }

    @Override
    public String toString() {
        return title;
    }
}
