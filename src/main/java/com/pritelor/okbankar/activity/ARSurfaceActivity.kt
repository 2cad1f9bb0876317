/*
 * Runs the main AR screen: it switches between the AR view and a map held in a bottom sheet, shows
 * a vertical distance slider, and opens a building panel in a separate activity. Button taps go to
 * distanceViewMode and switchViewMode. These open or close the sheet, pause or resume the AR scene
 * after a 500 ms delay, and push filter values to BuildingFilter before calling
 * BuildingMarker.parse11 to redraw the markers. The flags isDistanceOpen, isIntro, isMarkerShowing
 * and needUpdate hold the screen's mode between calls. On first launch, two intro overlays replace
 * the button listeners with empty ones until the user dismisses them.
 */
package com.pritelor.okbankar.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pritelor.okbankar.ARViewController
import com.pritelor.okbankar.BuildingFilter
import com.pritelor.okbankar.BuildingMarker
import com.pritelor.okbankar.R
import com.pritelor.okbankar.customview.VerticalSeekBar
import com.pritelor.okbankar.structure.BuildingData
import com.pritelor.okbankar.ui.BottomSheet
import com.pritelor.okbankar.ui.CustomProgressDialog
import com.pritelor.okbankar.util.ARManager
import com.pritelor.okbankar.util.setMargin

import me.drakeet.library.UIButton

class ARSurfaceActivity : AppCompatActivity(){
    private val mainLayout by lazy { findViewById<FrameLayout>(R.id.main_layout) }
    private val bottomSheet by lazy { findViewById<BottomSheet>(R.id.main_bottom_sheet) }
    private val switchViewButton by lazy { findViewById<UIButton>(R.id.main_switch_view_button) }
    private val distanceViewButton by lazy { findViewById<UIButton>(R.id.main_distance_button) }
    private val fadeBackground by lazy { findViewById<FrameLayout>(R.id.main_fade_background) }
    private val seekBar by lazy{findViewById<VerticalSeekBar>(R.id.main_distance_seekbar)}
    private val distanceText by lazy{findViewById<TextView>(R.id.main_distance_textview)}
    private val distanceDescText by lazy{findViewById<TextView>(R.id.main_distance_descrip)}
    /**
     * Both animations load lazily with the application context and are played only by
     * distanceViewAnim, which shows or hides the slider and its two labels.
     */
    private val fab_open: Animation by lazy{AnimationUtils.loadAnimation(applicationContext,
        R.anim.fab_open
    )}
    private val fab_close: Animation by lazy{AnimationUtils.loadAnimation(applicationContext,
        R.anim.fab_close
    )}
    /**
     * The lazy lookup of main_ar_view needs setContentView to have run, so the controller must not
     * be touched before onCreate sets the layout.
     */
    val arViewController by lazy {ARViewController(findViewById(R.id.main_ar_view))}
    val mapViewController by lazy { bottomSheet.mapViewController }

