package com.belvatix.medical;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part: Android parcels a broadcast's intent when it is sent, so a sender may reuse the Intent object
 * with another action at once (the app does: CommonUtil.logout, LoginActivity3, BottomMainActivity). Robolectric
 * delivers the object itself later; this hands it a copy taken at send time.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class SentIntentShadow extends ShadowContextImpl {
	@Implementation
	@Override
	protected void sendBroadcast(Intent intent) {
		super.sendBroadcast(new Intent(intent));
	}
}
