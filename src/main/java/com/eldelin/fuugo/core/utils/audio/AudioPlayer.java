/*
 * Plays one audio file from the app's assets through a MediaPlayer. play passes the listener to a
 * background AsyncTask, which opens the asset, sets it as the data source and starts asynchronous
 * preparation. The prepared callback starts playback, and the completion callback releases the
 * player and then notifies the listener. An exception during setup also notifies the listener, so
 * callers get onComplete on failure as well as on success. The player is created once and released
 * after completion.
 */
package com.eldelin.fuugo.core.utils.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;

public class AudioPlayer {

    public static interface CompletionListener {
        void onComplete();
    }

    private Context context;
    private MediaPlayer player;
    private String path;

    public AudioPlayer(final Context context, final String path) {

        this.path = path;
        // Asset paths are relative to the assets root, so a leading slash is dropped: "/x.ogg"
        // becomes "x.ogg".
        if (this.path.startsWith("/")) this.path = this.path.substring(1);

        this.context = context;
        player = new MediaPlayer();
    }

    private void prepare(final CompletionListener completionListener) {

        try {

            AssetFileDescriptor afd;
            // openFd only works for assets stored uncompressed in the package; otherwise it
            // throws, and the catch below reports completion.
            afd = context.getAssets().openFd(path);

            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();

            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {

                    Log.i("AudioPlayer", "onPrepared()");

                    player.start();
                }
            });

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                    Log.i("AudioPlayer", "onCompletion()");

                    // The player is released before the listener runs, and it is not recreated.
                    player.release();

                    if (completionListener != null) completionListener.onComplete();
                }
            });

            player.setVolume(3.0f, 3.0f);

            // This returns at once; playback begins later in onPrepared.
            player.prepareAsync();

        } catch (Exception e) {

            e.printStackTrace();
            // Reporting completion on failure means a caller waiting for onComplete is not left
            // waiting.
            if (completionListener != null) completionListener.onComplete();
        }
    }

    /**
     * Keeps asset opening and player setup off the main thread; only the first listener passed in
     * is used.
     */
    private class PrepareTask extends AsyncTask<CompletionListener,Void,Void> {

        @Override
        protected Void doInBackground(CompletionListener... prms) {

            prepare(prms[0]);
            return null;
        }
    }

    public void play(final CompletionListener completionListener) {

        // Wrapped in an array so it can be passed to AsyncTask.execute, which takes varargs.
        CompletionListener[] completionListeners = {completionListener};

        new PrepareTask().execute(completionListeners);
    }
}