    /**
     * Scales by screen density and truncates toward zero: at density 2.0, 16 dp gives 32 px; at
     * density 1.5, 1 dp gives 1 px.
     */
    fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        return (dp.toFloat() * density).toInt()
    }

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var progressDialog: CustomProgressDialog
    private var isDistanceOpen = false
    /**
     * Set by seekBarUpdate and cleared by the slider's layout-change listener, so each request
     * triggers exactly one seekBar.Update.
     */
    private var needUpdate = false
    private var isMarkerShowing = false
    /**
     * True only after the first-run intro1 overlay was shown; the first map opening clears it and
     * shows intro2 once.
     */
    private var isIntro = false
    /**
     * pauses and resumes go through this handler so that onPause can drop a pending delayed
     * resume.
     */
    private val sceneHandler = Handler()

    /**
     * The "isFirst" flag defaults to true and is saved as false right away, so the intro shows
     * once per install. This must run after onCreate sets the normal button listeners, because it
     * overwrites them with empty ones until intro1_b restores them.
     */
    fun checkFIrst() {
        val idx = getSharedPreferences("pref", 0)

        val isfirst = idx.getBoolean("isFirst", true)
        if (isfirst) {
            val ideditor = idx.edit()
            ideditor.putBoolean("isFirst", false)
            ideditor.apply()

            findViewById<RelativeLayout>(R.id.intro1).visibility = View.VISIBLE
            distanceViewButton.setOnClickListener{}
            switchViewButton.setOnClickListener{}
            findViewById<TextView>(R.id.intro1_b).setOnClickListener {
                findViewById<RelativeLayout>(R.id.intro1).visibility = View.GONE
                distanceViewButton.setOnClickListener { distanceViewMode() }
                switchViewButton.setOnClickListener { switchViewMode() }
            }

            isIntro = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The static instance is published before super.onCreate so other code can reach the
        // activity while it is being built.
        instance = this
        Log.d("EEEE","Static initialize")
        BuildingFilter.initialize()
        super.onCreate(savedInstanceState)
        // Every lazy view property depends on this layout, so none of them may be read above this
        // line.
        setContentView(R.layout.activity_arsurface)

        progressDialog = CustomProgressDialog(this)
        progressDialog.setCancelable(true)

        findViewById<UIButton>(R.id.main_backbuttom).setOnClickListener {
            finish()
            // The exit flag is set after finish(), which only schedules the close, so the flag is
            // in place before the activity goes away.
            ARManager.isAppExit = true
        }

        // 상태바를 투명하게 해줍니다.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT


        distanceViewButton.setOnClickListener { distanceViewMode() }
        switchViewButton.setOnClickListener { switchViewMode() }
        checkFIrst()
        // When the user lets go of the slider, the value becomes a radius: progress 50 gives 10 +
        // 0.5 × 90 = 55.
        seekBar.setOnEndChanged {
            BuildingFilter.radius = progressToRadius(seekBar.progressValue)
            BuildingFilter.reportUpdate()
        }
        // Each time the map pin moves, the markers are parsed again around the map's current
        // center coordinate.
        bottomSheet.setPinMoveListener {
            val geo = bottomSheet.mapViewController.mapView.mapCenterPoint.mapPointGeoCoord
            BuildingMarker.parse11(geo)
        }
        // The hint shows the raw value with a metre suffix, for example 30 becomes "30M".
        seekBar.setHintLambda {
            "${it}M"
        }
        BuildingFilter.addListener {
        }
        // The update is postponed until the slider has been laid out again after opening, so
        // Update works on the new view size.
        seekBar.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // 뷰의 크기가 변경되면 process 업데이트
                if(needUpdate){
                    seekBar.Update()
                    needUpdate = false
                }
            }

        })


        findViewById<UIButton>(R.id.main_pin_button).setOnClickListener {
            bottomSheet.toggle()
        }

        // Without AR mode the map opens at once, the switch button is hidden, and the distance
        // button takes its place through new margins.
        if(!ARManager.isARMode){
            switchViewMode(false)
            findViewById<UIButton>(R.id.main_switch_view_button).visibility = View.GONE
            findViewById<UIButton>(R.id.main_distance_button).apply {
                setMargin(0,0,10,11)
            }
        }

    }

    /**
     * This has three cases. With the map open, it only re-centres the map. With the slider open,
     * it closes the slider, restores the switch button and applies the filter. Otherwise it opens
     * the slider and dims the switch button, making it unclickable.
     */
    fun distanceViewMode(){
        if(bottomSheet.isOpened){
            bottomSheet.moveMapToCenter()
        }else if(isDistanceOpen){
            distanceViewAnim(false)
            distanceViewButton.background = getDrawable(R.drawable.icon_range)
            hideFade()
            findViewById<UIButton>(R.id.main_switch_view_button).animate().alpha(1.0f)
            findViewById<UIButton>(R.id.main_switch_view_button).apply {
                isClickable=true
            }
            isDistanceOpen = false
            // radiusFilter gets the raw progress, so 50 stores 50f here, while the release handler
            // stores the converted radius 55f.
            BuildingFilter.radiusFilter = seekBar.progressValue.toFloat()
            BuildingFilter.reportUpdate()
            BuildingMarker.parse11()
        }else{
            // Marks the slider for a refresh on its next layout, before the open animation changes
            // it.
            seekBarUpdate()
            showFade()
            findViewById<UIButton>(R.id.main_switch_view_button).alpha = 0.5f
            findViewById<UIButton>(R.id.main_switch_view_button).apply {
                isClickable=false
            }
            distanceViewAnim(true)
            distanceViewButton.background = getDrawable(R.drawable.icon_range_close)
            isDistanceOpen = true
        }
    }

    fun seekBarUpdate(){
        needUpdate = true
    }

    fun distanceViewAnim(isOpen : Boolean){
        if(isOpen){
            seekBar.startAnimation(fab_open)
            distanceDescText.startAnimation(fab_open)
            distanceText.startAnimation(fab_open)
        }else{
            seekBar.startAnimation(fab_close)
            distanceDescText.startAnimation(fab_close)
            distanceText.startAnimation(fab_close)
        }
    }

    /**
     * The current sheet state picks both the page index sent to pageCallback and the direction: an
     * open sheet means going back to AR (page 0), a closed one means showing the map (page 1).
     */
    fun switchViewMode(){
        if(bottomSheet.isOpened) {
            ARManager.pageCallback.invoke(0)
            switchViewMode(true)
        }else {
            ARManager.pageCallback.invoke(1)
            switchViewMode(false)
        }
    }

    /**
     * Nothing changes unless the sheet's close() or open() returns true, so a repeated request in
     * the same direction leaves the buttons and scene alone.
     */
    fun switchViewMode(toARView: Boolean) {
        if(toARView){
            if(bottomSheet.close()){
                distanceViewButton.background = getDrawable(R.drawable.icon_range)
                findViewById<UIButton>(R.id.main_pin_button).visibility = View.GONE
                switchViewButton.background =  getDrawable(R.drawable.icon_map)
                // The AR scene resumes 500 ms later, through sceneHandler, so onPause can cancel
                // it if the screen leaves first.
                sceneHandler.postDelayed(object : Runnable {
                    override fun run() {
                        arViewController.resumeARScene()
                    }
                }, 500)
                BuildingMarker.parse11()
            }
        }else {
            if(bottomSheet.open()) {
                distanceViewButton.background = getDrawable(R.drawable.icon_current)
                findViewById<UIButton>(R.id.main_pin_button).visibility = View.VISIBLE
                switchViewButton.background =  getDrawable(R.drawable.icon_ar)
                // This pause goes through a new Handler, not sceneHandler, so the
                // removeCallbacksAndMessages call in onPause does not reach it.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        arViewController.pauseARScene()
                    }
                }, 500)
                if(isIntro){
                    isIntro = false
                    findViewById<RelativeLayout>(R.id.intro2).visibility = View.VISIBLE
                    distanceViewButton.setOnClickListener{}
                    switchViewButton.setOnClickListener{}
                    // While intro2 shows, the pin listener and both buttons do nothing. The intro2
                    // button puts back the same handlers that onCreate installs.
                    bottomSheet.setPinMoveListener {}
                    findViewById<TextView>(R.id.intro2_button).setOnClickListener {
                        findViewById<RelativeLayout>(R.id.intro2).visibility = View.GONE
                        bottomSheet.setPinMoveListener {
                            val geo = bottomSheet.mapViewController.mapView.mapCenterPoint.mapPointGeoCoord
                            BuildingMarker.parse11(geo)
                        }
                        distanceViewButton.setOnClickListener { distanceViewMode() }
                        switchViewButton.setOnClickListener { switchViewMode() }
                    }
                }
            }
        }

    }

    private var backpressedTime : Long = -1000
    /**
     * Back steps out one layer at a time: first the distance slider, then the map, and only then
     * does it mark the app as exiting and finish.
     */
    override fun onBackPressed() {
        if(isDistanceOpen)
            distanceViewMode()
        else{
            if(bottomSheet.isOpened){
                switchViewMode(true)
            }else{
                ARManager.isAppExit = true
                finish()
            }
        }

    }

    /**
     * The isMarkerShowing flag keeps a second tap from starting MarkerActivity again while one is
     * already open. onActivityResult clears the flag.
     */
    fun openBuildingPanel(info : ArrayList<BuildingData>){
        window.statusBarColor = Color.argb(128, 0, 0, 0)
        if(!isMarkerShowing){
            findViewById<FrameLayout>(R.id.main_screenshot_background).visibility = View.VISIBLE
            // The screenshot background fades over 10 ms and is then removed.
            var animation = AlphaAnimation(1f, 0f)

            animation.duration = 10
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    findViewById<FrameLayout>(R.id.main_screenshot_background).visibility = View.GONE
                }

                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
            })
            findViewById<FrameLayout>(R.id.main_screenshot_background).startAnimation(animation)

            // The building list reaches MarkerActivity through the static ARManager field, not
            // through Intent extras.
            ARManager.buildinglist = info
            showFade()
            ARManager.pageCallback.invoke(2)
            val i = Intent(this, MarkerActivity::class.java)
            startActivityForResult(i, 1111)
            isMarkerShowing = true
        }
    }

    /**
     * requestCode is not checked, so any returning result resets the status bar, the flag and both
     * fades.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?){
        super.onActivityResult(requestCode, resultCode, data)
        window.statusBarColor = Color.TRANSPARENT
        isMarkerShowing = false
        hideMFade()
        hideFade()
    }

    /**
     * setListener(null) removes the end listener left by an earlier hideFade, so a late end
     * callback cannot make the overlay invisible after it is shown again.
     */
    fun showFade(){
        fadeBackground.visibility = View.VISIBLE
        fadeBackground.alpha = 0f
        fadeBackground.animate().alpha(0.5f).setListener(null)
    }
    fun hideFade(){

        // The fade always starts from 0.5, whatever the current alpha, and the overlay becomes
        // INVISIBLE (still taking up layout space) when it ends.
        fadeBackground.alpha = 0.5f
        fadeBackground.animate().alpha(0f).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator){
                super.onAnimationEnd(animation)
                fadeBackground.visibility = View.INVISIBLE
            }
        })
    }

    fun showMFade(){
        findViewById<FrameLayout>(R.id.marker_fade).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.marker_fade).alpha = 0f
        findViewById<FrameLayout>(R.id.marker_fade).animate().alpha(0.5f).setListener(null)
    }

    /**
     * Same fade-out as hideFade on the marker overlay, but it ends GONE instead of INVISIBLE.
     */
    fun hideMFade(){

        findViewById<FrameLayout>(R.id.marker_fade).alpha = 0.5f
        findViewById<FrameLayout>(R.id.marker_fade).animate().alpha(0f).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator){
                super.onAnimationEnd(animation)
                findViewById<FrameLayout>(R.id.marker_fade).visibility = View.GONE
            }
        })
    }
    /**
     * Both fades are cleared on every return, and the AR scene resumes only in AR mode.
     */
    override fun onResume(){
        super.onResume()
        ARManager.isBackpress = false
        hideFade()
        hideMFade()
        if(ARManager.isARMode)
            arViewController.resumeARScene()
    }

    override fun onPause() {
        super.onPause()
        // Drops a pending delayed resume so the scene is not restarted after the pause below.
        sceneHandler.removeCallbacksAndMessages(null)
        if(ARManager.isARMode)
            arViewController.pauseARScene()
    }
    override fun onDestroy(){
        super.onDestroy()
        instance = null
    }
    /**
     * Maps 0–100 linearly onto 10–100: 0 gives 10, 100 gives 100, 50 gives 55.
     */
    private fun progressToRadius(progress: Int): Float {
        // 진행률 0~100을 반경 10~100으로 선형 변환
        return progress.toFloat() / 100f * 90f + 10f
    }
    /**
     * Holds the live activity between onCreate and onDestroy, and is null outside that span.
     */
    companion object {
        var instance: ARSurfaceActivity? = null
    }
}
