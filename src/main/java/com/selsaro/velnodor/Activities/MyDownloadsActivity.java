/*
 * Shows the files saved in the app's own folder on external storage as a three-column grid, once
 * storage permissions are granted. onCreate hands the shared files list to the adapter, then
 * requestPremissions asks for read and write access. Acceptance calls load, which refills that
 * list from the folder and installs the tap handlers. A tap opens the file through a FileProvider
 * content URI in an app chooser. A long press offers to delete the file and then calls load again
 * to rebuild the grid.
 */
package com.selsaro.velnodor.Activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import androidx.core.content.FileProvider;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.github.florent37.runtimepermission.PermissionResult;
import com.github.florent37.runtimepermission.RuntimePermission;
import com.github.florent37.runtimepermission.callbacks.AcceptedCallback;
import com.github.florent37.runtimepermission.callbacks.DeniedCallback;
import com.selsaro.velnodor.AdapterOnClickListener;
import com.selsaro.velnodor.R;
import com.selsaro.velnodor.adapters.FileAdapter;
import com.selsaro.velnodor.utils.SnackBarrghh;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyDownloadsActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    /**
     * Shared with fileAdapter by reference, so it is cleared and refilled in place and the adapter
     * is notified rather than replaced.
     */
    ArrayList<File> files = new ArrayList<>();
    FileAdapter fileAdapter;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow ends the screen with RESULT_CANCELED and an empty result intent.
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_my_downloads);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(MyDownloadsActivity.this, 3));
        fileAdapter = new FileAdapter(MyDownloadsActivity.this, files);
        recyclerView.setAdapter(fileAdapter);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The grid stays empty until the permission callback runs load.
        requestPremissions();
    }


    private void requestPremissions() {
        RuntimePermission.askPermission(MyDownloadsActivity.this)
                .request(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .onAccepted(new AcceptedCallback() {
                    @Override
                    public void onAccepted(PermissionResult result) {
                        load();
                    }
                })
                .onDenied(new DeniedCallback() {
                    @Override
                    public void onDenied(final PermissionResult result) {
                        // On denial, OK re-requests the permissions through askAgain, while Cancel
                        // only closes the dialog, leaving load uncalled and the grid empty.
                        new AlertDialog.Builder(MyDownloadsActivity.this)
                                .setMessage(R.string.dialog_message_permission_required)
                                .setPositiveButton(R.string.dialog_action_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        result.askAgain();
                                        dialog.cancel();
                                    }
                                })
                                .setNegativeButton(R.string.dialog_action_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        dialog.cancel();
                                    }
                                })
                                .show();

                    }
                })
                .ask();
    }


    /**
     * Can run several times (after a grant and after each delete), so it clears the list first and
     * sets the listener again each time.
     */
    public void load() {
        files.clear();

        // The folder is the external storage root plus the app_name string. It is created with its
        // parents when absent, so the listing below has a directory to read.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator
                + getString(R.string.app_name) + File.separator);
        if (!file.exists()) {
            file.mkdirs();
        }
        files.addAll(getListFiles(file));
        // Reverses whatever order listFiles returned; no sort is applied.
        Collections.reverse(files);
        fileAdapter.notifyDataSetChanged();
        fileAdapter.setListner(new AdapterOnClickListener() {
            @Override
            public void onClick(View view, int pos) {
                File f = files.get(pos);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The authority is the package name plus ".provider", so a provider with exactly
                // that authority must be declared for getUriForFile to succeed.
                Uri myUri = FileProvider.getUriForFile(MyDownloadsActivity.this, MyDownloadsActivity.this.getApplicationContext().getPackageName() + ".provider",
                        f);
                intent.setDataAndType(myUri, "*/*");
                try {
                    String extension = f.getName().substring(f.getName().lastIndexOf("."));
                    System.out.println("Extension--->" + extension);
                    if (extension.equals(".jpg")) {
                        intent.setDataAndType(myUri, "image/jpeg");
                    } else if (extension.equals(".mp4")) {
                        intent.setDataAndType(myUri, "video/mp4");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Grants go to the apps that resolve the plain intent, before it is wrapped in the
                // chooser.
                MyDownloadsActivity.this.grantAllUriPermissions(MyDownloadsActivity.this, intent, myUri);

                Intent j = Intent.createChooser(intent, getString(R.string.message_open_with));
                try {
                    startActivity(j);
                } catch (ActivityNotFoundException e) {
                    // Skips the snackbar once the activity is finishing.
                    if (!isFinishing())
                        SnackBarrghh.showErrorMessage(MyDownloadsActivity.this, getString(R.string.toast_no_application_available));

                }

            }

            @Override
            public void onLongClick(View view, int pos) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyDownloadsActivity.this);
                builder.setTitle(R.string.dialog_title_delete);
                builder.setMessage(R.string.dialog_message_delete_file);

                builder.setPositiveButton(R.string.dialog_action_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {

                            // Deletes by the tapped position in the current list. load then
                            // rescans the folder, so the grid follows the disk whether or not
                            // delete returned true.
                            boolean status = files.get(pos).delete();
                            System.out.println("deleted?-->" + status);
                            load();
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton(R.string.dialog_action_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
            }
        });
        // With no files, the whole content view is replaced by the empty layout instead of showing
        // an empty grid.
        if (files.size() == 0) {
            setContentView(R.layout.layout_no_files);
        }

    }

    /**
     * Queries every activity that can handle the intent with MATCH_DEFAULT_ONLY and grants each
     * one's package read and write access to the URI, so whichever app is picked in the chooser
     * can open it.
     */
    private void grantAllUriPermissions(Context context, Intent baseIntent, Uri data) {
        List<ResolveInfo> resList = context.getPackageManager().queryIntentActivities(
                baseIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resInfo : resList) {
            String packageName = resInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, data,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    /**
     * Returns only plain files directly inside parentDir and does not descend into subdirectories.
     * If listFiles yields null, the resulting exception is caught and an empty list comes back.
     */
    ArrayList<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<File>();
        try {
            File[] files = parentDir.listFiles();
            for (File file : files) {
                if (!file.isDirectory()) {
                    inFiles.add(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inFiles;
    }
}
