/*
 * Computes MD5 digests as lowercase hex, and runs the plugin update download on a background
 * thread that reports through Handler messages. download shows a progress dialog and starts a
 * thread that fetches the plugin through PaymentPluginInstaller. The thread then gives the file to
 * a new installer, whose handler receives 0 on success or 1 on failure. stop cancels by clearing
 * downloadThread, so a thread that finishes later sees it is no longer current and drops its
 * result.
 */
package com.brisato.payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 
 *         <p>
 *         签名摘要, 支付插件的版本检查与更新下载
 * 
 */
final class SignatureVerifier {
	private Context mContext;
	private Handler mHandler;
	/**
	 * This field is volatile because the caller's thread writes it and the download thread reads
	 * it to learn whether it is still current.
	 */
	private volatile Thread downloadThread;
	private ProgressDialog progressDialog;

	SignatureVerifier(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	/**
	 * 计算MD5摘要
	 * 
	 * @return 32位小写十六进制摘要
	 */
	static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte is masked to 0..255 and written as two hex digits, so -1 becomes "ff"
				// and a 16-byte digest gives 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 检查最新的插件版本, 以消息1024(arg1为版本号)通知
	 * 
	 * @param remoteVersion Brisato应用提供的插件版本
	 * @param channelCode 渠道号
	 * @param installedVersion 已安装的版本
	 */
	final void checkUpdate(int remoteVersion, String channelCode, int installedVersion) {
		// arg1 is the higher of the two versions. For example, remote 80 and installed 70 send
		// 1024 with arg1 80.
		mHandler.obtainMessage(1024, Math.max(remoteVersion, installedVersion), 0).sendToTarget();
	}

	/**
	 * 下载更新插件, 完成后打开安装界面, 失败时发送消息1显示失败提示
	 * 
	 * @param keyListener 进度对话框的按键监听
	 */
	final void download(int remoteVersion, String channelCode, DialogInterface.OnKeyListener keyListener) {
		// Stopping first dismisses any earlier progress dialog and orphans the earlier thread, so
		// only the newest download can report.
		stop();
		// 由单独的installer在下载完成后打开安装界面(消息0), 或显示失败提示(消息1)
		final PaymentPluginInstaller installer = new PaymentPluginInstaller(mContext);
		progressDialog = PaymentPluginInstaller.createProgressDialog(mContext, installer.downloadingMessage);
		progressDialog.setOnKeyListener(keyListener);
		progressDialog.show();
		installer.progressDialog = progressDialog;
		downloadThread = new Thread() {
			@Override
			public final void run() {
				File file = PaymentPluginInstaller.downloadDriverApk();
				// After stop or a newer download, downloadThread no longer points at this thread,
				// so the result is dropped and no message is sent.
				if (downloadThread != this) {
					return;
				}
				downloadThread = null;
				installer.downloadedFile = file;
				installer.handler.sendEmptyMessage(file != null ? 0 : 1);
			}
		};
		downloadThread.start();
	}

	/** 结束正在进行的下载 */
	final void stop() {
		Thread thread = downloadThread;
		downloadThread = null;
		if (thread != null) {
			progressDialog.dismiss();
		}
	}
}
