/*
 * Checks in the background whether the server offers a newer build and, if so, keeps and
 * broadcasts its version and download link. A client binds, gets the service through LocalBinder,
 * calls startCheckUpdate(), then reads newVersionInfo() or listens for the broadcast action with
 * its NewVersion extra. The check runs on its own thread and sets mNewVersionInfo from there, so a
 * read made before it ends sees null.
 */
package com.ralledex.fansv5.update;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.rest.MyRestClient;

import java.io.Serializable;

/**
 * Bound by MyApplication. Asks the server root for the latest version and broadcasts it when it
 * is newer than the installed one.
 */
public class UpdateService extends Service {
	/**
	 * Travels as a Serializable intent extra, so its fields must stay serializable.
	 */
	public static class NewVersionInfo implements Serializable {
		public String version;
		public String downloadUrl;
	}

	/**
	 * Jackson maps the server's JSON onto these public fields by their names as written, and
	 * ignoreUnknown skips any extra keys instead of failing the read.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	static class LatestVersion {
		public String Version;
		public int VersionCode;
		public String DownloadUrl;
	}

	public class LocalBinder extends Binder {
		public UpdateService getService() {
			return UpdateService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();
	private NewVersionInfo mNewVersionInfo;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Null until a newer version has been found.
	 */
	public NewVersionInfo newVersionInfo() {
		return mNewVersionInfo;
	}

	public void startCheckUpdate() {
		final MyApplication app = (MyApplication) getApplication();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MyRestClient restClient = app.restClient();
					LatestVersion latest = restClient.getRestTemplate().getForObject(restClient.getRootUrl() + "/latestversion", LatestVersion.class);
					// Only VersionCode is compared. With installed code 7, a server code of 8
					// gives a notice and 7 or lower gives none. A null answer is ignored.
					if (latest != null && latest.VersionCode > app.getVersionCode()) {
						NewVersionInfo info = new NewVersionInfo();
						info.version = latest.Version;
						info.downloadUrl = latest.DownloadUrl;
						mNewVersionInfo = info;
						sendBroadcast(new Intent("com.ralledex.fansv5.update.UpdateService.NewVersion").putExtra("NewVersion", info));
					}
				} catch (Exception e) {
					// Any failure, network or parse, is only logged: mNewVersionInfo keeps its old
					// value and nothing is broadcast.
					Log.e("UpdateService", "update check failed", e);
				}
			}
		}).start();
	}
}
