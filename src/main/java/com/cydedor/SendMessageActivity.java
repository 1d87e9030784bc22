/*
 * Lets the user send a text to a phone number by opening a chat app's send link. Country dialing
 * codes are read from a JSON asset on a background thread, parsed with Gson, and shown in a
 * spinner, with the SIM's country preselected. On click, the selected dial code, the typed number
 * and the encoded message are joined into a URL and opened in one target package if it can handle
 * it. Ads start unless the ad-removed preference is set.
 */
package com.cydedor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydedor.Adapter.CountryCodeAdapter;
import com.cydedor.Models.CountryCode;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SendMessageActivity extends BaseActivity {
    private Button _sendMessageButton;
    private EditText _message;
    private EditText _number;
    private Spinner _countryCode;
    private CountryCodeAdapter _countryCodeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _sendMessageButton = findViewById(R.id.SendMessageButton);
        _message = findViewById(R.id.textMessage);
        _number = findViewById(R.id.TextToNumber);
        _countryCode = findViewById(R.id.countryCode);
        _sendMessageButton.setOnClickListener(view -> SendMessage_Click());
        SetCountryCodes();
        if (!AppPreferences.getInstance(getApplicationContext()).isAdRemoved()) {
            StartAds();
        }
    }

    private void SetCountryCodes() {
        // Reading and parsing the asset happen on a plain thread; the adapter and selection are
        // applied back on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<CountryCode> countryCodes = GetCountryCodes();
                    runOnUiThread(() -> {
                        _countryCodeAdapter = new CountryCodeAdapter(SendMessageActivity.this, countryCodes);
                        _countryCode.setAdapter(_countryCodeAdapter);

                        // Preselect the country matching the SIM card
                        String networkCountry = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
                        if (!Helper.empty(networkCountry) && _countryCodeAdapter.CountryCodes.size() > 0) {
                            for (CountryCode code : _countryCodeAdapter.CountryCodes) {
                                // Both sides are lowercased, so a SIM ISO of "gb" matches a code
                                // of "GB". The loop stops at the first match.
                                if (code.code.toLowerCase().equals(networkCountry.toLowerCase())) {
                                    _countryCode.setSelection(_countryCodeAdapter.CountryCodes.indexOf(code));
                                    break;
                                }
                            }
                        }
                    });
                } catch (Exception ex) {
                    // Any failure while loading or parsing is shown to the user as a short toast
                    // with the exception message.
                    runOnUiThread(() -> Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show());
                }
            }
        }).start();
    }

    /**
     * Sizes the buffer from available(), reads the asset once and decodes it with the platform
     * default charset. An IOException leaves the result as the empty string.
     */
    public String LoadData(String inFile) {
        String tContents = "";

        try {
            InputStream stream = getAssets().open(inFile);

            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            tContents = new String(buffer);
        } catch (IOException e) {
        }

        return tContents;

    }

    private List<CountryCode> GetCountryCodes() {
        String json = LoadData("isd_country_code.json");
        // The anonymous TypeToken subclass keeps the generic list type so Gson builds CountryCode
        // objects, not plain maps.
        return new Gson().fromJson(json, new TypeToken<ArrayList<CountryCode>>() {
        }.getType());
    }

    private void SendMessage_Click() {
        PackageManager packageManager = getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);
        try {

            // The dial code and the trimmed number are joined with no separator. For example,
            // dial_code "44" and " 7700900123 " give phone=447700900123, and the text "hi there"
            // is encoded as hi+there. If the codes have not loaded yet, the exception is caught
            // and nothing happens.
            String url = "https://api.whatsapp.com/send?" + "phone=" + _countryCodeAdapter.CountryCodes.get(_countryCode.getSelectedItemPosition()).dial_code + _number.getText().toString().trim() + "&text=" + URLEncoder.encode(_message.getText().toString(), "UTF-8");
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
            // The activity starts only when the target package resolves the intent; otherwise the
            // click is silently ignored.
            if (i.resolveActivity(packageManager) != null) {
                startActivity(i);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public int LayoutId() {
        return R.layout.send_message;
    }

    @Override
    protected int GetGoogleBottomAdId() {
        return R.string.send_message_top_banner;
    }

    public void StartAds() {
        try {
            InitializeAdView();
            InitializeAdaptiveBanner();
        } catch (Exception e) {
        }
    }

    public void StopAds() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StopAds();
    }

    private void InitializeAdView() {
    }
}
