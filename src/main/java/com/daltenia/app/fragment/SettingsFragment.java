/*
 * Shows one of two preference screens, chosen by the hosting activity's intent action: the
 * security screen for the PREFS_SECURITY action, and otherwise the general screen, where the login
 * entry is titled with the stored email. While resumed it listens for shared-preference changes.
 * Switching fingerprint unlock on asks for confirmation and can revert it, and switching push
 * notifications off logs a Firebase Analytics event.
 */
package com.daltenia.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.daltenia.app.activity.BaseActivity;
import com.daltenia.app.staging.R;

import im.ananse.sdk.common.ErrorCode;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener{

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String action = getActivity().getIntent().getAction();

        // The action can be null when the activity starts without one, so it is checked before
        // equals. The security path casts the host to BaseActivity.
        if(action !=null && action.equals("com.daltenia.app.prefs.PREFS_SECURITY")) {
            // Load the preferences from an XML resource
            addPreferencesFromResource(R.xml.pref_security);
            ((BaseActivity) getActivity()).setTitle(R.string.pref_title_security);
        } else {
            // Load the preferences from an XML resource
            addPreferencesFromResource(R.xml.pref_general);
            getActivity().setTitle(R.string.title_settings);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // With no stored email, the title ends in the logged_in_as text followed by a single
            // space.
            String email = prefs.getString("EMAIL", "");
            Preference pref = getPreferenceScreen().findPreference(getString(R.string.pref_key_log_in));
            pref.setTitle(getString(R.string.logged_in_as) +  " " + email);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume, so changes are handled only while this screen
        // is in the foreground.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // getView is available here because onResume follows view creation.
        ListView lv = ((ListView)getView().findViewById(android.R.id.list));
        lv.setDivider(getResources().getDrawable(R.drawable.divider));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
        // Only a switch to true opens the dialog; switching off passes without a prompt.
        if(getString(R.string.pref_key_security_fingerprint_unlock).equals(key)) {
            Boolean newValue = sharedPreferences.getBoolean(key, false);
            if(newValue) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.alert_message_fingerprint)
                        .setCancelable(false)
                        .setNegativeButton(R.string.alert_button_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel writes false back, which fires this listener again;
                                // because the value is now false, that second callback shows no
                                // dialog.
                                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(key, false).apply();
                                        dialog.dismiss();
                                onCreate(null);
                            }
                        })
                        .setPositiveButton(R.string.alert_button_enable, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Enable only closes the dialog and keeps the stored true value.
                                dialog.dismiss();
                            }
                        }).show();

                TextView textView = (TextView) alertDialog.findViewById(alertDialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
                textView.setTextColor(getResources().getColor(R.color.atlas_color_primary_black));
                Button cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                cancelButton.setTextColor(getResources().getColor(R.color.atlas_color_accent));
                Button enableButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                enableButton.setTextColor(getResources().getColor(R.color.atlas_color_accent));
            }
        } else if (getString(R.string.pref_key_push_notification_switch).equals(key)) {
            Boolean newValue = sharedPreferences.getBoolean(key, false);
            // Logs only when the switch becomes false. The event is named after
            // ErrorCode.PushNotificationDeny and carries its code, a reason text and the package
            // name.
            if(!newValue) {
                Bundle params = new Bundle();
                params.putInt("Code", ErrorCode.PushNotificationDeny.getCode());
                params.putString("Reason", "Push notification denied");
                params.putString("AppName", getActivity().getPackageName());
                FirebaseAnalytics.getInstance(getActivity()).logEvent(ErrorCode.PushNotificationDeny.name(), params);
            }
        }
    }
}
