/*
 * Sets up the app-wide REST stack once injection finishes, and reacts to its failures and to the
 * app leaving and re-entering the foreground. afterInject restores a saved cookie and swaps in
 * MyRestTemplate. It then attaches the error handlers and interceptor, registers this object for
 * response errors and binds UpdateService, whose connection starts an update check. onError sends
 * an UNAUTHORIZED status to the login screen. Activities must pair onActivityStart with
 * onActivityStop, because the running count decides when the app went to the background and when
 * to show the welcome-back screen.
 */
package com.ralledex.fansv5;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.applidium.shutterbug.utils.ShutterbugManager;
import com.ralledex.fansv5.rest.MyErrorHandler;
import com.ralledex.fansv5.rest.MyInterceptor;
import com.ralledex.fansv5.rest.MyResponseErrorHandler;
import com.ralledex.fansv5.rest.MyRestClient;
import com.ralledex.fansv5.rest.MyRestTemplate;
import com.ralledex.fansv5.ui.LoginActivity_;
import com.ralledex.fansv5.ui.WelcomeBackActivity_;
import com.ralledex.fansv5.update.UpdateService;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;

@EApplication
public class MyApplication extends Application implements MyResponseErrorHandler.ErrorListener {
	@RestService MyRestClient mRestClient;
	@Bean MyRestTemplate mMyRestTemplate;
	@Bean MyErrorHandler mErrorHandler;
	@Bean MyInterceptor mInterceptor;
	@Pref MyPrefs_ mPrefs;
	
	MyResponseErrorHandler mResponseErrorHandler = new MyResponseErrorHandler();
    boolean showStartActivity = true;
    private UpdateService mUpdateService;
    
    /**
     * Returns null when the package lookup fails.
     */
    public String getVersion() {
		String version= null;
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			 version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Returns 0 when the package lookup fails.
	 */
	public int getVersionCode() {
		int versionCode = 0;
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public MyRestClient restClient() {
		return mRestClient;
	}
	
	/**
	 * Null until the service connects, and null again after a disconnect or an unbind.
	 */
	public UpdateService updateService() {
		return mUpdateService;
	}
	
	@AfterInject
	void afterInject() {
		//cookie
		String cookie = mPrefs.cookie().get();
		// The stored default is "", so an unset cookie skips both the image-loader header and the
		// REST cookie, each sent under the name ss-id.
		if (cookie != null && !cookie.isEmpty()) {
			ShutterbugManager.getSharedImageManager(this).setRequestProperty("Cookie", "ss-id=" + cookie);
			mRestClient.setCookie("ss-id", cookie);
		}
		//rest template
		mMyRestTemplate.setMessageConverters(mRestClient.getRestTemplate().getMessageConverters());
		// The converters copied from the generated template on the line above go with this
		// replacement. Later getRestTemplate() calls return the new template, so the request
		// factory, error handler and interceptor all land on it.
		mRestClient.setRestTemplate(mMyRestTemplate);
		mRestClient.getRestTemplate().setRequestFactory(new HttpComponentsClientHttpRequestFactory()); 
		//error handler
		mRestClient.setRestErrorHandler(mErrorHandler);
		mRestClient.getRestTemplate().setErrorHandler(mResponseErrorHandler);
		// The client reference is set before the interceptor joins the chain, so it is in place
		// when requests start passing through.
		mInterceptor.setRestClient(mRestClient);
		mRestClient.getRestTemplate().getInterceptors().add(mInterceptor);
		// Registers onError below as the receiver of statuses from the response error handler.
		mResponseErrorHandler.setErrorListener(this);
		//bind the update service
		bindService();
	}

	public boolean isShowStartActivity() {
		return showStartActivity;
	}

	public void setShowStartActivity(boolean showStartActivity) {
		this.showStartActivity = showStartActivity;
	}
	
	@Override
	public void onError(HttpStatus status) {
		// Other statuses are ignored here. FLAG_ACTIVITY_NEW_TASK is required because the activity
		// is started from the application context rather than from an activity.
		if (status == HttpStatus.UNAUTHORIZED) {
			LoginActivity_.intent(this).
			flags(Intent.FLAG_ACTIVITY_NEW_TASK).
			mFinishAfterLogin(true).
			start();
		}		
	}
	
    int mActiveActivityCount = 0;
    long mEnterBackgroundTime = 0;
    /**
     * 5 × 60 × 1000 = 300000 ms.
     */
    long mShowBackScreenTime = 5 * 60 * 1000;//5 min
    
    public void onActivityStart() {
    	mActiveActivityCount++;
    	// Only the step from zero to one running activity checks the gap.
    	if (mActiveActivityCount == 1) {
    		// mEnterBackgroundTime starts at 0, so the first start after launch exceeds 300000 ms
    		// and shows the screen whenever loginType is not its default -1. Returning after 2
    		// minutes in the background shows nothing.
    		if (System.currentTimeMillis() - mEnterBackgroundTime > mShowBackScreenTime && 
    				mPrefs.loginType().get() != -1){
	        	WelcomeBackActivity_.intent(this).
	        	flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
    		}
        }
    }
    
    public void onActivityStop() {
    	mActiveActivityCount--;
    	// When the count reaches zero, the current time is stamped as the moment the app left the
    	// foreground.
    	if (mActiveActivityCount == 0) {
    		mEnterBackgroundTime = System.currentTimeMillis();
    	}
    }
    
    private boolean mBinded = false;
    
    void bindService() {
    	// The flag prevents a second binding. If bindService returns false, the flag stays false,
    	// so a later call retries.
    	if (!mBinded) {
    		Intent intent = new Intent(MyApplication.this, UpdateService.class);
    		if (bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
    			mBinded = true;
    		}
    	}
    }
    
    void unbindService() {
    	if (mBinded) {
    		// The reference is cleared before unbinding, so updateService() returns null
    		// afterwards.
    		if (mUpdateService != null)
    			mUpdateService = null;
    		unbindService(mConnection);
    		mBinded = false;
    		
    	}    	
    }
    
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast requires the service to hand back its LocalBinder. Each connection,
			// including a reconnection, starts a new update check.
			mUpdateService = ((UpdateService.LocalBinder) service).getService();
			mUpdateService.startCheckUpdate();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mUpdateService = null;
			// The flag is reset first so that bindService() below does not skip the rebind.
			mBinded = false;
			bindService();
		}	 
	 };
}
