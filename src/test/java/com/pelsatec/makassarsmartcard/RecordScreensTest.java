/*
 * Opens ktp and bkd directly with hand-made extras and checks that each value lands in the view
 * meant for its key, without kartu or a server. assertShown pairs keys and views by index, so both
 * arrays must have the same length and order.
 */
package com.pelsatec.makassarsmartcard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ktp and bkd show each extra in the view that belongs to its key. */
@RunWith(RobolectricTestRunner.class)
public class RecordScreensTest {
    private static void assertShown(Class<? extends Activity> screen, String[] keys, int[] views) {
        // foto is always supplied, but its value is never checked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("foto", "x.png");
        for (String key : keys) {
            // Prefixing the key keeps every value distinct, so a value shown in the wrong view
            // fails.
            intent.putExtra(key, "nilai " + key);
        }
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        for (int i = 0; i < keys.length; i++) {
            assertEquals("nilai " + keys[i], ((TextView) activity.findViewById(views[i])).getText().toString());
        }
    }

    /**
     * Puts the given keys first, then the numbers first to last. For example, numbered(1, 3,
     * "nama") gives nama, 1, 2, 3, with length before.length + last - first + 1.
     */
    private static String[] numbered(int first, int last, String... before) {
        String[] keys = new String[before.length + last - first + 1];
        System.arraycopy(before, 0, keys, 0, before.length);
        for (int n = first; n <= last; n++) {
            keys[before.length + n - first] = Integer.toString(n);
        }
        return keys;
    }

    @Test
    public void ktpShowsTheIdentityRecord() {
        // 31 keys: nama and nik, then 1 to 29, matching 31 view ids.
        assertShown(ktp.class, numbered(1, 29, "nama", "nik"), new int[] {R.id.namalengkap, R.id.nik,
                R.id.jeniskelamin, R.id.tempatlahir, R.id.tgllahir, R.id.noaktalahir, R.id.agama,
                R.id.statuskawin, R.id.noaktakawin, R.id.tglkawin, R.id.noaktacerai, R.id.tglcerai, R.id.nokk,
                R.id.pendidikan, R.id.jeniskerja, R.id.nmayah, R.id.nmibu, R.id.provinsi, R.id.kabupaten,
                R.id.kecamatan, R.id.kelurahan, R.id.alamat, R.id.rt, R.id.rw, R.id.desa, R.id.kdpos,
                R.id.goldarah, R.id.hubkel, R.id.cacat, R.id.tglpemktp, R.id.statusktp});
    }

    @Test
    public void bkdShowsTheCivilServantRecord() {
        // 36 keys, 1 to 36. Views 2 and 6 have named ids, and the rest follow the valbkd
        // numbering.
        assertShown(bkd.class, numbered(1, 36), new int[] {R.id.valbkd1, R.id.bkdnamalengkap, R.id.valbkd3,
                R.id.valbkd4, R.id.valbkd5, R.id.bkdnipbaru, R.id.valbkd7, R.id.valbkd8, R.id.valbkd9,
                R.id.valbkd10, R.id.valbkd11, R.id.valbkd12, R.id.valbkd13, R.id.valbkd14, R.id.valbkd15,
                R.id.valbkd16, R.id.valbkd17, R.id.valbkd18, R.id.valbkd19, R.id.valbkd20, R.id.valbkd21,
                R.id.valbkd22, R.id.valbkd23, R.id.valbkd24, R.id.valbkd25, R.id.valbkd26, R.id.valbkd27,
                R.id.valbkd28, R.id.valbkd29, R.id.valbkd30, R.id.valbkd31, R.id.valbkd32, R.id.valbkd33,
                R.id.valbkd34, R.id.valbkd35, R.id.valbkd36});
    }
}
