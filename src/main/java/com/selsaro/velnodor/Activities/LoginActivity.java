/*
 * Signs the user in, either with a typed username and password or with an access token returned by
 * FacebookLoginActivity. Each path builds its request and adds it to the shared NetworkManager
 * queue. On a reply with status "ok", each success listener copies the user's id, username and
 * picture URL into the static LoggedUser fields, saves them through SharedPref, opens
 * PrivateHomeActivity and closes this screen. Each error listener reads the JSON body of the
 * failed reply. It either shows the server's message in a dialog or, when a second factor is
 * required, opens a code dialog whose OK button calls login2FA, which handles its own reply the
 * same way.
 */
package com.selsaro.velnodor.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selsaro.velnodor.Activities.logged.PrivateHomeActivity;
import com.selsaro.velnodor.POJO.LoggedUser;
import com.selsaro.velnodor.R;
import com.selsaro.velnodor.network.Instagram2FRequest;
import com.selsaro.velnodor.network.InstagramFacebookLoginRequest;
import com.selsaro.velnodor.network.InstagramLoginRequest;
import network.NetworkManager;
import com.selsaro.velnodor.utils.SharedPref;
import com.selsaro.velnodor.utils.SnackBarrghh;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
	Button loginButton;
	ProgressBar progressBar;
	CheckBox agreeCheckbox;

	/**
	 * Filled from the text fields only when the login button is tapped with the terms box checked.
	 * login() reads both fields, and login2FA reads username, so a second-factor request sends the
	 * name from the last button tap.
	 */
	String username, password;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1011 is the request code used when starting the Facebook login screen
		if (requestCode == 1011) {
			// A cancelled or failed result from the Facebook screen and an OK result without
			// extras both end in the same auth-error snackbar, and no request is sent.
			if (resultCode == RESULT_OK) {
				if (data.getExtras() != null) {
					// If the "access_token" extra is absent, getString returns null and that null
					// is passed to loginWithFacebook.
					String access_token = data.getExtras().getString("access_token");
					loginWithFacebook(access_token);
				} else {
					SnackBarrghh.showMessage(LoginActivity.this, getString(R.string.toast_auth_error));

				}
			} else {
				SnackBarrghh.showMessage(LoginActivity.this, getString(R.string.toast_auth_error));
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// init must run after setContentView because it looks up views. It also calls
		// SharedPref.init, which has to happen before any success listener calls
		// writeToSharedPrefs.
		init();
		listeners();
	}

	private void listeners() {
		findViewById(R.id.forgotPassword).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = getString(R.string.reset_password_link);
				Intent i = new Intent(Intent.ACTION_VIEW);
				// The reset link opens in whatever app handles ACTION_VIEW for that URL.
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		findViewById(R.id.facebookButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i=new Intent(LoginActivity.this,FacebookLoginActivity.class);
				// The result comes back through onActivityResult under the same request code 1011,
				// so both places must change together or the token is never read.
				startActivityForResult(i,1011);
			}
		});
	}

	private void init() {
		SharedPref.init(this);
		progressBar=(ProgressBar)findViewById(R.id.progressBar);
		agreeCheckbox=(CheckBox)findViewById(R.id.agreeCheckbox);
		Spanned spanned;
		// Only Android N and later have the Html.fromHtml overload that takes a mode flag, so
		// older versions use the single-argument form below; the legacy mode gives the same
		// rendering on both paths.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			spanned = Html.fromHtml("I agree to the <a " +
					"href=\"http://studio.example/public/terms\">Terms of service</a> and <a " +
					"href=\"http://studio.example/public/privacy\">Privacy Policy</a>", Html.FROM_HTML_MODE_LEGACY);
		} else {
			spanned = Html.fromHtml("I agree to the <a " +
					"href=\"http://studio.example/public/terms\">Terms of service</a> and <a " +
					"href=\"http://studio.example/public/privacy\">Privacy Policy</a>");
		}
		agreeCheckbox.setText(spanned);
		// Without LinkMovementMethod the anchors show as styled text but cannot be tapped; with
		// it, tapping a link opens it.
		agreeCheckbox.setMovementMethod(LinkMovementMethod.getInstance());
		final EditText usernameET=(EditText)findViewById(R.id.usernameET);
		final EditText passwordET=(EditText)findViewById(R.id.passwordET);

		loginButton=(Button)findViewById(R.id.loginButton);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An unchecked box blocks every password login with a snackbar and sends nothing;
				// the Facebook button is not gated by it.
				if(agreeCheckbox.isChecked()){
					username=usernameET.getText().toString();
					password=passwordET.getText().toString();
					login();
				}else{
					SnackBarrghh.showMessage(LoginActivity.this,getString(R.string.toast_agree_terms));
				}
			}
		});
	}

	private void loginWithFacebook(String access_token) {
		// Every listener branch below hides the bar again before showing a dialog or snackbar.
		progressBar.setVisibility(View.VISIBLE);
		InstagramFacebookLoginRequest request=new InstagramFacebookLoginRequest(this, access_token, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println(response);
				try {
					// A body that is not a JSON object, or one without status or the user fields,
					// throws JSONException and ends in the catch below as an auth error.
					JSONObject jsonObject=new JSONObject(response);
					System.out.println(jsonObject);
					progressBar.setVisibility(View.INVISIBLE);
					// Only status "ok" counts as success. Any other value shows the auth-error
					// snackbar and keeps the screen open for another try.
					if(jsonObject.getString("status").equals("ok")){
						JSONObject loggedInObject=jsonObject.getJSONObject("logged_in_user");
						// pk is read as a number and turned into a string by concatenation, so pk
						// 12345 becomes "12345", which is stored under USER_ID.
						LoggedUser.user_id=""+loggedInObject.getLong("pk");
						LoggedUser.username=loggedInObject.getString("username");
						LoggedUser.profile_pic_url=loggedInObject.getString("profile_pic_url");
						// writeToSharedPrefs must run before finish(): it saves the session and
						// starts PrivateHomeActivity, and finish() then removes this screen so
						// Back does not return to the form.
						writeToSharedPrefs();
						SnackBarrghh.showMessage(LoginActivity.this,getString(R.string.toast_sign_in_successful));
						finish();

					}else{
						SnackBarrghh.showMessage(LoginActivity.this,getString(R.string.toast_auth_error));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					progressBar.setVisibility(View.INVISIBLE);
					SnackBarrghh.showMessage(LoginActivity.this,getString(R.string.toast_auth_error));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressBar.setVisibility(View.INVISIBLE);
				try {
					// networkResponse is null when no reply reached the app, for example after a
					// timeout. The dereference then throws, and the outer catch shows the generic
					// error snackbar; a body that is not JSON ends the same way.
					JSONObject jsonObject=new JSONObject(new String(error.networkResponse.data));
					System.out.println("Error-->"+jsonObject);
					// An error reply can still carry status "ok"; the server's error_title and
					// message then become the dialog's title and text.
					if(jsonObject.getString("status").equals("ok")){
						new AlertDialog.Builder(LoginActivity.this)
								.setTitle(jsonObject.getString("error_title"))
								.setMessage(jsonObject.getString("message"))
								.setPositiveButton(R.string.dialog_action_try_again, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										dialogInterface.dismiss();
									}
								}).show();
					}else if(jsonObject.getString("status").equals("fail")){
						// A "fail" reply with two_factor_required set to false shows nothing. A
						// reply with neither that key nor message also shows nothing beyond hiding
						// the progress bar.
						if(jsonObject.has("two_factor_required")){
							if(jsonObject.getBoolean("two_factor_required")){
								JSONObject two_f_jsonObject=jsonObject.getJSONObject("two_factor_info");
								String two_factor_identifier=two_f_jsonObject.getString("two_factor_identifier");
								String obfuscated_phone_number=two_f_jsonObject.getString("obfuscated_phone_number");
								// The identifier travels through the dialog's OK button into
								// login2FA, which sends it with the code so the code is matched to
								// this sign-in attempt.
								prompt2FADialog(obfuscated_phone_number,two_factor_identifier);
								System.out.println("identifier-->"+two_factor_identifier);

							}
						}else if(jsonObject.has("message")){
							new AlertDialog.Builder(LoginActivity.this)
									.setTitle(R.string.dialog_title_error)
									.setMessage(jsonObject.getString("message"))
									.setPositiveButton(R.string.dialog_action_try_again, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											dialogInterface.dismiss();
										}
									}).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					SnackBarrghh.showAnErrorOccurredMessage(LoginActivity.this);
				}

			}
		});
		NetworkManager.getInstance(this).addToRequestQueue(request);
	}

	/**
	 * The phone-number string from two_factor_info is formatted into dialog_message_2fa. The
	 * identifier is only held by the OK listener, so cancelling the dialog drops it.
	 */
	private void prompt2FADialog(final String obfuscated_phone_number, final String two_factor_identifier) {
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
		builder.setTitle(R.string.dialog_title_2fa);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.layout_2fa_input, null);
		builder.setView(view);
		TextView messageTV = (TextView) view.findViewById(R.id.messsageTV);
		messageTV.setText(getString(R.string.dialog_message_2fa, obfuscated_phone_number));

		// Declared final so the OK listener can read the typed code when tapped. The code is sent
		// as typed, even when it is empty.
		final EditText codeET = (EditText) view.findViewById(R.id.codeET);
		builder.setPositiveButton(R.string.dialog_action_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String code = codeET.getText().toString();
				// login2FA only queues a request, so the dialog closes at once and the result
				// arrives later through that request's listeners.
				login2FA(two_factor_identifier, code);
				dialog.cancel();

			}
		});

		builder.setNegativeButton(R.string.dialog_action_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void login() {
		progressBar.setVisibility(View.VISIBLE);
		// The reply handling matches loginWithFacebook; only the request differs, and it sends the
		// username and password captured by the button handler.
		InstagramLoginRequest request=new InstagramLoginRequest(this, username, password, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println(response);
				try {
					JSONObject jsonObject=new JSONObject(response);
					System.out.println(jsonObject);
					progressBar.setVisibility(View.INVISIBLE);
					if(jsonObject.getString("status").equals("ok")){
						JSONObject loggedInObject=jsonObject.getJSONObject("logged_in_user");
						LoggedUser.user_id=""+loggedInObject.getLong("pk");
						LoggedUser.username=loggedInObject.getString("username");
						LoggedUser.profile_pic_url=loggedInObject.getString("profile_pic_url");
						writeToSharedPrefs();
						SnackBarrghh.showMessage(LoginActivity.this,getString(R.string.toast_sign_in_successful));
						finish();

					}else{
						SnackBarrghh.showMessage(LoginActivity.this,getString(R.string.toast_auth_error));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					progressBar.setVisibility(View.INVISIBLE);
					SnackBarrghh.showMessage(LoginActivity.this,getString(R.string.toast_auth_error));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressBar.setVisibility(View.INVISIBLE);
				try {
					// A null networkResponse or a body that is not JSON falls to the catch below
					// and shows the generic error snackbar.
					JSONObject jsonObject=new JSONObject(new String(error.networkResponse.data));
					System.out.println("Error-->"+jsonObject);
					if(jsonObject.getString("status").equals("ok")){
						new AlertDialog.Builder(LoginActivity.this)
								.setTitle(jsonObject.getString("error_title"))
								.setMessage(jsonObject.getString("message"))
								.setPositiveButton(R.string.dialog_action_try_again, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										dialogInterface.dismiss();
									}
								}).show();
					}else if(jsonObject.getString("status").equals("fail")){
						if(jsonObject.has("two_factor_required")){
							if(jsonObject.getBoolean("two_factor_required")){
								JSONObject two_f_jsonObject=jsonObject.getJSONObject("two_factor_info");
								String two_factor_identifier=two_f_jsonObject.getString("two_factor_identifier");
								String obfuscated_phone_number=two_f_jsonObject.getString("obfuscated_phone_number");
								// The second-factor dialog is opened from the error path, because
								// this reply comes back as a failed request.
								prompt2FADialog(obfuscated_phone_number,two_factor_identifier);
								System.out.println("identifier-->"+two_factor_identifier);

							}
						}else if(jsonObject.has("message")){
							new AlertDialog.Builder(LoginActivity.this)
									.setTitle(R.string.dialog_title_error)
									.setMessage(jsonObject.getString("message"))
									.setPositiveButton(R.string.dialog_action_try_again, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											dialogInterface.dismiss();
										}
									}).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					SnackBarrghh.showAnErrorOccurredMessage(LoginActivity.this);
				}

			}
		});
		NetworkManager.getInstance(this).addToRequestQueue(request);
	}


	private void login2FA(String two_factor_identifier, String code) {
		progressBar.setVisibility(View.VISIBLE);

		// Sends the stored username together with the typed code and the identifier from the
		// server's earlier "fail" reply.
		Instagram2FRequest request=new Instagram2FRequest(this, username, code, two_factor_identifier,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println(response);
						try {
							JSONObject jsonObject=new JSONObject(response);
							System.out.println(jsonObject);
							progressBar.setVisibility(View.INVISIBLE);
							if(jsonObject.getString("status").equals("ok")){
								JSONObject loggedInObject=jsonObject.getJSONObject("logged_in_user");
								LoggedUser.user_id=""+loggedInObject.getLong("pk");
								LoggedUser.username=loggedInObject.getString("username");
								LoggedUser.profile_pic_url=loggedInObject.getString("profile_pic_url");
								writeToSharedPrefs();
								SnackBarrghh.showMessage(LoginActivity.this,getString(R.string.toast_sign_in_successful));
								finish();

							}else{
								SnackBarrghh.showMessage(LoginActivity.this,getString(R.string.toast_auth_error));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							progressBar.setVisibility(View.INVISIBLE);
							SnackBarrghh.showMessage(LoginActivity.this,getString(R.string.toast_auth_error));
						}
					}
		}, new Response.ErrorListener() {
			@Override
					public void onErrorResponse(VolleyError error) {
						progressBar.setVisibility(View.INVISIBLE);
						try {
							// As in the other handlers, a missing network response ends in the
							// generic error snackbar through the catch.
							JSONObject jsonObject=new JSONObject(new String(error.networkResponse.data));
							System.out.println("Error-->"+jsonObject);
							if(jsonObject.getString("status").equals("ok")){
								new AlertDialog.Builder(LoginActivity.this)
										.setTitle(jsonObject.getString("error_title"))
										.setMessage(jsonObject.getString("message"))
										.setPositiveButton(R.string.dialog_action_try_again, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												dialogInterface.dismiss();
											}
										}).show();
							}else if(jsonObject.getString("status").equals("fail")){
								if(jsonObject.has("two_factor_required")){
									if(jsonObject.getBoolean("two_factor_required")){
										JSONObject two_f_jsonObject=jsonObject.getJSONObject("two_factor_info");
										String two_factor_identifier=two_f_jsonObject.getString("two_factor_identifier");
										String obfuscated_phone_number=two_f_jsonObject.getString("obfuscated_phone_number");
										// If this reply again asks for a second factor, the code
										// dialog reopens with the new identifier, so the user can
										// enter another code without repeating the password step.
										prompt2FADialog(obfuscated_phone_number,two_factor_identifier);

									}
								}else if(jsonObject.has("message")){
									new AlertDialog.Builder(LoginActivity.this)
											.setTitle(R.string.dialog_title_error)
											.setMessage(jsonObject.getString("message"))
											.setPositiveButton(R.string.dialog_action_try_again, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialogInterface, int i) {
													dialogInterface.dismiss();
												}
											}).show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							SnackBarrghh.showAnErrorOccurredMessage(LoginActivity.this);
						}

					}
				});
		NetworkManager.getInstance(this).addToRequestQueue(request);
	}

	private void writeToSharedPrefs() {
		// The session is saved under four keys, USER_DP, USERNAME, USER_ID and IS_LOGGED_IN,
		// before PrivateHomeActivity starts, so it can read them when it opens.
		SharedPref.write("USER_DP",LoggedUser.profile_pic_url);
		SharedPref.write("USERNAME",LoggedUser.username);
		SharedPref.write("USER_ID",LoggedUser.user_id);
		SharedPref.write("IS_LOGGED_IN",true);
		Intent intent=new Intent(LoginActivity.this,PrivateHomeActivity.class);
		// If PrivateHomeActivity is already in the back stack, FLAG_ACTIVITY_CLEAR_TOP removes the
		// activities above it instead of starting a second copy on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
