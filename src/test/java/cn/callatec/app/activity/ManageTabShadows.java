/*
 * Supplies four Robolectric shadows. The three empty ones only displace Robolectric's default
 * shadows, so TabHost, TabSpec and TabActivity run their framework code. Local replaces
 * LocalActivityManager's launching with a map from tab id to ActivityController plus a pointer to
 * the controller currently resumed.
 */
package cn.callatec.app.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list and puts no indicator into the TabWidget, and the
 * real LocalActivityManager cannot launch activities under Robolectric. These shadows let TabHost, TabSpec
 * and TabActivity run their real code, and start each tab's activity with Robolectric's ActivityController
 * (created and resumed, as LocalActivityManager does; the tab being left is paused).
 * Use: {@code @Config(shadows = {ManageTabShadows.Host.class, ManageTabShadows.Spec.class, ManageTabShadows.Tabs.class, ManageTabShadows.Local.class})}.
 */
public final class ManageTabShadows {
    /**
     * Holds only nested shadow classes and is never instantiated.
     */
    private ManageTabShadows() {}

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class Spec {}

    /**
     * Extends ShadowActivityGroup so TabActivity keeps the group shadow's inherited behaviour.
     */
    @Implements(TabActivity.class)
    public static class Tabs extends ShadowActivityGroup {}

    @Implements(LocalActivityManager.class)
    public static class Local {
        /**
         * One controller per tab id, kept for the shadow's lifetime, so returning to a tab reuses
         * the same activity instead of building a new one.
         */
        private final Map<String, ActivityController<Activity>> started = new HashMap<>();
        /**
         * The controller last resumed; it is null until the first startActivity.
         */
        private ActivityController<Activity> resumed;

        @Implementation
        @SuppressWarnings("unchecked")
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<Activity> c = started.get(id);
            // The tab being left is paused before the new one resumes; starting the current tab
            // again pauses nothing.
            if (resumed != null && resumed != c) resumed.pause();
            if (c == null) {
                // The class comes from the intent's component, so the intent must name an explicit
                // class; an unknown name throws ClassNotFoundException.
                Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
                c = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
                started.put(id, c);
            } else if (resumed != c) {
                c.resume();
            }
            resumed = c;
            // The real TabHost takes the tab's content from this window.
            return c.get().getWindow();
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<Activity> c = started.get(id);
            // Returns null for an id that was never started.
            return c == null ? null : c.get();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return resumed == null ? null : resumed.get();
        }
    }
}
