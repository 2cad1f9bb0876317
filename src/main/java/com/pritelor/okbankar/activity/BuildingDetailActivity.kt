/*
 * Shows one building's details from the shared ARManager.info and lets the user pick a dong/ho
 * through a slide-in coordinate panel, then requests a quote and opens QuoteActivity. onCreate
 * fills every text view once from ARManager.info, so that object must be set before this activity
 * starts. The set-coordinate button either opens the panel straight away or first reloads the dong
 * list with parse13. Confirming the panel stores the chosen dong and ho, which the price button
 * later passes to parse22. showFade and hideFade dim the screen behind the panel and are called in
 * pairs with its open and close.
 */
package com.pritelor.okbankar.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.pritelor.okbankar.NetworkManager
import com.pritelor.okbankar.R
import com.pritelor.okbankar.structure.BuildingDongHoData
import com.pritelor.okbankar.structure.BuildingQuoteData
import com.pritelor.okbankar.structure.DongData
import com.pritelor.okbankar.ui.CustomProgressDialog
import com.pritelor.okbankar.ui.PanelButtonClickListener
import com.pritelor.okbankar.ui.YDialog
import com.pritelor.okbankar.util.ARManager
import com.pritelor.okbankar.util.toMoneyString
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.pritelor.okbankar.ui.CoordSettingPanel
import com.pritelor.okbankar.ui.PricePanelFeature
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.StringTokenizer

class BuildingDetailActivity : AppCompatActivity() {

    // time of the last quote request, used to ignore repeated taps within one second
    var backpressedTime: Long = -1000L
    var dong = ""
    var ho = ""
    var dan:Long = 0
    // The views of activity_buildingdetail, looked up once on first use.
    private val building_detail_toolbar by lazy { findViewById<Toolbar>(R.id.building_detail_toolbar) }
    private val building_detail_coord_panel by lazy { findViewById<CoordSettingPanel>(R.id.building_detail_coord_panel) }
    private val building_name by lazy { findViewById<TextView>(R.id.building_name) }
    private val building_address by lazy { findViewById<TextView>(R.id.building_address) }
    private val building_famliy by lazy { findViewById<TextView>(R.id.building_famliy) }
    private val building_builtdate by lazy { findViewById<TextView>(R.id.building_builtdate) }
    private val building_sum_price by lazy { findViewById<TextView>(R.id.building_sum_price) }
    private val building_my_area by lazy { findViewById<TextView>(R.id.building_my_area) }
    private val building_my_coord by lazy { findViewById<TextView>(R.id.building_my_coord) }
    private val building_price_floor by lazy { findViewById<PricePanelFeature>(R.id.building_price_floor) }
    private val building_price_parking by lazy { findViewById<PricePanelFeature>(R.id.building_price_parking) }
    private val building_price_ev by lazy { findViewById<PricePanelFeature>(R.id.building_price_ev) }
    private val building_price_oldness by lazy { findViewById<PricePanelFeature>(R.id.building_price_oldness) }
    private val building_price_transport by lazy { findViewById<PricePanelFeature>(R.id.building_price_transport) }
    private val building_price_life by lazy { findViewById<PricePanelFeature>(R.id.building_price_life) }
    private val building_fade_background by lazy { findViewById<View>(R.id.building_fade_background) }
    private val detail_backbutton by lazy { findViewById<View>(R.id.detail_backbutton) }
    private val building_setcoord by lazy { findViewById<View>(R.id.building_setcoord) }
    private val view_price_button by lazy { findViewById<View>(R.id.view_price_button) }

    /**
     * Maps ARManager.info's bldnTpNm to a display label; a null info, a null field or any unlisted
     * code all fall to the else label.
     */
    fun getBuildName():String{
        return when(ARManager.info?.bldnTpNm){
            "APT" ->{
                "아파트"
            }
            "BILLA" ->{
                "빌라"
            }
            "OFFICE" ->{
                "오피스"
            }
            else->{
                "그외"
            }
        }
    }


