/*
 * A preference that opens a dialog with a seek bar for picking an integer between a minimum and a
 * maximum read from XML attributes, with an optional unit label beside the number. The bar itself
 * runs from 0 to max minus min, so every value passing between the bar and the stored value is
 * shifted by minValue. The value is persisted as an int only when the dialog closes with OK and
 * the change listener accepts it. The range, value and unit are carried through instance-state
 * saving in SavedState.
 */
package com.zenrotro.autoactivity.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrotro.autoactivity.R;

public class BarDialogPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    private int minValue;
    private int maxValue;
    private int value;
    private String unit;
    private SeekBar seekBar;
    private TextView valueView;
    private TextView unitView;

    /**
     * Parcel form of the preference's state; the Parcel constructor must read the fields in the
     * same order writeToParcel writes them: min, max, value, unit.
     */
    private static class SavedState extends BaseSavedState {
        int minValue;
        int maxValue;
        int value;
        String unit;

        public SavedState(Parcel source) {
            super(source);

            minValue = source.readInt();
            maxValue = source.readInt();
            value = source.readInt();
            unit = source.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeInt(minValue);
            dest.writeInt(maxValue);
            dest.writeInt(value);
            dest.writeString(unit);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    public BarDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context,attrs);
    }

    /**
     * Reads min (default 0), max (default 100) and unit (null if absent) from the
     * BarDialogPreference styleable, then sets the dialog layout and the OK and Cancel buttons;
     * both constructors call it after super.
     */
    private void initAttributes(Context context, AttributeSet set) {

        TypedArray a = context.getTheme().obtainStyledAttributes(
                set,
                R.styleable.BarDialogPreference,
                0, 0);

        minValue = a.getInteger(R.styleable.BarDialogPreference_min, 0);
        maxValue = a.getInteger(R.styleable.BarDialogPreference_max, 100);
        unit = a.getString(R.styleable.BarDialogPreference_unit);

        a.recycle();

        setDialogLayoutResource(R.layout.bar_layout);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        setDialogIcon(null);
    }

    public BarDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context,attrs);
    }

    public int getValue() {
        return value;
    }

    /**
     * Stores the value, writes it to preference storage, then calls notifyChanged so the
     * preference's displayed state is refreshed.
     */
    public void setValue(int value) {
        this.value = value;

        persistInt(this.value);

        notifyChanged();
    }

    /**
     * Binds each newly created dialog view and keeps references to the value, unit and bar views
     * for onProgressChanged and onDialogClosed.
     */
    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        TextView title = view.findViewById(R.id.bar_title);
        title.setText(this.getDialogMessage());

        valueView = view.findViewById(R.id.current_bar_value);
        unitView = view.findViewById(R.id.unit);
        seekBar = view.findViewById(R.id.seek_bar);

        seekBar.setOnSeekBarChangeListener(this);

        String t = String.valueOf(value);
        unitView.setText(unit == null ? "" : unit);
        valueView.setText(t);
        // Progress is offset by minValue; for example min 10, max 600 and value 60 give a bar max
        // of 590 and a progress of 50.
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(value - minValue);

    }

    /**
     * Cancel leaves the stored value unchanged, and the listener can veto an OK; progress 50 with
     * min 10 saves 60.
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {

            int newValue = seekBar.getProgress() + minValue;

            if(callChangeListener(newValue)) {
                setValue(newValue);
            }
        }
    }

    /**
     * Adds the min offset back so the label shows exactly what OK would save.
     */
    @Override
    public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {
        String t = String.valueOf(newValue + minValue);
        unitView.setText(unit == null ? "" : unit);
        valueView.setText(t);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {}

    @Override
    public void onStopTrackingTouch(SeekBar seek) {}

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a state of exactly the SavedState class is unpacked; anything else goes straight to
        // the superclass.
        if (state != null && state.getClass().equals(SavedState.class)) {

            SavedState myState = (SavedState) state;
            super.onRestoreInstanceState(myState.getSuperState());

            minValue = myState.minValue;
            maxValue = myState.maxValue;
            value = myState.value;
            unit = myState.unit;
        }

        else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState myState = new SavedState(superState);
        myState.minValue = minValue;
        myState.maxValue = maxValue;
        myState.value = value;
        myState.unit = unit;
        return myState;
    }

    /**
     * When restoring, reads the persisted int (0 if none); otherwise adopts the XML default from
     * onGetDefaultValue and persists it at once.
     */
    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        if(restore)
            value = getPersistedInt(0);
        else {
            value = (Integer)defaultValue;
            persistInt(value);
        }
    }

    /**
     * The XML default is read as an int, 0 when it is not defined.
     */
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }
}
