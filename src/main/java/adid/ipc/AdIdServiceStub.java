/*
 * Turns a raw binder into an AdIdService: a null binder gives null, a same-process implementation
 * is returned directly, and any other binder is wrapped in AdIdServiceProxy.
 */
package adid.ipc;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdIdServiceStub extends BinderStub implements AdIdService {
    public static AdIdService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iface = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        if (iface instanceof AdIdService) {
            return (AdIdService) iface;
        }
        return new AdIdServiceProxy(binder);
    }
}
