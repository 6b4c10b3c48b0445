/*
 * Drives a real MainActivity under Robolectric the way its web page would. post hands a Capacitor
 * message to the WebView's androidBridge interface, settle lets the bridge thread and then the
 * main looper run, and answer reads the reply from the last JavaScript evaluated. dialog stands in
 * for the user, so a request is posted before dialog and read after it.
 */
package game.tojoy.magickit.purrden;

import static android.app.Activity.RESULT_OK;
import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.util.ReflectionHelpers;

// Plays the page and the user, for StartExample too. JSON here has ' for ".
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Expected data for a request allowed at the dialog on SDK 35; the refusal test turns both
     * granted values into denied.
     */
    private static final String GRANTED =
        "{'sdkInt':35,'supported':true,'resolved':true,'outcome':'granted','permission':'granted'}";

    final MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
    private int calls;

    // Posts as the page's JS does, and waits for Capacitor's thread to run the call.
    String post(String message) throws Exception {
        Object bridge = shadowOf(app.getBridge().getWebView()).getJavascriptInterface("androidBridge");
        ((MessageHandler) bridge).postMessage(message);
        settle();
        return new JSObject(message).getString("callbackId");
    }

    private String post(String plugin, String method, String options) throws Exception {
        // Ids count up from 1 in each test, so replies can be told apart; single quotes, in
        // options too, become double quotes, e.g. call 1 with {'blocked':true} posts
        // {"callbackId":"1",...,"options":{"blocked":true}}.
        return post(("{'callbackId':'" + ++calls + "','pluginId':'" + plugin + "','methodName':'"
            + method + "','options':" + options + "}").replace('\'', '"'));
    }

    // The answer that the page got for callbackId, or null while none has come.
    JSObject answer(String id) throws Exception {
        // Only the latest script is searched, so an earlier answer is lost once another script
        // runs; a missing script reads as "null" and matches nothing.
        String js = String.valueOf(shadowOf(app.getBridge().getWebView()).getLastEvaluatedJavascript());
        boolean got = js.contains("\"callbackId\":\"" + id + "\"");
        // Keeps what lies between the first ( and the last character, the JSON argument of the
        // evaluated call.
        return got ? new JSObject(js.substring(js.indexOf('(') + 1, js.length() - 1)) : null;
    }

    private String data(String id) throws Exception {
        // Back to single quotes so it compares with the test literals; throws if no answer has
        // come yet.
        return answer(id).getJSObject("data").toString().replace('"', '\'');
    }

    // The user answers the system dialog; Android hands the answer back, and offers a rationale
    // after a refusal.
    void dialog(boolean allow) throws Exception {
        PermissionsRequest asked = shadowOf(app).getLastRequestedPermission();
        String[] permissions = asked.requestedPermissions;
        if (allow) shadowOf(app.getApplication()).grantPermissions(permissions);
        shadowOf(app.getPackageManager())
            .setShouldShowRequestPermissionRationale(permissions[0], !allow);
        int[] results = {allow ? PERMISSION_GRANTED : PERMISSION_DENIED};
        Intent answer = new Intent().putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
            .putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Delivers the answer on the activity-result path under the permissions-request key and
        // the code the activity used, then settles so the plugin's reply reaches the page.
        shadowOf(app).internalCallDispatchActivityResult(
            "@android:requestPermissions:", asked.requestCode, RESULT_OK, answer);
        settle();
    }

    // Waits for Capacitor's thread to run what it was handed, then runs the main thread's share.
    private void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Queued after the posted call, the latch drops once the bridge thread reaches it; idling
        // the main looper then runs what was posted there, such as the reply script.
        app.getBridge().execute(done::countDown);
        done.await();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startLaunchesMainActivityWithBothPlugins() {
        assertEquals(MainActivity.class.getName(), app.getPackageManager()
            .getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        assertNotNull(app.getBridge().getPlugin("BackGuard"));
        assertNotNull(app.getBridge().getPlugin("NotificationPermission"));
    }

    @Test
    public void setBlockedDropsBackUntilAMissingValueUnblocks() throws Exception {
        assertEquals("{'blocked':true}", data(post("BackGuard", "setBlocked", "{'blocked':true}")));
        app.onBackPressed();
        assertFalse(app.isFinishing());
        // Options without blocked answer false, and back then closes the activity.
        assertEquals("{'blocked':false}", data(post("BackGuard", "setBlocked", "{}")));
        app.onBackPressed();
        assertTrue(app.isFinishing());
    }

    @Test
    public void probeWhenUndecidedHasNoOutcome() throws Exception {
        // Nothing decided yet: no outcome key, and permission reads prompt.
        assertEquals("{'sdkInt':35,'supported':true,'resolved':false,'permission':'prompt'}",
            data(post("NotificationPermission", "probe", "{}")));
    }

    @Test
    public void requestWhenUndecidedAsksAndAnswersTheChoice() throws Exception {
        String id = post("NotificationPermission", "request", "{}");
        dialog(true);
        assertEquals(GRANTED, data(id));
    }

    @Test
    public void requestAfterARefusalAnswersAtOnce() throws Exception {
        String id = post("NotificationPermission", "request", "{}");
        dialog(false);
        String denied = GRANTED.replace("granted", "denied");
        assertEquals(denied, data(id));
        // The second request is answered with no dialog in between.
        assertEquals(denied, data(post("NotificationPermission", "request", "{}")));
    }

    @Test
    public void requestBelowApi33IsUnsupported() throws Exception {
        // With SDK_INT at 32 the answer carries no permission key.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        assertEquals("{'sdkInt':32,'supported':false,'resolved':true}",
            data(post("NotificationPermission", "request", "{}")));
    }
}
