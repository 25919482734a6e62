/*
 * Robolectric tests for the health paper screens: the category strip, the paper list filtered by
 * category, the detail page loaded from the served API, and the home banner that opens a paper.
 * titles waits for the loading view to go and reads titles only while the list is visible,
 * returning an empty list otherwise. open logs in, taps the home tile and waits until the strip
 * has categories. Other checks cover that the last of two quick category taps decides the list,
 * and that a recycled row for a coverless paper shows the placeholder image.
 */
package velravo.vhs.healthrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velravo.vhs.healthrun.TestApp.text;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import velravo.vhs.healthrun.adapter.AboutGetPaperLstAdater;
import velravo.vhs.healthrun.entity.AboutGetPaperLst;
import velravo.vhs.healthrun.widget.HorizontalListView;
import velravo.vhs.vhealth.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AboutHealthPaperActivityTest {

	/**
	 * Builds each adapter row without a recycled view and reads the given text view from it, in
	 * adapter order.
	 */
	static List<String> texts(ListAdapter ad, int id) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++) {
			l.add(((TextView) ad.getView(i, null, null).findViewById(id)).getText().toString());
		}
		return l;
	}

	/** Waits until the page request is answered and returns the listed titles. */
	static List<String> titles(final AboutHealthPaperActivity a) {
		TestApp.waitUntil("papers", new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.layout_yc_campaign).getVisibility() == View.GONE;
			}
		});
		View list = a.findViewById(R.id.xListView);
		// A hidden list means the empty or failure view is shown, so no titles are returned
		// instead of leftover rows.
		return list.getVisibility() == View.VISIBLE ? texts(((HeaderViewListAdapter) ((ListView) list).getAdapter()).getWrappedAdapter(), R.id.tv_healpaper_title)
				: new ArrayList<String>();
	}

	/** Opens the papers from the home tile and waits for the category strip. */
	static AboutHealthPaperActivity open() {
		MenuActivity menu = TestApp.login("zhangwei", "123456");
		TestApp.click(menu, R.id.btn_health_paper_menu);
		AboutHealthPaperActivity a = (AboutHealthPaperActivity) TestApp.follow(menu, AboutHealthPaperActivity.class);
		final HorizontalListView strip = (HorizontalListView) a.findViewById(R.id.lv_hotLabel);
		TestApp.waitUntil("categories", new Callable<Boolean>() {
			public Boolean call() {
				// The strip is filled by its own request, so the test waits for at least one
				// category before tapping any.
				return strip.getAdapter().getCount() > 0;
			}
		});
		return a;
	}

	/** The home tile lists the papers newest first under the category strip; a category filters, a row opens the served page. */
	@Test
	public void homeTileListsPapersByCategoryAndOpensOne() {
		AboutHealthPaperActivity a = open();
		HorizontalListView strip = (HorizontalListView) a.findViewById(R.id.lv_hotLabel);
		assertEquals(Arrays.asList("全部", "跑步知识", "饮食营养", "伤病防护", "运动心理"), texts(strip.getAdapter(), R.id.tv_hotLabel));
		// The list must match this order exactly, newest paper first.
		assertEquals(Arrays.asList("夏季跑步注意补水", "膝盖疼痛怎么办", "跑步后吃什么恢复最快", "跑前热身的五个动作", "春季健康跑步指南"), titles(a));

		// Position 2 is the third category in the strip, and only two papers belong to it.
		strip.performItemClick(null, 2, 2);
		assertEquals(Arrays.asList("夏季跑步注意补水", "跑步后吃什么恢复最快"), titles(a));
		ListView list = (ListView) a.findViewById(R.id.xListView);
		// Position 1 is used because the list's header takes position 0. This is the first paper
		// of the filtered list.
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("少量多次，预防脱水。", ((TextView) first.findViewById(R.id.tv_healpaper_content)).getText().toString());
		assertEquals("2024-05-01 09:00:00", ((TextView) first.findViewById(R.id.tv_healpaper_time)).getText().toString());
		list.performItemClick(first, 1, 0);
		HealthPaperDetailActivity d = (HealthPaperDetailActivity) TestApp.follow(a, HealthPaperDetailActivity.class);
		assertEquals("夏季跑步注意补水", text(d, R.id.tv_title_health_paper_detail));
		// Opened from the list, the back button carries the papers screen's name.
		assertEquals("时讯报", text(d, R.id.btn_back_health_paper_detail));
		String url = shadowOf((WebView) d.findViewById(R.id.wv_health_paper_detail)).getLastLoadedUrl();
		assertEquals("http://api.example/index.php?m=Interface&a=getPaperDetail&paper_id=5", url);
		String page = TestApp.fetch(url);
		assertTrue(page, page.contains("<title>夏季跑步注意补水</title>") && page.contains("每15到20分钟补水一次"));
		// The page embeds the cover from the paper's own upload folder.
		assertTrue(page, page.contains("/VHS-RUN/uploads/paper/5/cover.png"));

		// The last category holds no papers, so the list hides and the empty view shows its
		// message.
		strip.performItemClick(null, 4, 4);
		assertEquals(new ArrayList<String>(), titles(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_campaign).getVisibility());
		assertEquals("暂无时讯", text(a, R.id.tv_campaign_sjjzsb));
	}

	/** Two quick subcategory taps list the second one's papers alone; a row reused for a paper without a cover shows the placeholder. */
	@Test
	public void lastSubcategoryTapWinsAndCoverlessRowShowsPlaceholder() {
		AboutHealthPaperActivity a = open();
		HorizontalListView strip = (HorizontalListView) a.findViewById(R.id.lv_hotLabel);
		assertEquals(5, titles(a).size());
		// The two taps come back to back with no wait, and only the second category's papers may
		// be listed afterwards.
		strip.performItemClick(null, 2, 2);
		strip.performItemClick(null, 1, 1);
		assertEquals(Arrays.asList("跑前热身的五个动作", "春季健康跑步指南"), titles(a));

		// An adapter fed directly, apart from the screen's data: one paper with a cover and one
		// without.
		AboutGetPaperLst covered = new AboutGetPaperLst(), plain = new AboutGetPaperLst();
		covered.setPaper_id("1");
		covered.setCover("cover.png");
		plain.setTitle("无封面");
		AboutGetPaperLstAdater ad = new AboutGetPaperLstAdater(a);
		ad.setData(Arrays.asList(covered, plain));
		ListView list = (ListView) a.findViewById(R.id.xListView);
		// Passes row 0's view as the recycled view for row 1, so a cover image left over from row
		// 0 fails the check.
		Drawable d = ((ImageView) ad.getView(1, ad.getView(0, null, list), list).findViewById(R.id.iv_healpaper_item)).getDrawable();
		// The placeholder is recognised by the drawable resource it was created from.
		assertTrue(d != null && shadowOf(d).getCreatedFromResId() == R.drawable.layout_bg2);
	}

	/** The company banner's detail button opens its paper, with the back button relabelled. */
	@Test
	public void homeBannerOpensItsPaper() {
		final MenuActivity menu = TestApp.login("zhangwei", "123456");
		// The banner's detail button stays hidden until the company banner has loaded.
		TestApp.waitUntil("company banner", new Callable<Boolean>() {
			public Boolean call() {
				return menu.findViewById(R.id.btn_banner_detail_menu).getVisibility() == View.VISIBLE;
			}
		});
		TestApp.click(menu, R.id.btn_banner_detail_menu);
		HealthPaperDetailActivity d = (HealthPaperDetailActivity) TestApp.follow(menu, HealthPaperDetailActivity.class);
		// Opened from the menu, the detail gets is_menu and shows a plain back label instead of
		// the papers screen's name.
		assertTrue(d.getIntent().getBooleanExtra("is_menu", false));
		assertEquals("返回", ((Button) d.findViewById(R.id.btn_back_health_paper_detail)).getText().toString());
		assertEquals("春季健康跑步指南", text(d, R.id.tv_title_health_paper_detail));
		assertEquals("http://api.example/index.php?m=Interface&a=getPaperDetail&paper_id=1",
				shadowOf((WebView) d.findViewById(R.id.wv_health_paper_detail)).getLastLoadedUrl());
	}
}
