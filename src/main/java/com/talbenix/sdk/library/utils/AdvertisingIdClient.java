/*
 * Fetches the advertising id by binding to the Play services identifier service and making one raw
 * binder call. The order is: refuse the main thread, probe that the package exists, bind, wait for
 * the binder handed over by the connection callback, transact, read the id, then unbind and
 * recycle in finally. A null result means the bind was refused or no binder arrived in time.
 */
package com.talbenix.sdk.library.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Asks Google Play services for the advertising id through its bound service. It blocks, so it
 * must not run on the main thread; without Play services it throws.
 */
public class AdvertisingIdClient {
    private static final String GMS = "com.google.android.gms";

    public static final class AdInfo {
        private final String id;

        AdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("called on the main thread");
        }
        context.getPackageManager().getPackageInfo(GMS, 0);
        // Capacity one, so only the first binder is kept. offer drops any later one instead of
        // blocking the callback thread.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage(GMS);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Waits at most ten seconds for onServiceConnected. A timeout returns null, and the
            // finally block still unbinds.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) return null;
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            // Sends the first transaction code with only the interface token as input.
            // readException rethrows any remote error before the reply's string is read as the id.
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
            return new AdInfo(reply.readString());
        } finally {
            data.recycle();
            reply.recycle();
            context.unbindService(connection);
        }
    }
}
