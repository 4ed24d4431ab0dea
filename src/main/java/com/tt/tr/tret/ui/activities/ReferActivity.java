/*
 * Shows the user's stored referral code and lets them share a promotional message through six
 * buttons. onCreate reads the code once from user preferences into referCode and makes the
 * activity the click listener of every button. onClick then builds one ACTION_SEND text intent,
 * appends the code when there is one, and uses the clicked view's id to choose how to launch it.
 * Some buttons aim the intent at one app package and fall back to a toast; the others open a
 * system chooser.
 */
package com.tt.tr.tret.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tt.tr.tret.R;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;

public class ReferActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Each of these layouts acts as a button, and all of them go to onClick below, which tells
     * them apart by view id.
     */
    LinearLayout referWhatsApp, referMessenger, referEmail, referSMS;
    LinearLayout shareFacebook, shareTwitter;

    TextView referCodeShow;
    /**
     * Read once in onCreate. A null or empty value means there is no referral, so the screen shows
     * a fallback string and the shared text leaves out the code line.
     */
    private String referCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure at any setup step is only printed and the steps after it are skipped, so any
        // button registered later would have no click listener.
        try{
            setContentView(R.layout.activity_refer);

            referCode = new PreferManagerUser(this).getKeyUserReferCode();

            getSupportActionBar().setTitle("Referral & Share");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            referCodeShow = findViewById(R.id.referCodeShow);
            referCodeShow.setText(TextUtils.isEmpty(referCode) ? getString(R.string.no_referral_available) : referCode);

            referWhatsApp = findViewById(R.id.referWhatsApp);
            referWhatsApp.setOnClickListener(this);

            referMessenger = findViewById(R.id.referMessenger);
            referMessenger.setOnClickListener(this);

            referEmail = findViewById(R.id.referEmail);
            referEmail.setOnClickListener(this);

            referSMS = findViewById(R.id.referSms);
            referSMS.setOnClickListener(this);

            shareFacebook = findViewById(R.id.shareFacebook);
            shareFacebook.setOnClickListener(this);

            shareTwitter = findViewById(R.id.shareTwitter);
            shareTwitter.setOnClickListener(this);

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
            // The action bar's up arrow arrives as android.R.id.home and closes this screen. Any
            // other item, or an exception here, falls through to the superclass handling.
            if(item.getItemId() == android.R.id.home){
                this.finish();
                return true;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        try{
            // The message is rebuilt on every click, and the store link is built from
            // getPackageName, so it always names this app's own package.
            String dataToShare =
                    "Trill Retailer" + "\n" +
                            "\"Make Your Shop Online in 2 Minutes.\""+ "\n" +
                            "http://play.google.com/store/apps/details?id=" + getPackageName();

            // For example, with referCode "AB12" the text gets a fourth line ending in AB12; with
            // no code it stays three lines.
            if(!TextUtils.isEmpty(referCode)){
                dataToShare =
                        dataToShare + "\n" +
                                "Use this Refer Code : " + referCode;
            }

            // One intent is built here and then adjusted for each button. The fallback branches
            // reuse it and change only the target package, so the text extra carries over
            // unchanged.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, dataToShare);

            switch (view.getId()){
                case R.id.referWhatsApp :
                {
                    // Setting a package limits delivery to that one app. If it is not installed,
                    // startActivity throws ActivityNotFoundException, which is caught and replaced
                    // by the toast.
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    intent.setType("text/plain");
                    intent.setPackage("com.whatsapp");
                    try {
                        startActivity(intent);
                    }
                    catch (Exception ex){
                        Toast.makeText(this, "Please install WhatsApp to Refer !", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case R.id.referMessenger :
                {
                    intent.setType("text/plain");
                    intent.setPackage("com.facebook.orca");
                    try {
                        startActivity(intent);
                    }
                    catch (Exception ex){
                        // When the first package cannot take the intent, the same intent is
                        // retried against a second package before the code gives up with a toast.
                        intent.setPackage("com.facebook.mlite");
                        try {
                            startActivity(intent);
                        }
                        catch (Exception exc){
                            Toast.makeText(this, "Please install Messenger to Refer !", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case R.id.referEmail :
                {
                    // This MIME type differs from the text/plain used by the other buttons and so
                    // changes which apps the chooser offers. No package is set, so the user picks
                    // one.
                    intent.setType("application/octet-stream");
                    startActivity(Intent.createChooser(intent, "Refer via mail"));
                    break;
                }
                case R.id.referSms :
                {
                    intent.setType("text/plain");
                    // No package is set here, so the chooser lists every app that accepts plain
                    // text.
                    startActivity(Intent.createChooser(intent, "Refer via message"));
                    break;
                }
                case R.id.shareFacebook :
                {
                    intent.setType("text/plain");
                    intent.setPackage("com.facebook.katana");
                    try {
                        startActivity(intent);
                    }
                    catch (Exception ex){
                        // This is the same two-step retry as the messaging case: a second package
                        // is tried first, and the toast appears only if both fail.
                        intent.setPackage("com.facebook.lite");
                        try {
                            startActivity(intent);
                        }
                        catch (Exception exc){
                            Toast.makeText(this, "Please install Facebook to Share !", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case R.id.shareTwitter :
                {
                    intent.setType("text/plain");
                    intent.setPackage("com.twitter.android");
                    try {
                        startActivity(intent);
                    }
                    catch (Exception ex){
                        Toast.makeText(this, "Please install Twitter to Share !", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
        catch (Exception e){
            // Any other failure while building or launching the intent is only printed, so the
            // click then has no visible effect.
            e.printStackTrace();
        }
    }
}
