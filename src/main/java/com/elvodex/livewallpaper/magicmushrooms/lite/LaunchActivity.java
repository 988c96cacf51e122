/*
 * Launcher entry that opens the system live-wallpaper chooser, showing a long toast that tells the
 * user to pick this wallpaper by its service name. When the chooser returns, onActivityResult
 * finishes the activity. If the chooser cannot be started, the toast is cancelled and an alert
 * tells the user the device may not support live wallpapers. okToFinish then stays false, so only
 * the alert's Ok button closes the activity.
 */
package com.elvodex.livewallpaper.magicmushrooms.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

public class LaunchActivity extends Activity {

    private int REQUEST_CODE = 1;
    private boolean okToFinish = true;
    
    public LaunchActivity() {   
        super();    
    }   
    
    public void onCreate(Bundle icicle) {   
        super.onCreate(icicle);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String appName = getResources().getString(R.string.service_name); 
        
        Spanned toastMessage = Html.fromHtml("<br/><br/><big>" +
                "<big>You are now in the <b>Live Wallpaper Menu</b>."+
                "<br/><br/><br/>"+
                "Choose <i>\"" + appName + "\"</i> to start the live wallpaper." +
                "</big></big>" +
                "<br/><br/>");
        
        Toast toast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 5, 5);
        toast.show();    

        try {
            Intent intent = new Intent();   
    
            intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);   
            // The result comes back through onActivityResult with REQUEST_CODE. No result data is
            // read.
            startActivityForResult(intent, REQUEST_CODE);
        }
        catch(Exception e) {
            // The activity is kept open so the alert below has a window to show in.
            okToFinish = false;
            toast.cancel();
            printErrorAlert();
        }
    }   
    
    @Override   
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {   
        
        super.onActivityResult(requestCode, resultCode, intent);    

        if (requestCode == REQUEST_CODE) {  
            // Finishes whatever result code the chooser returns, as long as launching it
            // succeeded.
            if (okToFinish) {
                finish();   
            }   
        }
    }
    
    private void printErrorAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Problem Loading Live Wallpaper");
        
        builder.setMessage("Your device might not support live wallpapers. " +
                "Check to see if your device supports live wallpapers by doing " +
                "the following:\n\nHome > Menu > Wallpaper > Live Wallpapers\n");
            
        builder.setCancelable(true);
        // Ok finishes the activity. Cancelling the dialog by other means leaves the activity open.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
