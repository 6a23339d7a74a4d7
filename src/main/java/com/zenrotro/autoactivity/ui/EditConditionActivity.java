/*
 * Editing screen for a condition on detected activity types, built from two multi-choice lists
 * over the same eight types: those to match and those to ignore. setupViews fills both lists and
 * re-checks items from a stored bundle. isInputValid demands at least one matched type and no type
 * checked in both lists. buildBundle collects the checked type ids of each list as strings and
 * hands both lists to QueryActivityOperation.
 */
package com.zenrotro.autoactivity.ui;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.zenrotro.autoactivity.R;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;
import java.util.List;

import activitytask.QueryActivityOperation;

import notification.ActivityTypeItem;

import base.PluginActivity;

public final class EditConditionActivity extends PluginActivity {

    private ListView activitiesList;
    private ListView ignoringList;

    public EditConditionActivity() {
        super(QueryActivityOperation.class);
    }

    /**
     * Shows a long toast and returns false at the first rule that fails; true comes back only when
     * both rules pass.
     */
    @Override
    public boolean isInputValid() {

        int selectedActivities = activitiesList.getCheckedItemCount();
        if(selectedActivities == 0) {
            Toast.makeText(this, getResources().getString(R.string.no_activity), Toast.LENGTH_LONG).show();
            return false;
        }

        // An activity may not be both selected and ignored
        int itemCount = activitiesList.getCount();
        // Every row is scanned, so a single type checked in both lists rejects the whole input.
        for(int i=0; i<itemCount; ++i) {

            if(activitiesList.isItemChecked(i) && ignoringList.isItemChecked(i)) {
                Toast.makeText(this, getResources().getString(R.string.activity_and_ign), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        return true;
    }

    @Override
    protected String getBlurb() {

        // getCheckedItemPositions can hold positions whose flag is false after being unchecked, so
        // each flag is tested before appending.
        SparseBooleanArray positions = activitiesList.getCheckedItemPositions();

        StringBuilder sb = new StringBuilder();

        int count = positions.size();
        for(int i=0; i<count; ++i) {
            int k = positions.keyAt(i);
            if(positions.get(k)) {
                sb.append(activitiesList.getItemAtPosition(k));
                sb.append(", ");
            }
        }

        // Strips the trailing separator: two checked items labelled A and B give "A, B", and
        // nothing checked gives an empty string.
        String s = sb.toString();
        if(s.endsWith(", "))
            s = s.substring(0,s.length()-2);

        return s;
    }

    @Override
    protected Bundle buildBundle() {

        // as gets ids of matched types and ig ids of ignored types, each as the decimal string of
        // the type id, e.g. id 7 becomes "7".
        ArrayList<String> as = new ArrayList<>();
        ArrayList<String> ig = new ArrayList<>();

        SparseBooleanArray positions = activitiesList.getCheckedItemPositions();

        int count = positions.size();
        for(int i=0; i<count; ++i) {
            int k = positions.keyAt(i);
            if(positions.get(k)) {
                ActivityTypeItem a = (ActivityTypeItem)activitiesList.getItemAtPosition(k);
                as.add(Integer.toString(a.getTypeId()));
            }
        }

        positions = ignoringList.getCheckedItemPositions();

        count = positions.size();
        for(int i=0; i<count; ++i) {
            int k = positions.keyAt(i);
            if(positions.get(k)) {
                ActivityTypeItem p = (ActivityTypeItem)ignoringList.getItemAtPosition(k);
                ig.add(Integer.toString(p.getTypeId()));
            }
        }

        return QueryActivityOperation.buildQueryBundle(this,as,ig);
    }

    @Override
    protected void setupViews(Bundle inState, Bundle outState) {

        setContentView(R.layout.condition_activity);

        ArrayList<ActivityTypeItem> aItems = new ArrayList<>();

        // The order added here fixes the list positions that blurbs, bundles and restoring all
        // read by index.
        aItems.add(new ActivityTypeItem(DetectedActivity.IN_VEHICLE, getString(R.string.in_vehicle)));
        aItems.add(new ActivityTypeItem(DetectedActivity.ON_BICYCLE, getString(R.string.on_bike)));
        aItems.add(new ActivityTypeItem(DetectedActivity.ON_FOOT, getString(R.string.on_foot)));
        aItems.add(new ActivityTypeItem(DetectedActivity.WALKING, getString(R.string.walking)));
        aItems.add(new ActivityTypeItem(DetectedActivity.RUNNING, getString(R.string.running)));
        aItems.add(new ActivityTypeItem(DetectedActivity.STILL, getString(R.string.still)));
        aItems.add(new ActivityTypeItem(DetectedActivity.TILTING, getString(R.string.tilting)));
        aItems.add(new ActivityTypeItem(DetectedActivity.UNKNOWN, getString(R.string.unknown)));

        // Both adapters wrap the same item list, so position i is the same activity type in both
        // lists, which the overlap check in isInputValid relies on.
        ArrayAdapter<ActivityTypeItem> aAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice,aItems);
        ArrayAdapter<ActivityTypeItem> iAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice,aItems);

        activitiesList = findViewById(R.id.listViewActivities);
        activitiesList.setAdapter(aAdapter);
        activitiesList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        ignoringList = findViewById(R.id.listViewIgnoring);
        ignoringList.setAdapter(iAdapter);
        ignoringList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Saved choices are restored only on first creation; each stored string must parse as an
        // integer, since Integer.parseInt throws otherwise, and every item whose type id matches
        // one of them is checked.
        if (inState == null) {
            if (hasSavedState(outState)) {

                ArrayList<String> as = outState.getStringArrayList("com.zenrotro.activitytask.extra.ACTIVITIES");
                ArrayList<String> ig = outState.getStringArrayList("com.zenrotro.activitytask.extra.IGNORING");

                if(as != null) {
                    int activityCount = activitiesList.getCount();
                    for (int i = 0; i < activityCount; ++i) {
                        ActivityTypeItem it = (ActivityTypeItem) activitiesList.getItemAtPosition(i);
                        for (String a : as) {
                            if (it.getTypeId() == Integer.parseInt(a))
                                activitiesList.setItemChecked(i,true);
                        }
                    }
                }

                if(ig != null) {
                    int igc = ignoringList.getCount();
                    for (int i = 0; i < igc; ++i) {

                        ActivityTypeItem it = (ActivityTypeItem) ignoringList.getItemAtPosition(i);

                        for (String igv : ig) {
                            if (it.getTypeId() == Integer.parseInt(igv))
                                ignoringList.setItemChecked(i,true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each tag string is a variable name, a title and a description separated by newlines; the
     * first tag has an empty description.
     */
    @Override
    protected List<String> getTags() {

        List<String> ret = new ArrayList<>();
        ret.add("%atactivity\n" + getString(R.string.atactivity_title) + "\n");
        ret.add("%atconf\n" + getString(R.string.atconf_title) + "\n" + getString(R.string.atconf_desc));

        return ret;
    }
}
