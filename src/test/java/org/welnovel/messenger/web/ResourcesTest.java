/*
 * Checks the app's string resources and assets under Robolectric. Format strings are filled with
 * the argument types and counts their callers pass, a plural entry is looked up by its resource
 * name, and two font assets are opened.
 */
package org.welnovel.messenger.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welnovel.messenger.AndroidUtilities;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Robolectric's application resolves the app's resources and assets.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void formatStringTakesTheArgumentsItsCallersPass() {
        // Of takes two integers and MuteFor takes one string.
        assertEquals("2 of 5", context.getString(R.string.Of, 2, 5));
        assertEquals("Mute for 1 hour", context.getString(R.string.MuteFor, "1 hour"));
        // a password red packet's row fills its time in, the pay password's retry says the tries left
        assertEquals("2026-12-16 23:33", AndroidUtilities.replaceTemplate("2026-12-16 23:33", context.getString(R.string.PwdRpItemTime)));
        // WrongPwdTriesLeft and CreateGroupWithUserTitle each take a single argument through
        // String.format.
        assertEquals("Wrong pay password. 4 tries left.", String.format(context.getString(R.string.WrongPwdTriesLeft), 4));
        assertEquals("New group with Ben", String.format(context.getString(R.string.CreateGroupWithUserTitle), "Ben"));
        // the password red packet's count limit passes the limit alone
        assertEquals("At most 100 red packets", String.format(context.getString(R.string.PromptMaxCount), 100));
    }

    @Test
    public void pluralFormsAreFoundByName() {
        // getIdentifier returns 0 when no resource has that name, hence the check that follows.
        int id = context.getResources().getIdentifier("Members_other", "string", context.getPackageName());
        assertNotEquals(0, id);
        assertEquals("3 members", String.format(context.getString(id), 3));
    }

    @Test
    public void fontsLoadFromAssets() throws Exception {
        // Reading one byte shows the asset exists and is not empty. The stream is closed by
        // try-with-resources.
        try (InputStream in = context.getAssets().open("fonts/rmedium.ttf")) {
            assertTrue(in.read() >= 0);
        }
        // A second font is loaded as a Typeface straight from the assets.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/PingFangBold.ttf");
        assertTrue(typeface != null);
    }
}
