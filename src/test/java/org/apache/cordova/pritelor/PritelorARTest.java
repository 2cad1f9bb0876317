package org.apache.cordova.pritelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrara.oksavingbank.App;
import com.garrara.oksavingbank.StartedApp;
import com.pritelor.okbankar.ArTestServer;
import com.pritelor.okbankar.BuildingFilter;
import com.pritelor.okbankar.BuildingMarker;
import com.pritelor.okbankar.R;
import com.pritelor.okbankar.activity.ARSplashActivity;
import com.pritelor.okbankar.activity.ARSurfaceActivity;
import com.pritelor.okbankar.activity.BuildingDetailActivity;
import com.pritelor.okbankar.activity.MarkerActivity;
import com.pritelor.okbankar.activity.QuoteActivity;
import com.pritelor.okbankar.ui.AreaSettingPanel;
import com.pritelor.okbankar.util.ARManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PritelorARTest {
    private StartedApp app;
    private final List<PluginResult> results = new ArrayList<>();
    private final Map<Class<?>, ActivityController<?>> screens = new HashMap<>();

    // showView, on the started app, with the camera and location granted: the plugin opens the splash, which
    // opens the AR screen. This machine has no ARCore, so it opens on the map, which searches
    // around the first location fix and fills the markers: one per type and 200 m band (two flats share one).
    @Test
    public void showViewOpensTheARScreenOnTheMapAndItsSearchFillsTheMarkers() throws Exception {
        showView();

        assertFalse(ARManager.INSTANCE.isARMode());
        assertEquals(4, BuildingMarker.Companion.getMarkers$security().size());
        assertEquals(2, ARManager.INSTANCE.getFilterdata().getApart().size());
    }

    // On the map, moving the pin to another place searches around it; back closes the map and closing the distance
    // panel searches again around the map's location fix with the distance picked (500 m leaves one building out).
    // Back also resumes the AR view: the camera is taken back first, as this host has no ARCore library for a session.
    @Test
    public void thePinAndTheDistanceSearchOnTheMap() throws Exception {
        ARSurfaceActivity ar = showView();
        List<BuildingMarker> markers = BuildingMarker.Companion.getMarkers$security();
        ar.findViewById(R.id.intro1_b).performClick();
        ar.findViewById(R.id.intro2_button).performClick();

        MapView map = ar.findViewById(R.id.bottom_sheet_map);
        map.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(37.58, 126.978), false);
        ar.findViewById(R.id.pin_move).performClick();
        ArTestServer.waitFor(() -> markers.size() == 1);
        assertEquals("북악 아파트", markers.get(0).getInfo().get(0).getAprmNm());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.CAMERA");
        ar.onBackPressed();
        ArTestServer.waitFor(() -> markers.size() == 4);
        ar.findViewById(R.id.main_distance_button).performClick();
        View seekBar = ar.findViewById(R.id.main_distance_seekbar);
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, seekBar.getHeight() / 2f, 0));
        ar.findViewById(R.id.main_distance_button).performClick();
        ArTestServer.waitFor(() -> markers.size() == 3);
        BuildingFilter.Companion.setRadiusFilter(1000f); // the filter is static: back to its start for the next tests
    }

    // The area panel given a new list checks and picks from that list.
    @Test
    public void theAreaPanelPicksFromItsNewList() {
        AreaSettingPanel panel = new AreaSettingPanel(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        ListView areas = panel.findViewById(R.id.area_setting_listview);
        panel.setData(new ArrayList<>(Arrays.asList(59.9, 84.9)));
        areas.performItemClick(null, 1, 1);
        panel.setData(new ArrayList<>(Arrays.asList(114.5)));
        areas.performItemClick(null, 0, 0);
        assertEquals(114.5, panel.getMyArea(), 0);
    }

    // A marker opens its buildings; the one picked shows its facts and its dongs and hos, and the ho picked gets
    // its three prices. Home answers the page "0000" and returns to the AR screen. A previous visit that left by
    // the web button (the exit flag) does not close the new one.
    @Test
    public void detailAndQuoteScreensAnswerThePage() throws Exception {
        ARManager.INSTANCE.setAppExit(true);
        showView();
        QuoteActivity quote = openQuote();
        assertEquals(Arrays.asList("101동", "201호", "84.9㎡", "80,000만원", "88,000만원", "72,000만원"),
                Arrays.asList(text(quote, R.id.quote_dong), text(quote, R.id.quote_ho), text(quote, R.id.quote_area),
                        text(quote, R.id.quote_trade), text(quote, R.id.quote_high), text(quote, R.id.quote_low)));
        assertEquals("/cmn_ar300", tracker().getScreenName());
        assertTrue(results.isEmpty());

        quote.findViewById(R.id.home).performClick();
        assertEquals("{\"resultCode\":\"0000\"}", results.get(0).getMessage());
        Intent back = next(ARSurfaceActivity.class);
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("/cmn_ar110", tracker().getScreenName());
    }

    // The quote's web button closes every AR screen as each comes back to the front, back to the page.
    @Test
    public void theWebButtonClosesEveryARScreen() throws Exception {
        ARSurfaceActivity ar = showView();
        openQuote().findViewById(R.id.view_internet).performClick();

        screens.get(BuildingDetailActivity.class).pause().resume();
        assertTrue(screens.get(BuildingDetailActivity.class).get().isFinishing());
        screens.get(MarkerActivity.class).pause().resume();
        assertTrue(screens.get(MarkerActivity.class).get().isFinishing());
        assertTrue(ar.isFinishing());
        assertTrue(results.isEmpty());
    }

    // Without the camera and location the page is answered with an error; an action the plugin lacks is refused.
    @Test
    public void aDeniedPermissionOrAnUnknownActionAnswersThePage() throws Exception {
        app = StartedApp.start();
        StartedApp.Call call = new StartedApp.Call(app.activity);
        assertTrue(app.plugin("PritelorAR").execute("showView", new JSONArray("[{}]"), call.callback));
        app.answerPermissions(PackageManager.PERMISSION_DENIED);
        assertEquals(PluginResult.Status.ERROR.ordinal(), call.results.get(0).getStatus());
        assertFalse(app.exec("PritelorAR", "open", "[]").handled);
    }

    private QuoteActivity openQuote() {
        BuildingMarker first = BuildingMarker.Companion.getMarkers$security().get(0);
        first.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        MarkerActivity marker = open(MarkerActivity.class);
        assertFalse(marker.isFinishing());
        shadowOf((ListView) marker.findViewById(R.id.build_setting_listview)).performItemClick(0);
        marker.findViewById(R.id.confirm_button).performClick();

        BuildingDetailActivity detail = open(BuildingDetailActivity.class);
        assertEquals("시청 아파트", text(detail, R.id.building_name));
        assertEquals("최저5억 5800만원 ~ 최대12억 6500만원", text(detail, R.id.building_sum_price));
        ListView hos = detail.findViewById(R.id.ho_listview);
        detail.findViewById(R.id.building_setcoord).performClick();
        shadowOf((ListView) detail.findViewById(R.id.coord_x_viewpager)).performItemClick(0);
        app.runUntil(() -> hos.getAdapter() != null && hos.getAdapter().getCount() == 3, Duration.ofSeconds(10));
        shadowOf(hos).performItemClick(0);
        detail.findViewById(R.id.confirm_button).performClick();
        detail.findViewById(R.id.view_price_button).performClick();
        return open(QuoteActivity.class);
    }

    private ARSurfaceActivity showView() throws Exception {
        ArTestServer.start();
        app = StartedApp.start();
        CallbackContext callback = new CallbackContext("PritelorARTest", StartedApp.appView(app.activity)) {
            @Override
            public void sendPluginResult(PluginResult result) {
                results.add(result);
            }
        };
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        assertTrue(app.plugin("PritelorAR").execute("showView", new JSONArray("[{}]"), callback));

        open(ARSplashActivity.class);
        ARSurfaceActivity ar = open(ARSurfaceActivity.class);
        BuildingMarker.Companion.getMarkers$security().clear();
        ArTestServer.fixAtCentre();
        ArTestServer.waitFor(() -> BuildingMarker.Companion.getMarkers$security().size() == 4);
        return ar;
    }

    // The next screen of this type that the app starts (the shell starts screens of its own meanwhile).
    private Intent next(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        app.runUntil(() -> {
            for (Intent intent; found[0] == null
                    && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        }, Duration.ofSeconds(10));
        assertNotNull(type.getName(), found[0]);
        return found[0];
    }

    private <T extends Activity> T open(Class<T> type) {
        ActivityController<T> screen = Robolectric.buildActivity(type, next(type)).setup();
        screens.put(type, screen);
        return screen.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static com.google.android.gms.analytics.Tracker tracker() {
        return ((App) RuntimeEnvironment.getApplication()).getDefaultTracker();
    }
}
