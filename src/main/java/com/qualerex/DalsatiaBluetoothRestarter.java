/*
 * Restarts the Bluetooth adapter by disabling it and then enabling it once it reports STATE_OFF.
 * Each wait checks the adapter's state straight away, then every POLL_MS through a main-looper
 * handler. When STATE_ON is reached, the callback runs on the UI thread.
 */
package com.qualerex;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

/**
 * Turns the Bluetooth adapter off and on again, then reports on the UI thread. Each step waits
 * for the adapter to reach its state, checked every POLL_MS for at most MAX_WAIT_MS.
 */
public class DalsatiaBluetoothRestarter {
    public static final String TAG = "DalsatiaBtRestarter";

    static final int POLL_MS = 100;
    static final int MAX_WAIT_MS = 20000;

    public interface RestartCompleted {
        void restartCompleted();
    }

    BluetoothAdapter adapter;
    RestartCompleted callBack;
    Handler handler;

    public DalsatiaBluetoothRestarter(Context context, BluetoothAdapter adapter, RestartCompleted callBack) {
        this.adapter = adapter;
        this.callBack = callBack;
        this.handler = new Handler(context.getMainLooper());
    }

    public void resetBluetooth() {
        Log.d(TAG, "Turning Bluetooth off");
        adapter.disable();
        waitForState(BluetoothAdapter.STATE_OFF, 0, () -> {
            Log.d(TAG, "Bluetooth is off, turning it on");
            adapter.enable();
            waitForState(BluetoothAdapter.STATE_ON, 0, () -> {
                Log.d(TAG, "Bluetooth is on again");
                callBack.restartCompleted();
            });
        });
    }

    /**
     * waited adds up the poll delays. After 20000 ms, that is 200 polls, the wait stops and only
     * logs an error, so the next step and the callback never run.
     */
    private void waitForState(int state, int waited, Runnable next) {
        if (adapter.getState() == state) {
            next.run();
        } else if (waited < MAX_WAIT_MS) {
            handler.postDelayed(() -> waitForState(state, waited + POLL_MS, next), POLL_MS);
        } else {
            Log.e(TAG, "Bluetooth did not reach state " + state);
        }
    }
}
