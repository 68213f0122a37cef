/*
 * Holds two checks of the debug screen's helpers. The first starts two servers on separate free
 * ports with separate state files and points the app at the usual one. It then enters the custom
 * server's address in the debug screen's custom-IP dialog. A code request sent afterwards must
 * land only on the custom server, and the connection manager must report that address. The second
 * check packs a logs folder with two subfolders, each holding a file of the same name, and expects
 * both files to be kept under their subfolder paths.
 */
package org.welnovel.ui.ptactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.FileCompressor;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.LaunchActivity;

import stubs.server.StandInServer;

/** A custom address set on the debug screen takes the account's next connection. */
@RunWith(RobolectricTestRunner.class)
public class DebugFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer usual;
    private StandInServer custom;
    private final int account = UserConfig.selectedAccount;

    @Before
    public void setUp() throws Exception {
        AppStart.forgetAccounts(account);
        usual = StandInServer.start(0, new File(folder.getRoot(), "usual.json"));
        custom = StandInServer.start(0, new File(folder.getRoot(), "custom.json"));
        // Only the usual server's port goes into the system property, so any request that reaches
        // the custom server must have followed the address set in the dialog.
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(usual.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        ConnectionsManager.getInstance(account).cleanup();
        usual.close();
        custom.close();
    }

    @Test
    public void customAddressTakesTheNextConnection() throws Exception {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        DebugFragment fragment = new DebugFragment();
        assertTrue(activity.presentFragment(fragment));
        AppStart.settle(200);
        View row = AppStart.find(fragment.getFragmentView(), LocaleController.getString("CustomIp", R.string.CustomIp));
        assertNotNull(row);
        // Climbs from the label to the view whose parent is the RecyclerView, which is the list
        // row itself, and clicks that row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        AppStart.settle(100);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The host is the loopback address, written with a space on each side. The final check
        // expects it without the spaces, so the entry must be trimmed.
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        ((EditText) dialog.findViewById(R.id.ipView)).setText(" " + host + " ");
        ((EditText) dialog.findViewById(R.id.portView)).setText(String.valueOf(custom.getPort()));
        ((AlertDialog2) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TlTypes.SendCodeRequest request = new TlTypes.SendCodeRequest();
        request.phone_number = "+1 555 0186";
        CompletableFuture<Object> reply = new CompletableFuture<>();
        // The future completes with either the error or the response. If an error comes back, the
        // cast to EmptyVariant fails and the test fails.
        ConnectionsManager.getInstance(account).sendRequest(request, (response, error) -> reply.complete(error != null ? error : response), 11);
        String hash = ((TlTypes.EmptyVariant) reply.get(60, TimeUnit.SECONDS)).phone_code_hash;
        // The phone code hash must be known to the custom server's store and unknown to the usual
        // one, which shows where the request went.
        assertTrue(custom.store().codes.containsKey(hash));
        assertFalse(usual.store().codes.containsKey(hash));
        assertEquals(host + ":" + custom.getPort(), ConnectionsManager.getInstance(account).getCurrentAddress());
    }

    /** The logs folder packed as "all logs" keeps the files of one name from its subfolders. */
    @Test
    public void packedFolderKeepsFilesOfOneNameFromEachSubfolder() throws Exception {
        File logs = folder.newFolder("logs");
        for (String sub : new String[]{"a", "b"}) {
            File dir = new File(logs, sub);
            assertTrue(dir.mkdir());
            // Each subfolder gets an app.log file whose content is the subfolder's name, so the
            // two files share a name but not a path.
            Files.writeString(new File(dir, "app.log").toPath(), sub);
        }
        // The list is mutable, and its only item is the logs folder itself.
        File zip = new FileCompressor().compressSync(new File(folder.getRoot(), "logs.zip").getPath(), new ArrayList<>(List.of(logs)));
        assertNotNull(zip);
        Set<String> names = new TreeSet<>();
        try (ZipFile archive = new ZipFile(zip)) {
            archive.stream().forEach(entry -> names.add(entry.getName()));
        }
        // The names are relative to the logs folder and keep the subfolder, so neither app.log
        // replaces the other. The set comparison ignores the order of entries in the archive.
        assertEquals(Set.of("a/app.log", "b/app.log"), names);
    }
}
