/*
 * Inflates the email sign-in form, keeps references to its email, password and error fields, and
 * adds a "go" options menu. The forgot-password click and the go item both have empty handlers in
 * this class.
 */
package com.daltenia.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltenia.app.staging.R;

public class SigninEmailActivityFragment extends BaseFragment {

    /**
     * Package-private and assigned in onCreateView; nothing in this class reads them afterwards.
     */
    TextView emailField;
    TextView passwordField;
    TextView errorField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_signin_email, container, false);
        emailField = (TextView)rootView.findViewById(R.id.email);
        passwordField = (TextView)rootView.findViewById(R.id.password);
        errorField = (TextView)rootView.findViewById(R.id.signin_error);


        View forgotPassword = rootView.findViewById(R.id.forgot_password);
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the go item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_go, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_go:
                break;
            default:
                break;
        }

        // Both cases only break, so the superclass result decides whether the selection counts as
        // handled.
        return super.onOptionsItemSelected(item);
    }


}
