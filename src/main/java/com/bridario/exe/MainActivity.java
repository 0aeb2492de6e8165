/*
 * Runs the native update check on every resume and calls increment.load() whenever the check ends
 * without an update being taken: the user cancels, the check fails, or there is no update. It also
 * sets LocationPreferences.inBackground, false on resume and true on pause.
 */
package com.bridario.exe;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.velvifen.cordova.plugins.amaplocation.LocationPreferences;
import com.bridario.exe.increment.Increment;
import com.bridario.exe.update.UpdateApp;

public class MainActivity extends AppCompatActivity{
	Increment increment ;
    Context myContext = this;
    UpdateApp updateApp;
	
	@Override
	public void onResume() {
        super.onResume();
        // Android calls onCreate before onResume, so updateApp has been built by this point; the
        // check repeats on every return to the foreground.
        updateApp.runUpdateApp();
        LocationPreferences.inBackground = false;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
        LocationPreferences.inBackground = true;
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myContext = this;
        increment = new Increment(this);
        // All three outcomes lead to the same increment.load() call, so web content loads whether
        // or not the check succeeds.
        updateApp = new UpdateApp(this, new UpdateApp.UpdateListener() {
			@Override
			public void onUserCancel() {
				increment.load();
			}
			@Override
			public void onCheckError(int code, String errorMsg){
				increment.load();
			}
			@Override
			public void noUpdate() {
				increment.load();
			}
		});
    }
}
