/*
 * Lets the user pick one building from ARManager.buildinglist and, on confirm, loads its dong data
 * before opening BuildingDetailActivity. The chosen entry's comma-separated hapExusSqms becomes
 * ARManager.areaInfo. NetworkManager.parse13 is then called with the entry and a timestamp, and
 * its callback parses the JSON reply into ARManager.dongInfo, stores the entry in ARManager.info
 * and signals page 3. The shared flags isAppExit and isBackpress, set by later screens, make
 * onResume close this screen when the user comes back to it.
 */
package com.pritelor.okbankar.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.pritelor.okbankar.NetworkManager
import com.pritelor.okbankar.R
import com.pritelor.okbankar.adapter.BuildSettingListviewAdapter
import com.pritelor.okbankar.structure.BuildingDongHoData
import com.pritelor.okbankar.structure.DongData
import com.pritelor.okbankar.util.ARManager
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.StringTokenizer

class MarkerActivity : AppCompatActivity() {

    lateinit var adapter: BuildSettingListviewAdapter
    /**
     * Starts at -1000 so the first click always passes the one-second check, since the current
     * time minus -1000 is always above 1000.
     */
    var backpressedTime : Long = -1000

    override fun onResume() {
        super.onResume()
        // The flags are not cleared here, so they stay set for any other screen that reads them on
        // resume; isAppExit also closes the ARSurfaceActivity instance when one exists.
        if (ARManager.isAppExit){
            ARSurfaceActivity.instance?.finish()
            finish()
        }
        if (ARManager.isBackpress)
            finish()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.layout_marker_expanded)
        // Resets the shared area value each time this screen is created.
        ARManager.area = 0.0
        findViewById<LinearLayout>(R.id.close_button).setOnClickListener {
            finish()
        }

        adapter = BuildSettingListviewAdapter(this, ARManager.buildinglist)
        findViewById<ListView>(R.id.build_setting_listview).adapter = adapter
        // A row tap marks row i as the selection in the adapter; the confirm button reads it back
        // through isChecked and getChecked.
        findViewById<ListView>(R.id.build_setting_listview).setOnItemClickListener { adapterView, view, i, l ->
            adapter.setChecked(i)
        }

        findViewById<Button>(R.id.confirm_button).setOnClickListener {
            // Ignore clicks that follow the previous one within a second
            if (System.currentTimeMillis() - backpressedTime > 1000) {
                if (adapter.isChecked()) {
                    ARManager.areaInfo = ArrayList<Double>()
                    // Each token must parse as a double. For example "84.5,59.9" adds 84.5 and
                    // 59.9, and the sort below turns this into [59.9, 84.5].
                    val tokens = StringTokenizer(adapter.getChecked().hapExusSqms, ",")
                    while(tokens.hasMoreTokens()) {
                        val token: String = tokens.nextToken()
                        ARManager.areaInfo.add(token.toDouble())
                        Log.d("devtag", "${token.toDouble()},${(token.toDouble()/3.3).toInt()}")
                    }
                    if (ARManager.areaInfo.size > 1)
                        ARManager.areaInfo.sortBy {it}

                    val checked = adapter.getChecked()
                    // Fourteen-digit local timestamp sent with the request; Locale.US keeps the
                    // digits ASCII.
                    val simpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
                    val time = simpleDateFormat.format(Date(System.currentTimeMillis()))
                    NetworkManager.parse13(checked, time) { responseCode: Int, responseBody: String ->
                        Log.d("devtag13", "responseCode : ${responseCode}")
                        Log.d("devtag13", "responseBody : ${responseBody}")
                        // A code of -1 is treated as a failed request, and any other code goes on
                        // to parse the body.
                        if (responseCode != -1){
                            val gson = Gson()
                            try {
                                // Walks SArRlesMrvlInqrOutDto, then subEai, then the
                                // oCOYB00DVOList array. A missing key or a wrong JSON type throws
                                // and is caught below.
                                val asJsonObject =
                                    JsonParser().parse(responseBody).asJsonObject.get("SArRlesMrvlInqrOutDto").asJsonObject.get("subEai").asJsonObject
                                val buildingDongHoData = asJsonObject.get("oCOYB00DVOList").asJsonArray
                                val itr = buildingDongHoData.iterator()
                                val temp = ArrayList<BuildingDongHoData>()
                                while(itr.hasNext()) {
                                    val dongho = itr.next()
                                    val json = gson.fromJson(dongho, BuildingDongHoData::class.java)
                                    temp.add(json)
                                }
                                ARManager.dongInfo = ArrayList()
                                // Only the first list entry is read. Each token must look like
                                // "code:name"; an empty list or a token without ':' shows the failure toast.
                                val tokens = StringTokenizer(temp[0].dngList, ",")
                                while(tokens.hasMoreTokens()) {
                                    val token: String = tokens.nextToken()
                                    // For example "102:B,101:A" adds two DongData entries, and the
                                    // sort below puts 101 first; dngcode is compared as text, not
                                    // as a number.
                                    ARManager.dongInfo.add(DongData(token.split(":")[0], token.split(":")[1]))
                                }
                                if (ARManager.dongInfo.size > 1)
                                    ARManager.dongInfo.sortBy {it.dngcode}
                            } catch (e: Exception) {
                                runOnUiThread {
                                    Toast.makeText(this, "데이터를 받아오지 못했습니다.", Toast.LENGTH_SHORT).show()
                                }
                                // Leaves only the callback, so ARManager.info is not updated and
                                // no screen is opened.
                                return@parse13
                            }

                            ARManager.info = adapter.getChecked()
                            // Signals page 3 before BuildingDetailActivity starts.
                            ARManager.pageCallback.invoke(3)

                            val intent = Intent(this, BuildingDetailActivity::class.java)
                            startActivity(intent)
                        }
                        else{
                            runOnUiThread {
                                Toast.makeText(this, "데이터를 받아오지 못했습니다.", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                } else {
                    Toast.makeText(this, "건물을 선택해주세요", Toast.LENGTH_SHORT).show()
                }
            }
            // Updated on every click, including ignored ones, so taps less than a second apart
            // keep the button blocked.
            backpressedTime = System.currentTimeMillis()
        }

        // The background starts fully transparent and fades in to full opacity.
        var bg = findViewById<RelativeLayout>(R.id.marker_bg).apply {
            visibility = View.VISIBLE
            alpha = 0f
        }

        bg.animate()
            .alpha(1f)
            .setListener(null)
    }
}
