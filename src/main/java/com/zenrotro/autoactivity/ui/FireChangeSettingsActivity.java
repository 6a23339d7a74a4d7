/*
 * Editing screen for an action that sets one of two settings, chosen in a spinner, to text typed
 * in a field. The spinner items carry types 0 and 1, which isInputValid uses to choose the allowed
 * numeric range, and buildBundle passes the text and the type to SettingsOperation. The text may
 * be a plain number or a variable reference. The button next to the field is bound with
 * bindVariableButton, and its clicks are forwarded to onOptionClicked.
 */
package com.zenrotro.autoactivity.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenrotro.autoactivity.R;

import java.util.ArrayList;
import java.util.List;

import activitytask.SettingsOperation;

import base.PluginActivity;
import base.SettingItem;

public class FireChangeSettingsActivity extends PluginActivity implements View.OnClickListener {

    private EditText valueField;
    private Spinner settingSpinner;

    @Override
    public boolean isInputValid() {

        // Empty text is rejected before any type-specific check.
        if (valueField.getText().toString().isEmpty()) {
            Toast.makeText(this, R.string.invalid_input, Toast.LENGTH_SHORT).show();
            return false;
        }

        SettingItem current = (SettingItem) settingSpinner.getSelectedItem();

        // Types 0 and 1 are the two spinner items built in setupViews; any other type passes with
        // no range check.
        switch (current.getType()) {

            // Sample period
            case 0:
                // Non-numeric text falls to the catch, where it must match a variable pattern
                // instead: a % sign, then a name of at least two word characters that neither
                // starts nor ends with an underscore, optionally followed by a parenthesised
                // number or variable; %rate and %my_rate match, %_rate does not.
                try {
                    int value = Integer.parseInt(valueField.getText().toString());

                    // Accepted numbers run from 10 to 600 inclusive, so 5 or 601 are rejected.
                    if (value < 10 || value > 600) {
                        Toast.makeText(this, R.string.invalid_input, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } catch (NumberFormatException ex) {
                    // Not a number: accept a variable reference instead
                    if(!valueField.getText().toString().matches("%[\\w&&[^_]]\\w*[\\w&&[^_]](?:\\([0-9]+\\)?|(?:\\(%[\\w&&[^_]]\\w*[\\w&&[^_]]\\))?)")) {
                        Toast.makeText(this, R.string.invalid_input, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }

                return true;
            // Confidence bar
            case 1:

                try {
                    int value = Integer.parseInt(valueField.getText().toString());

                    // Here the range is 0 to 100 inclusive; non-numbers are checked against the
                    // same variable pattern as type 0.
                    if (value < 0 || value > 100) {
                        Toast.makeText(this, R.string.invalid_input, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } catch (NumberFormatException ex) {
                    if(!valueField.getText().toString().matches("%[\\w&&[^_]]\\w*[\\w&&[^_]](?:\\([0-9]+\\)?|(?:\\(%[\\w&&[^_]]\\w*[\\w&&[^_]]\\))?)")) {
                        Toast.makeText(this, R.string.invalid_input, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }

                return true;
        }

        return true;
    }

    @Override
    protected String getBlurb() {
        return getString(R.string.blurb_change_settings, ((SettingItem) settingSpinner.getSelectedItem()).getTitle(), valueField.getText().toString());
    }

    @Override
    protected Bundle buildBundle() {
        return SettingsOperation.buildSettingsBundle(this, valueField.getText().toString(), ((SettingItem) settingSpinner.getSelectedItem()).getType());
    }

    @Override
    protected List<String> getExtraKeys() {

        List<String> keys = new ArrayList<>();
        keys.add("com.zenrotro.activitytask.extra.VALUE");

        return keys;
    }

    public FireChangeSettingsActivity() {
        super(SettingsOperation.class);
    }

    /**
     * The type numbers given here must match the cases in isInputValid; the saved value and type
     * are restored only on first creation, with the spinner position looked up by type.
     */
    @Override
    protected void setupViews(Bundle inState, Bundle outState) {

        setContentView(R.layout.fire_change_settings_activity);

        settingSpinner = findViewById(R.id.spinnerSetting);
        valueField = findViewById(R.id.editText);

        ImageButton imageButtonValueVar = findViewById(R.id.imageButtonValueVar);
        bindVariableButton(imageButtonValueVar, valueField);
        imageButtonValueVar.setOnClickListener(this);

        ArrayList<SettingItem> sItems = new ArrayList<>();

        sItems.add(new SettingItem(getString(R.string.bar_sample_period_title), 0));
        sItems.add(new SettingItem(getString(R.string.bar_conf_title), 1));

        ArrayAdapter<SettingItem> sAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sItems);

        sAdapter .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        settingSpinner.setAdapter(sAdapter);

        if (inState == null) {
            if (hasSavedState(outState)) {

                valueField.setText(outState.getString("com.zenrotro.activitytask.extra.VALUE"));
                settingSpinner.setSelection(SettingItem.findPositionByType(sAdapter, outState.getInt("com.zenrotro.activitytask.extra.TYPE")));
            }
        }
    }

    /**
     * Passes the clicked view's id to onOptionClicked; only the variable button registers this
     * listener here.
     */
    @Override
    public void onClick(View view) {
        onOptionClicked(view.getId());
    }
}
