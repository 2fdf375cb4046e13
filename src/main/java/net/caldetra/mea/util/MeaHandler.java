package net.caldetra.mea.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * A main-thread handler that can be paused: while paused, what comes due is kept back, and it
 * runs when the handler is resumed.
 */
public class MeaHandler extends Handler {

    private final List<Message> keptBack = new ArrayList<>();
    private boolean paused;

    public MeaHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (paused) {
            keptBack.add(Message.obtain(msg));
        } else {
            super.dispatchMessage(msg);
        }
    }

    public void pauseHandler() {
        paused = true;
    }

    public void resumeHandler() {
        paused = false;
        while (!keptBack.isEmpty()) sendMessage(keptBack.remove(0));
    }
}
