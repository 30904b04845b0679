/*
 * Shows a chooser built in code: a title above a list with one label per candidate intent, and
 * picking one starts that intent and ends the activity. A subclass may set the result fields, then
 * calls initResolver from its own onCreate; initResolver runs Activity.onCreate itself. Choices
 * and labels are filled in the same order, so a list position indexes both.
 */
package com.seltatra.gaia.client.stub;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists, under a title, the activities that can handle an intent, and starts the one picked.
 */
public class ResolverActivity extends Activity {

    /** The caller's result routing; a requestCode of 0 or more means the caller wants a result. */
    protected IBinder resultTo;
    protected String resultWho;
    /**
     * Stays -1 until a subclass sets it, so by default no result is forwarded.
     */
    protected int requestCode = -1;
    /**
     * Passed to startActivity unchanged; null starts the activity with no options.
     */
    protected Bundle options;

    /**
     * Parallel to the shown labels: row i of the list starts choices.get(i).
     */
    private final List<Intent> choices = new ArrayList<>();

    /**
     * Runs Activity.onCreate, then shows the initial intents followed by the activities that
     * resolve target (rList when given). userId and alwaysUseOption are not used: this app runs
     * for one user and keeps no default choice.
     */
    protected void initResolver(Bundle savedInstanceState, Intent target, CharSequence title,
                                Intent[] initialIntents, List<ResolveInfo> rList,
                                boolean alwaysUseOption, int userId) {
        // Activity.onCreate runs here, so a subclass calls initResolver in place of
        // super.onCreate.
        super.onCreate(savedInstanceState);
        PackageManager pm = getPackageManager();
        List<CharSequence> labels = new ArrayList<>();
        if (initialIntents != null) {
            for (Intent initial : initialIntents) {
                // An initial intent that resolves to no activity is dropped, which keeps it out of
                // both lists.
                ActivityInfo ai = initial.resolveActivityInfo(pm, 0);
                if (ai != null) {
                    choices.add(initial);
                    labels.add(ai.loadLabel(pm));
                }
            }
        }
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the ones an
        // implicit start could reach.
        List<ResolveInfo> resolved = rList != null ? rList
                : pm.queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolved) {
            // Each choice copies target and pins it to one activity, so starting it skips
            // resolution. Example: two matches give two copies that differ only in their
            // component.
            Intent choice = new Intent(target);
            choice.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
            choices.add(choice);
            labels.add(ri.loadLabel(pm));
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(title);
        root.addView(titleView);
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener((parent, view, position, id) -> startChoice(position));
        root.addView(listView);
        setContentView(root);
    }

    /** Starts the picked intent with the options; the caller's result is forwarded to it. */
    private void startChoice(int position) {
        // Copies the stored intent so that the flag below is not added to it.
        Intent intent = new Intent(choices.get(position));
        if (requestCode >= 0) {
            // Hands the picked activity's result back to whoever started this one, so the flag is
            // added only when a result was asked for.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        startActivity(intent, options);
        // Finishing right away keeps the chooser out of the back stack.
        finish();
    }
}
