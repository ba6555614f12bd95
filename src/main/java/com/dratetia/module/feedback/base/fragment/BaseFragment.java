/*
 * Base fragment that can listen on the local broadcast manager. In onCreate a subclass may fill
 * the filter and opt in. Matching intents are forwarded to onBroadcastReceived, and onDestroy
 * unregisters the receiver.
 */
package com.dratetia.module.feedback.base.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

public abstract class BaseFragment extends Fragment {

    public BaseFragment() {
        new Gson();
        new Handler();
    }


    protected LocalBroadcastManager localBroadcastManager;
    private IntentFilter intentFilter = new IntentFilter();


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses getActivity, so the fragment must already be attached when onCreate runs.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Registration happens only when the subclass adds actions to the filter and returns true.
        if (shouldRegisterReceiver(intentFilter)) {
            localBroadcastManager.registerReceiver(receiver, intentFilter);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcastReceived(intent);
        }
    };

    protected void onBroadcastReceived(Intent intent) {

    }

    protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Depends on onCreate having set localBroadcastManager before the fragment is destroyed.
        localBroadcastManager.unregisterReceiver(receiver);
    }
}
