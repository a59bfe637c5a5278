/*
 * Reads the device advertising identifier and its ad-tracking flag once, during construction, by
 * binding to the Google Play services identifier service and calling it over Binder.
 * fetchAdvertisingId binds, waits on the connection for the service binder, wraps that binder in a
 * proxy that sends transactions 1 and 2, then unbinds. When no identifier comes back, it falls
 * back to one saved in WudiPre, or generates and saves a "wudi_" UUID. The getters only return the
 * values fixed during construction.
 */
package com.zenrovik.coupon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

class GoogleAdvertisingId implements AdvertisingId {

    private static final String TAG = "GoogleAdvertisingId";
    /**
     * Stays null until fetchAdvertisingId runs; once that method returns it is never empty, since
     * an empty result is replaced by a saved or generated value.
     */
    private String advertisingIdentifier = null;
    /**
     * Holds whatever transaction 2 returned; stays false when binding fails or any call throws.
     */
    private boolean limitedAdvertisingTracking = false;

    /**
     * Interface token written into every request parcel and checked by enforceInterface; both
     * sides must use the same string or the transaction is rejected.
     */
    private static final String ADVERTISING_ID_SERVICE_NAME = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /**
     * Runs the whole bind-and-call sequence synchronously, so construction waits until the service
     * connects and answers.
     */
    GoogleAdvertisingId(Context context) {
        fetchAdvertisingId(context);
    }

    @Override
    public String getAdvertisingTrackingId() {
        return advertisingIdentifier;
    }

    @Override
    public boolean isLimitedAdTracking() {
        return limitedAdvertisingTracking;
    }

    private void fetchAdvertisingId(Context context) {
        boolean bound = false;
        final GoogleAdvertisingServiceConnection connection = new GoogleAdvertisingServiceConnection();
        final Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");

        // The outer try only guarantees unbinding; the inner catch absorbs every failure so the
        // fallback below always runs.
        try {
            try {
                // bindService returning false means no connection was made; then nothing is read
                // and nothing is unbound.
                bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);

                if (bound) {
                    // getBinder blocks until onServiceConnected hands over the binder; a null
                    // binder makes create return null, and the next call then throws, which the
                    // catch absorbs.
                    final GoogleAdvertisingInfo info =
                            GoogleAdvertisingInfo.GoogleAdvertisingInfoBinder.create(connection.getBinder());

                    advertisingIdentifier = info.getId();
                    // Through the proxy the argument true is sent as int 1, and the reply int is
                    // turned back into a boolean.
                    limitedAdvertisingTracking = info.getEnabled(true);
                }
            } catch (Throwable t) {
                Log.printStackTrace(t);
            }
        } finally {
            // Unbinds only when bindService succeeded; unbindService on a connection that was
            // never bound throws IllegalArgumentException.
            if (bound) context.unbindService(connection);
        }

        Log.d(TAG, "google advertising id = " + advertisingIdentifier);

