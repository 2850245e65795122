/*
 * Checks what the Indigitall constructors store in shared preferences, and that Setting and the
 * permission flags keep what is set. It also checks where Utils.getIMEI takes the device id from,
 * with and without phone permission.
 */
package com.lanrelor.indigitall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanrelor.indigitall.helper.SharedPreferencesHelper;
import com.lanrelor.indigitall.utils.Utils;

import org.junit.Test;

/** Configure, settings and device id. */
public class ConfigurationTest extends SdkTestCase {

    @Test
    public void theAppsStringResourcesAreStored() {
        // The one-argument form takes its values from the app's string resources; the expected
        // strings are those that the test app supplies.
        new Indigitall(app);
        SharedPreferencesHelper shared = SharedPreferencesHelper.getInstance(app);
        assertEquals("sender-test", shared.get("indigitall_sender_id", null));
        assertEquals("http://127.0.0.1:1", shared.get("indigitall_domain", null));
        assertEquals("app-test", shared.get("indigitall_application_id", null));
        assertEquals("pw-test", shared.get("indigitall_pw_id", null));
        assertEquals("android.app.Activity", shared.get("indigitall_main_class_name", null));
        // the app's resource is empty
        assertEquals("false", shared.get("indigitall_use_external_apps", null));
    }

    @Test
    public void theFiveArgumentFormStoresNoMainClassAndNoExternalApps() {
        // Seeded first so the assertion below shows that the constructor clears it to "". That
        // makes StatisticsIS treat the next position as new and send it.
        SharedPreferencesHelper.getInstance(app).add("OLDLATITUDE", "40.0");
        new Indigitall(app, "http://127.0.0.1:2", "sender", "app", "pw");
        SharedPreferencesHelper shared = SharedPreferencesHelper.getInstance(app);
        assertEquals("http://127.0.0.1:2", shared.get("indigitall_domain", null));
        assertEquals("", shared.get("indigitall_main_class_name", null));
        assertEquals("false", shared.get("indigitall_use_external_apps", null));
        assertEquals("", shared.get("OLDLATITUDE", null));
    }

    @Test
    public void settingsAndPermissionFlagsAreKept() {
        Indigitall indigitall = new Indigitall(app, "http://127.0.0.1:2", "sender", "app", "pw");
        Indigitall.Setting setting = indigitall.getSetting();
        // Defaults before anything is set: icon 0 and an empty directory.
        assertEquals(0, setting.getPushIcon());
        assertEquals("", setting.getDirectory());
        setting.setPushIcon(android.R.drawable.ic_dialog_info);
        setting.setSmallPushIcon(android.R.drawable.ic_dialog_alert);
        setting.setIconButton1(1);
        setting.setIconButton2(2);
        setting.setIconButton3(3);
        setting.setDirectory("/sdcard/Pics");
        assertEquals(android.R.drawable.ic_dialog_info, setting.getPushIcon());
        assertEquals(android.R.drawable.ic_dialog_alert, setting.getSmallPushIcon());
        // The sum, 6, checks the three button icons together.
        assertEquals(1 + 2 + 3, setting.getIconButton1() + setting.getIconButton2() + setting.getIconButton3());
        assertEquals("/sdcard/Pics", setting.getDirectory());

        // The flag is read through a static method but set through the instance.
        assertFalse(Indigitall.havePermissionAccessLocation());
        indigitall.setPermissionAccessLocation(true);
        assertTrue(Indigitall.havePermissionAccessLocation());
        Indigitall.setIMEI("imei-1");
        assertEquals("imei-1", Indigitall.getIMEI());
    }

    @Test
    public void withoutPhonePermissionTheDeviceIdIsOneStableAutoId() {
        new Indigitall(app, "http://127.0.0.1:2", "sender", "app", "pw");
        String id = Utils.getIMEI(app);
        // Without READ_PHONE_STATE the id is generated with an "AUTO-" prefix. The next two
        // assertions show that a second call returns the same id and that Indigitall.getIMEI
        // reports it.
        assertTrue(id, id.startsWith("AUTO-"));
        assertEquals(id, Utils.getIMEI(app));
        assertEquals(id, Indigitall.getIMEI());
    }

    @Test
    public void withPhonePermissionTheDeviceIdIsTheTelephonyOne() {
        Indigitall indigitall = new Indigitall(app, "http://127.0.0.1:2", "sender", "app", "pw");
        // The flag is set last, once the grant and the telephony id are in place.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        indigitall.setPermissionAccessPhoneState(true);
        assertEquals("356938035643809", Utils.getIMEI(app));
        assertEquals("356938035643809", Indigitall.getIMEI());
    }
}
