/*
 * Binder callback that carries the outcome of requestScript back to the client: the script's text
 * on success or an error code on failure, each with the request id. The crawler service calls
 * through a Proxy wrapping the client's binder, and the client's Stub subclass receives both calls
 * in onTransact. Both are one-way transactions, so the sender never blocks on the client and gets
 * no exception back.
 */
package com.bravebex.networking.pulse.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICrawlerScriptListenerAIDL extends IInterface {
    void onScriptRequestFinished(int requestId, String content) throws RemoteException;

    void onScriptRequestFailed(int requestId,int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements ICrawlerScriptListenerAIDL {
        private static final String DESCRIPTOR = "com.bravebex.networking.pulse.services.ICrawlerScriptListenerAIDL";
        /**
         * Failed uses code 1 and Finished uses code 2 regardless of the declaration order above;
         * only the codes have to agree between Stub and Proxy.
         */
        static final int TRANSACTION_onScriptRequestFailed = 1;
        static final int TRANSACTION_onScriptRequestFinished = 2;

        public Stub() {
            this.attachInterface(this, "com.bravebex.networking.pulse.services.ICrawlerScriptListenerAIDL");
        }

        /**
         * Returns null for null, the local object when the binder belongs to this process, and a
         * Proxy otherwise.
         */
        public static ICrawlerScriptListenerAIDL asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iin = binder.queryLocalInterface("com.bravebex.networking.pulse.services.ICrawlerScriptListenerAIDL");

                if ((iin != null) && ((iin instanceof ICrawlerScriptListenerAIDL))) {
                    return (ICrawlerScriptListenerAIDL) iin;
                } else {
                    return new Proxy(binder);
                }
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Codes not listed fall through to Binder.onTransact, which handles the system's
                // own transactions; where default sits within the switch has no effect on which
                // case matches.
                default:
                    return super.onTransact(code, data, reply, flags);
                case TRANSACTION_onScriptRequestFailed:
                    data.enforceInterface("com.bravebex.networking.pulse.services.ICrawlerScriptListenerAIDL");
                    onScriptRequestFailed(data.readInt(), data.readInt());
                    return true;
                case TRANSACTION_onScriptRequestFinished:
                    data.enforceInterface("com.bravebex.networking.pulse.services.ICrawlerScriptListenerAIDL");
                    // readString returns null when the Proxy wrote null content, so a finished
                    // request can report null content.
                    onScriptRequestFinished(data.readInt(), data.readString());
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.bravebex.networking.pulse.services.ICrawlerScriptListenerAIDL");
                    return true;
            }
        }

        private static class Proxy implements ICrawlerScriptListenerAIDL {
            private IBinder mRemote;

            Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onScriptRequestFailed(int requestId, int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.bravebex.networking.pulse.services.ICrawlerScriptListenerAIDL");
                    _data.writeInt(requestId);
                    _data.writeInt(errorCode);
                    // The null reply parcel and FLAG_ONEWAY make this fire-and-forget, which is
                    // why the Stub side writes no reply.
                    this.mRemote.transact(Stub.TRANSACTION_onScriptRequestFailed, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }

            }

            public String getInterfaceDescriptor() {
                return "com.bravebex.networking.pulse.services.ICrawlerScriptListenerAIDL";
            }

            @Override
            public void onScriptRequestFinished(int requestId, String content) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.bravebex.networking.pulse.services.ICrawlerScriptListenerAIDL");
                    _data.writeInt(requestId);
                    // Content is written as a single string after the id, the order in which the
                    // Stub reads it.
                    _data.writeString(content);
                    this.mRemote.transact(Stub.TRANSACTION_onScriptRequestFinished, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }

            }
        }
    }
}
