/*
 * Sets up the application. After the base class's own setup, and only in the main process, it
 * starts Crashlytics crash reporting through Fabric. It then registers a Velririx video front end
 * built from string resources, and passes the settings activity class and the value 2 to
 * base-class methods.
 */
package de.cyvinor.ranfighting;

import io.fabric.sdk.android.Fabric;

import com.eldelin.fuugo.coremobile.MobileApplication;
import com.eldelin.velririx.VelririxPlugin;
import com.crashlytics.android.Crashlytics;

public class RanApplication extends MobileApplication
{

    @Override
    public void onCreate()
    {
        super.onCreate();

        if(isMainProcess())
        {
            // for main process initialization

            readPackageName();

            readVersionName();

            launchActivity(RanSettingsActivity.class);

            findProcessName(2);

        }

    }

    private void readPackageName()
    {
        Fabric.with(this, new Crashlytics());
    }

    private void readVersionName()
    {
       // Registers the Velririx plugin with the access tokens, client name and location read from
       // string resources.
       addVideoFrontEnd(new VelririxPlugin(getString(R.string.velririx_access_token), getString(R.string.velririx_client_name), getString(R.string.velririx_access_token_live), getString(R.string.velririx_client_location)));
    }

    @Override
    public String getOctoFrontEndId()
    {
        // Fixed identifier handed back to the base class; it contains velririx, matching the
        // plugin registered in readVersionName.
        return "com.eldelin.fuugo.frontend.id.velririx";
    }

}