    /**
     * Checks shared flags each time the activity returns to the foreground, so a request to exit
     * or go back made elsewhere closes this screen too.
     */
    override fun onResume() {
        super.onResume()
        if(ARManager.isAppExit) finish()
        if(ARManager.isBackpress) finish()
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buildingdetail)
        // Registers the toolbar as the action bar but hides its up arrow and title, leaving
        // detail_backbutton as the visible way back.
        setSupportActionBar(building_detail_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // The panel's progress dialog is assigned here, before the panel can be opened by any
        // click handler below.
        building_detail_coord_panel.progressDialog = CustomProgressDialog(this)
        building_detail_coord_panel.progressDialog.setCancelable(true)


        // A light status bar draws dark icons, so they stay readable on the white status bar set
        // next; showFade and hideFade swap this colour.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.statusBarColor = Color.WHITE


        detail_backbutton.setOnClickListener {
            finish()
        }

        building_name.text = ARManager.info?.aprmNm
        building_address.text = ARManager.info?.roadNmAddr
        building_famliy.text = ARManager.info?.hsngHshlQnty.toString()
        // An eight-character useAprvDt is shown as its first four characters, a dot, then
        // characters five and six; any other length or a null value leaves the text empty.
        building_builtdate.text = if(ARManager.info != null && ARManager.info?.useAprvDt != null && ARManager.info?.useAprvDt?.length == 8) "${ARManager.info?.useAprvDt?.substring(0,4)}.${ARManager.info?.useAprvDt?.substring(4,6)}" else ""



        // The !! means ARManager.info must be non-null here, unlike the ?. reads above that fall
        // back to empty text.
        building_sum_price.text = "최저${ARManager.info!!.lwrnMrvlPrwn.toMoneyString()} ~ 최대${ARManager.info!!.pspcMrvlPrwn.toMoneyString()}"
        building_price_floor.setContent("${ARManager.info?.bldnOngrFcnt ?: ""}층")
        building_price_parking.setContent("${ARManager.info?.prknPsblQnty ?: 0}대")
        building_price_ev.setContent(if (ARManager.info?.elvtYn == "1") "있음" else "없음")
        building_price_oldness.setContent(getBuildName())
        building_price_transport.setContent(ARManager.info?.wrexEntsNm ?: "")
        building_price_life.setContent(ARManager.info?.sbsaNm ?: "")

        // Fills the panel from whatever dongInfo is already shared, so the direct-open branch at
        // 150 shows this list.
        building_detail_coord_panel.setData(ARManager.dongInfo)
        dan = ARManager.info!!.hsngSqno

        building_detail_coord_panel.panelButtonClickListener = object : PanelButtonClickListener() {
            override fun onClickCloseButton() {
                building_detail_coord_panel.close()
                hideFade()
            }

            // Copies the panel's picks into dong and ho for parse22, and into the shared ainfo,
            // dinfo and hinfo values. It also fills the area and coordinate texts that the price
            // button checks before sending a request.
            override fun onClickConfirmButton() {
                dong = building_detail_coord_panel.getDongcode()
                ho = building_detail_coord_panel.getHocode()
                building_my_area.text = "${building_detail_coord_panel.getSqms()}㎡"
                ARManager.ainfo = "${building_detail_coord_panel.getSqms()}㎡"
                ARManager.dinfo = "${building_detail_coord_panel.getCoordX()}"
                ARManager.hinfo = "${building_detail_coord_panel.getCoordY()}"
                building_my_coord.text = "${building_detail_coord_panel.getCoordX()} ${building_detail_coord_panel.getCoordY()}"
                building_detail_coord_panel.close()
                hideFade()
            }


        }

        building_setcoord.setOnClickListener {

            // With area at 0.0 the panel opens at once on the list set at 124. Otherwise the dong
            // list is fetched again first, and the panel opens only if that request succeeds.
            if(ARManager.area == 0.0){
                showFade()
                building_detail_coord_panel.open()
            }else{


                // A yyyyMMddHHmmss timestamp formatted with Locale.US, so its digits are ASCII
                // whatever the device locale, is passed to parse13.
                val kk = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date(System.currentTimeMillis()))
                NetworkManager.parse13(ARManager.info!!, kk, { responseCode, responseBody ->
                    Log.d("hgkim12","responseCode : $responseCode")
                    Log.d("hgkim12","responseBody : $responseBody")
                    // A responseCode of -1 is treated as a failed request. Toasts and view changes
                    // in this callback are wrapped in runOnUiThread so they run on the main
                    // thread, whichever thread calls the callback.
                    if(responseCode != -1) {
                        val gson = Gson()
                        // Any missing key, wrong JSON type or unparsable body is caught and
                        // becomes null, so it ends in the same toast as an empty list.
                        val parsed = try { JsonParser().parse(responseBody).asJsonObject["SArRlesMrvlInqrOutDto"].asJsonObject["subEai"].asJsonObject["oCOYB00DVOList"].asJsonArray } catch (e: Exception) { null }
                        if (parsed == null || parsed.size() == 0) {
                            runOnUiThread { Toast.makeText(this, "데이터를 받아오지 못했습니다.", Toast.LENGTH_SHORT).show() }
                            return@parse13
                        }
                        val real = ArrayList<BuildingDongHoData>()
                        for (i in parsed) {
                            real.add(gson.fromJson(i, BuildingDongHoData::class.java))
                        }
                        // The shared list is replaced rather than cleared, so the panel gets the
                        // new entries only when setData is called with it at 185.
                        ARManager.dongInfo = java.util.ArrayList<DongData>()
                        // dngList is a comma-separated list of "code:name" pairs. Each token must
                        // contain a ':', or the [1] index throws. Only the first returned entry is
                        // read.
                        val st = StringTokenizer(real[0].dngList, ",")
                        while (st.hasMoreTokens()) {
                            val aa = st.nextToken()
                            ARManager.dongInfo.add(DongData(aa.split(":")[0], aa.split(":")[1]))
                        }
                        // Entries are put in dngcode order before the panel shows them.
                        if (ARManager.dongInfo.size > 1) {
                            ARManager.dongInfo.sortBy { it.dngcode }
                        }

                        runOnUiThread {
                            building_detail_coord_panel.setData(ARManager.dongInfo)
                            showFade()
                            building_detail_coord_panel.open()
                        }
                    }else{
                        runOnUiThread {
                            Toast.makeText(this, "데이터를 받아오지 못했습니다.", Toast.LENGTH_SHORT).show()
                        }
                    }
                })


            }
        }


