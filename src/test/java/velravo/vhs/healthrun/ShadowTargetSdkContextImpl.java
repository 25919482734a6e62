package velravo.vhs.healthrun;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part: Android rejects a service intent without a component or package only for apps
 * that target Lollipop or later; Robolectric rejects it always. This app targets SDK 20 and starts
 * and stops its SportService by action, so the check follows the platform's rule.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowTargetSdkContextImpl extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		// Below Lollipop the check is skipped, so the action-only intents used for SportService
		// pass.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
