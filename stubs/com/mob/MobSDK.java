// Stand-in for the MobTech SDK entry point (com.mob.MobSDK): there is no MobTech service here, so the user's
// privacy-policy answer goes nowhere.
package com.mob;

public class MobSDK {

	public static void submitPolicyGrantResult(boolean granted) {
	}
}
