/*
 * Activity base that offers activity results to an in-app billing helper first, ignores back
 * presses while busy, and disposes the helper when destroyed.
 */
package com.eldelin.fuugo.coremobile;

import android.content.Intent;
import android.util.Log;

import com.eldelin.fuugo.core.billing.IabHelper;

public class BaseIabActivity extends BaseActivity {

    private IabHelper iabHelper;
    private boolean backAllowed = false;
    private boolean busy = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i("BaseIabActivity", "onActivityResult() - " + requestCode + "," + resultCode + "," + data);

        // A false result from handleActivityResult means the billing helper did not take the
        // result, so it goes to the base class. When no helper is set, neither the helper nor the
        // base class sees the result.
        if (iabHelper != null && !iabHelper.handleActivityResult(requestCode, resultCode, data)) {

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {

        // While busy is true, back presses are only logged and the screen stays.
        if (!busy) {

            if (backAllowed) super.onBackPressed();

            else super.onBackPressed();
        }

        else {

            Log.i("BaseIabActivity", "onBackPressed() - something important is going on. Don't go anywhere.");
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (iabHelper != null) iabHelper.dispose();

        // The field is cleared after dispose, so a later onDestroy cannot dispose the same helper
        // again.
        iabHelper = null;
    }
}
