/*
 * Keeps a static flag that JavaScript sets through setBlocked and MainActivity reads through
 * isBlocked to ignore the Back key.
 */
package game.tojoy.magickit.purrden;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "BackGuard")
public class BackGuardPlugin extends Plugin {

    private static volatile boolean blocked = false;

    @PluginMethod
    public void setBlocked(PluginCall call) {
        Boolean value = call.getBoolean("blocked");
        // A missing value unlocks, because only an explicit true sets the flag.
        blocked = Boolean.TRUE.equals(value);
        JSObject ret = new JSObject();
        ret.put("blocked", blocked);
        call.resolve(ret);
    }

    static boolean isBlocked() {
        return blocked;
    }
}
