/*
 * Drives kartu through Robolectric against a local HttpServer bound to the host and port of the
 * website string resource, so each test sees exactly what kartu posts and chooses what it gets
 * back. serve starts the server with one fixed reply. scan builds kartu, feeds it tag intents and
 * pumps the main looper until kartu finishes. The tests then read the started activity or the
 * latest toast. posted and requests are written on the server's thread and read afterwards on the
 * test thread, which is why they are volatile and atomic.
 */
package com.pelsatec.makassarsmartcard;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** kartu posts the tag to the website, answered here by an in-test server. */
@RunWith(RobolectricTestRunner.class)
public class KartuTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private volatile String posted;
    /**
     * Counts handler calls, so a test can prove that a repeated tap reached the server only once.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Number of tag intents scan delivers; only the double-tap test raises it above 1.
     */
    private int taps = 1;

    @Before
    public void hasNfc() {
        // Without this feature the shadow package manager reports no NFC, so it is turned on
        // before every test to let kartu obtain its NFC adapter.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    @After
    public void stopServer() {
        // Tests that never call serve leave server null, as in the first half of the no-server
        // case.
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(String body) throws IOException {
        Uri web = Uri.parse(app.getString(R.string.website));
        // Uses the same host and port that kartu reads from R.string.website, so the app's code
        // needs no change. A backlog of 0 leaves the queue size to the system default.
        server = HttpServer.create(new InetSocketAddress(web.getHost(), web.getPort()), 0);
        // Only this path answers. Every request gets the same body with status 200.
        server.createContext("/tagmobileV2.php", exchange -> {
            requests.incrementAndGet();
            // Keeps the raw form body, for example tagid=3f+a1+04&for=ktp, for the assertions to
            // compare.
            posted = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            byte[] out = body.getBytes(UTF_8);
            // Sends the exact length so the body goes out in one piece, not chunked.
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    /** Holds a card with the id bytes 04 a1 3f to kartu, taps times, and waits until kartu closes. */
    private kartu scan(String untuk) throws InterruptedException {
        Intent open = new Intent(app, kartu.class).putExtra("untuk", untuk);
        ActivityController<kartu> controller = Robolectric.buildActivity(kartu.class, open).setup();
        // The id bytes 04 a1 3f come back in the posted tagid reversed and joined by +, as
        // 3f+a1+04.
        Tag tag = Tag.createMockTag(new byte[] {0x04, (byte) 0xa1, 0x3f}, new int[0], new Bundle[0], 0);
        for (int t = 0; t < taps; t++) {
            // Delivered as new intents, the way a tag reaches an activity that is already running
            // in the foreground.
            controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        }
        TextView status = controller.get().findViewById(R.id.ketloading);
        // Checked before the looper runs: kartu already shows its loading text and panel as soon
        // as the tag arrives.
        assertEquals("Mangambil Data Kartu...", status.getText().toString());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.loaddata).getVisibility());
        // Advances the paused main looper by 700 ms of virtual time, so work kartu posts with a
        // delay up to then gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // The HTTP call runs off the main thread, so real time must pass as well: up to 400 × 25
        // ms = 10 s, idling the looper each round to deliver the result, until kartu finishes.
        for (int i = 0; i < 400 && !controller.get().isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller.get();
    }

    /** Serves a "berhasil" reply whose every key holds its own name, and returns the started intent. */
    private Intent scanRecord(String untuk, String... keys) throws Exception {
        JSONObject reply = new JSONObject().put("hasil", "berhasil");
        for (String key : keys) {
            // Each value equals its own key, so an assertion can tell which source key landed in
            // which extra.
            reply.put(key, key);
        }
        serve(reply.toString());
        return shadowOf(scan(untuk)).getNextStartedActivity();
    }

    private static String toastOf(kartu activity) {
        // Checks the failure path: kartu closed without starting a screen. The toast is then read
        // and cleared so a later scan in the same test starts fresh.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    @Test
    public void ktpReplyOpensKtpWithTheMappedExtras() throws Exception {
        String[] keys = {"namaLengkap", "nik", "jenisKelamin", "tempatLahir", "tanggalLahir", "nomorAktaLahir",
                "agama", "statusKawin", "nomorAktaKawin", "tanggalKawin", "nomorAktaCerai", "tanggalCerai", "nomorKK",
                "pendidikanAkhir", "jenisPekerjaan", "namaAyah", "namaIbu", "namaProvinsi", "namaKabupaten",
                "namaKecamatan", "namaKelurahan", "alamat", "nomorRt", "nomorRw", "desa", "kodePos", "golonganDarah",
                "hubunganKeluarga", "penyandangCacat", "tanggalPembuatanEktp", "statusEktp", "foto"};
        Intent started = scanRecord("ktp", keys);
        // Tag bytes are reversed and joined by +, and the untuk purpose is sent as for.
        assertEquals("tagid=3f+a1+04&for=ktp", posted);
        assertEquals(ktp.class.getName(), started.getComponent().getClassName());
        assertEquals("namaLengkap", started.getStringExtra("nama"));
        assertEquals("nik", started.getStringExtra("nik"));
        // nama and nik take the first two keys, so numbered extra n holds keys[n + 1]. For
        // example, n = 1 is jenisKelamin and n = 29 is statusEktp.
        for (int n = 1; n <= 29; n++) {
            assertEquals(keys[n + 1], started.getStringExtra(Integer.toString(n)));
        }
        assertEquals("foto", started.getStringExtra("foto"));
    }

    @Test
    public void bkdReplyOpensBkdWithTheNumberedExtras() throws Exception {
        String[] keys = {"nik", "NAMA_LENGKAP", "GELAR_DEPAN", "GELAR_BELAKANG", "NIP_LAMA", "NIP_BARU",
                "JABATAN_STRUKTURAL", "ESELON", "TMT_1", "JABATAN_F_UMUM", "TMT_2", "JABATAN_F_KHUSUS", "TMT_3",
                "GOLONGaN", "PANGKAT", "TMT_4", "TEMPAT_LAHIR", "PENDIDIKAN", "TAHUN_LULUS", "DIKLATPIM", "TAHUN",
                "UNIT_KERJA", "GOL_DARAH", "AGAMA", "ALAMAT_RUMAH", "DESA_KELURAHAN", "NO_TELP", "STATUS_PERNIKAHAN",
                "NAMA_PASANGAN", "NIP_SUAMI_ISTRI_JIKA_ADA", "NAMA_ANAK1", "TGL_LAHIR_1", "NAMA_ANAK2", "TGL_LAHIR_2",
                "NAMA_ANAK3", "TGL_LAHIR_3", "foto"};
        Intent started = scanRecord("bkd", keys);
        assertEquals(bkd.class.getName(), started.getComponent().getClassName());
        // bkd numbers every key from 1, so extra n holds keys[n - 1]. GOLONGaN, at n = 14, is also
        // checked on its own by its exact spelling.
        for (int n = 1; n <= 36; n++) {
            assertEquals(keys[n - 1], started.getStringExtra(Integer.toString(n)));
        }
        assertEquals("GOLONGaN", started.getStringExtra("14"));
        assertEquals("foto", started.getStringExtra("foto"));
    }

    @Test
    public void listRepliesPassTheRawBodyOn() throws Exception {
        // cure and tax skip the field mapping: the whole reply body reaches medic or pbb unchanged
        // as the string extra.
        String body = "{\"hasil\":\"berhasil\",\"jumlah\":\"0\",\"nik\":\"7371\"}";
        serve(body);
        String[] purposes = {"cure", "tax"};
        Class<?>[] screens = {medic.class, pbb.class};
        // One server answers both scans, and the second request overwrites posted, so each check
        // runs right after its own scan.
        for (int i = 0; i < purposes.length; i++) {
            Intent started = shadowOf(scan(purposes[i])).getNextStartedActivity();
            assertEquals("tagid=3f+a1+04&for=" + purposes[i], posted);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(body, started.getStringExtra("string"));
        }
    }

    @Test
    public void anyOtherHasilIsToastedAndKartuCloses() throws Exception {
        // Any hasil other than berhasil is shown verbatim as the toast.
        serve("{\"hasil\":\"Kartu tidak terdaftar\"}");
        assertEquals("Kartu tidak terdaftar", toastOf(scan("ktp")));
    }

    @Test
    public void noServerOrNoJsonAsksToCheckTheNetwork() throws Exception {
        // No server is listening yet, so the connection fails.
        assertEquals("Periksa Jaringan Internet Anda", toastOf(scan("ktp")));
        // A reply that is not JSON gets the same toast as a failed connection.
        serve("<html>502 Bad Gateway</html>");
        assertEquals("Periksa Jaringan Internet Anda", toastOf(scan("ktp")));
    }

    @Test
    public void aSecondTapWhileLoadingSendsNoSecondRequest() throws Exception {
        serve("{\"hasil\":\"berhasil\",\"jumlah\":\"0\"}");
        // The second tag arrives while the first request is still in flight.
        taps = 2;
        kartu activity = scan("tax");
        CountDownLatch drained = new CountDownLatch(1);
        // Queues a marker on AsyncTask's serial executor. Tasks there run in order, so once the
        // marker runs, any task kartu queued earlier has finished and a second request would
        // already have been counted.
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        assertTrue(drained.await(10, TimeUnit.SECONDS));
        // Delivers whatever those tasks posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, requests.get());
        // Exactly one screen starts: the first call finds it and the second finds nothing.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pausingKartuEndsItsForegroundDispatch() {
        Intent open = new Intent(app, kartu.class).putExtra("untuk", "ktp");
        ActivityController<kartu> controller = Robolectric.buildActivity(kartu.class, open).setup();
        // On pause kartu has to hand back foreground dispatch. The shadow adapter records which
        // activity disabled it.
        controller.pause();
        assertEquals(controller.get(), shadowOf(controller.get().adapter).getDisabledActivity());
    }
}
