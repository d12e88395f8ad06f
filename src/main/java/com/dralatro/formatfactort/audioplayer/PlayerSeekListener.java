/*
 * Turns seek-bar moves, which arrive in seconds as a Double, into millisecond seeks on the owner's
 * MediaPlayer, and does nothing while no player exists.
 */
package com.dralatro.formatfactort.audioplayer;

import unnamed.RangeSeekBar;

public final class PlayerSeekListener implements RangeSeekBar.ValueChangeListener
{
    final player owner;

    public PlayerSeekListener(player owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(Object value)
    {
        // value is in seconds, the player seeks in milliseconds
        long pos = (long) ((Double) value * 1000D);
        if(owner.mediaPlayer != null)
            owner.mediaPlayer.seekTo((int)pos);
    }
}
