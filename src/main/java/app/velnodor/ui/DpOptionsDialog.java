/*
 * Shows a bottom sheet with four action buttons and passes each tap to one method of the caller's
 * DpOptionsCallback, then hides the sheet. The layout is inflated in onCreateView, and every
 * button uses this fragment as its click listener. Each time the dialog is shown, a show listener
 * finds the sheet's container, stores its BottomSheetBehavior and expands it. collapse() relies on
 * that stored behavior, so it only works after the dialog has been shown once; before then,
 * getBehavior() throws UninitializedPropertyAccessException.
 */
package app.velnodor.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import kotlin.jvm.internal.Intrinsics;

public final class DpOptionsDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Receives exactly one callback per click. It is set once in the constructor and is never
     * null.
     */
    public final DpOptionsCallback listener;
    public View rootView;
    /**
     * Stays null until onDialogShow runs, and is replaced on every later show.
     */
    public BottomSheetBehavior<?> behavior;

    public static final Factory factory = new Factory();

    /**
     * A null callback makes checkNotNullParameter throw, so the dialog cannot be built without a
     * listener.
     */
    public DpOptionsDialog(DpOptionsCallback dpInterface) {
        Intrinsics.checkNotNullParameter(dpInterface, "dpOptionsInterface");
        this.listener = dpInterface;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment adds the returned view to its container
        // itself; attaching here would add it twice.
        View inflate = inflater.inflate(com.selsaro.velnodor.R.layout.fragment_dp_options, container, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layou…ptions, container, false)");
        setRootView(inflate);
        // All four buttons share this one listener, and onClick tells them apart by view id.
        getRootView().findViewById(com.selsaro.velnodor.R.id.button_continue).setOnClickListener(this);
        getRootView().findViewById(com.selsaro.velnodor.R.id.button_go_pro).setOnClickListener(this);
        getRootView().findViewById(com.selsaro.velnodor.R.id.button_login).setOnClickListener(this);
        getRootView().findViewById(com.selsaro.velnodor.R.id.button_watch_ad).setOnClickListener(this);
        return getRootView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog bSheet = super.onCreateDialog(savedInstanceState);

        // The listener runs on every show, not just the first, so the sheet opens expanded each
        // time.
        bSheet.setOnShowListener(shown -> {
            onDialogShow(this, shown);
        });

        return bSheet;
    }

    public final void setBehavior(BottomSheetBehavior<?> behavior) {
        Intrinsics.checkNotNullParameter(behavior, "<set-?>");
        this.behavior = behavior;
    }

    public final void setRootView(View view) {
        Intrinsics.checkNotNullParameter(view, "<set-?>");
        this.rootView = view;
    }

    // Expands the bottom sheet as soon as the dialog is shown
    public static final void onDialogShow(final DpOptionsDialog optionsDialog, DialogInterface dialog) {
        // The cast holds because BottomSheetDialogFragment builds its dialog as a
        // BottomSheetDialog.
        BottomSheetDialog d = (BottomSheetDialog) dialog;
        // This R is the Material library's, so design_bottom_sheet is the library's own sheet
        // container, not an app resource.
        FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
        // If the container is missing, this throws before behavior is set.
        Intrinsics.checkNotNull(bottomSheet);
        optionsDialog.setBehavior(BottomSheetBehavior.from(bottomSheet));
        optionsDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    // Hides the bottom sheet
    public final void collapse() {
        // Throws if the dialog was never shown, because behavior is still unset.
        getBehavior().setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    public final BottomSheetBehavior<?> getBehavior() {
        BottomSheetBehavior<?> bottomSheetBehavior = this.behavior;
        if (bottomSheetBehavior != null) {
            return bottomSheetBehavior;
        }
        Intrinsics.throwUninitializedPropertyAccessException("behavior");
        return null;
    }

    public final View getRootView() {
        View view = this.rootView;
        if (view != null) {
            return view;
        }
        Intrinsics.throwUninitializedPropertyAccessException("rootView");
        return null;
    }

    @Override
    public void onClick(View view) {
        // A null view gives a null id, which fails every check below and so reaches onClose.
        Integer viewId = view == null ? null : view.getId();
        // Ids map as button_continue to onContinue, button_login to onLogin, button_go_pro to
        // onGoPro and button_watch_ad to onWatchAd; any other id, or null, calls onClose.
        if (viewId == null || viewId != com.selsaro.velnodor.R.id.button_continue) {

            if (viewId == null || viewId != com.selsaro.velnodor.R.id.button_login) {

                if (viewId == null || viewId != com.selsaro.velnodor.R.id.button_go_pro) {

                    if (viewId == null || viewId != com.selsaro.velnodor.R.id.button_watch_ad) {
                        this.listener.onClose();
                    } else {
                        this.listener.onWatchAd();
                    }
                } else {
                    this.listener.onGoPro();
                }
            } else {
                this.listener.onLogin();
            }
        } else {
            this.listener.onContinue();
        }
        // Runs after whichever callback fired, so every tap hides the sheet; if the callback
        // throws, the sheet stays open.
        collapse();
    }

    public static final class Factory {
        public final DpOptionsDialog create(DpOptionsCallback dpInterface) {
            Intrinsics.checkNotNullParameter(dpInterface, "dpInterface");
            return new DpOptionsDialog(dpInterface);
        }
    }

    public interface DpOptionsCallback {
        void onContinue();

        void onClose();

        void onWatchAd();

        void onGoPro();

        void onLogin();
    }
}
