/*
 * Shows a welcome screen whose register button opens DpUserAuthenticateActivity. The view is
 * inflated again on each onCreateView call and kept in the view field, and setListener only stores
 * the listener it is given.
 */
package com.selsaro.velnodor.dpsubscriptions;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selsaro.velnodor.OnClickListener;
import com.selsaro.velnodor.R;

public class SubscriptionsWelcomeFragment extends Fragment {
    View view;
    OnClickListener listener;

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_subscriptions_welcome, container, false);
        view.findViewById(R.id.registerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext() is used as the Intent's package context, so this click assumes the
                // fragment is still attached to its host.
                startActivity(new Intent(getContext(), DpUserAuthenticateActivity.class));
            }
        });
        return view;
    }
}
