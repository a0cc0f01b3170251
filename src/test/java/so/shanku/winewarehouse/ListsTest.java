/*
 * Checks two list behaviours the list screens depend on. PointCenterActivity's load-more list is
 * used to show that paging is driven by the adapter's row count, adds one page per scroll to the
 * end, and stops for good once a page comes back empty. OrderEvaluateActivity's list is used to
 * show that each row's evaluate button reports its own row. Data is seeded through the shared
 * store, and screens are driven with the base class's open, click, texts and settle helpers.
 */
package so.shanku.winewarehouse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import so.shanku.winewarehouse.activity.OrderEvaluateActivity;
import so.shanku.winewarehouse.activity.PointCenterActivity;
import so.shanku.winewarehouse.activity.ProductAddCommentActivity;
import so.shanku.winewarehouse.view.MyLoadMoreListView;

/** The list rules the list screens rest on: paging by the adapter's rows, and a row's own button. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest extends AppTestBase {

	/**
	 * The seed user whose records and orders these tests read.
	 */
	private static final String ME = "13800138000";

	/** Adds point records 签到from.. for ME, each newer than the last. */
	private void addPoints(int from, int n) throws Exception {
		for (int i = from; i < from + n; i++) {
			store.add("PointRecord", new JSONObject().put("Id", 100 + i).put("UserName", ME).put("Point", i)
					.put("Type", "签到" + i).put("StrCreatetime", String.format("2025-01-%02d 08:00:00", i)));
		}
	}

	/** Lays the list out as the next frame would, scrolls past its last row, and lets what that starts finish. */
	private static void scrollToEnd(ListView list) {
		// Measuring and laying out at the current size gives the list real child rows, so
		// scrollListBy actually moves past them.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		// Ten scrolls of 2000 px overshoot any page of 10 rows and reach the end.
		for (int i = 0; i < 10; i++) {
			list.scrollListBy(2000);
		}
		settle();
	}

	private static int rows(MyLoadMoreListView list) {
		// The adapter count includes the load-more footer, so it is subtracted to count data rows
		// only.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	@Test
	public void loadMore_pagesByRowsOnceAtTheEndAndStopsAtEndOfData() throws Exception {
		// 17 added plus the user's 3 seed records makes 20, exactly two pages of 10.
		addPoints(1, 17); // with ME's 3 seed records: two full pages of 10
		login(ME);
		PointCenterActivity a = open(PointCenterActivity.class);
		MyLoadMoreListView list = (MyLoadMoreListView) a.findViewById(R.id.s_o_a_o_l_lmlv_myorderlist);
		// The first page is loaded on open: 10 rows, current page 1, and page 2 requested next.
		assertEquals(10, rows(list));
		assertEquals(1, list.getCurrentPage());
		assertEquals(2, list.getNextPage());

		scrollToEnd(list);
		assertEquals(20, rows(list));
		assertEquals(2, list.getCurrentPage());
		// Newest first, page 1 holds 签到17 down to 签到8, so row 10 opens page 2 with 签到7. Row 19 is
		// the oldest seed record.
		List<String> shown = texts(list.getAdapter().getView(10, null, list));
		assertEquals("签到7", shown.get(0));
		assertEquals("注册赠送", texts(list.getAdapter().getView(19, null, list)).get(0));

		// The third scroll asks for page 3, gets nothing, and the footer switches to the no-more
		// text at index 20.
		scrollToEnd(list); // page 3 is empty: end of data
		assertEquals(20, rows(list));
		assertEquals("[" + a.getString(R.string.view_load_more_none) + "]", texts(list.getAdapter().getView(20, null, list)).toString());
		// Three new records after end of data are not fetched by a further scroll, so the list
		// stays at 20 rows.
		addPoints(20, 3);
		scrollToEnd(list);
		assertEquals(20, rows(list));
	}

	@Test
	public void rowButton_callsBackWithItsRowsPosition() {
		login(ME);
		// Opens the evaluation list for one order with two products, passing the order number as
		// msg1.
		OrderEvaluateActivity a = open(OrderEvaluateActivity.class, "msg1", "202611201500000005");
		ListView list = (ListView) a.findViewById(R.id.u_s_p_l_lmlv_productlist);
		assertEquals(2, list.getAdapter().getCount());
		// Rows are clicked in reverse order, so a listener bound to whichever row was built last
		// would report the wrong row.
		for (int row : new int[] { 1, 0 }) {
			click(list.getAdapter().getView(row, null, list).findViewById(R.id.i_u_s_p_l_iv_pingjia));
			// Each click starts the comment screen for a result, with msg1 set to that row's
			// product name.
			Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
			assertEquals(ProductAddCommentActivity.class.getName(), intent.getComponent().getClassName());
			String name = ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.i_u_s_p_l_tv_name)).getText().toString();
			assertEquals(name, intent.getStringExtra("msg1"));
			// msg2 carries 9 for row 1 and 2 for row 0, showing each button sends its own row's
			// values.
			assertEquals(row == 1 ? "9" : "2", intent.getStringExtra("msg2"));
		}
	}
}
