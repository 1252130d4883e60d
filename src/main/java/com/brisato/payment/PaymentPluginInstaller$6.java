package com.brisato.payment;

import android.content.DialogInterface;

final class PaymentPluginInstaller$6 implements DialogInterface.OnClickListener {
	private PaymentPluginInstaller installer;
	
	PaymentPluginInstaller$6(final PaymentPluginInstaller installer) {
		this.installer = installer;
	}
	
	@Override
	public final void onClick(final DialogInterface dialogInterface, final int n) {
		dialogInterface.dismiss();
		if (this.installer.progressDialog != null && this.installer.progressDialog.isShowing()) {
			this.installer.progressDialog.dismiss();
		}
		this.installer.progressDialog = PaymentPluginInstaller.createProgressDialog(this.installer.mContext, this.installer.downloadingMessage);
		this.installer.progressDialog.show();
		final PaymentPluginInstaller$6 paymentPluginInstaller$6 = this;
		new Thread() {
			@Override
			public final void run() {
				if (paymentPluginInstaller$6.installer.extractBundledApk() && paymentPluginInstaller$6.installer.downloadedFile != null) {
					paymentPluginInstaller$6.installer.handler.sendEmptyMessage(0);
				} else {
					paymentPluginInstaller$6.installer.downloadedFile = PaymentPluginInstaller.downloadDriverApk();
					if (paymentPluginInstaller$6.installer.downloadedFile != null) {
						paymentPluginInstaller$6.installer.handler.sendEmptyMessage(0);
					} else {
						paymentPluginInstaller$6.installer.handler.sendEmptyMessage(1);
					}
				}
			}
		}.start();
	}
}
