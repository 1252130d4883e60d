package com.brisato.payment;

import android.content.DialogInterface;

final class PaymentPluginInstaller$7 implements DialogInterface.OnClickListener {
	PaymentPluginInstaller$7(final PaymentPluginInstaller paymentPluginInstaller) {
	}
	
	@Override
	public final void onClick(final DialogInterface dialogInterface, final int n) {
		dialogInterface.dismiss();
	}
}
