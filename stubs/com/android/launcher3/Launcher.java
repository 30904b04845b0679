/*
 * Stand-in for Launcher3, the launcher program that hosts the hider. Not the real launcher: only
 * the members the hider calls, enough for its loaders to run.
 */
package com.android.launcher3;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The home screen: a workspace of SCREEN_COUNT pages of COUNT_X by COUNT_Y cells. On create it
 * loads its model from its database, binds every item to a view, then calls onWorkspaceBound.
 */
public class Launcher extends Activity {

    public static final int SCREEN_COUNT = 3;
    public static final int COUNT_X = 4;
    public static final int COUNT_Y = 5;

    private LauncherModel model;
    private Workspace workspace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        model = new LauncherModel(this);
        workspace = new Workspace(this, SCREEN_COUNT, COUNT_X, COUNT_Y);
        setContentView(workspace);
        // Here the model loads and binds synchronously, before onCreate returns; Launcher3 loads
        // and binds the workspace from a background loader task.
        model.loadWorkspace();
        for (ItemInfo item : new ArrayList<>(LauncherModel.sBgDataModel.itemsIdMap.values())) {
            workspace.addInScreen(createShortcut(workspace, (ShortcutInfo) item), item);
        }
        onWorkspaceBound();
    }

    /** Called once the model's items are bound to the workspace. */
    protected void onWorkspaceBound() {
    }

    @Override
    protected void onDestroy() {
        model.getWriter().close();
        super.onDestroy();
    }

    public LauncherModel getModel() {
        return model;
    }

    public ModelWriter getModelWriter() {
        return model.getWriter();
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public View createShortcut(ViewGroup parent, ShortcutInfo info) {
        // This stub makes a plain TextView with the icon on top, where Launcher3 inflates a
        // BubbleTextView.
        TextView view = new TextView(this);
        view.setTag(info);
        applyShortcut(view, info);
        return view;
    }

    static void applyShortcut(TextView view, ShortcutInfo info) {
        view.setText(info.title);
        view.setCompoundDrawablesWithIntrinsicBounds(null,
                info.iconBitmap != null ? new BitmapDrawable(view.getResources(), info.iconBitmap) : null, null, null);
    }
}
