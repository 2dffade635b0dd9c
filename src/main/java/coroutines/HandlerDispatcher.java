package coroutines;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

public abstract class HandlerDispatcher extends MainCoroutineDispatcher implements Delay {
    public HandlerDispatcher() {
    }

    // Constructor variant taking only a marker argument; delegates to the default one.
    public HandlerDispatcher(DefaultConstructorMarker marker) {
        // The marker argument is neither stored nor used.
        this();
    }
}
