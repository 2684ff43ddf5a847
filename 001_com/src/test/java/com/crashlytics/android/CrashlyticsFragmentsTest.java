/*
 * Tests members of the Crashlytics package through their observable results. Status codes are
 * mapped to 0 or 1, and a certificate chain is rebuilt toward a given anchor. Named executors must
 * carry their names into threads and JVM shutdown hooks, and a report prompt must be answered
 * through an AlertDialog. cert signs each certificate with the issuer's EC key, so one certificate
 * links to another only where the keys match, not just the names. answer runs the prompt on its
 * own thread and clicks on the main looper, so the prompt can block while its dialog is shown.
 */
package com.crashlytics.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import sun.misc.Unsafe;

@RunWith(RobolectricTestRunner.class)
public class CrashlyticsFragmentsTest {
    /**
     * Title, message and three button labels. The dialog test expects Send on the neutral button
     * and Always send on the positive one.
     */
    private static final aj TEXTS = new aj("Title", "Message", "Send", "Always send", "Don't send");

    @Test
    public void statusClassIsZeroFor2xxAnd4xxOnly() {
        // Expects 0 for 204 and 404, and 1 for 101, 302 and 503.
        for (int status : new int[] {204, 404}) {
            assertEquals(0, c_2.a(status));
        }
        for (int status : new int[] {101, 302, 503}) {
            assertEquals(1, c_2.a(status));
        }
    }

    @Test
    public void chainCleanupKeepsTheLinkedRunAndAddsItsAnchor() throws Exception {
        // Each certificate is signed with its issuer's private key: root signs itself, root signs
        // inter and inter signs leaf.
        KeyPair rootKeys = keys(), interKeys = keys(), leafKeys = keys(), otherKeys = keys();
        X509Certificate root = cert("Root", rootKeys, "Root", rootKeys);
        X509Certificate inter = cert("Inter", interKeys, "Root", rootKeys);
        X509Certificate leaf = cert("Leaf", leafKeys, "Inter", interKeys);
        // Named as the root, but with another key: it did not issue inter.
        X509Certificate fakeRoot = cert("Root", otherKeys, "Root", otherKeys);
        X509Certificate[] expected = {leaf, inter, root};
        // The anchor is appended when the input lacks it, so leaf, inter becomes leaf, inter,
        // root.
        assertArrayEquals(expected, c_2.a(new X509Certificate[] {leaf, inter}, new aT(root)));
        // fakeRoot is dropped even though it comes first after inter, and the real root ends the
        // chain exactly once.
        assertArrayEquals(expected, c_2.a(new X509Certificate[] {leaf, inter, fakeRoot, root}, new aT(root)));
        try {
            // With only fakeRoot as the anchor, no certificate verifies inter's signature, so a
            // CertificateException is expected.
            c_2.a(new X509Certificate[] {leaf, inter}, new aT(fakeRoot));
            fail();
        } catch (CertificateException expectedFailure) {
        }
    }

    @Test
    public void namedExecutorsGetTheirOwnShutdownHooks() throws Exception {
        // The first thread of each executor is expected to carry its name plus 1: reports1 and
        // scheduled1.
        ExecutorService service = c_2.a("reports");
        ScheduledExecutorService scheduled = c_2.b("scheduled");
        assertEquals("reports1", service.submit(() -> Thread.currentThread().getName()).get());
        assertEquals("scheduled1", scheduled.schedule(() -> Thread.currentThread().getName(), 1, TimeUnit.MILLISECONDS).get());
        for (ExecutorService each : new ExecutorService[] {service, scheduled}) {
            // The hook is removed so it will not run again at JVM exit. It is then run directly,
            // and the executor must be terminated afterwards.
            Thread hook = hook(each == service ? "reports" : "scheduled");
            Runtime.getRuntime().removeShutdownHook(hook);
            hook.run();
            assertTrue(each.isTerminated());
        }
    }

