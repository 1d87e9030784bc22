/*
 * Help screen that shows fixed step-by-step instructions, written as an HTML string and converted
 * to styled text for its text view.
 */
package com.cydedor;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class HelpActivity extends AppCompatActivity {

    public final String AppPackageName = "WhatsApp";
    private TextView youtubeLink, helpText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);

        helpText = this.findViewById(R.id.HelpText);
        helpText.setText(GetHelpText(), TextView.BufferType.SPANNABLE);
    }

    private Spanned GetHelpText(){

        String appname = getString(R.string.app_name);
        // Only the big, b and br tags are used; the br tags make the line breaks between steps.
        String html = "<big>" +
                "<b>Step1:</b> Remove whatsapp from background running applications. Make sure whatsapp is not running in the background.<br><br>" +
                "<b>Step2:</b> Activate \"Pause it\".<br>" + "" +
                "<b></b> Now Whatsapp will not have internet. Enjoy the other apps without distraction.<br><br>" +
                "";
        return FromHtml(html);
    }

    private Spanned FromHtml(String html){
        // API 23 and below use the one-argument fromHtml; newer versions pass
        // FROM_HTML_MODE_COMPACT, which separates block elements with single line breaks.
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.M)
        {
            return Html.fromHtml(html);
        }
        else
        {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
        }
    }

    private Spanned GetLinkText(){

        String link = "<big>You can also see a demo on youtube by clicking here<br></big>";
        final String reviewUrlLink = "http://www.google.com";

        return  FromHtml("<a href=\"" + reviewUrlLink + "\">" + link + "</a>");

    }
}
