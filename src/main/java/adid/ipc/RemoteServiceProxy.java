/*
 * Shared base for binder proxies: obtainParcelWithToken starts a request parcel headed by the
 * interface descriptor, and transactForReply sends that parcel and hands back the reply.
 */
package adid.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteServiceProxy implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    public RemoteServiceProxy(IBinder remote, String interfaceName) {
        this.remote = remote;
        // The descriptor is fixed; the passed name is not used.
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    public final Parcel obtainParcelWithToken() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    /**
     * The request parcel is always recycled here. The reply is recycled here only on failure;
     * otherwise the caller must recycle it. Flags 0 make the call wait for the reply, and
     * readException rethrows any exception the service wrote.
     */
    public final Parcel transactForReply(int id, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(id, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException | RemoteException rethrow) {
            reply.recycle();
            throw rethrow;
        } finally {
            data.recycle();
        }
    }
}
