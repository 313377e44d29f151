package com.eldelin.fuugo.coremobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldelin.fuugo.core.utils.DataAddress;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.server.CsmStandIn;
import stubs.server.StandInServers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Start-up: the launcher's splash screen waits for the catalog and hands over to its first page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SplashActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServers.start();
    }

    /**
     * Walks the tree depth-first, parent before children; a TextView counts only by its own
     * visibility, so one inside a GONE parent is still collected.
     */
    static void texts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Runs the splash screen until it starts the next screen, and returns that screen's intent. */
    public static Intent launch(SplashActivity splash) throws Exception {
        Intent next = null;
        // Gives up after 60 s of wall-clock time; getNextStartedActivity removes the intent it
        // returns, so a later call sees the other started activity.
        for (long end = System.currentTimeMillis() + 60000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        return next;
    }

    /** Starts the app from the launcher and opens the first page it hands over to. */
    static HomeActivity openFirstPage() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = launch(splash);
        // The splash screen must hand over to HomeActivity and finish itself.
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void launcherReachesTheFirstPageOfTheCatalog() throws Exception {
        HomeActivity home = openFirstPage();
        List<String> shown = new ArrayList<>();
        texts(home.findViewById(R.id.section_root), shown);
        assertTrue(shown.toString(), shown.contains("Open Ring"));
        assertTrue(shown.toString(), shown.contains("Films"));
        assertEquals(View.GONE, home.findViewById(R.id.tableLayout_nav_right_button).getVisibility());
    }

    @Test
    public void octoshapeDeepLinkOpensThePlayerOverTheFirstPage() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:18080/octoshape/clip.m3u8"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        Intent player = launch(splash); // the last one started comes first
        assertEquals(PlayerActivity2.class.getName(), player.getComponent().getClassName());
        // The second intent is HomeActivity, started before the player, so the player opens over
        // the first page.
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.getBooleanExtra("com.eldelin.fuugo.core.extras.id.is.deeplink", false));
        DataAddress address = player.getParcelableExtra("com.eldelin.fuugo.core.extras.id.data.address");
        assertEquals(-3, address.getPageId());
        assertTrue(splash.isFinishing());
    }

    /** Starts the app from the launcher and waits for the splash screen's dialog with this tag, which must show message. */
    private static void startShowsDialog(String tag, int message) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DialogFragment dialog = null;
        // Polls up to 60 s for the tagged dialog; its visible texts must then include the given
        // string resource.
        for (long end = System.currentTimeMillis() + 60000; dialog == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            dialog = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag(tag);
        }
        assertNotNull(dialog);
        List<String> shown = new ArrayList<>();
        texts(dialog.getView(), shown);
        assertTrue(shown.toString(), shown.contains(splash.getString(message)));
    }

    @Test
    public void feedServerDownShowsTheFailedToLoadDialog() throws Exception {
        Path data = Files.createTempDirectory("standin");
        Files.createDirectories(data.resolve("csm"));
        Files.copy(Paths.get("stubs/server/data/csm/users.json"), data.resolve("csm/users.json"));
        System.setProperty("standin.data", data.toString()); // the CSM answers, the feed has no home screen
        try {
            startShowsDialog("com.eldelin.fuugo.core.tag.simple.dialog", R.string.failed_to_load_data);
        } finally {
            // Cleared in finally so the property cannot reach later tests in the same JVM.
            System.clearProperty("standin.data");
        }
    }

    @Test
    public void anAppBelowTheCsmsMinimumVersionAsksForTheUpdate() throws Exception {
        CsmStandIn.setMinimumVersionCode(2); // the app is versionCode 1
        try {
            startShowsDialog("com.eldelin.fuugo.core.tag.error.dialog", R.string.dialog_update_required_title);
        } finally {
            // Reset in finally so the raised minimum version cannot affect later tests.
            StandInServers.reset();
        }
    }

    @Test
    public void losingTheNetworkShowsTheNoInternetDialog() throws Exception {
        HomeActivity home = openFirstPage();
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network, the connectivity broadcast must make the page show the
        // no-internet dialog, and that dialog has no cancel button.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.simple.dialog");
        assertNotNull(dialog);
        List<String> shown = new ArrayList<>();
        texts(dialog.getView(), shown);
        assertTrue(shown.toString(), shown.contains(home.getString(R.string.no_internet_connection)));
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.cancelButton).getVisibility());
    }

    @Test
    public void anUpdateRequiredAfterAPauseStillShowsItsDialog() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, launch(splash)).setup();
        // Pausing and resuming first checks that the page still reacts to the update-required
        // broadcast afterwards.
        home.pause().resume();
        home.get().sendBroadcast(new Intent("com.eldelin.fuugo.core.event.update.required"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.get().getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.error.dialog"));
    }

    @Test
    public void backOnTheFirstPageAsksAndAnAcceptedExitEndsTheProcess() throws Exception {
        HomeActivity home = openFirstPage();
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment exit = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.exit");
        assertNotNull(exit);
        exit.getView().findViewById(R.id.okButton).performClick();
        // Polls up to 100 rounds until ShadowProcess records that this process was killed.
        for (int i = 0; i < 100 && !org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void theProgramGuideOfTheActionBarShowsTheSampleChannelsProgrammes() throws Exception {
        HomeActivity home = openFirstPage();
        home.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_program_guide));
        List<String> shown = new ArrayList<>();
        // Each round re-reads the whole guide, clearing the previous texts, until the evening
        // programme appears or 300 rounds pass; a different programme is then asserted.
        for (int i = 0; i < 300 && !shown.contains("Evening main card"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            DialogFragment guide = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("com.eldelin.fuugo.core.tag.epg.mini");
            shown.clear();
            if (guide != null && guide.getView() != null) texts(guide.getView(), shown);
        }
        assertTrue(shown.toString(), shown.contains("Afternoon classics"));
    }

    /** The texts the page's view pager with this id shows, once it has laid out the pages it was given while being measured. */
    static List<String> pagerTexts(HomeActivity home, int id) {
        // Requesting a layout and idling lets the pager lay out its pages before their texts are
        // read.
        home.findViewById(id).requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        texts(home.findViewById(id), shown);
        return shown;
    }

    @Test
    public void aPagerSectionOfTheFirstPageShowsItsItemsWhenThePageIsRestoredInANewProcess() throws Exception {
        Intent next = launch(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // The sample home screen has no pager section: Films becomes one, as a pager_v1 section is built.
        com.eldelin.fuugo.catalog.sections.Section films = (com.eldelin.fuugo.catalog.sections.Section) (Object)
                ((MobileApplication) org.robolectric.RuntimeEnvironment.getApplication()).getPages().firstElement().getSections().get(1);
        // The cast goes through Object because the section list's element type is not directly
        // castable to Section; the view type and tile style are changed before any page is built
        // from it.
        films.setViewType("pager");
        films.setTileStyle(com.eldelin.fuugo.filter.convert.DataTypeConverter.toLayout("pager_v1", "content:movie", false, null));
        // A new process generates view ids from the same start again, so the restored pager gets its old id.
        java.util.concurrent.atomic.AtomicInteger viewIds = org.robolectric.util.ReflectionHelpers.getStaticField(View.class, "sNextGeneratedId");
        // The pager is looked up by the next id View will generate, read before the page is built.
        int pagerId = viewIds.get();
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class, next).setup();
        assertTrue(pagerTexts(first.get(), pagerId).contains("Golden Belt"));
        android.os.Bundle saved = new android.os.Bundle();
        first.pause().saveInstanceState(saved).stop().destroy();
        // Resetting the counter after destroy makes the new activity generate the same ids, so the
        // pager's saved state is matched to its id again.
        viewIds.set(pagerId);

        // The saved bundle is handed to setup as the restored instance state.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup(saved).get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = pagerTexts(home, pagerId);
        assertTrue(shown.toString(), shown.contains("Golden Belt"));
    }
}
