/*
 * Robolectric tests of moving between pages in JHGJActivity: the bottom menu, back handling on
 * top-level and inner pages, and the search screen keeping its pages across reopening and
 * recreation. They also cover the homepage buttons, the numbered web pages, and the weather
 * forecast for morning and evening issue times. Each test starts the app afresh with
 * AppTest.startApp against the bus service.
 */
package com.cymeto.lygj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cymeto.lygj.fragment.HomepageFragment;
import com.cymeto.lygj.fragment.IcCenterFragment;
import com.cymeto.lygj.fragment.SearchFragment;
import com.cymeto.lygj.fragment.WeatherFragment;
import com.cymeto.lygj.fragment.WebViewFragment;
import com.cymeto.lygj.utils.Constant;

import org.junit.Test;

import java.security.Permission;
import java.util.concurrent.Callable;

public class NavigationTest extends AppTest {

	/** The menu opens its pages; back on a top-level page asks twice, elsewhere returns. */
	@Test
	public void menuOpensPagesAndBackFollowsThePage() {
		JHGJActivity activity = startApp();
		click(activity, R.id.fm_rb_search);
		assertTrue(shown(activity) instanceof SearchFragment);
		click(activity, R.id.fm_rb_ic);
		assertTrue(shown(activity) instanceof IcCenterFragment);
		click(activity, R.id.fm_rb_homepage);
		assertTrue(shown(activity) instanceof HomepageFragment);

		// Weather is an inner page, so back returns to the homepage and the activity keeps
		// running.
		click(activity, R.id.fh_ib_weather);
		assertTrue(shown(activity) instanceof WeatherFragment);
		activity.onBackPressed();
		assertTrue(shown(activity) instanceof HomepageFragment);
		assertFalse(activity.isFinishing());

		click(activity, R.id.fh_ib_weiguanwang);
		// The web page's own back button also returns to the homepage.
		shown(activity).getView().findViewById(R.id.fs_ib_back).performClick();
		assertTrue(shown(activity) instanceof HomepageFragment);

		// The first back on the homepage only shows the press-again notice.
		activity.onBackPressed();
		assertEquals("再按一次退出程序……", lastToast());
		assertFalse(activity.isFinishing());
		// The second back asks for a process exit with status 0. A temporary security manager
		// turns that exit into an exception so the test JVM survives. It allows every other check,
		// including the later restore, and is replaced in finally.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			activity.onBackPressed();
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
		// The activity is already finishing by the time the exit is requested.
		assertTrue(activity.isFinishing());
	}

	/** The search pages go with the search screen: opened twice and made again, it holds three pages. */
	@Test
	public void searchPagesGoWithTheSearchScreen() {
		JHGJActivity activity = startApp();
		click(activity, R.id.fm_rb_search);
		// Lets pending work settle before leaving the search screen.
		idle();
		click(activity, R.id.fm_rb_homepage);
		click(activity, R.id.fm_rb_search);
		idle();
		// Recreating rebuilds the activity from saved state, so the search screen is found by tag
		// rather than kept as a reference.
		activity = controller.recreate().get();
		idle();
		SearchFragment search = (SearchFragment) activity.getSupportFragmentManager().findFragmentByTag(Constant.FRAGMENT_SEARCH);
		// Three children means the pages were not added again on reopening or recreation.
		assertEquals(3, ((ViewPager) search.getView().findViewById(R.id.fs_viewpager)).getChildCount());
	}

