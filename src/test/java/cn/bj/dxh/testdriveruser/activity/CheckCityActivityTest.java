/*
 * Robolectric tests of the picker started with city_brand_judge "1" for cities or "2" for brands.
 * They read the grouped rows through the adapter and check the letter index, the search box, and
 * the result code and extras each mode returns when a row is picked.
 */
package cn.bj.dxh.testdriveruser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.bj.dxh.testdriveruser.AppTestBase;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.bean.City;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckCityActivityTest extends AppTestBase {

    /**
     * Each adapter item, letter headers and names alike, is read as a String in list order.
     */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((String) list.getAdapter().getItem(i));
        }
        return rows;
    }

    private static CheckCityActivity start(String mode) {
        Intent intent = new Intent().putExtra("city_brand_judge", mode);
        CheckCityActivity activity = Robolectric.buildActivity(CheckCityActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listView1);
        // The list data arrives asynchronously, so start waits for the adapter to be set.
        waitFor(() -> list.getAdapter() != null);
        return activity;
    }

    /** Mode 1: open cities grouped by pinyin letter, letter list jumps, search filters, pick returns 101. */
    @Test
    public void openCities() {
        CheckCityActivity activity = start("1");
        assertEquals(activity.getString(R.string.check_city),
                ((TextView) activity.findViewById(R.id.title_content)).getText().toString());
        ListView list = activity.findViewById(R.id.listView1);
        // Each letter group starts with a header row followed by its names.
        assertEquals(Arrays.asList("B", "北京", "C", "重庆", "S", "上海"), rows(list));

        ListView letters = activity.findViewById(R.id.listView2);
        assertEquals(26, letters.getAdapter().getCount());
        // Letter index 18 of A to Z is S, whose header sits at list position 4.
        letters.performItemClick(null, 18, 18); // S
        assertEquals(4, list.getSelectedItemPosition());

        AutoCompleteTextView search = activity.findViewById(R.id.search_city);
        search.setText("庆");
        ListAdapter found = search.getAdapter();
        // Filtering in the search adapter runs asynchronously, so the count is polled.
        waitFor(() -> found.getCount() == 1);
        assertEquals("重庆", ((City) found.getItem(0)).getName());
        search.getOnItemClickListener().onItemClick(null, null, 0, 0); // the dropdown's row
        assertEquals("重庆", search.getText().toString());
        // Picking the dropdown row fills the box and selects 重庆 at list position 3.
        assertEquals(3, list.getSelectedItemPosition());
        search.setText("广");
        // Text matching no city shows the check_city_tip toast.
        assertEquals(activity.getString(R.string.check_city_tip), ShadowToast.getTextOfLatestToast());

        // Position 2 is the "C" header row, which neither finishes the activity nor sets a result.
        list.performItemClick(null, 2, 2); // a letter header returns nothing
        assertFalse(activity.isFinishing());
        // Position 5 is 上海, the last row.
        list.performItemClick(null, 5, 5);
        assertTrue(activity.isFinishing());
        assertEquals(101, shadowOf(activity).getResultCode());
        City city = (City) shadowOf(activity).getResultIntent().getSerializableExtra("city");
        assertEquals("3", city.getId());
        assertEquals("上海", city.getName());
    }

    /** Mode 2: brands grouped by letter; the pick returns 102 with brandid and brandname. */
    @Test
    public void brands() {
        CheckCityActivity activity = start("2");
        assertEquals(activity.getString(R.string.check_brank),
                ((TextView) activity.findViewById(R.id.title_content)).getText().toString());
        ListView list = activity.findViewById(R.id.listView1);
        // 福特 and 丰田 share the F header.
        assertEquals(Arrays.asList("B", "别克", "D", "大众", "F", "福特", "丰田"), rows(list));
        // 品牌模式没有城市列表：在搜索框里输入不崩溃
        ((AutoCompleteTextView) activity.findViewById(R.id.search_city)).setText("丰");
        // Position 6 is 丰田, whose brand id is "4".
        list.performItemClick(null, 6, 6);
        assertEquals(102, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals("4", data.getStringExtra("brandid"));
        assertEquals("丰田", data.getStringExtra("brandname"));
    }
}
