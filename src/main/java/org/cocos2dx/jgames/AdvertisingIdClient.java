/*
 * Fetches the advertising id by binding to Play services' advertising-id service. A queue carries
 * the binder from the connection callback to the waiting caller, which then makes one raw binder
 * call whose reply holds the id. Connection callbacks are delivered on the main thread, so the
 * caller must be on another thread, and the caller always unbinds once the bind has succeeded.
 */
package org.cocos2dx.jgames;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Asks Google Play services for the advertising id by binding to their advertising-id service.
 */
public final class AdvertisingIdClient {
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String PACKAGE = "com.google.android.gms";
    /**
     * Interface token written first in each request; AnalyticsTest's service enforces it.
     */
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final long TIMEOUT_SECONDS = 10;

    private AdvertisingIdClient() { }

    /**
     * Blocks until the service answers, so it must run off the main thread; throws when there is
     * no such service or no answer in time.
     */
    public static String getGoogleAdId(Context context) throws Exception {
        // Waiting here would hold the very thread that must deliver onServiceConnected, so the
        // poll could only time out.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("getGoogleAdId cannot run on the main thread");
        }
        // Hands the binder across threads. A null service is not offered, so the wait below ends
        // in the timeout.
        final BlockingQueue<IBinder> binders = new LinkedBlockingQueue<>();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(ACTION);
        intent.setPackage(PACKAGE);
        // A false return means nothing was bound, so there is nothing to unbind and the try block
        // is not entered.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("no advertising id service");
        }
        try {
            // Waits at most TIMEOUT_SECONDS, which is 10 seconds.
            IBinder binder = binders.poll(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (binder == null) {
                throw new TimeoutException("the advertising id service did not answer");
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                // Rethrows any exception the service wrote into the reply; otherwise the next
                // string is the id.
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } finally {
            // Runs on every path after a successful bind, including the timeout and a failed
            // transaction.
            context.unbindService(connection);
        }
    }
}
