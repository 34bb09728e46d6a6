/*
 * Signs the user in with an OpenID Connect server through AppAuth and hands the result to the sync
 * service. The sign-in button first needs READ_CONTACTS. Then startGoogleSignIn sends an
 * authorization-code request, and its result returns to this activity as an intent. handleIntent
 * passes that intent to the token exchange, saveAuthState stores the tokens, and fetchUserInfo
 * reads the userinfo endpoint and starts AUTHORIZE_USER. loginReceiver, registered between onStart
 * and onStop, takes the ACTION_AUTHORIZE_USER_RESULT and ACTION_LOGIN_RESULT broadcasts, asks for
 * the username, and opens UsernameActivity or MainActivity. The user fields, authState and
 * authService are shared across these callbacks.
 */
package com.daltenia.app.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltenia.app.App;
import com.daltenia.app.staging.R;

import im.ananse.sdk.common.SdkHelpers;
import im.ananse.sdk.jni.AnanseLibrary;
import im.ananse.sdk.service.AnanseEndpointSyncService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenResponse;
import net.openid.appauth.browser.BrowserWhitelist;
import net.openid.appauth.browser.Browsers;
import net.openid.appauth.browser.VersionRange;
import net.openid.appauth.browser.VersionedBrowserMatcher;
import net.openid.appauth.connectivity.ConnectionBuilder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity extends BaseActivity {
    private static final String logTag = IntroActivity.class.getSimpleName();
    /**
     * profile asks for the name and picture claims read from userinfo; offline_access asks for the
     * refresh token later taken from authState.
     */
    private static final String[] scopes = new String[]{
        "profile",
        "offline_access"
    };

    /**
     * Created on demand by onCreate, startGoogleSignIn, handleAuthorizationIntent and
     * fetchUserInfo. It is disposed and cleared after each token exchange and after each
     * successful user-info load, so each creator checks for null first.
     */
    AuthorizationService authService;
    AppAuthConfiguration configuration;
    /**
     * Set only by refreshAuthState from the stored copy; fetchUserInfo and its callbacks read it.
     */
    AuthState authState;

    /**
     * Intent actions built in onCreate from the package name; only intents carrying one of them
     * reach the authorization handling.
     */
    String authResponseAction;
    String authCancelAction;

    RelativeLayout googleButton;
    ProgressDialog progressDialog;

    Activity activity;

    private BroadcastReceiver loginReceiver;

    /**
     * Filled in onPostExecute from the userinfo response and the fresh tokens, then read by
     * loginReceiver for preferences, the user session and the sync service. They stay null until a
     * user-info load succeeds.
     */
    String userId, accessToken, refreshToken, displayName, givenName, familyName, pictureUrl, email;

    /**
     * Persists the auth state and refreshes from it.
     */
    private void saveAuthState(AuthState authState) {
        // Stored as JSON in the private AuthStatePreference file. apply updates the in-memory copy
        // at once, so the reload in refreshAuthState already sees the new state.
        SharedPreferences authPrefs = getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE);
        authPrefs.edit()
            .putString("AUTH_STATE", authState.jsonSerializeString())
            .apply();
        refreshAuthState();
    }

    /**
     * Handles incoming intents, by forwarding them to their corresponding handlers.
     */
    private void handleIntent(Intent intent) {
        // Any action other than the two authorization actions is ignored. onStart passes getIntent
        // on every start, so the USED_INTENT extra on that same intent object keeps one response
        // from being exchanged twice.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(authResponseAction) || action.equals(authCancelAction)) {
                    // ensure any existing intent is not re-handled.
                    if (!intent.hasExtra("USED_INTENT")) {
                        handleAuthorizationIntent(intent);
                        intent.putExtra("USED_INTENT", true);
                    }
                }
            }
        }
    }

    /**
     * Handles an authorization response from the authorization service.
     */
    private void handleAuthorizationIntent(Intent intent) {
        final AuthorizationResponse authResponse = AuthorizationResponse.fromIntent(intent);
        final AuthorizationException authException = AuthorizationException.fromIntent(intent);
        // Only a parsed response goes on to the token exchange; an intent that carries just an
        // exception stops here.
        if (authResponse != null || authException != null) {
            final AuthState newState = new AuthState(authResponse, authException);
            if (authResponse != null) {
                Log.i(logTag, "Handled Authorization Response");
                if (authService == null) {
                    authService = new AuthorizationService(this);
                }
                Map<String, String> additionalParam = new ArrayMap<>();
                additionalParam.put("client_secret", "YOUR_CLIENT_SECRET");
                // Trades the authorization code for tokens at the token endpoint, sending the
                // extra parameter along with the request.
                authService.performTokenRequest(authResponse.createTokenExchangeRequest(additionalParam), new AuthorizationService.TokenResponseCallback() {
                    @Override
                    public void onTokenRequestCompleted(TokenResponse tokenResponse, AuthorizationException authException) {
                        if (authException != null) {
                            Log.w(logTag, "Token Exchange failed", authException);
                        } else {
                            if (tokenResponse != null) {
                                // A successful exchange merges the tokens into newState, and
                                // saveAuthState carries it on to storage, the reload and
                                // fetchUserInfo.
                                newState.update(tokenResponse, authException);
                                saveAuthState(newState);
                                Log.i(logTag, "Token Response received");
                            }
                        }
                        // Runs after success and failure alike, so the next caller creates a fresh
                        // service.
                        authService.dispose();
                        authService = null;
                    }
                });
            }
        }
    }

    /**
     * Re-reads the persisted AuthState from SharedPreferences and fetches the user info.
     */
    private void refreshAuthState() {
        // Reloading from storage instead of keeping the passed state makes authState match the
        // stored copy.
        authState = loadAuthState();
        fetchUserInfo();
        if ((authState != null) && authState.isAuthorized()) {
        }
    }

    /**
     * Reads the persisted AuthState from SharedPreferences.
     */
    private AuthState loadAuthState() {
        AuthState result = null;
        SharedPreferences authPrefs = getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE);
        // A missing or empty value gives null, and so does JSON that fails to parse, which is
        // logged.
        String stateJsonString = authPrefs.getString("AUTH_STATE", null);
        if (!TextUtils.isEmpty(stateJsonString)) {
            try {
                result = AuthState.jsonDeserialize(stateJsonString);
            } catch (JSONException jsonException) {
                Log.e(logTag, jsonException.getMessage());
            }
        }
        return result;
    }

    /**
     * Scheme and host of the sign-in server; the AUTH_SERVER setting points them at another one.
     */
    private String authServer() {
        // Endpoint paths are appended directly to this value, so a value ending in a slash
        // produces a double slash before auth/realms.
        return PreferenceManager.getDefaultSharedPreferences(this).getString("AUTH_SERVER", "https://sso.example");
    }

    /**
     * Builds the authorization-code request and hands it to authService, which onCreate creates
     * and this makes again, with the same configuration, once a sign-in has disposed it.
     * The result comes back as an IntroActivity intent with one of the two actions below.
     */
    private void startGoogleSignIn() {
        // The third argument is the registration endpoint; it is left null, so the configuration
        // has no registration endpoint.
        final AuthorizationServiceConfiguration serviceConfig = new AuthorizationServiceConfiguration(
            Uri.parse(authServer() + "/auth/realms/app-stage/protocol/openid-connect/auth"), // authorization endpoint
            Uri.parse(authServer() + "/auth/realms/app-stage/protocol/openid-connect/token"), // token endpoint
            null);

        Uri redirectUri = Uri.parse(getApplicationContext().getPackageName() + "://oauth2callback");

        // Client id account with response type code asks for an authorization code, which
        // handleAuthorizationIntent later exchanges for tokens.
        AuthorizationRequest.Builder authRequestBuilder =
            new AuthorizationRequest.Builder(
                serviceConfig,
                "account",
                "code",
                redirectUri);

        authRequestBuilder.setScopes(Arrays.asList(scopes));
        // Null clears the verifier the builder generates by default, so neither this request nor
        // the later token exchange carries a code challenge or verifier.
        authRequestBuilder.setCodeVerifier(null);

        Map<String, String> additionalParam = new ArrayMap<>();
        additionalParam.put("client_secret", "YOUR_CLIENT_SECRET");
        authRequestBuilder.setAdditionalParameters(additionalParam);

        AuthorizationRequest request = authRequestBuilder.build();

        // Create success intent
        Intent authIntent = new Intent(getApplicationContext(), IntroActivity.class);
        authIntent.setAction(authResponseAction);
        // Both PendingIntents use the same request code, but their actions differ, so Android
        // keeps them as two separate PendingIntents. Each one reopens this activity, where
        // onNewIntent or onStart picks up the result.
        PendingIntent pendingSuccessIntent = PendingIntent.getActivity(
            this, request.hashCode(), authIntent, 0);

        // Create cancel intent
        Intent cancelIntent = new Intent(getApplicationContext(), IntroActivity.class);
        cancelIntent.setAction(authCancelAction);
        PendingIntent pendingCancelIntent = PendingIntent.getActivity(
            this, request.hashCode(), cancelIntent, 0);

        if (authService == null) {
            authService = new AuthorizationService(this, configuration);
        }
        // Opens the browser on the authorization endpoint; on success or cancel, AppAuth fires the
        // matching PendingIntent.
        authService.performAuthorizationRequest(request, pendingSuccessIntent, pendingCancelIntent);
    }

    /**
     * Needs authState loaded. Gets a usable access token from it, refreshing the token first if it
     * has expired, then reads the userinfo endpoint off the main thread. A refresh failure is only
     * logged. On success the profile fields and tokens are stored and the AUTHORIZE_USER step
     * starts.
     */
    private void fetchUserInfo() {
        if (authService == null) {
            authService = new AuthorizationService(this);
        }
        authState.performActionWithFreshTokens(authService, new AuthState.AuthStateAction() {
            @Override
            public void execute(final String accessToken, String idToken, AuthorizationException authException) {
                if (authException != null) {
                    Log.w(logTag, "Token refresh failed", authException);
                    return;
                }

                // Show progressDialog
                progressDialog.show();

                // The request runs in doInBackground; the token passed to execute arrives there as
                // tokens[0].
                new AsyncTask<String, Void, JSONObject>() {
                    @Override
                    protected JSONObject doInBackground(String... tokens) {
                        OkHttpClient client = new OkHttpClient();
                        // For a token abc the request carries the header Authorization: Bearer
                        // abc.
                        Request request = new Request.Builder()
                            .url(authServer() + "/auth/realms/app-stage/protocol/openid-connect/userinfo")
                            .addHeader("Authorization", String.format("Bearer %s", tokens[0]))
                            .build();

                        try {
                            // Any failure, including an error status or a body that is not
                            // JSON, ends with a null result.
                            Response response = client.newCall(request).execute();
                            if (!response.isSuccessful()) {
                                throw new IOException("User info failed: " + response.code());
                            }
                            String jsonBody = response.body().string();
                            Log.i(logTag, String.format("User Info Response %s", jsonBody));
                            return new JSONObject(jsonBody);
                        } catch (Exception exception) {
                            Log.w(logTag, exception);

                            // Dismiss progressDialog
                            progressDialog.dismiss();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(JSONObject userInfo) {
                        if (userInfo != null) {
                            // A key missing from the response leaves its field null; sub is the
                            // user's identifier at the sign-in server.
                            userId = userInfo.optString("sub", null);
                            displayName = userInfo.optString("name", null);
                            givenName = userInfo.optString("given_name", null);
                            familyName = userInfo.optString("family_name", null);
                            pictureUrl = userInfo.optString("picture", null);
                            email = userInfo.optString("email", null);

                            // The access token handed to execute becomes the field; after a
                            // refresh it can be newer than the stored one. The refresh token comes
                            // from authState.
                            IntroActivity.this.accessToken = accessToken;
                            IntroActivity.this.refreshToken = authState.getRefreshToken();

                            String defaultProfileUrlString = IntroActivity.this.getResources()
                                .getString(R.string.default_profile_image);
                            String qualifiedPicUrlString;

                            // Replaces everything from ?sz= onward with ?sz=100, so
                            // pic.jpg?sz=50&x=1 becomes pic.jpg?sz=100; without the marker,
                            // pic.jpg becomes pic.jpg?sz=100.
                            if (pictureUrl != null) {
                                if (pictureUrl.contains("?sz=")) {
                                    qualifiedPicUrlString = pictureUrl.substring(0, pictureUrl.indexOf("?sz=")) + "?sz=100";
                                } else {
                                    qualifiedPicUrlString = pictureUrl + "?sz=100";
                                }
                            }

                            // Releases the service after a successful load; a later sign-in
                            // creates a new one.
                            if (authService != null) {
                                authService.dispose();
                                authService = null;
                            }

                            // Writes the tokens and user id to the default preferences, the same
                            // file that holds APP_RUNNING.
                            SharedPreferences.Editor sharedPrefsEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                            sharedPrefsEditor.putString("ACCESS_TOKEN", IntroActivity.this.accessToken);
                            sharedPrefsEditor.putString("REFRESH_TOKEN", IntroActivity.this.refreshToken);
                            sharedPrefsEditor.putString("USER_ID", IntroActivity.this.userId);
                            sharedPrefsEditor.apply();

                            // Kick off the sync service to authorize the user with the backend.
                            Intent syncIntent = new Intent(getApplicationContext(), AnanseEndpointSyncService.class);
                            // loginReceiver handles the next step under
                            // ACTION_AUTHORIZE_USER_RESULT.
                            syncIntent.setAction("AUTHORIZE_USER");
                            startService(syncIntent);
                        }
                    }
                }.execute(accessToken);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_intro);

        activity = this;

        authResponseAction = getApplicationContext().getPackageName() + ".appauth.HANDLE_AUTHORIZATION_RESPONSE";
        authCancelAction = getApplicationContext().getPackageName() + ".appauth.HANDLE_AUTHORIZATION_CANCEL";

        RelativeLayout emailButton = (RelativeLayout) findViewById(R.id.signin_email_button);
        // A disabled view does not fire its click listener, so this listener does not run while
        // the button stays disabled.
        emailButton.setEnabled(false);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), SigninEmailActivity.class);
                startActivity(intent);
            }
        });

        googleButton = (RelativeLayout) findViewById(R.id.signin_google_button);
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in starts only once READ_CONTACTS is granted. Otherwise the system prompt
                // is shown with request code 1, and onRequestPermissionsResult starts sign-in on a
                // grant.
                if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS)) {
                    startGoogleSignIn();
                } else {
                    String[] permissionRequests = {Manifest.permission.READ_CONTACTS};
                    ActivityCompat.requestPermissions(activity, permissionRequests, 1);
                }
            }
        });

        // Setup progressDialog
        progressDialog = new ProgressDialog(this, R.style.AtlasAlertDialog);
        // Not cancelable, so the user cannot dismiss the spinner while requests run.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_signing_in));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);

        // Init login broadcast receiver
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();

                // ACTION_LOGIN_RESULT finishes the login, while ACTION_AUTHORIZE_USER_RESULT
                // follows the user-info step.
                if ("ACTION_LOGIN_RESULT".equals(action)) {

                    String username = intent.getStringExtra("USER_NAME");

                    // Only an empty string routes to UsernameActivity. A missing extra gives null,
                    // which takes the other branch and stores null.
                    if ("".equals(username)) {

                        // No username. Open UsernameActivity to set one up
                        Intent usernameIntent = new Intent(activity.getApplicationContext(), UsernameActivity.class);
                        // NEW_TASK with CLEAR_TASK clears the current task first, so back does not
                        // return to this screen.
                        usernameIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(usernameIntent);

                    } else {
                        // The username is saved before the session, the contacts sync and
                        // MainActivity start, all of which use the user fields fetched earlier.
                        SharedPreferences.Editor sharedPrefsEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                        sharedPrefsEditor.putString("USER_NAME", username);
                        sharedPrefsEditor.apply();

                        // Setup user Session
                        App.getMessageStore().saveUserSession(userId, username, displayName, email, pictureUrl, accessToken);

                        // Enable notifications
                        SdkHelpers.enableNotificationPrefs(getApplicationContext());

                        // Collect the contact hashes
                        ArrayList<String> contactEmailHashes = SdkHelpers.findContactsByEmail(getApplicationContext(), email);

                        // Prepare Intent as service is Async. Send contact hashes in the intent bundle
                        Bundle args = new Bundle();
                        args.putStringArrayList("HASHES", contactEmailHashes);

                        // Kick off the sync service to get contacts.
                        Intent ananseIntent = new Intent(getApplicationContext(), AnanseEndpointSyncService.class);
                        ananseIntent.setAction("GET_CONTACTS");
                        ananseIntent.putExtras(args);
                        startService(ananseIntent);

                        // Go to MainActivity
                        Intent mainIntent = new Intent(activity, MainActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainIntent);

                        // Initialize Axolotl
                        String deviceId = SdkHelpers.getDeviceId(getApplicationContext());
                        // Runs only with a known user id and a non-empty device id, which must
                        // parse as a decimal int.
                        if (userId != null && !"".equals(deviceId)) {
                            AnanseLibrary.initAxolotl(userId, Integer.parseInt(deviceId));
                        }

                    }

                } else if ("ACTION_AUTHORIZE_USER_RESULT".equals(action)) {
                    // A missing RESULT extra counts as failure.
                    boolean result = intent.getBooleanExtra("RESULT", false);
                    if (result) {
                        // On success the profile fields go to preferences, and GET_USERNAME is
                        // requested with the token and id in its extras.
                        SharedPreferences.Editor sharedPrefsEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                        sharedPrefsEditor.putString("USER_ID", userId);
                        sharedPrefsEditor.putString("ACCESS_TOKEN", accessToken);
                        sharedPrefsEditor.putString("EMAIL", email);
                        sharedPrefsEditor.putString("AVATAR_URL", pictureUrl);
                        sharedPrefsEditor.putString("NAME", displayName);
                        sharedPrefsEditor.apply();

                        // Show progressDialog while waiting for the username to be fetched
                        progressDialog.show();

                        // Kick off the sync service to get the username
                        Intent usernameIntent = new Intent(getApplicationContext(), AnanseEndpointSyncService.class);
                        usernameIntent.setAction("GET_USERNAME");

                        Bundle args = new Bundle();
                        args.putString("ACCESS_TOKEN", accessToken);
                        args.putString("USER_ID", userId);

                        usernameIntent.putExtras(args);

                        startService(usernameIntent);

                    } else {
                        // Show invalid token alert
                        AlertDialog alert = new AlertDialog.Builder(activity)
                            .setMessage(R.string.error_invalid_token)
                            .setCancelable(false)
                            .setPositiveButton(R.string.alert_button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();

                        // Finds the platform's dialog title view by its resource name so it can be
                        // recolored; the positive button is recolored the same way.
                        TextView alertTitle = (TextView) alert.findViewById(alert.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
                        alertTitle.setTextColor(getResources().getColor(R.color.atlas_color_primary_black));
                        // Buttons
                        Button btnYes = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                        btnYes.setTextColor(getResources().getColor(R.color.atlas_color_accent));
                    }
                }

                // Dismiss progressDialog
                progressDialog.dismiss();

            }
        };

        // AppAuth init. The token request goes to the AUTH_SERVER setting's scheme, which
        // AppAuth's default builder allows only when it is https.
        configuration = new AppAuthConfiguration.Builder()
            .setBrowserMatcher(new BrowserWhitelist(new VersionedBrowserMatcher("com.sec.android.app.sbrowser", Browsers.SBrowser.SIGNATURE_SET, true, VersionRange.ANY_VERSION)))
            .setConnectionBuilder(new ConnectionBuilder() {
                @Override
                public HttpURLConnection openConnection(Uri uri) throws IOException {
                    return (HttpURLConnection) new URL(uri.toString()).openConnection();
                }
            }).build();

        // Only this instance and those that startGoogleSignIn makes carry the browser whitelist.
        // The instances created lazily elsewhere use the default configuration.
        if (authService == null) {
            authService = new AuthorizationService(this, configuration);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replacing the held intent makes the getIntent call in onStart see this one. A result
        // that arrives as the intent that created the activity is handled only there.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only request code 1, from the sign-in button, is handled; other codes are ignored.
        switch (requestCode) {

            case 1: {
                // An interrupted request delivers empty arrays, which the length check treats as a
                // denial, and a denial starts nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startGoogleSignIn();
                }
                return;
            }

        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Login Receiver Init
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getApplicationContext());
        // Registered in onStart and removed in onStop, so broadcasts sent while this screen is
        // stopped are not received.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_LOGIN_RESULT");
        filter.addAction("ACTION_AUTHORIZE_USER_RESULT");
        manager.registerReceiver(loginReceiver, filter);

        // Handle a pending authorization response
        handleIntent(getIntent());
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Login receiver Clean-up
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(loginReceiver);
    }

    @Override
    protected void onDestroy() {
        // Unbinds the browser's custom tabs service that the authorization service holds.
        if (authService != null) {
            authService.dispose();
        }
        super.onDestroy();
    }
}
