/*
 * Binder callback through which the crawler service reports a scrape's result back to the client:
 * either an error code or a list of resource models, both tagged with the request id given to
 * scrape. The service holds a Proxy for the client's listener binder, and the client's Stub
 * subclass receives the calls in onTransact. Both calls are one-way, so the service never waits
 * for the client to handle them and no reply parcel exists.
 */
package com.bravebex.networking.pulse.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.bravebex.networking.pulse.services.data.CrawlerResourceModel;

import java.util.List;

public interface ICrawlerListenerAIDL extends IInterface {
    void onScrapingFailed(int requestId,int errorCode) throws RemoteException;

    void onScrapingFinished(int requestId,List<CrawlerResourceModel> files) throws RemoteException;

    public abstract static class Stub extends Binder implements ICrawlerListenerAIDL {
        private static final String DESCRIPTOR = "com.bravebex.networking.pulse.services.ICrawlerListenerAIDL";
        /**
         * These codes must match between the Proxy's transact calls and the cases in onTransact.
         */
        static final int TRANSACTION_onScrapingFailed = 1;
        static final int TRANSACTION_onScrapingFinished = 2;

        public Stub() {
            this.attachInterface(this, "com.bravebex.networking.pulse.services.ICrawlerListenerAIDL");
        }

        /**
         * A binder from the same process yields the local listener, a remote one is wrapped in a
         * Proxy, and null stays null.
         */
        public static ICrawlerListenerAIDL asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.bravebex.networking.pulse.services.ICrawlerListenerAIDL");
                return iin != null && iin instanceof ICrawlerListenerAIDL ? (ICrawlerListenerAIDL)iin : new ICrawlerListenerAIDL.Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.bravebex.networking.pulse.services.ICrawlerListenerAIDL");
                    return true;
                case TRANSACTION_onScrapingFailed:
                    data.enforceInterface("com.bravebex.networking.pulse.services.ICrawlerListenerAIDL");
                    // No reply is written because the Proxy sends these calls one-way with a null
                    // reply parcel; the two reads follow the write order, requestId then
                    // errorCode.
                    this.onScrapingFailed(data.readInt(), data.readInt());
                    return true;
                case TRANSACTION_onScrapingFinished:
                    data.enforceInterface("com.bravebex.networking.pulse.services.ICrawlerListenerAIDL");
                    // createTypedArrayList rebuilds each element with
                    // CrawlerResourceModel.CREATOR; a null list written by writeTypedList arrives
                    // as null, and an empty list arrives as an empty list.
                    this.onScrapingFinished(data.readInt(),data.createTypedArrayList(CrawlerResourceModel.CREATOR));
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICrawlerListenerAIDL {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.bravebex.networking.pulse.services.ICrawlerListenerAIDL";
            }

            public void onScrapingFailed(int requestId, int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.bravebex.networking.pulse.services.ICrawlerListenerAIDL");
                    _data.writeInt(requestId);
                    _data.writeInt(errorCode);
                    // FLAG_ONEWAY returns once the transaction is queued, so exceptions thrown in
                    // the client's handler do not reach the service.
                    this.mRemote.transact(Stub.TRANSACTION_onScrapingFailed, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }

            }

            public void onScrapingFinished(int requestId, List<CrawlerResourceModel> files) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.bravebex.networking.pulse.services.ICrawlerListenerAIDL");
                    _data.writeInt(requestId);
                    // writeTypedList writes the element count followed by each model's
                    // writeToParcel output, which the Stub reads back with the same CREATOR.
                    _data.writeTypedList(files);
                    this.mRemote.transact(Stub.TRANSACTION_onScrapingFinished, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }

            }
        }
    }
}
