/*
 * Tests SendMessageActivity. Its country spinner is filled from a JSON asset by background work,
 * with the SIM's country preselected. A list that fails to parse is reported in a toast, and Send
 * builds a chat link only when some installed app handles it. The open helper sets the SIM country
 * before setup and waits until the spinner has an adapter.
 */
package com.cydedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cydedor.Adapter.CountryCodeAdapter;
import com.cydedor.Models.CountryCode;
import com.cydedor.Models.JsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendMessageTest extends AppTestBase {

    private static SendMessageActivity open(String simCountry) throws InterruptedException {
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimCountryIso(simCountry);
        SendMessageActivity screen = Robolectric.buildActivity(SendMessageActivity.class).setup().get();
        Spinner spinner = screen.findViewById(R.id.countryCode);
        // The list arrives from background work, so setup returns before the adapter is set.
        waitFor(() -> spinner.getAdapter() != null);
        return screen;
    }

    private static String selected(SendMessageActivity screen) {
        Spinner spinner = screen.findViewById(R.id.countryCode);
        // Reads the country name at the selected position from the adapter's public list.
        return ((CountryCodeAdapter) spinner.getAdapter()).CountryCodes.get(spinner.getSelectedItemPosition()).name;
    }

    @Test
    public void countryCodesComeFromTheAssetWithTheSimCountryPreselected() throws Exception {
        SendMessageActivity screen = open("in");
        Spinner spinner = screen.findViewById(R.id.countryCode);
        CountryCodeAdapter adapter = (CountryCodeAdapter) spinner.getAdapter();
        // More than 200 entries shows that the whole asset was loaded.
        assertTrue(adapter.getCount() > 200);
        assertEquals("India", selected(screen));
        View row = adapter.getView(spinner.getSelectedItemPosition(), null, spinner);
        assertEquals("+91", ((TextView) row.findViewById(R.id.code)).getText().toString());
        assertEquals("India", ((TextView) row.findViewById(R.id.CountryName)).getText().toString());

        // Upper-case and lower-case ISO codes both match, and an empty code leaves the first entry
        // selected.
        assertEquals("Germany", selected(open("DE")));
        assertEquals(0, ((Spinner) open("").findViewById(R.id.countryCode)).getSelectedItemPosition());

        // The dial_code JSON key maps straight onto the field of the same name.
        CountryCode india = JsonHelper.JsonDeserialize("{\"name\": \"India\", \"code\": \"IN\", \"dial_code\": \"+91\"}", CountryCode.class);
        assertEquals("+91", india.dial_code);
    }

    /** The screen as it runs when its country list asset cannot be parsed. */
    public static class DamagedAssetScreen extends SendMessageActivity {
        @Override
        public String LoadData(String inFile) {
            // Returning text that is not a JSON array makes the country list fail to parse.
            return "not a list";
        }
    }

    @Test
    public void aCountryListThatFailsToParseIsReported() throws Exception {
        Robolectric.buildActivity(DamagedAssetScreen.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast carries the parser's own error text.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("BEGIN_ARRAY"));
    }

    @Test
    public void sendOpensTheChatAppsLinkOnlyWhenInstalled() throws Exception {
        SendMessageActivity screen = open("in");
        ((EditText) screen.findViewById(R.id.TextToNumber)).setText(" 9876543210 ");
        ((EditText) screen.findViewById(R.id.textMessage)).setText("hi & bye");
        screen.findViewById(R.id.SendMessageButton).performClick();
        // Nothing handles the link yet, so no activity starts.
        assertNull(nextStarted());

        PackageManager pm = screen.getPackageManager();
        ComponentName chat = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        shadowOf(pm).addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        filter.addDataAuthority("api.whatsapp.com", null);
        // Registers an activity in com.whatsapp that handles https links on api.whatsapp.com,
        // which is the host the send link uses.
        shadowOf(pm).addIntentFilterForActivity(chat, filter);
        screen.findViewById(R.id.SendMessageButton).performClick();
        Intent send = nextStarted();
        assertEquals("com.whatsapp", send.getPackage());
        // Spaces around the number are trimmed and the selected country's +91 is put in front. The
        // message is form-encoded, so & becomes %26 and spaces become +.
        assertEquals(Uri.parse("https://api.whatsapp.com/send?phone=+919876543210&text=hi+%26+bye"), send.getData());
    }
}
