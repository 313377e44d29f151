/*
 * Hosts the login dialog, which fills itself with one chooser fragment per home-screen provider of
 * the application. Cancelling the dialog finishes with RESULT_CANCELED. A child activity result
 * that is RESULT_OK and carries the "LoginOK" extra, as LoginActivity sets it, finishes with
 * RESULT_OK and passes the request's roundtrip data address back to the caller.
 */
package com.eldelin.fuugo.coremobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.eldelin.fuugo.core.subscription.WallConfig;
import com.eldelin.fuugo.core.ui.dialogs.LoginDialogFragment;
import com.eldelin.fuugo.core.ui.dialogs.LoginListener;
import com.eldelin.fuugo.fragment.FragmentProvider;

public class LoginChooserActivity extends FragmentActivity
{
    private LoginDialogFragment loginDialog;
    /**
     * Set to 22 when the auth mode uses a login wall and to 23 otherwise.
     */
    private int loginRequestCode;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        loginDialog = new LoginDialogFragment.LoginDialogBuilder().setSize(1).build();
        loginDialog.setListener(new LoginListener()
        {
            @Override
            public void onCancel()
            {
                Log.i("LoginChooserActivity", "onDialogCancel()");
                finishCancelled();
            }

            @Override
            public void onShown()
            {
                // Choosers are added only once the dialog is shown, one fragment for each
                // home-screen provider, in the order getHomeScreens returns them.
                if (loginDialog != null)
                {
                    for (FragmentProvider chooser : ((MobileApplication) getApplication()).getHomeScreens())
                    {
                        loginDialog.addChooser(chooser.createFragment());
                    }
                }
            }
        });

        if (((MobileApplication) getApplication()).getAuthMode().getWallType() == WallConfig.WallType.LOGINWALL)
        {
            // The dialog background is enabled only for the login-wall mode.
            loginDialog.enableBackground();
            loginRequestCode = 22;
        } else
        {
            loginRequestCode = 23;
        }

        loginDialog.show(getSupportFragmentManager(), "com.eldelin.fuugo.core.tag.login.dialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.i("LoginChooserActivity", "onActivityResult() " + requestCode + " " + resultCode + " " + data);

        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, including a cancelled login, leaves this activity and its dialog open.
        if (resultCode == Activity.RESULT_OK && data.hasExtra("LoginOK"))
        {
            finishWithResult();
        }
    }

    /**
     * finishes the process with the data addresses included in the result
     */
    private void finishWithResult()
    {
        Intent result = new Intent();

        if (getIntent().hasExtra("com.eldelin.fuugo.core.extras.id.data.address.roundtrip"))
        {
            final Parcelable rtAddress = getIntent().getExtras().getParcelable("com.eldelin.fuugo.core.extras.id.data.address.roundtrip");
            result.putExtra("com.eldelin.fuugo.core.extras.id.data.address.roundtrip", rtAddress);
        }

        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * finishes the process with indication that the user cancelled it
     */
    private void finishCancelled()
    {
        final Intent result = new Intent();
        setResult(Activity.RESULT_CANCELED, result);
        finish();
    }
}
