/*
 * Uncancellable yes/no dialog shown during playback, which passes the answer to the player
 * activity.
 */
package com.zenrovik.ads.internal.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zenrovik.ads.internal.core.PlayerActivity;

/**
 * Asks whether the viewer is 18 or older, reports the answer, and lets playback go on.
 */
public class AgeDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private final PlayerActivity activity;

    public AgeDialog(Context context, PlayerActivity activity) {
        super(context);
        this.activity = activity;
        setMessage("Are you 18 or older?");
        setButton(BUTTON_POSITIVE, "Yes", this);
        setButton(BUTTON_NEGATIVE, "No", this);
        // The dialog cannot be cancelled, so one of the two buttons always runs onClick and
        // playback always resumes.
        setCancelable(false);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button counts as yes; any other button reports false.
        PlayerActivity.reportAge(activity, which == BUTTON_POSITIVE);
        // Playback resumes after either answer, and autoPlay is set back to true.
        activity.resumePlayback();
    }
}
