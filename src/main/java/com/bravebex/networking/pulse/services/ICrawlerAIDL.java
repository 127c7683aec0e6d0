/*
 * Defines the binder contract through which a client asks a remote crawler service to scrape a
 * request or fetch a script, handing over a callback binder for the answer. A client wraps the
 * service's IBinder with Stub.asInterface and gets either the local implementation or a Proxy. The
 * Proxy flattens each call into a Parcel, and the service-side Stub.onTransact reads it back in
 * the same order and passes it to the implementing subclass. Both calls wait for the reply, so
 * exceptions thrown by the service come back to the caller through readException.
 */
package com.bravebex.networking.pulse.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.bravebex.networking.pulse.services.data.CrawlerRequestItem;

public interface ICrawlerAIDL extends IInterface {
    void scrape(CrawlerRequestItem request, ICrawlerListenerAIDL listener) throws RemoteException;

    void requestScript(int requestId, int priority, ICrawlerScriptListenerAIDL scriptListener) throws RemoteException;

    public abstract static class Stub extends Binder implements ICrawlerAIDL {
        private static final String DESCRIPTOR = "com.bravebex.networking.pulse.services.ICrawlerAIDL";
        /**
         * Transaction codes shared by Stub and Proxy; a call reaches the right method only while
         * both sides use the same number for it.
         */
        static final int TRANSACTION_scrape = 1;
        static final int TRANSACTION_requestScript = 2;

        public Stub() {
            this.attachInterface(this, "com.bravebex.networking.pulse.services.ICrawlerAIDL");
        }

        /**
         * Returns null for a null binder and the implementation itself when the binder lives in
         * this process, so no parceling happens. Otherwise it returns a Proxy that sends every
         * call across the binder.
         */
        public static ICrawlerAIDL asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.bravebex.networking.pulse.services.ICrawlerAIDL");
                return iin != null && iin instanceof ICrawlerAIDL ? (ICrawlerAIDL)iin : new ICrawlerAIDL.Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.bravebex.networking.pulse.services.ICrawlerAIDL");
                    return true;
                case TRANSACTION_scrape:
                    data.enforceInterface("com.bravebex.networking.pulse.services.ICrawlerAIDL");
                    CrawlerRequestItem request;
                    // A leading int marks whether a request follows: 0 means the Proxy was given
                    // null and wrote nothing else for it, so skipping this read would misalign the
                    // listener binder read that comes next.
                    if (0 != data.readInt()) {
                        request = CrawlerRequestItem.CREATOR.createFromParcel(data);
                    } else {
                        request = null;
                    }

                    // A null listener binder becomes a null listener through asInterface.
                    this.scrape(request, com.bravebex.networking.pulse.services.ICrawlerListenerAIDL.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_requestScript:
                    data.enforceInterface("com.bravebex.networking.pulse.services.ICrawlerAIDL");
                    // Java evaluates arguments left to right, so the first readInt is requestId
                    // and the second is priority, matching the order the Proxy writes them.
                    this.requestScript(data.readInt(), data.readInt(), com.bravebex.networking.pulse.services.ICrawlerScriptListenerAIDL.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICrawlerAIDL {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.bravebex.networking.pulse.services.ICrawlerAIDL";
            }

            public void scrape(CrawlerRequestItem request, ICrawlerListenerAIDL listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.bravebex.networking.pulse.services.ICrawlerAIDL");
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // Only the listener's binder travels, so the service's callbacks reach the
                    // caller's own listener object through that binder.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_scrape, _data, _reply, 0);
                    // Rethrows on this side any exception the service reported in the reply; the
                    // finally block still returns both parcels to the pool when it throws.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void requestScript(int requestId, int priority, ICrawlerScriptListenerAIDL scriptListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(requestId);
                    _data.writeInt(priority);
                    _data.writeStrongBinder(scriptListener != null ? scriptListener.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_requestScript, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
