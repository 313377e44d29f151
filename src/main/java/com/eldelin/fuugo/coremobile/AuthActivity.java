/*
 * Screen that starts an authorization flow for one module, looked up by an id passed in the
 * launching intent. onCreate disables the PIN field and the authorize button, then asks the
 * application for the matching ModuleController. It proceeds only when that controller exists,
 * isEnabled() is false, and its priority is 1. In every other case it logs and finishes. startAuth
 * stores the controller so that onPinClick can later send the typed PIN through it, and a back
 * press returns RESULT_CANCELED.
 */
package com.eldelin.fuugo.coremobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.eldelin.fuugo.module.ModuleTag;
import com.eldelin.fuugo.module.ModuleController;
import com.eldelin.fuugo.module.ModuleOptions;

public class AuthActivity extends Activity {

    private ModuleController provider;

    private ModuleOptions session;

    private Button authorizeButton;
    private EditText pinInput;
    private WebView webView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.i("AuthActivity", "onCreate() - " + this);

        setContentView(AppResources.AppLayoutRes.activity_auth);

        webView = (WebView) findViewById(AppResources.AppIdRes.webview);

        pinInput = (EditText)findViewById(AppResources.AppIdRes.pin);
        // Both input controls start disabled, and nothing in this class enables them again.
        pinInput.setEnabled(false);

        authorizeButton = (Button) findViewById(AppResources.AppIdRes.authorizeButton);
        authorizeButton.setEnabled(false);

        String version = getIntent().getStringExtra("com.eldelin.fuugo.core.authactivity.some_id");
        MobileApplication app = (MobileApplication) getApplication();
        // This local variable shadows the field of the same name; the field is assigned only in
        // startAuth.
        ModuleController provider = app.getExtension(version);

        if (provider != null) {

            if (!provider.isEnabled()) {

                // The priority value selects the flow, and only 1 is handled; any other value ends
                // the screen.
                int authType = provider.getPriority();

                switch (authType) {

                    case 1: {

                        startAuth(provider);
                        break;
                    }

                    default: {

                        Log.i("AuthActivity", "... - ERROR - unknown auth type: " + authType);
                        finish();
                        break;
                    }
                }
            }

            else {

                Log.i("AuthActivity", "... - WARNING - already authenticated: " + provider);
                finish();
            }
        }

        else {

            Log.e("AuthActivity", "... - ERROR - unknown provider: " + version);
            finish();
        }
    }

    /**
     * Stores the controller in the field before registering, so later clicks use the same one.
     */
    private void startAuth(ModuleController provider) {

        this.provider = provider;
        provider.register(new ModuleTag() {});
    }

    public void onPinClick(View v) {

        // provider is set only by startAuth, so this click depends on that having run first.
        provider.sendRequest(session, pinInput.getText().toString(), new ModuleTag() {});
    }

    @Override
    public void onBackPressed() {

        Log.i("AuthActivity", "onBackPressed()");

        // An empty intent goes back with the cancelled code, so the caller sees no data.
        Intent result = new Intent();
        setResult(RESULT_CANCELED, result);

        finish();
    }
}
