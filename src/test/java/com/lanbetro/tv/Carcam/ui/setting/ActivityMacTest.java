/*
 * Opens the MAC address screen under Robolectric, with and without a MAC stored under mac in
 * preferences. It checks the formatted address and the title, and that tapping the row copies the
 * address to the clipboard and shows the copy toast.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityMacTest {

    @Test
    public void showsStoredMacAndCopiesItOnTap() {
        // The stored lowercase form without separators is shown uppercase in colon-separated
        // pairs.
        new PreferencesUtil(RuntimeEnvironment.getApplication()).setString("mac", "a1b2c3d4e5f6");
        activity_mac screen = Robolectric.setupActivity(activity_mac.class);
        TextView mac = screen.findViewById(R.id.macTv);
        assertEquals("A1:B2:C3:D4:E5:F6", mac.getText().toString());
        assertEquals(screen.getString(R.string.Mac_address), ((TextView) screen.findViewById(R.id.titleTv)).getText());

        screen.findViewById(R.id.macRl).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("A1:B2:C3:D4:E5:F6", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(screen.getString(R.string.copyok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsUnknowWithoutMac() {
        // With no mac stored, the screen shows the literal unknow.
        activity_mac screen = Robolectric.setupActivity(activity_mac.class);
        assertEquals("unknow", ((TextView) screen.findViewById(R.id.macTv)).getText().toString());
    }
}
