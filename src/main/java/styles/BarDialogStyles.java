package styles;

import com.zenrotro.autoactivity.R;

public final class BarDialogStyles {
    /** The styleable attributes max, min and unit, in that order. */
    public static final int[] attrs = R.styleable.BarDialogPreference;

    private BarDialogStyles() {
    }
}
