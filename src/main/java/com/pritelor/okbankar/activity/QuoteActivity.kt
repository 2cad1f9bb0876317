/*
 * Shows the quote for the selected home, read from shared ARManager state, and offers three ways
 * to leave. housechange and view_internet set isBackpress or isAppExit before finishing, and the
 * onResume of earlier screens such as MarkerActivity reads these flags to close those screens in
 * turn. home instead returns to ARSurfaceActivity.
 */
package com.pritelor.okbankar.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.pritelor.okbankar.R
import com.pritelor.okbankar.util.ARManager
import com.pritelor.okbankar.util.toMoneyComma
import me.drakeet.library.UIButton

class QuoteActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quote)

        val toolbar: Toolbar = findViewById(R.id.building_detail_toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        val decorView = window.decorView
        // With the light-status-bar flag the status bar icons are drawn dark, so they stay visible
        // on the white bar set below.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.statusBarColor = Color.WHITE

        findViewById<UIButton>(R.id.quote_backbuttom).setOnClickListener{
            finish()
        }

        findViewById<TextView>(R.id.housechange).setOnClickListener{
            // MarkerActivity.onResume sees this flag and finishes as well.
            ARManager.isBackpress = true
            finish()
        }

        findViewById<UIButton>(R.id.home).setOnClickListener{
            // ARManager.info must be set or this throws. CLEAR_TOP removes the activities above an
            // existing ARSurfaceActivity, and page 0 is signalled before the start.
            ARManager.buildingCallback.invoke(ARManager.info!!)
            val intent = Intent(applicationContext, ARSurfaceActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ARManager.pageCallback.invoke(0)
            startActivity(intent)
        }

        findViewById<TextView>(R.id.quote_name).text = ARManager.info?.aprmNm
        findViewById<TextView>(R.id.quote_address).text = ARManager.info?.roadNmAddr
        findViewById<TextView>(R.id.quote_dong).text = ARManager.dinfo
        findViewById<TextView>(R.id.quote_ho).text = ARManager.hinfo
        findViewById<TextView>(R.id.quote_area).text = ARManager.ainfo
        // ARManager.quoteinfo must be set before this screen opens. Each price is divided by 10000
        // before formatting; for example 350000000 becomes 35000.
        findViewById<TextView>(R.id.quote_trade).text = "${(ARManager.quoteinfo!!.gnrlMrvlPrwn/10000).toMoneyComma()}만원"
        findViewById<TextView>(R.id.quote_high).text = "${(ARManager.quoteinfo!!.pspcMrvlPrwn/10000).toMoneyComma()}만원"
        findViewById<TextView>(R.id.quote_low).text = "${(ARManager.quoteinfo!!.lwrnMrvlPrwn/10000).toMoneyComma()}만원"

        findViewById<Button>(R.id.view_internet).setOnClickListener{
            // MarkerActivity.onResume then finishes ARSurfaceActivity and itself.
            ARManager.isAppExit = true
            finish()
        }
    }
}
