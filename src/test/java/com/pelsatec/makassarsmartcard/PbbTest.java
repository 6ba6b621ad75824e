/*
 * Checks that pbb shows the taxpayer total and one list row per tax object from the JSON passed in
 * the string extra. When there are no objects, pbbtidakada is shown in place of the list. Rows are
 * built straight from the adapter, and each row's icon is compared by the drawable resource it was
 * created from.
 */
package com.pelsatec.makassarsmartcard;

import static org.junit.Assert.assertEquals;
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
public class PbbTest {
    private static pbb open(String json) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), pbb.class).putExtra("string", json);
        return Robolectric.buildActivity(pbb.class, intent).setup().get();
    }

    /**
     * Builds one data entry. Only jenis and jumlah vary: jumlah is the row's amount, and jenis
     * chooses its icon.
     */
    private static String taxObject(String jenis, String jumlah) {
        return "{\"jenis\":\"" + jenis + "\",\"luastanah\":\"120\",\"luasbangunan\":\"0\",\"alamat\":\"Jl. Ratulangi\","
                + "\"rt\":\"01\",\"rw\":\"02\",\"kelurahan\":\"Mamajang\",\"kecamatan\":\"Mamajang\","
                + "\"kota\":\"Makassar\",\"jumlah\":\"" + jumlah + "\"}";
    }

    @Test
    public void showsTheTotalAndARowPerTaxObject() {
        pbb activity = open("{\"jumlah\":\"2\",\"nik\":\"7371\",\"namaLengkap\":\"Andi\",\"foto\":\"andi.png\","
                + "\"pbb\":\"350000\",\"data\":[" + taxObject("Tanah", "150000") + "," + taxObject("Bangunan", "200000") + "]}");
        assertEquals("350000", ((TextView) activity.findViewById(R.id.pbbtotal)).getText().toString());
        assertEquals("7371", ((TextView) activity.findViewById(R.id.nikwp)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.pbbtidakada).getVisibility());
        ListView list = activity.findViewById(R.id.listpbb);
        assertEquals(2, list.getAdapter().getCount());
        // A Tanah entry gets the tanah drawable and a Bangunan entry gets the bangunan drawable.
        int[] icons = {R.drawable.tanah, R.drawable.bangunan};
        String[] amounts = {"150000", "200000"};
        for (int i = 0; i < icons.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(amounts[i], ((TextView) row.findViewById(R.id.pbbPajakOP)).getText().toString());
            ImageView icon = row.findViewById(R.id.iconpbb);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void noTaxObjectsShowsPbbtidakada() {
        // jumlah 0 and no data array.
        pbb activity = open("{\"jumlah\":\"0\",\"nik\":\"7372\",\"namaLengkap\":\"Rina\",\"foto\":\"rina.png\",\"pbb\":\"0\"}");
        assertEquals(View.GONE, activity.findViewById(R.id.listpbb).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pbbtidakada).getVisibility());
    }
}