        view_price_button.setOnClickListener {
            // Both texts stay empty until the panel's confirm button fills them, so this dialog
            // appears until a dong/ho and an area have been confirmed.
            if(building_my_coord.text.length == 0 || building_my_area.text.length == 0) {
                YDialog(this, "동/호 주소와 평형을 선택해 주세요.") {}.apply {
                    setCancelable(true)
                    show()
                }
                return@setOnClickListener
            }
            // backpressedTime starts at -1000, so the first tap always passes. It is updated when
            // the request is sent, not when it answers. A tap at 5000 ms sets it to 5000, and a
            // second tap at 5800 ms (difference 800) is ignored.
            if(System.currentTimeMillis() - backpressedTime> 1000){
                NetworkManager.parse22(ARManager.info!!.hsngSqno, dong, ho ,{ responseCode, responseBody ->
                    Log.d("hgkim","responseCode : $responseCode")
                    Log.d("hgkim","responseBody : $responseBody")
                    if(responseCode != -1) {
                        val gson = Gson()
                        // On any parse failure an empty array is used, so the loop adds nothing
                        // and the empty check below shows the toast.
                        val parsed = try { JsonParser().parse(responseBody).asJsonObject["SArRlesMrvlInqrOutDto"].asJsonObject["subEai"].asJsonObject["oCOYB00DVOList"].asJsonArray } catch (e: Exception) { JsonArray() }
                        val real = ArrayList<BuildingQuoteData>()
                        for (i in parsed) {
                            real.add(gson.fromJson(i, BuildingQuoteData::class.java))
                        }
                        if (real.isEmpty()) {
                            runOnUiThread { Toast.makeText(this, "데이터를 불러오지 못했습니다.", Toast.LENGTH_LONG).show() }
                            return@parse22
                        }
                        // Only the first returned quote is kept in shared state for QuoteActivity
                        // to read; pageCallback(4) is called just before that activity starts.
                        ARManager.quoteinfo = real[0]
                        runOnUiThread { ARManager.pageCallback(4) ;startActivity(Intent(this, QuoteActivity::class.java)) }
                    }else{
                        runOnUiThread { Toast.makeText(this, "데이터를 불러오지 못했습니다.", Toast.LENGTH_LONG).show() }
                    }
                })
                backpressedTime = System.currentTimeMillis()
            }
        }


    }

    /**
     * The view is reset to alpha 0 and made visible before fading to 0.5. setListener(null) clears
     * hideFade's end listener, which a ViewPropertyAnimator would otherwise keep and run again,
     * hiding the overlay once this fade ends.
     */
    fun showFade(){
        window.statusBarColor = Color.argb(128,0,0,0)

        building_fade_background.visibility = View.VISIBLE
        building_fade_background.alpha = 0f
        building_fade_background.animate().alpha(.5f).setListener(null)




    }

    /**
     * Starts from alpha 0.5 and fades to 0. The view stays visible during the fade and is set
     * INVISIBLE only when the animation ends.
     */
    fun hideFade(){

        window.statusBarColor = Color.WHITE
        building_fade_background.alpha = 0.5f
        building_fade_background.animate().alpha(0f).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                building_fade_background.visibility = View.INVISIBLE
            }
        })

    }


    /**
     * While the panel is open, back closes it and removes the dimming; the activity closes only on
     * a back press with the panel shut.
     */
    override fun onBackPressed() {
        if(building_detail_coord_panel.isOpend()){
            building_detail_coord_panel.close()
            hideFade()
        }else {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Handles the toolbar's home item by closing the activity, the same as
            // detail_backbutton does.
            android.R.id.home -> {
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }
}
