/*
 * Client side of the advertising-ID binder. Each method starts a parcel carrying the interface
 * token and adds any argument. It then sends the parcel under its own transaction code through the
 * inherited transactForReply, reads the single result from the reply and recycles the reply, which
 * the caller owns once transactForReply returns.
 */
package adid.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdIdServiceProxy extends RemoteServiceProxy implements AdIdService {
    public AdIdServiceProxy(IBinder remote) {
        super(remote, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final boolean setOptOut(boolean flag) throws RemoteException {
        Parcel data = obtainParcelWithToken();
        ParcelCodec.writeBoolean(data, flag);
        Parcel reply = transactForReply(2, data);
        boolean result = ParcelCodec.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final String getAdvertisingId() throws RemoteException {
        Parcel reply = transactForReply(1, obtainParcelWithToken());
        // The reply may hold a null string, which is returned as is.
        String result = reply.readString();
        reply.recycle();
        return result;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel reply = transactForReply(6, obtainParcelWithToken());
        boolean result = ParcelCodec.readBoolean(reply);
        reply.recycle();
        return result;
    }
}