	/** Each homepage button opens its page; any other view gets the notice. */
	@Test
	public void homepageButtonsOpenTheirPages() {
		JHGJActivity activity = startApp();
		// Each button and title pair is checked in order, with onClickBack returning to the
		// homepage after each.
		int[] buttons = { R.id.fh_ib_weiguanwang, R.id.fh_ib_weizhang, R.id.fh_ib_train, R.id.fh_ib_zixingche };
		String[] titles = { "微官网", "机动车违章查询", "出行车票", "公共自行车" };
		for (int i = 0; i < buttons.length; i++) {
			click(activity, buttons[i]);
			assertTrue(shown(activity) instanceof WebViewFragment);
			assertEquals(titles[i], text(shown(activity).getView(), R.id.fwv_tv_label));
			activity.onClickBack(null);
		}
		click(activity, R.id.fh_ib_weather);
		assertTrue(shown(activity) instanceof WeatherFragment);
		activity.onClickBack(null);
		// A bare view without an id gets the notice; the looper runs until that toast appears.
		activity.onClickHomepage(new View(activity));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "敬请期待……".equals(lastToast());
			}
		});
	}

	/** Pages 1 to 7, each its title and address. */
	@Test
	public void webPagesShowTitleAndAddress() {
		JHGJActivity activity = startApp();
		String[] titles = { "微官网", "机动车违章查询", "出行车票", "公共自行车", "公交IC卡介绍", "开卡、补卡服务介绍", "IC卡公共自行车服务指南" };
		String[] hosts = { "m.citybus.example", "bsdt.jhga.gov.cn", "m.ctrip.com", "bike.example:8888", "mp.weixin.qq.com", "mp.weixin.qq.com", "mp.weixin.qq.com" };
		for (int flag = 1; flag <= 7; flag++) {
			// Each flag opens WebViewFragment under its own tag, page1 to page7, with the flag as
			// its only argument.
			android.os.Bundle args = new android.os.Bundle();
			args.putInt("flag", flag);
			com.cymeto.lygj.utils.Tool.turnToFragment(activity.getSupportFragmentManager(), WebViewFragment.class, "page" + flag, args);
			View page = shown(activity).getView();
			assertEquals(titles[flag - 1], text(page, R.id.fwv_tv_label));
			String url = shadowOf((WebView) page.findViewById(R.id.fwv_wb_webView)).getLastLoadedUrl();
			// Only the scheme and host are checked, taken from the arrays at flag - 1.
			assertTrue(url, url.startsWith("http://" + hosts[flag - 1] + "/"));
		}
		// A link on a page opens in the page.
		WebView web = (WebView) shown(activity).getView().findViewById(R.id.fwv_wb_webView);
		// false means the WebView loads the link itself instead of handing it elsewhere.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://mp.weixin.qq.com/s?next"));
	}

	private View weather() {
		JHGJActivity activity = startApp();
		click(activity, R.id.fh_ib_weather);
		final View page = shown(activity).getView();
		// The forecast arrives later; a filled issue time marks it as loaded.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(page, R.id.fw_tv_time).length() > 0;
			}
		});
		return page;
	}

	/** The forecast for the app's area: issue time, three days, three life indices. */
	@Test
	public void weatherShowsForecast() {
		View page = weather();
		assertEquals("发布时间：2026年12月17日 08:00", text(page, R.id.fw_tv_time));
		// With the morning issue time from the service data, the day fields and a d_ icon are
		// shown.
		assertEquals("今天", text(page, R.id.fw_tv_today));
		assertEquals("多云", text(page, R.id.fw_tv_today_label));
		assertEquals("12℃", text(page, R.id.fw_tv_today_temp));
		assertEquals("东风", text(page, R.id.fw_tv_today_wind));
		assertEquals("微风", text(page, R.id.fw_tv_today_num));
		assertEquals("小雨", text(page, R.id.fw_tv_tomorrow_label));
		assertEquals("晴", text(page, R.id.fw_tv_after_label));
		assertEquals("    较冷！建议着厚外套加毛衣等服装。", text(page, R.id.fw_tv_cl));
		assertEquals("    易发！昼夜温差大，注意增减衣服。", text(page, R.id.fw_tv_ct));
		assertEquals(R.drawable.d_01, shadowOf(((ImageView) page.findViewById(R.id.fw_iv_today_icon)).getDrawable()).getCreatedFromResId());
	}

	/** From 18 o'clock the forecast reads the night fields with night icons. */
	@Test
	public void eveningForecastShowsNightFields() throws Exception {
		// Restarts the service with the issue time changed from 08:00 to 20:15 on the same day, so
		// the page reads the night fields.
		startService("f0=\"202612170800\"", "f0=\"202612172015\"");
		View page = weather();
		assertEquals("发布时间：2026年12月17日 20:15", text(page, R.id.fw_tv_time));
		assertEquals("阴", text(page, R.id.fw_tv_today_label));
		assertEquals("3℃", text(page, R.id.fw_tv_today_temp));
		assertEquals("北风", text(page, R.id.fw_tv_today_wind));
		assertEquals("3-4 级", text(page, R.id.fw_tv_today_num));
		// Night icons n_ replace the d_ icons for all three days.
		assertEquals(R.drawable.n_02, shadowOf(((ImageView) page.findViewById(R.id.fw_iv_today_icon)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.n_08, shadowOf(((ImageView) page.findViewById(R.id.fw_iv_tomorrow_icon)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.n_00, shadowOf(((ImageView) page.findViewById(R.id.fw_iv_after_icon)).getDrawable()).getCreatedFromResId());
	}
}
