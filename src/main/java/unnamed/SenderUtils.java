package unnamed;

import com.torbero.superpower.SuperPowerApplication;

/**
 * Who shares: the sender_id of a shared link is this device's id.
 */
public class SenderUtils {

	public static String getSenderId() {
		return SuperPowerApplication.deviceId;
	}
}
