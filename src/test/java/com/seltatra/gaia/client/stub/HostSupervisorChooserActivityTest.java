/*
 * Tests the host's own chooser screen. Two share handlers are registered for a plain-text
 * ACTION_SEND target, a chooser intent is prepared, and the activity is started. Its layout is
 * read as a title TextView at child 0 and a ListView of handler labels at child 1. A picked row
 * must start that handler with the target's extras, forwarding the result only when a request code
 * is given.
 */
package com.seltatra.gaia.client.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HostSupervisorChooserActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every resolve info registered below answers this exact intent, so the chooser lists both
     * handlers.
     */
    private final Intent target = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");

    @Before
    public void setUp() {
        addHandler("First", "com.example.first");
        addHandler("Second", "com.example.second");
    }

    private void addHandler(String label, String pkg) {
        ResolveInfo ri = new ResolveInfo();
        // nonLocalizedLabel is what the list shows, for example "First".
        ri.nonLocalizedLabel = label;
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        // The activity name becomes the class of the intent started on a pick, for example
        // com.example.second.ShareActivity.
        ri.activityInfo.name = pkg + ".ShareActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(target, ri);
    }

    private HostSupervisorChooserActivity start(Intent chooser) {
        // -1 means no request code, and the started intent then lacks
        // FLAG_ACTIVITY_FORWARD_RESULT.
        return start(chooser, -1);
    }

    private HostSupervisorChooserActivity start(Intent chooser, int requestCode) {
        // Each launch runs the chooser through prepareChooserIntent first, with its other
        // arguments left null.
        HostSupervisorChooserActivity.prepareChooserIntent(chooser, null, null, requestCode, null, null);
        return Robolectric.buildActivity(HostSupervisorChooserActivity.class, chooser).setup().get();
    }

    private static ViewGroup content(HostSupervisorChooserActivity activity) {
        // The first child of the content frame, or null when the activity set no layout.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void listsTheHandlersUnderTheTitleAndStartsThePickedOne() {
        Intent chooser = Intent.createChooser(target, "Share via");
        assertTrue(HostSupervisorChooserActivity.isChooserIntent(chooser));
        HostSupervisorChooserActivity activity = start(chooser);

        assertEquals("Share via", ((TextView) content(activity).getChildAt(0)).getText().toString());
        ListView list = (ListView) content(activity).getChildAt(1);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("First", list.getAdapter().getItem(0).toString());
        assertEquals("Second", list.getAdapter().getItem(1).toString());

        // Picks position 1, "Second", without passing a view.
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.second.ShareActivity", started.getComponent().getClassName());
        assertEquals("hello", started.getStringExtra(Intent.EXTRA_TEXT));
        // With no request code the result is not forwarded, and the chooser finishes after
        // starting the pick.
        assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void defaultTitleResultForwardingAndChooserChecks() {
        HostSupervisorChooserActivity activity = start(Intent.createChooser(target, null), 7);
        // A null title falls back to "Open with".
        assertEquals("Open with", ((TextView) content(activity).getChildAt(0)).getText().toString());
        ((ListView) content(activity).getChildAt(1)).performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Request code 7 makes the started intent forward its result to the caller.
        assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, started.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT);

        // A bare ACTION_SEND intent and null are both rejected.
        assertFalse(HostSupervisorChooserActivity.isChooserIntent(target));
        assertFalse(HostSupervisorChooserActivity.isChooserIntent(null));
    }

    @Test
    public void targetThatIsNoIntentFinishesWithoutShowing() {
        // An ACTION_CHOOSER intent with no target intent inside it.
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        HostSupervisorChooserActivity.prepareChooserIntent(chooser, null, null, -1, null, null);
        // Only create runs, since the activity finishes inside it.
        HostSupervisorChooserActivity activity = Robolectric.buildActivity(HostSupervisorChooserActivity.class, chooser).create().get();
        assertTrue(activity.isFinishing());
        assertTrue(ReflectionHelpers.<Boolean>getField(activity, "mCalled")); // Android checks Activity.onCreate ran
        // No layout was set, so the content frame has no child.
        assertNull(content(activity));
    }
}
