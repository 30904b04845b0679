/*
 * Gives ModuleSync the modules listed in a raw JSON resource, keeps all of them, and tags them
 * with the LOCATED loader id. Each entry names its string and drawable resources and a UrlModule
 * subclass, which is built by reflection through its (String, Drawable, String) constructor. An
 * entry that cannot be built is logged and dropped, so one bad entry does not stop the rest.
 */
package com.seltatra.hider.modules.config;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.android.launcher3.Launcher;
import com.google.gson.Gson;
import com.seltatra.commons.utils.LogUtils;
import com.seltatra.dw.R;
import com.seltatra.hider.module.commons.UrlModule;
import com.seltatra.hider.modules.config.model.DynamicConfigList;
import com.seltatra.hider.modules.config.model.DynamicModuleConfig;
import com.seltatra.hider.modules.config.model.ModuleInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** The modules of res/raw/config_module_located.json, each placed by its location. */
public class LocatedModuleSync extends ModuleSync {
    private static final String TAG = LogUtils.makeTag(LocatedModuleSync.class);

    @Override
    protected List<ModuleInfo> filterModules(Launcher launcher, List<ModuleInfo> modules) {
        return modules;
    }

    /** Builds each entry's module class with its name, icon and url; an entry that fails is skipped. */
    @Override
    protected List<ModuleInfo> readModules(Context context) {
        DynamicModuleConfig[] configs = null;
        try (InputStream in = context.getResources().openRawResource(R.raw.config_module_located)) {
            // Gson fills DynamicConfigList's modules field from the JSON's "modules" array by
            // field name.
            configs = new Gson().fromJson(new InputStreamReader(in), DynamicConfigList.class).getModules();
        } catch (IOException e) {
            // Only closing throws it, after the config is read.
        }
        List<ModuleInfo> modules = new ArrayList<>();
        for (DynamicModuleConfig config : configs) {
            try {
                // getIdentifier gives 0 for an unknown resource name. getString(0) then throws
                // Resources.NotFoundException, a RuntimeException, and the catch turns it into a
                // skipped entry.
                String name = context.getString(context.getResources().getIdentifier(config.getName(), "string", context.getPackageName()));
                Drawable icon = context.getDrawable(context.getResources().getIdentifier(config.getIcon(), "drawable", context.getPackageName()));
                // The class must be a UrlModule subclass with a public (String, Drawable, String)
                // constructor. A missing class or constructor raises a
                // ReflectiveOperationException and a wrong type a ClassCastException, and both are
                // caught below.
                UrlModule module = (UrlModule) Class.forName(config.getModuleClass())
                        .getConstructor(String.class, Drawable.class, String.class).newInstance(name, icon, config.getUrl());
                // The id is set after construction, because the constructor takes none.
                module.setModuleId(config.getModuleId());
                modules.add(new ModuleInfo(config, module));
            } catch (ReflectiveOperationException | RuntimeException e) {
                Log.e(TAG, "module initialize error id:" + config.getModuleId(), e);
            }
        }
        return modules;
    }

    @Override
    protected String getLoaderId() {
        // The loader id is the enum's name, LOCATED.
        return ModuleLoaderId.LOCATED.toString();
    }
}
