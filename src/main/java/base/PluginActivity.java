/*
 * Base of the edit screens. onCreate scrubs the host's intent and its saved bundle before the
 * subclass builds its views from them. finish packs the subclass's bundle, blurb, variable names,
 * replace keys and timeout into the result, but only when the input is valid. Variable buttons are
 * bound to text fields, and a tap offers the variable names the host sent in its intent.
 */
package base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zenrotro.autoactivity.R;

import java.util.Collections;
import java.util.List;

import activitytask.ActivityTaskOperation;
import activitytask.ExtrasScrubber;

/**
 * A screen that the host opens to edit one of this plug-in's actions or conditions. When it is
 * left with valid input, the host gets the bundle, the blurb and the Tasker extras.
 */
public abstract class PluginActivity extends Activity {
    public static final String EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
    public static final String EXTRA_BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";
    public static final String EXTRA_RELEVANT_VARIABLES = "net.dinglisch.android.tasker.RELEVANT_VARIABLES";
    public static final String EXTRA_REPLACE_KEYS = "net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS";
    public static final String EXTRA_TIMEOUT = "net.dinglisch.android.tasker.extras.REQUESTED_TIMEOUT";

    /**
     * Instantiated through its no-argument constructor in hasSavedState, so every class passed in
     * needs one.
     */
    private final Class<? extends ActivityTaskOperation> operationClass;
    /** The field each variable button fills, keyed by the button's view id. */
    private final SparseArray<EditText> variableFields = new SparseArray<>();

    protected PluginActivity(Class<? extends ActivityTaskOperation> operationClass) {
        this.operationClass = operationClass;
    }

    public abstract boolean isInputValid();

    protected abstract String getBlurb();

    protected abstract Bundle buildBundle();

    protected abstract void setupViews(Bundle savedInstanceState, Bundle hostBundle);

    protected int getTimeoutMillis() {
        return 0;
    }

    protected List<String> getTags() {
        return Collections.emptyList();
    }

    protected List<String> getExtraKeys() {
        return Collections.emptyList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scrubbing comes before any extra is read, so an unreadable value from the host cannot
        // crash getBundleExtra or the subclass.
        ExtrasScrubber.scrubIntent(getIntent());
        Bundle hostBundle = getIntent().getBundleExtra(EXTRA_BUNDLE);
        // The nested bundle is scrubbed on its own; it is null when the host sends none, which
        // scrubBundle treats as nothing dropped.
        ExtrasScrubber.scrubBundle(hostBundle);
        setupViews(savedInstanceState, hostBundle);
    }

    /** True when the host's saved bundle is one that this screen's operation accepts. */
    protected boolean hasSavedState(Bundle hostBundle) {
        try {
            // A fresh operation is built on each call; any reflection failure, such as a missing
            // constructor, ends in IllegalStateException.
            return operationClass.getDeclaredConstructor().newInstance().accepts(hostBundle);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void finish() {
        // With invalid input no result is set, so the host gets the platform's default cancelled
        // result and keeps what it had.
        if (isInputValid()) {
            Bundle bundle = buildBundle();
            List<String> keys = getExtraKeys();
            // Keys are joined with single spaces, e.g. ["a", "b"] becomes "a b"; nothing is added
            // when the list is empty.
            if (!keys.isEmpty())
                bundle.putString(EXTRA_REPLACE_KEYS, TextUtils.join(" ", keys));
            Intent result = new Intent()
                    .putExtra(EXTRA_BUNDLE, bundle)
                    .putExtra(EXTRA_BLURB, getBlurb());
            List<String> tags = getTags();
            if (!tags.isEmpty())
                result.putExtra(EXTRA_RELEVANT_VARIABLES, tags.toArray(new String[0]));
            // Only a positive timeout is sent; the default 0 leaves the extra out.
            if (getTimeoutMillis() > 0)
                result.putExtra(EXTRA_TIMEOUT, getTimeoutMillis());
            setResult(RESULT_OK, result);
        }
        // Always reached, so the screen closes whether or not a result was set.
        super.finish();
    }

    protected void bindVariableButton(ImageButton button, EditText field) {
        variableFields.put(button.getId(), field);
    }

    /** Lets the user pick one of the host's variables for the field bound to this view. */
    protected void onOptionClicked(int viewId) {
        // Ids never bound through bindVariableButton find no field and are ignored.
        final EditText field = variableFields.get(viewId);
        if (field == null)
            return;
        String[] relevant = getIntent().getStringArrayExtra(EXTRA_RELEVANT_VARIABLES);
        if (relevant == null || relevant.length == 0) {
            Toast.makeText(this, R.string.no_variables, Toast.LENGTH_SHORT).show();
            return;
        }
        // Each entry is "%name\nTitle\nDescription".
        final String[] names = new String[relevant.length];
        String[] labels = new String[relevant.length];
        for (int i = 0; i < relevant.length; ++i) {
            String[] parts = relevant[i].split("\n");
            names[i] = parts[0];
            // For "%loc\nLocation\nWhere" the name is "%loc" and the label "%loc  Location"; an
            // entry with no newline serves as both.
            labels[i] = parts.length > 1 ? parts[0] + "  " + parts[1] : parts[0];
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.choose_variable)
                .setItems(labels, (dialog, which) -> field.setText(names[which]))
                .show();
    }
}
