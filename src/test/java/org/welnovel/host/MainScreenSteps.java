package org.welnovel.host;

import android.view.View;

import com.google.gson.Gson;

import org.welnovel.ui.moment.SignedInScreen;

import stubs.server.Store;

/** Test support (no tests of its own): the signed-in main screen driven by the start's steps. */
public abstract class MainScreenSteps extends SignedInScreen {

    /** Fills one of the stand-in's tables (a Store field) from JSON, as an operator writes state.json. */
    protected void table(String name, String json) {
        synchronized (server.store()) {
            try {
                java.lang.reflect.Field field = Store.class.getField(name);
                field.set(server.store(), new Gson().fromJson(json, field.getType()));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            server.store().save();
        }
    }

    /** A step of the start command, once what it acts on shows. */
    protected void step(String step) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                AppStart.perform(activity, step);
                AppStart.settle(300);
                return;
            } catch (IllegalStateException e) {
                if (System.currentTimeMillis() > end) {
                    StringBuilder trees = new StringBuilder(step);
                    for (View window : AppStart.windows(activity)) {
                        trees.append('\n').append(AppStart.viewTree(window));
                    }
                    throw new AssertionError(trees.toString(), e);
                }
                AppStart.settle(200);
            }
        }
    }

    protected boolean shows(String text) {
        return AppStart.reachable(activity).stream().anyMatch(w -> AppStart.find(w, text) != null);
    }
}
