/*
 * Reports and requests the Android notification permission for JavaScript. Both probe and request
 * resolve with the same status object built by status(). request shows the system dialog only when
 * the permission is still undecided on API 33 or later. The user's answer comes back through
 * onRequest, which reads the status again.
 */
package game.tojoy.magickit.purrden;

import android.os.Build;

import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

@CapacitorPlugin(
    name = "NotificationPermission",
    permissions = {
        @Permission(alias = NotificationPermissionPlugin.NOTIFICATIONS, strings = {
            "android.permission.POST_NOTIFICATIONS",
        }),
    }
)
public class NotificationPermissionPlugin extends Plugin {

    static final String NOTIFICATIONS = "notifications";

    // Non-destructive: resolves the current status without showing the system dialog.
    @PluginMethod
    public void probe(PluginCall call) {
        call.resolve(status());
    }

    // Already-decided states never re-prompt.
    @PluginMethod
    public void request(PluginCall call) {
        // Below API 33 there is no runtime notification permission to ask for, so status() reports
        // it as unsupported and resolved.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            call.resolve(status());
            return;
        }

        PermissionState state = getPermissionState(NOTIFICATIONS);
        if (state == PermissionState.GRANTED
            || state == PermissionState.DENIED
            || state == PermissionState.PROMPT_WITH_RATIONALE) {
            call.resolve(status());
            return;
        }

        // The call is held until the user answers and is then passed to the method named here, so
        // this string must match onRequest.
        requestPermissionForAlias(NOTIFICATIONS, call, "onRequest");
    }

    @PermissionCallback
    private void onRequest(PluginCall call) {
        call.resolve(status());
    }

    private JSObject status() {
        JSObject ret = new JSObject();
        int sdk = Build.VERSION.SDK_INT;
        ret.put("sdkInt", sdk);
        if (sdk < Build.VERSION_CODES.TIRAMISU) {
            ret.put("supported", false);
            ret.put("resolved", true);
            return ret;
        }
        ret.put("supported", true);
        PermissionState state = getPermissionState(NOTIFICATIONS);
        if (state == PermissionState.GRANTED) {
            ret.put("resolved", true);
            ret.put("outcome", "granted");
            ret.put("permission", "granted");
        } else if (state == PermissionState.DENIED
            || state == PermissionState.PROMPT_WITH_RATIONALE) {
            ret.put("resolved", true);
            ret.put("outcome", "denied");
            ret.put("permission", "denied");
        } else {
            // Any other state, such as a first-time prompt, is left unresolved with no outcome
            // key, so callers can tell it apart from a decision.
            ret.put("resolved", false);
            ret.put("permission", "prompt");
        }
        return ret;
    }
}
