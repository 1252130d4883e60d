package com.brisato.payment;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

final class PaymentPluginInstaller$1 extends Handler {
	private PaymentPluginInstaller installer;
	
	PaymentPluginInstaller$1(final PaymentPluginInstaller installer, final Looper looper) {
		super(looper);
		this.installer = installer;
	}
	
	@Override
	public final void handleMessage(final Message msg) {
		super.handleMessage(msg);
		if (msg.what == 0) {
			if (this.installer.progressDialog != null) {
				this.installer.progressDialog.dismiss();
			}
			if (this.installer.downloadedFile != null) {
				this.installer.installApk(this.installer.downloadedFile);
			}
		} else if (msg.what == 1) {
			if (this.installer.progressDialog != null) {
				this.installer.progressDialog.dismiss();
			}
			Toast.makeText(this.installer.mContext, this.installer.failedMessage, 1).show();
		} else if (msg.what == 1024) {
			final int arg1 = msg.arg1;
			if (this.installer.lastCheckedVersion != arg1) {
				final SharedPreferences.Editor edit = this.installer.prefs.edit();
				edit.putInt("lastCheckedVersion", arg1);
				edit.commit();
				this.installer.lastCheckedVersion = arg1;
			}
		}
	}
}