        // Fallback order: a fresh Google identifier wins and overwrites the saved one; otherwise
        // the previously saved identifier is used; otherwise a new "wudi_" plus random UUID is
        // made and saved, so later runs reuse it.
        if (TextUtils.isEmpty(advertisingIdentifier)){
            final String advertisingId = WudiPre.getAdvertisingId();
            if (!TextUtils.isEmpty(advertisingId)){
                this.advertisingIdentifier = advertisingId;
            }else {
                this.advertisingIdentifier = "wudi_" + UUID.randomUUID().toString();
                WudiPre.setAdvertisingId(advertisingIdentifier);
            }
        }else {
            WudiPre.setAdvertisingId(advertisingIdentifier);
        }
    }

    /**
     * Binder contract: transaction 1 returns the identifier string, and transaction 2 takes and
     * returns a boolean encoded as an int.
     */
    private interface GoogleAdvertisingInfo extends IInterface {

        String getId() throws RemoteException;
        boolean getEnabled(boolean paramBoolean) throws RemoteException;

        abstract class GoogleAdvertisingInfoBinder extends Binder implements GoogleAdvertisingInfo {

            /**
             * Returns the in-process implementation when queryLocalInterface finds one for the
             * token; otherwise it returns a proxy that marshals each call over the binder. A null
             * binder gives null.
             */
            static GoogleAdvertisingInfo create(IBinder binder) {
                if (binder == null) return null;
                IInterface localInterface = binder.queryLocalInterface(ADVERTISING_ID_SERVICE_NAME);
                if ((localInterface instanceof GoogleAdvertisingInfo)) {
                    return (GoogleAdvertisingInfo) localInterface;
                }

                return new GoogleAdvertisingInfoImplementation(binder);
            }

            @Override
            public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                switch (code) {
                    case 1: {
                        data.enforceInterface(ADVERTISING_ID_SERVICE_NAME);
                        String id = getId();
                        reply.writeNoException();
                        reply.writeString(id);
                        return true;
                    }
                    case 2: {
                        data.enforceInterface(ADVERTISING_ID_SERVICE_NAME);
                        // The request's int is read as a boolean, with non-zero meaning true,
                        // matching the proxy's 1/0 encoding.
                        boolean limitAdTracking = this.getEnabled(0 != data.readInt());
                        reply.writeNoException();
                        reply.writeInt(limitAdTracking ? 1 : 0);
                        return true;
                    }
                    default: {
                        return super.onTransact(code, data, reply, flags);
                    }
                }
            }

            /**
             * Client proxy holding the remote binder; every call obtains two parcels and recycles
             * them in finally, even when transact or readException throws.
             */
            private static class GoogleAdvertisingInfoImplementation implements GoogleAdvertisingInfo {
                private final IBinder _binder;

                GoogleAdvertisingInfoImplementation(IBinder binder) {
                    _binder = binder;
                }

                @Override
                public IBinder asBinder() {
                    return _binder;
                }

                @Override
                public String getId() throws RemoteException {
                    final Parcel data = Parcel.obtain();
                    final Parcel reply = Parcel.obtain();
                    String id;

                    try {
                        data.writeInterfaceToken(ADVERTISING_ID_SERVICE_NAME);
                        _binder.transact(1, data, reply, 0);
                        // readException rethrows an exception the service reported, so the string
                        // is read only after a successful reply.
                        reply.readException();
                        id = reply.readString();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }

                    return id;
                }

                @Override
                public boolean getEnabled(boolean paramBoolean)
                        throws RemoteException {
                    final Parcel data = Parcel.obtain();
                    final Parcel reply = Parcel.obtain();
                    boolean limitAdTracking;

                    try {
                        data.writeInterfaceToken(ADVERTISING_ID_SERVICE_NAME);
                        data.writeInt(paramBoolean ? 1 : 0);
                        _binder.transact(2, data, reply, 0);
                        reply.readException();
                        // A reply int of 0 gives false; any other value gives true.
                        limitAdTracking = (0 != reply.readInt());
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }

                    return limitAdTracking;
                }
            }
        }
    }

    /**
     * Passes the binder from the connection callback to the waiting fetch thread through a queue,
     * and allows one getBinder call per instance.
     */
    private class GoogleAdvertisingServiceConnection implements ServiceConnection {
        boolean _consumed;
        private final BlockingQueue<IBinder> _binderQueue;

        GoogleAdvertisingServiceConnection() {
            _consumed = false;
            _binderQueue = new LinkedBlockingQueue<IBinder>();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // put never blocks on an unbounded LinkedBlockingQueue, so the callback returns at
                // once.
                _binderQueue.put(service);
            } catch (InterruptedException e) {
                Log.printStackTrace(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        IBinder getBinder() throws InterruptedException {
            // A second call throws IllegalStateException, because the queue receives one binder
            // per connection and a second take would wait for another connection callback.
            if (_consumed)
                throw new IllegalStateException();
            _consumed = true;
            // take waits, with no time limit, until onServiceConnected has put the binder.
            return _binderQueue.take();
        }
    }
}
