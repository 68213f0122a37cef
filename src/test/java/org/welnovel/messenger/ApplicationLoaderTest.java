/*
 * Checks that the Application built from the manifest is ApplicationLoader and that it shares its
 * context through both holders. Its startup pass must leave no unpublished moment marked as
 * sending, while a published one stays untouched.
 */
package org.welnovel.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welnovel.ui.moment.db.dbmodel.MomentDM;

@RunWith(RobolectricTestRunner.class)
public class ApplicationLoaderTest {

    @Test
    public void startsFromTheManifestAndResetsOnlyUnpublishedStuckSends() {
        ApplicationLoader app = (ApplicationLoader) RuntimeEnvironment.getApplication();
        assertSame(app.getApplicationContext(), ApplicationLoader.appContext);
        assertSame(ApplicationLoader.appContext, AppContextHolder.getContext());

        MomentDM stuck = new MomentDM();
        stuck.setSending(true);
        stuck.save();
        MomentDM published = new MomentDM();
        published.setPublish(true);
        published.setSending(true);
        published.save();
        // Robolectric already ran onCreate when it built the application, before these rows
        // existed, so it is run again here to let startup see them.
        app.onCreate();

        // No unpublished row is still marked as sending, while the published one still is, so only
        // the unpublished moment was reset.
        assertEquals(0, LitePal.where("isPublish = 0 and isSending = 1").find(MomentDM.class).size());
        assertEquals(1, LitePal.where("isPublish = 1 and isSending = 1").find(MomentDM.class).size());
    }
}
