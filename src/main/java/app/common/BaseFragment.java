/*
 * Base fragment that, during onCreate, stores the Firebase Analytics instance and the Room
 * database for subclasses to use through the getters.
 */
package app.common;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prinotor.instantdp2020.database.InstantRoomDatabase;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseFragment extends Fragment {
    public FirebaseAnalytics firebaseAnalytics;

    /**
     * Public and set only in onCreate; subclasses calling getDatabase must do so after
     * super.onCreate.
     */
    public InstantRoomDatabase database;

    public final InstantRoomDatabase getDatabase() {
        InstantRoomDatabase instantRoomDatabase = this.database;
        if (instantRoomDatabase != null) {
            return instantRoomDatabase;
        }
        // Throws if read before onCreate, for example in onAttach or a field initializer; the null
        // return is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("database");
        return null;
    }

    public final FirebaseAnalytics getFirebaseAnalytics() {
        FirebaseAnalytics firebaseAnalytics = this.firebaseAnalytics;
        if (firebaseAnalytics != null) {
            return firebaseAnalytics;
        }
        Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireContext throws if the fragment is not attached, but onCreate follows attachment
        // in the fragment lifecycle.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
        Intrinsics.checkNotNullExpressionValue(firebaseAnalytics, "getInstance(requireContext())");
        setFirebaseAnalytics(firebaseAnalytics);
        // The database comes from InstantRoomDatabase.Companion.getDatabase, not from this
        // fragment, so fragments should not treat it as theirs to close.
        setDatabase(InstantRoomDatabase.Companion.getDatabase(requireContext()));
    }

    /**
     * Rejects null, so once set the field never goes back to null through this setter.
     */
    public final void setDatabase(InstantRoomDatabase instantRoomDatabase) {
        Intrinsics.checkNotNullParameter(instantRoomDatabase, "<set-?>");
        this.database = instantRoomDatabase;
    }

    public final void setFirebaseAnalytics(FirebaseAnalytics firebaseAnalytics) {
        Intrinsics.checkNotNullParameter(firebaseAnalytics, "<set-?>");
        this.firebaseAnalytics = firebaseAnalytics;
    }
}
