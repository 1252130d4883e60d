/*
 * Finds, downloads and installs a companion payment plugin APK, and shows its dialogs in Chinese
 * or English depending on the device language. Version numbers come from the installed plugin's
 * package info and from a properties asset inside that plugin. checkUpdate fills the shared
 * version fields on a worker thread, and promptUpdate compares them afterwards. To install, the
 * code first tries an APK bundled in this app's assets and then a network download. It reports the
 * outcome to a handler running on one shared daemon thread.
 */
package com.brisato.payment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class PaymentPluginInstaller {
	/**
	 * One looper thread for every instance; the handler created in the constructor processes its
	 * messages off the UI thread.
	 */
	private static final HandlerThread checkThread = new HandlerThread("check-thread");
	ProgressDialog progressDialog;
	String downloadingMessage;
	String failedMessage;
	private String title;
	private String message;
	private String installButton;
	private String laterButton;
	private String updateTitle;
	private String updateMessage;
	private String updateButton;
	private String cancelButton;
	Context mContext;
	/**
	 * The three version fields use -1 for unknown; they stay -1 until checkUpdate's worker thread
	 * assigns them.
	 */
	int installedVersion;
	int lastCheckedVersion;
	int remoteVersion;
	String channelCode;
	SignatureVerifier updater;
	Handler handler;
	/**
	 * Set by extractBundledApk or by the download path, and read by the handler when it receives
	 * message 0.
	 */
	File downloadedFile;
	SharedPreferences prefs;
	
	static {
		// Daemon, so this thread never keeps the process alive; it is started once, when the class
		// loads.
		checkThread.setDaemon(true);
		checkThread.start();
	}
	
	public PaymentPluginInstaller(Context context) {
		this.installedVersion = -1;
		this.lastCheckedVersion = -1;
		this.remoteVersion = -1;
		this.channelCode = "";
		this.handler = new Handler(checkThread.getLooper()) {
			@Override
			public final void handleMessage(final Message msg) {
				super.handleMessage(msg);
				// Message 0 means an APK file is ready: close the spinner and launch the system
				// installer for it.
				if (msg.what == 0) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (downloadedFile != null) {
						installApk(downloadedFile);
					}
				} else if (msg.what == 1) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(mContext, failedMessage, Toast.LENGTH_LONG).show();
				} else if (msg.what == 1024) {
					final int arg1 = msg.arg1;
					if (lastCheckedVersion != arg1) {
						final SharedPreferences.Editor edit = prefs.edit();
						edit.putInt("lastCheckedVersion", arg1);
						// commit writes synchronously, which is acceptable here because this runs
						// on the background looper.
						edit.commit();
						lastCheckedVersion = arg1;
					}
				}
			}
		};
		this.downloadedFile = null;
		this.mContext = context;
		String language = null;

		// A null context or a language code starting with "zh" selects the Chinese strings; any
		// other language selects English.
		boolean isChinese = true;
		if (this.mContext == null) {
			isChinese = true;
		} else {
			language = this.mContext.getResources().getConfiguration().locale.getLanguage();
			if (language != null && language.startsWith("zh")) {
				isChinese = true;
			} else {
				isChinese = false;
			}
		}
		if (isChinese) {
			this.title = "Zentra支付插件";
			this.message = "您需要安装Zentra支付插件以完成支付，支付后可获得更好的游戏体验，是否安装？";
			this.installButton = "安装";
			this.laterButton = "取消";
			this.downloadingMessage = "正在获取支付插件...";
			this.failedMessage = "抱歉，获取支付插件失败，您可以在www.plugins.example下载Zentra产品";
			this.updateTitle = "Zentra支付插件更新";
			this.updateMessage = "您需更新Zentra支付插件以完成支付，支付后可获得更好的游戏体验，是否更新？";
			this.updateButton = "更新";
			this.cancelButton = "取消";
		} else {
			this.title = "Zentra Payment";
			this.message = "This game requires Zentra Payment Plugin to pay your game goods, install now?";
			this.installButton = "Install";
			this.laterButton = "Later";
			this.downloadingMessage = "Downloading the Zentra Payment Plugin";
			this.failedMessage = "Get plugin failed, you can install the app from www.plugins.example";
			this.updateTitle = "Zentra Payment Update";
			this.updateMessage = "This game requires update Zentra Payment Plugin to pay your game goods, update now?";
			this.updateButton = "Update";
			this.cancelButton = "Cancel";
		}
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this.mContext);
	}
	
	/**
	 * Reads the plugin's properties asset and returns the trimmed value of the first non-empty
	 * "channel_code" line, or "" if it cannot be found. Each line is split on '=', so
	 * "channel_code = abc" gives "abc", while "channel_code=a=b" gives only "a".
	 */
	public static String getChannelCode(final Context context) {
		String channelCode = "";
		try {
			AssetManager assets;
			// Fall back to the alternative package when the main one is not installed
			try {
				assets = context.getPackageManager().getResourcesForApplication("com.brisato").getAssets();
			} catch (PackageManager.NameNotFoundException ex) {
				assets = null;
			}
			// If neither package is installed, this second lookup throws, and the outer catch
			// returns the empty default.
			if (assets == null) {
				assets = context.getPackageManager().getResourcesForApplication("com.brisato.play").getAssets();
			}
			InputStream open = null;
			try {
				open = assets.open("brisato.properties");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			if (open != null) {
				try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(open))) {
					String line;
					while ((line = bufferedReader.readLine()) != null) {
						final String[] split = line.split("=");
						if (split.length < 2) {
							continue;
						}
						final String key = split[0];
						String value = split[1];
						value = value.trim();
						if (value.length() == 0) {
							continue;
						}
						if (key.trim().equals("channel_code")) {
							channelCode = value;
							break;
						}
					}
				} catch (NumberFormatException ex2) {
					ex2.printStackTrace();
				} catch (IOException ex3) {
					ex3.printStackTrace();
				}
			}
		} catch (PackageManager.NameNotFoundException ex4) {
			ex4.printStackTrace();
		}
		return channelCode;
	}
	
	/**
	 * Only checks whether package info can be found; the signatures requested with it are not
	 * examined.
	 */
	private static boolean isPackageInstalled(final Context context, final String packageName) {
		if (context == null) {
			return false;
		}
		final PackageManager packageManager = context.getPackageManager();
		if (packageManager == null) {
			return false;
		}
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException ex) {
			// not installed
		}
		return packageInfo != null;
	}
	
	/**
	 * Same asset lookup as getChannelCode, but returns the integer value of "version_code". A
	 * non-numeric value throws NumberFormatException before the assignment, so the result stays
	 * -1.
	 */
	public static int getRemoteVersionCode(final Context context) {
		int versionCode = -1;
		try {
			AssetManager assets;
			// Fall back to the alternative package when the main one is not installed
			try {
				assets = context.getPackageManager().getResourcesForApplication("com.brisato").getAssets();
			} catch (PackageManager.NameNotFoundException ex) {
				assets = null;
			}
			if (assets == null) {
				assets = context.getPackageManager().getResourcesForApplication("com.brisato.play").getAssets();
			}
			InputStream open = null;
			try {
				open = assets.open("brisato.properties");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			if (open != null) {
				try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(open))) {
					String line;
					while ((line = bufferedReader.readLine()) != null) {
						final String[] split = line.split("=");
						if (split.length < 2) {
							continue;
						}
						final String key = split[0].trim();
						// Lines with empty values and the channel_code line are skipped, so only a
						// non-empty version_code line can end the loop.
						if (split[1].trim().length() == 0 || key.equals("channel_code")) {
							continue;
						}
						if (key.equals("version_code")) {
							versionCode = Integer.parseInt(split[1].trim());
							break;
						}
					}
				} catch (NumberFormatException ex2) {
					ex2.printStackTrace();
				} catch (IOException ex3) {
					ex3.printStackTrace();
				}
			}
		} catch (PackageManager.NameNotFoundException ex4) {
			ex4.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * Spinner dialog that the user can cancel with back; cancelling only dismisses it and does not
	 * stop any download in progress.
	 */
	public static ProgressDialog createProgressDialog(final Context context, final String message) {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(message);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(final DialogInterface dialogInterface) {
				dialogInterface.dismiss();
			}
		});
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		return progressDialog;
	}
	
	/**
	 * Returns the versionCode of the main plugin package, or of the alternative package when the
	 * main one is missing; returns -1 for a null context or when neither is installed.
	 */
	public static int getInstalledVersionCode(final Context context) {
		if (context == null) {
			return -1;
		}
		final PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			// Fall back to the alternative package when the main one is not installed
			try {
				packageInfo = packageManager.getPackageInfo("com.brisato", 0);
			} catch (PackageManager.NameNotFoundException ex) {
				packageInfo = null;
			}
			if (packageInfo == null) {
				packageInfo = packageManager.getPackageInfo("com.brisato.play", 0);
			}
			if (packageInfo == null) {
				return -1;
			}
		} catch (PackageManager.NameNotFoundException ex) {
			return -1;
		}
		return packageInfo.versionCode;
	}
	
	/**
	 * Blocking network fetch, so it must run off the UI thread. It returns the file saved by
	 * FileSaver on HTTP 200, and null for any other status or any exception.
	 */
	static File downloadDriverApk() {
		try {
			final URL url = new URL("https://www.plugins.example/download/driver/driver.apk");
			final HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			// 10-second connect limit; no read timeout is set.
			httpURLConnection.setConnectTimeout(10000);
			httpURLConnection.setRequestMethod("GET");
			final int responseCode = httpURLConnection.getResponseCode();
			if (responseCode == 200) {
				return FileSaver.save(FileSaver.dir, "driver.apk", httpURLConnection.getInputStream());
			}
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		} catch (Exception ex2) {
			ex2.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Runs the version lookups on a new thread and passes them to SignatureVerifier at most once
	 * every 12 hours (43200000 ms). The first run always goes ahead, because the stored time
	 * defaults to -1.
	 */
	public final void checkUpdate() {
		new Thread() {
			@Override
			public final void run() {
				super.run();
				updater = new SignatureVerifier(mContext, handler);
				remoteVersion = getRemoteVersionCode(mContext);
				channelCode = getChannelCode(mContext);
				installedVersion = getInstalledVersionCode(mContext);
				lastCheckedVersion = prefs.getInt("lastCheckedVersion", -1);
				final long lastCheckTime = prefs.getLong("checkUpdateTime", -1L);
				if (System.currentTimeMillis() - lastCheckTime > 43200000L) {
					final SharedPreferences.Editor edit = prefs.edit();
					// The timestamp is stored before the check starts, so a check that fails still
					// waits the full 12 hours before the next attempt.
					edit.putLong("checkUpdateTime", System.currentTimeMillis());
					edit.commit();
					updater.checkUpdate(remoteVersion, channelCode, installedVersion);
				}
			}
		}.start();
	}
	
	/**
	 * Starts the system package installer for the file as a new task, because mContext may not be
	 * an Activity.
	 */
	public final void installApk(final File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
	
	/**
	 * Returns true and shows a non-cancelable update dialog when lastCheckedVersion is greater
	 * than installedVersion. Because the second operand of the || is that comparison alone, the
	 * other conditions never change the result: installed 70 with last checked 72 gives true,
	 * while 72 and 72 gives false. Before checkUpdate has run, both values are -1, so this returns
	 * false.
	 */
	public final boolean promptUpdate(final Handler handler) {
		boolean needUpdate = false;
		if ((installedVersion < 71 && remoteVersion > 0 && lastCheckedVersion > installedVersion) || lastCheckedVersion > installedVersion) {
			needUpdate = true;
		}
		if (needUpdate) {
			final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialogInterface, final int n) {
					dialogInterface.dismiss();
					// SignatureVerifier performs the download. Pressing back in its dialog closes
					// it and sends message 32 to the caller's handler.
					updater.download(remoteVersion, channelCode, new DialogInterface.OnKeyListener() {
						@Override
						public final boolean onKey(DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialogInterface.dismiss();
								handler.sendEmptyMessage(32);
								return true;
							}
							return false;
						}
					});
				}
			};
			final DialogInterface.OnClickListener onClickListener2 = new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(final DialogInterface dialogInterface, final int n) {
					dialogInterface.dismiss();
					// Declining sends message 33 to the caller only when the installed version is
					// 71 or higher; otherwise it only closes the dialog.
					if (installedVersion >= 71) {
						handler.sendEmptyMessage(33);
					}
				}
			};
			final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(updateMessage);
			builder.setTitle(updateTitle);
			builder.setPositiveButton(updateButton, onClickListener);
			builder.setNegativeButton(cancelButton, onClickListener2);
			// Not cancelable, so the dialog can only be closed with one of its two buttons.
			builder.setCancelable(false);
			builder.create().show();
		}
		return needUpdate;
	}
	
	/**
	 * True if either the main or the alternative plugin package is present.
	 */
	public final boolean isPluginInstalled() {
		return this.mContext != null && (isPackageInstalled(this.mContext, "com.brisato") || isPackageInstalled(this.mContext, "com.brisato.play"));
	}
	
	/**
	 * Copies the first asset in the asset root whose name contains "Brisato" and ends in ".apk" to
	 * driver.apk under FileSaver.dir. Returns false if no such asset exists, if the directory
	 * cannot be created, or if an I/O step fails.
	 */
	public final boolean extractBundledApk() {
		try {
			final String[] list = this.mContext.getAssets().list("");
			String apkName = null;
			for (int length = list.length, i = 0; i < length; ++i) {
				apkName = list[i];
				if (apkName.contains("Brisato") && apkName.endsWith(".apk")) {
					break;
				}
				// Reset after each miss, so apkName is null after the loop exactly when nothing
				// matched.
				apkName = null;
			}
			if (apkName == null) {
				return false;
			}
			final File file = new File(FileSaver.dir);
			if (!file.exists()) {
				if (!file.mkdirs()) {
					return false;
				}
			}
			final InputStream open = this.mContext.getAssets().open(apkName);
			// The name is appended to FileSaver.dir directly, so dir must already end with a path
			// separator.
			this.downloadedFile = new File(FileSaver.dir + "driver.apk");
			if (this.downloadedFile.exists()) {
				// An existing copy is deleted first so that createNewFile can succeed; if it still
				// returns false, the method returns false.
				this.downloadedFile.delete();
			}
			if (this.downloadedFile.createNewFile()) {
				final FileOutputStream fileOutputStream = new FileOutputStream(this.downloadedFile);
				final byte[] array = new byte[1024];
				while (true) {
					final int read;
					// Reading stops at end of stream (-1) or at any read of zero bytes.
					if ((read = open.read(array)) <= 0) {
						break;
					}
					fileOutputStream.write(array, 0, read);
				}
				fileOutputStream.close();
				open.close();
				return true;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Asks the user whether to install the plugin. Choosing install shows a spinner, then fetches
	 * the APK on a worker thread and reports to the handler.
	 */
	public final void showInstallDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(installButton, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(final DialogInterface dialogInterface, final int n) {
				dialogInterface.dismiss();
				// An earlier spinner still on screen is closed before the field is replaced, so it
				// is not left orphaned.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = createProgressDialog(mContext, downloadingMessage);
				progressDialog.show();
				new Thread() {
					@Override
					public final void run() {
						// The bundled APK is preferred, and the network is used only when
						// extraction fails. The result goes to the handler as message 0 (file
						// ready) or 1 (failed).
						if (extractBundledApk() && downloadedFile != null) {
							handler.sendEmptyMessage(0);
						} else {
							downloadedFile = downloadDriverApk();
							if (downloadedFile != null) {
								handler.sendEmptyMessage(0);
							} else {
								handler.sendEmptyMessage(1);
							}
						}
					}
				}.start();
			}
		});
		builder.setNegativeButton(laterButton, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(final DialogInterface dialogInterface, final int n) {
				dialogInterface.dismiss();
			}
		});
		builder.create().show();
	}
}
