/*
 * Drives the plugin's edit screens under Robolectric the way a host app would. Each test opens a
 * screen with an Intent whose action and extras use the LOCALE prefix, changes its widgets,
 * finishes it, and reads the blurb, bundle and other extras from the result. Each saved bundle is
 * checked with OperationRouter.validate and then passed back through open, to show that the screen
 * restores the same state. Bad input must give no OK result and must show a toast with the
 * matching message string.
 */
package com.zenrotro.autoactivity.ui;

import static com.zenrotro.autoactivity.Host.LOCALE;
import static com.zenrotro.autoactivity.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.zenrotro.autoactivity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import activitytask.OperationRouter;
import base.PluginActivity;

@RunWith(RobolectricTestRunner.class)
public class EditScreensTest {
    /**
     * Extra through which the host and the screens exchange variables. Each entry is one string of
     * lines: the variable name, then a label, then a description that may be empty.
     */
    private static final String RELEVANT = "net.dinglisch.android.tasker.RELEVANT_VARIABLES";

    /** Opens a screen as the host does, with the bundle it saved before, if any. */
    private static <A extends Activity> A open(Class<A> screen, String action, Bundle saved) {
        // The action is LOCALE followed by the screen kind. The saved bundle goes into the same
        // LOCALE-prefixed extra that bundle() reads, so a result's bundle can be handed straight
        // back in.
        Intent intent = new Intent(LOCALE + action);
        if (saved != null)
            intent.putExtra(LOCALE + "extra.BUNDLE", saved);
        // setup() takes the screen through create, start and resume, so the returned screen
        // already shows any restored state.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Leaves the screen and gives what the host got back, or null when nothing came. */
    private static Intent leave(Activity activity) {
        // The result is read only after finish, since the tests expect the screen to have set it
        // by then. finish is skipped when the screen already finished itself.
        if (!activity.isFinishing())
            activity.finish();
        // Any code other than RESULT_OK gives null. That includes the default canceled code left
        // when a screen refuses its input, and the bad-input test relies on it.
        return shadowOf(activity).getResultCode() == Activity.RESULT_OK ? shadowOf(activity).getResultIntent() : null;
    }

    private static Bundle bundle(Intent result) {
        return result.getBundleExtra(LOCALE + "extra.BUNDLE");
    }

    private static String blurb(Intent result) {
        return result.getStringExtra(LOCALE + "extra.BLURB");
    }

    @Test
    public void changeStatusSavesAndRestores() {
        // A null bundle opens the screen fresh, with no saved state.
        EditActivity screen = open(EditActivity.class, "action.EDIT_SETTING", null);
        ((Switch) screen.findViewById(R.id.switch1)).setChecked(true);
        Intent result = leave(screen);
        assertEquals("Start activity detection", blurb(result));
        // The boolean follows the screen kind: true in every setting test here, false for the
        // condition screen.
        assertTrue(new OperationRouter(true).validate(app(), bundle(result)));

        // Reopening with the returned bundle must set the switch back on, so saving and restoring
        // must use the same keys.
        screen = open(EditActivity.class, "action.EDIT_SETTING", bundle(result));
        assertTrue(((Switch) screen.findViewById(R.id.switch1)).isChecked());
    }

    @Test
    public void changeSettingsSavesAndRestoresAVariable() {
        FireChangeSettingsActivity screen = open(FireChangeSettingsActivity.class, "action.EDIT_SETTING", null);
        ((Spinner) screen.findViewById(R.id.spinnerSetting)).setSelection(1);
        ((EditText) screen.findViewById(R.id.editText)).setText("%conf");
        Intent result = leave(screen);
        // Spinner position 1 is the confidence threshold, as the blurb shows, and the entered
        // value is a variable name instead of a number.
        assertEquals("Set Confidence threshold to %conf", blurb(result));
        Bundle saved = bundle(result);
        // Only the value key is listed under EXTRA_REPLACE_KEYS, because the entered text is a
        // variable.
        assertEquals("com.zenrotro.activitytask.extra.VALUE",
                saved.getString(PluginActivity.EXTRA_REPLACE_KEYS));
        assertTrue(new OperationRouter(true).validate(app(), saved));

        screen = open(FireChangeSettingsActivity.class, "action.EDIT_SETTING", saved);
        assertEquals(1, ((Spinner) screen.findViewById(R.id.spinnerSetting)).getSelectedItemPosition());
        assertEquals("%conf", ((EditText) screen.findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void getStatusReturnsAtOnceWithItsVariableAndTimeout() {
        // FireGetStatus takes no input, so it is left at once and must still return OK, with a
        // blurb, a timeout of 30000 and its variable.
        Intent result = leave(open(FireGetStatus.class, "action.EDIT_SETTING", null));
        assertEquals("Get activity detection status", blurb(result));
        assertEquals(30000, result.getIntExtra(PluginActivity.EXTRA_TIMEOUT, 0));
        // The first entry starts with the name %atstatus followed by a newline, the same layout
        // the variable button reads.
        assertTrue(result.getStringArrayExtra(RELEVANT)[0].startsWith("%atstatus\n"));
        assertTrue(new OperationRouter(true).validate(app(), bundle(result)));
    }

    @Test
    public void conditionSavesAndRestoresItsLists() {
        EditConditionActivity screen = open(EditConditionActivity.class, "action.EDIT_CONDITION", null);
        ((ListView) screen.findViewById(R.id.listViewActivities)).setItemChecked(3, true);
        ((ListView) screen.findViewById(R.id.listViewActivities)).setItemChecked(4, true);
        ((ListView) screen.findViewById(R.id.listViewIgnoring)).setItemChecked(5, true);
        Intent result = leave(screen);
        // The blurb names the two checked activities in list order, joined by a comma.
        assertEquals("Walking, Running", blurb(result));
        assertEquals(2, result.getStringArrayExtra(RELEVANT).length);
        Bundle saved = bundle(result);
        // List positions are not the stored codes: activities positions 3 and 4 are saved as "7"
        // and "8", and ignoring position 5 is saved as "3".
        assertEquals(Arrays.asList("7", "8"), saved.getStringArrayList("com.zenrotro.activitytask.extra.ACTIVITIES"));
        assertEquals(Arrays.asList("3"), saved.getStringArrayList("com.zenrotro.activitytask.extra.IGNORING"));
        // false is the condition kind, matching EDIT_CONDITION.
        assertTrue(new OperationRouter(false).validate(app(), saved));

        screen = open(EditConditionActivity.class, "action.EDIT_CONDITION", saved);
        ListView activities = screen.findViewById(R.id.listViewActivities);
        assertTrue(activities.isItemChecked(3) && activities.isItemChecked(4));
        // The count check makes sure restoring checks only the saved items and no others.
        assertEquals(2, activities.getCheckedItemCount());
        assertTrue(((ListView) screen.findViewById(R.id.listViewIgnoring)).isItemChecked(5));
    }

    @Test
    public void badInputIsRefusedWithItsMessage() {
        String invalid = app().getString(R.string.invalid_input);
        // Each pair is a spinner position and a text to refuse. Position 0 gets an empty text, 9,
        // 601 and %_x; position 1 gets 101 and abc. %_x looks like a variable yet must fail,
        // unlike %conf in the save test.
        for (String[] input : new String[][]{{"0", ""}, {"0", "9"}, {"0", "601"}, {"1", "101"}, {"1", "abc"}, {"0", "%_x"}}) {
            FireChangeSettingsActivity screen = open(FireChangeSettingsActivity.class, "action.EDIT_SETTING", null);
            ((Spinner) screen.findViewById(R.id.spinnerSetting)).setSelection(Integer.parseInt(input[0]));
            ((EditText) screen.findViewById(R.id.editText)).setText(input[1]);
            // The input is the assertion message, so a failure names the value that was let
            // through.
            assertEquals(input[1], null, leave(screen));
            assertEquals(invalid, ShadowToast.getTextOfLatestToast());
        }

        // A condition with nothing checked is refused with the no_activity message.
        EditConditionActivity condition = open(EditConditionActivity.class, "action.EDIT_CONDITION", null);
        assertEquals(null, leave(condition));
        assertEquals(app().getString(R.string.no_activity), ShadowToast.getTextOfLatestToast());

        condition = open(EditConditionActivity.class, "action.EDIT_CONDITION", null);
        ((ListView) condition.findViewById(R.id.listViewActivities)).setItemChecked(2, true);
        ((ListView) condition.findViewById(R.id.listViewIgnoring)).setItemChecked(2, true);
        // Checking position 2 in both lists is refused with the activity_and_ign message.
        assertEquals(null, leave(condition));
        assertEquals(app().getString(R.string.activity_and_ign), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void variableButtonPicksOneOfTheHostsVariables() {
        FireChangeSettingsActivity screen = open(FireChangeSettingsActivity.class, "action.EDIT_SETTING", null);
        // With no relevant-variable extra from the host, the button only shows the no_variables
        // toast.
        screen.findViewById(R.id.imageButtonValueVar).performClick();
        assertEquals(app().getString(R.string.no_variables), ShadowToast.getTextOfLatestToast());

        Intent intent = new Intent(LOCALE + "action.EDIT_SETTING")
                .putExtra(RELEVANT, new String[]{"%period\nPeriod\nSeconds", "%conf\nConfidence\n"});
        screen = Robolectric.buildActivity(FireChangeSettingsActivity.class, intent).setup().get();
        screen.findViewById(R.id.imageButtonValueVar).performClick();
        // Item 1 is the second entry, and only its name before the first newline, %conf, goes into
        // the text field.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("%conf", ((EditText) screen.findViewById(R.id.editText)).getText().toString());
        // A picked variable counts as valid input, so leaving gives an OK result.
        assertFalse(leave(screen) == null);
    }
}
