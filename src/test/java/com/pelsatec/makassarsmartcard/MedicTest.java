/*
 * Checks medic, which lists a patient's visits from the JSON reply that kartu passes as the string
 * extra, and medicresult, which shows one visit from numbered extras. Rows are read straight from
 * the list adapter. A row click is simulated, and its started intent is then opened to check the
 * detail screen end to end. jumlah decides whether the list or the nomedicrecord text is shown.
 */
package com.pelsatec.makassarsmartcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MedicTest {
    /**
     * jumlah matches the number of entries in data. The top-level nik and namaLengkap belong to
     * the patient, while each entry's namaLengkap and nikdokter belong to the doctor.
     */
    static final String RECORDS = "{\"jumlah\":\"2\",\"nik\":\"7371\",\"namaLengkap\":\"Andi\",\"foto\":\"andi.png\","
            + "\"data\":[{\"id\":\"11\",\"namaLengkap\":\"dr. Sari\",\"spesialis\":\"Anak\",\"nikdokter\":\"D1\","
            + "\"tglperiksa\":\"2026-01-02\",\"diagnosa\":\"Flu\",\"obat\":\"Parasetamol\",\"keterangan\":\"Istirahat\","
            + "\"fotodokter\":\"sari.png\"},{\"id\":\"12\",\"namaLengkap\":\"dr. Budi\",\"spesialis\":\"Mata\","
            + "\"nikdokter\":\"D2\",\"tglperiksa\":\"2026-03-04\",\"diagnosa\":\"Minus\",\"obat\":\"Kacamata\","
            + "\"keterangan\":\"Kontrol\",\"fotodokter\":\"budi.png\"}]}";

    private static medic open(String json) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), medic.class).putExtra("string", json);
        // setup runs create, start and resume, so the screen is fully populated when it is
        // returned.
        return Robolectric.buildActivity(medic.class, intent).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void listsARowPerRecord() {
        medic activity = open(RECORDS);
        assertEquals("7371", text(activity.getWindow().getDecorView(), R.id.nikpasien));
        assertEquals("Andi", text(activity.getWindow().getDecorView(), R.id.namalengkappasien));
        ListView list = activity.findViewById(R.id.lv);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.nomedicrecord).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // getView builds the second row from the adapter without a layout pass, so no row has to
        // be on screen.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("dr. Budi", text(row, R.id.namaDokter));
        assertEquals("Mata", text(row, R.id.spesialisDokter));
        assertEquals("2026-03-04", text(row, R.id.tglPeriksa));
        ImageView icon = row.findViewById(R.id.fotoDokter);
        // The icon is the bundled health drawable even though the record names budi.png.
        assertEquals(R.drawable.health, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void noRecordsHidesTheList() {
        // jumlah 0 with no data array at all.
        medic activity = open("{\"jumlah\":\"0\",\"nik\":\"7372\",\"namaLengkap\":\"Rina\",\"foto\":\"rina.png\"}");
        assertEquals(View.GONE, activity.findViewById(R.id.lv).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nomedicrecord).getVisibility());
    }

    @Test
    public void tappingARowShowsThatRecord() {
        medic activity = open(RECORDS);
        ListView list = activity.findViewById(R.id.lv);
        // Fills the list with real child rows; performItemClick needs them to exist.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(medicresult.class.getName(), started.getComponent().getClassName());
        // Extras 1 to 9 follow id, namaLengkap, nikdokter, tglperiksa, diagnosa, obat and
        // keterangan, then spesialis and fotodokter last, which is not the order the fields appear
        // in the JSON.
        String[] expected = {"11", "dr. Sari", "D1", "2026-01-02", "Flu", "Parasetamol", "Istirahat", "Anak", "sari.png"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], started.getStringExtra(Integer.toString(i + 1)));
        }
        medicresult result = Robolectric.buildActivity(medicresult.class, started).setup().get();
        View screen = result.getWindow().getDecorView();
        assertEquals("dr. Sari", text(screen, R.id.namaDokter));
        assertEquals("Anak", text(screen, R.id.spesialisDokter));
        assertEquals("2026-01-02", text(screen, R.id.tglPeriksaMedic));
        assertEquals("Flu", text(screen, R.id.diagnosaMedic));
        assertEquals("Parasetamol", text(screen, R.id.resepmedic));
        assertEquals("Istirahat", text(screen, R.id.ketmedic));
    }

    @Test
    public void kembaliReturnsToTheListBelow() {
        // Only extra 9 is set. The screen opens with every other field absent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), medicresult.class).putExtra("9", "sari.png");
        medicresult result = Robolectric.buildActivity(medicresult.class, intent).setup().get();
        result.findViewById(R.id.button).performClick();
        // The button closes medicresult instead of starting a new medic, so the list that opened
        // it is shown again.
        assertTrue(result.isFinishing());
        assertNull(shadowOf(result).getNextStartedActivity());
    }
}
