/*
 * Redirects a system chooser request to this resolver screen inside the host package and rebuilds
 * it there. Callers first use isChooserIntent to recognise a chooser intent. prepareChooserIntent
 * then rewrites it in place, adding the caller's result binder, result id, request code, options
 * and virtual user as extras and pointing the component here. onCreate reads those extras back,
 * checks the target and initial intents, and hands everything to initResolver; when the target is
 * missing it finishes at once.
 */
package com.seltatra.gaia.client.stub;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.TextUtils;

import com.seltatra.gaia.LogTag;
import com.seltatra.gaia.R;

/**
 * extend {@link ResolverActivity}方式启动
 *
 */
public class HostSupervisorChooserActivity extends ResolverActivity {

    private static final String logTag = LogTag.of(HostSupervisorChooserActivity.class);

    /**
     * The action the platform puts on an intent built by createChooser, computed once when the
     * class loads.
     */
    public static final String chooserAction = Intent.createChooser(new Intent(), "").getAction();

    /**
     * A null intent makes getAction throw; the exception is swallowed and the result stays false.
     */
    public static boolean isChooserIntent(Intent intent) {
        boolean flag = false;
        try {
            if (TextUtils.equals(chooserAction, intent.getAction()) ||
                    TextUtils.equals(Intent.ACTION_CHOOSER, intent.getAction())) {
                flag = true;
            }
        } catch (Exception e) {
        }
        return flag;
    }

    public static void prepareChooserIntent(Intent intent, IBinder resultTo, String resultWho,
                                            int requestCode, Bundle options, Integer vuserId) {
        // These keys must match the ones onCreate reads. The virtual user key is left out entirely
        // when vuserId is null, so onCreate falls back to the user handle extra.
        Bundle bundle = new Bundle();
        bundle.putBinder("GaiaKey@_choose_result_to_", resultTo);
        bundle.putString("GaiaKey@_choose_result_who_", resultWho);
        bundle.putInt("GaiaKey@_choose_request_code_", requestCode);
        bundle.putBundle("GaiaKey@_choose_options_", options);
        if (vuserId != null) {
            bundle.putInt("GaiaKey@_choose_vuser_id_", vuserId);
        }

        ComponentName component = new ComponentName(
                "com.app.hider.master.locker",
                HostSupervisorChooserActivity.class.getCanonicalName());
        // This changes the caller's intent: its component is replaced, and the new extras are
        // merged into any it already has.
        intent.setComponent(component);
        intent.putExtras(bundle);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent myIntent = getIntent();
        Bundle myExtras = myIntent.getExtras();
        resultTo = myExtras.getBinder("GaiaKey@_choose_result_to_");
        resultWho = myIntent.getStringExtra("GaiaKey@_choose_result_who_");
        requestCode = myIntent.getIntExtra("GaiaKey@_choose_request_code_", -1);
        options = myIntent.getBundleExtra("GaiaKey@_choose_options_");
        // The virtual user stored by prepareChooserIntent, else the user_handle extra, else 0.
        int vuserId = myIntent.getIntExtra("GaiaKey@_choose_vuser_id_",
                myIntent.getIntExtra("android.intent.extra.user_handle", 0));

        Parcelable targetParcelable = myIntent.getParcelableExtra(Intent.EXTRA_INTENT);
        // This covers both a missing extra and one of another type; the activity closes without
        // showing anything.
        if (!(targetParcelable instanceof Intent)) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        Intent target = (Intent) targetParcelable;
        CharSequence title = myIntent.getCharSequenceExtra(Intent.EXTRA_TITLE);
        if (title == null) {
            title = getString(R.string.chooser_default_title);
        }
        Intent[] initialIntents = null;
        Parcelable[] initialParcelables = myIntent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        if (initialParcelables != null) {
            initialIntents = new Intent[initialParcelables.length];
            for (int i = 0; i < initialParcelables.length; i++) {
                // One bad element rejects the whole request instead of being skipped, so a partly
                // filled array is never passed on.
                if (!(initialParcelables[i] instanceof Intent)) {
                    super.onCreate(savedInstanceState);
                    finish();
                    return;
                }
                initialIntents[i] = (Intent) initialParcelables[i];
            }
        }

        super.initResolver(
                savedInstanceState,
                target,
                title,
                initialIntents,
                null,
                false,
                vuserId);
    }
}
