/*
 * Inflates three generated view-binding classes with the application's LayoutInflater and checks
 * that their fields point at real views of each layout. It checks that the warning dialog's views
 * exist and take text, that a root whose own id is bound is the same object as its field, and that
 * a bound field is the very view findViewById returns.
 */
package org.welnovel.messenger.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welnovel.messenger.web.R;

@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {

    private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

    @Test
    public void warningDialogInflatesWithItsViews() {
        WarningDialogBinding binding = WarningDialogBinding.inflate(inflater);
        assertNotNull(binding.titleImage);
        assertNotNull(binding.message1);
        assertNotNull(binding.message2);
        binding.positiveText.setText("OK");
        assertEquals("OK", binding.positiveText.getText().toString());
    }

    @Test
    public void rootWithItsOwnIdIsBoundAsThatView() {
        DeleteContactsLayoutBinding binding = DeleteContactsLayoutBinding.inflate(inflater);
        // The root is itself the deleteContactLayout view, so getRoot and the field must be one
        // object and carry that id.
        assertSame(binding.getRoot(), binding.deleteContactLayout);
        assertEquals(R.id.deleteContactLayout, binding.getRoot().getId());
        assertNotNull(binding.selectAllText);
    }

    @Test
    public void viewsTheCodeFindsByIdAreInTheLayout() {
        CellNetworkDisableBinding binding = CellNetworkDisableBinding.inflate(inflater);
        assertSame(binding.closeView, binding.getRoot().findViewById(R.id.closeView));
    }
}
