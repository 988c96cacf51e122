/*
 * Offers to wipe the app's stored data. On launch it shows a confirmation dialog, and OK deletes
 * the app's databases, private files and shared preference files before closing. Cancel, Back or
 * dismissal just finishes the activity.
 */
package com.elvodex.livewallpaper.magicmushrooms.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.File;

public class ManageSpaceActivity extends Activity {
    private static final String LOGTAG = "ManageSpaceActivity";
    private static final int DLG_CLEAR_DATA = 0;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // showDialog calls onCreateDialog with this id the first time, and the activity manages
        // the dialog from then on.
        showDialogInner(DLG_CLEAR_DATA);
    }

    private void showDialogInner(int id) {
        showDialog(id);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DLG_CLEAR_DATA:
                AlertDialog dlg = new AlertDialog.Builder(this)
                        .setTitle("Delete")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("All of this application's data will be deleted permanently." +
                                "This includes all files, settings, databases and so on.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                initiateClearUserData();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        })
                        .create();
                return dlg;
            default:
                // Unknown ids yield no dialog.
                return null;
        }
    }

    private void initiateClearUserData() {
        try {
            // An exception in one step skips the remaining steps, but finally still closes the
            // activity.
            deleteDatabases();
            deleteFiles();
            deletePreferences();
        } catch (Exception e) {
        } finally {
            finish();
        }
    }

    private void deletePreferences() {
        File mainApplicationPath = this.getFilesDir();
        File mainApplicationPathParent = mainApplicationPath.getParentFile();
        // The preferences directory is taken as the "shared_prefs" sibling of the files directory,
        // under the app's data directory.
        File sharedPrefDirectory = new File(mainApplicationPathParent.getPath() + "/shared_prefs");
        File[] preferenceFiles = sharedPrefDirectory.listFiles();
        // listFiles returns null when the directory does not exist, for example when no
        // preferences were ever saved.
        if (preferenceFiles != null && preferenceFiles.length > 0) {
            for (File preferenceFile : preferenceFiles) {
                String preferenceFileName = preferenceFile.getName();
                // Stripping ".xml" turns "settings.xml" into the preference name "settings".
                // Clearing through the editor also empties any instance already held in memory
                // before the file itself is deleted.
                SharedPreferences.Editor tempEditor = getSharedPreferences(preferenceFileName.replace(".xml", ""), 0).edit();
                tempEditor.clear();
                tempEditor.commit();
                preferenceFile.delete();
            }
        }
    }

    private void deleteFiles() {
        String[] privateFileNames = this.fileList();
        // Each name returned by fileList is removed through deleteFile; an empty list leaves
        // nothing to do.
        if (privateFileNames.length > 0) {
            for (String privateFileName : privateFileNames) {
                deleteFile(privateFileName);
            }
        }
    }

    private void deleteDatabases() {
        // Each name returned by databaseList is passed to deleteDatabase in turn.
        String[] privateDbNames = this.databaseList();
        if (privateDbNames.length > 0) {
            for (String privateDbName : privateDbNames) {
                deleteDatabase(privateDbName);
            }
        }
    }
}