    @Test
    public void reportIsSentAsTheUserSaysOnlyInAnActivityThatAsks() throws Exception {
        aO event = new aO(new ax(TEXTS, true, true));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An application instead of an activity, or a Crashlytics built with false, is expected to
        // answer true without showing any dialog.
        assertEquals(true, new w(new Crashlytics(true), RuntimeEnvironment.getApplication()).a(event));
        assertEquals(true, new w(new Crashlytics(false), activity).a(event));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The same Crashlytics is reused, so m() reflects the last button pressed: true after the
        // negative button and false after the positive one.
        Crashlytics crashlytics = new Crashlytics(true);
        assertEquals(false, answer(new w(crashlytics, activity), event, AlertDialog.BUTTON_NEGATIVE));
        assertTrue(crashlytics.m());
        assertEquals(true, answer(new w(crashlytics, activity), event, AlertDialog.BUTTON_POSITIVE));
        assertFalse(crashlytics.m());
    }

    @Test
    public void dialogShowsTheButtonsItsOptionsAskFor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // run is called on the test thread. With ax built from false and true, a non-cancelable
        // dialog is expected, with the negative button hidden.
        new z(new Crashlytics(true), activity, new F(), TEXTS, new ax(TEXTS, false, true)).run();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Send", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals("Always send", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    /** Asks w on a report thread, as reports are sent, and presses the dialog's button. */
    private static Object answer(w prompt, aO event, int button) throws Exception {
        // The FutureTask keeps the prompt's return value or exception until task.get.
        FutureTask<Object> task = new FutureTask<Object>(() -> prompt.a(event));
        new Thread(task).start();
        AlertDialog dialog = null;
        // Polls every 10 ms and idles the main looper so the posted dialog gets shown. The loop
        // stops early if the prompt returns first.
        while (!task.isDone() && ((dialog = ShadowAlertDialog.getLatestAlertDialog()) == null || !dialog.isShowing())) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        dialog.getButton(button).performClick();
        // Idles again so the click handler runs and the prompt thread can finish. get then waits
        // at most 5 seconds.
        shadowOf(Looper.getMainLooper()).idle();
        return task.get(5, TimeUnit.SECONDS);
    }

    private static KeyPair keys() throws Exception {
        // 256-bit EC keys, matching the SHA256withECDSA signatures made in cert.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        return generator.generateKeyPair();
    }

    private static X509Certificate cert(String subject, KeyPair keys, String issuer, KeyPair issuerKeys) throws Exception {
        Date now = new Date();
        // Valid for one day from now (86400000 ms), with the serial taken from System.nanoTime.
        // Subject and issuer are bare CN names, and issuerKeys decide who really signed the
        // certificate.
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                new X500Name("CN=" + issuer), BigInteger.valueOf(System.nanoTime()), now, new Date(now.getTime() + 86400000L),
                new X500Name("CN=" + subject), keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withECDSA").build(issuerKeys.getPrivate())));
    }

    /** The JVM's shutdown hook thread for the named executor (the JVM lists them nowhere public). */
    private static Thread hook(String name) throws Exception {
        // ApplicationShutdownHooks keeps registered hooks in a static map named hooks. Unsafe
        // reads that static field directly, with no setAccessible call on the JDK class.
        Field hooks = Class.forName("java.lang.ApplicationShutdownHooks").getDeclaredField("hooks");
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        Map<?, ?> all = (Map<?, ?>) unsafe.getObject(unsafe.staticFieldBase(hooks), unsafe.staticFieldOffset(hooks));
        // Holds the ApplicationShutdownHooks class monitor, which its static synchronized methods
        // also take, while walking the map.
        synchronized (hooks.getDeclaringClass()) {
            for (Object thread : all.keySet()) {
                // For example, the executor named reports is expected to own the thread named
                // Crashlytics Shutdown Hook for reports.
                if (((Thread) thread).getName().equals("Crashlytics Shutdown Hook for " + name)) {
                    return (Thread) thread;
                }
            }
        }
        throw new AssertionError("no shutdown hook for " + name);
    }
}
