/*
 * When the active account's session has expired, the stored account list picks the next session.
 * The first account the DAO returns becomes active, and its four credential fields are copied into
 * prefs under the same keys the fallback branch blanks. The fallback writes single spaces rather
 * than removing the keys.
 */
package app.instagram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.prinotor.instantdp2020.database.InstantRoomDatabase;
import com.prinotor.instantdp2020.modules.instagram.login.InstagramLoginActivity;

import app.common.PrefsHelper;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import feed.model.IGAccount;

import android.widget.Toast;

/**
 * Handles login_required. It deletes the active account, whose session expired, then switches to the
 * next stored one. If none is left, it clears the session prefs and opens login.
 */
public final class SessionExpiredHandler {
   /**
    * Stateless singleton; every call goes straight to the database and prefs.
    */
   public static final SessionExpiredHandler instance = new SessionExpiredHandler();

   public final void restoreSessionOrLogin(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      InstantRoomDatabase database = InstantRoomDatabase.getInstance(context);
      List<IGAccount> active = database.getIgAccountDao().getActive();
      // Only the first active row is deleted; any other rows flagged active stay in the table.
      if (!active.isEmpty()) {
         database.getIgAccountDao().deleteAccount(active.get(0).getId());
      }
      List<IGAccount> accounts = database.getIgAccountDao().getAccounts();
      if (!accounts.isEmpty()) {
         // The replacement is whatever the DAO lists first, so the DAO's ordering decides which
         // account takes over.
         IGAccount account = accounts.get(0);
         database.getIgAccountDao().setActive(account.getId());
         PrefsHelper prefsHelper = PrefsHelper.instance;
         prefsHelper.putString("DS_USER_ID", account.getDsUserId());
         prefsHelper.putString("DS_USER", account.getDsUser());
         prefsHelper.putString("SESSION_ID", account.getSessionid());
         prefsHelper.putString("CSRFTOKEN", account.getCsrftoken());
         Toast.makeText(context, "Session Expired !!!", Toast.LENGTH_SHORT).show();
         // Finishing happens only for an Activity context; with an application context the screen
         // stays and nothing is closed.
         if (context instanceof Activity) {
            ((Activity)context).finish();
         }

      } else {
         PrefsHelper prefsHelper = PrefsHelper.instance;
         // A single space, not removal, so the keys stay present in prefs.
         prefsHelper.putString("DS_USER_ID", " ");
         prefsHelper.putString("DS_USER", " ");
         prefsHelper.putString("SESSION_ID", " ");
         prefsHelper.putString("CSRFTOKEN", " ");
         Intent intent = new Intent(context, InstagramLoginActivity.class);
         // CLEAR_TOP finishes any activities above an existing login screen in the task instead of
         // stacking a second one.
         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         context.startActivity(intent);
      }
   }
}
