/*
 * Binder interface for the advertising-ID service: read the ID, read the limit-tracking flag, set
 * opt-out.
 */
package adid.ipc;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdIdService extends IInterface {
    boolean setOptOut(boolean flag) throws RemoteException;

    String getAdvertisingId() throws RemoteException;

    boolean isLimitAdTrackingEnabled() throws RemoteException;
}
