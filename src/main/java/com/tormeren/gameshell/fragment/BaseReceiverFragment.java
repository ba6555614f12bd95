/*
 * Base fragment over PhotoMasterFragment that registers a local broadcast receiver in onCreate
 * when a subclass fills the filter in shouldRegisterReceiver. Received intents are forwarded to
 * onIntentReceived, and the receiver is unregistered in onDestroy. The fragment also offers a
 * check for whether the host activity is gone and exposes the superclass take-photo options
 * builder.
 */
package com.tormeren.gameshell.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dratetia.support.photomaster.CLPMTakePhotoOptions;
import com.dratetia.support.photomaster.PhotoMasterFragment;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

public abstract class BaseReceiverFragment extends PhotoMasterFragment {

    protected Handler handler = new Handler();

    protected LocalBroadcastManager localBroadcastManager;

    private IntentFilter intentFilter = new IntentFilter();

    /**
     * Only forwards each intent to onIntentReceived.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onIntentReceived(intent);
        }
    };

    /**
     * Handle received broadcast intent
     *
     * @param intent received broadcast intent
     */
    protected void onIntentReceived(Intent intent){

    }

    /**
     * Whether should register receiver
     *
     * @param intentFilter intentFilter to register
     * @return return true if you want register receiver, otherwise return false
     */
    protected boolean shouldRegisterReceiver(IntentFilter intentFilter){
        // Default false leaves the filter empty and the receiver unregistered.
        return false;
    }


    public BaseReceiverFragment() {
        super();
        new Gson();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        WeakReference<Activity> instance = new WeakReference<>(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate follows attachment, so getActivity supplies the context here.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        if (shouldRegisterReceiver(intentFilter)) {
            localBroadcastManager.registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy and whether or not registration happened.
        localBroadcastManager.unregisterReceiver(receiver);
    }

    /**
     * Check if the container activity is gone.
     */
    protected final boolean isActivityGone() {
        Activity activity = getActivity();
        // True when there is no host, when it is finishing, or when it is destroyed; the destroyed
        // check applies only on API 17 and later, where isDestroyed exists.
        return activity == null
                || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    public CLPMTakePhotoOptions.Builder getTakePhotoOptions(){
        return createOptionsBuilder();
    }
}
