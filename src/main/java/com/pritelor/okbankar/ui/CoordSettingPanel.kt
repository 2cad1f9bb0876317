/*
 * Shows a panel with two lists: dong entries passed in from outside, and ho entries fetched from
 * the network for the selected dong. setData fills the dong list and calls getHoData for the first
 * dong. Each dong click calls getHoData again. getHoData calls NetworkManager.parse14, parses the
 * JSON reply and filters it by ARManager.area, then swaps in new hdata and a new hoAdapter on the
 * UI thread. The getters read the checked rows of both adapters, so progressDialog must be
 * assigned before setData, and setData must run before any getter.
 */
package com.pritelor.okbankar.ui

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import com.pritelor.okbankar.NetworkManager
import com.pritelor.okbankar.R
import com.pritelor.okbankar.adapter.AreaSettingListviewAdapter
import com.pritelor.okbankar.structure.AreaListviewData
import com.pritelor.okbankar.structure.BuildingDongHoData
import com.pritelor.okbankar.structure.DongData
import com.pritelor.okbankar.structure.HoData
import com.pritelor.okbankar.util.ARManager
import com.pritelor.okbankar.util.Alphanum
import com.pritelor.okbankar.util.AreaAlphanum
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.util.StringTokenizer

class CoordSettingPanel(context: Context, attrs: AttributeSet) : Panel(context, attrs) {

    private lateinit var dongAdapter: AreaSettingListviewAdapter
    internal lateinit var hoAdapter: AreaSettingListviewAdapter
    /**
     * Must be assigned by the owner before setData, because getHoData calls show() on it straight
     * away.
     */
    lateinit var progressDialog: CustomProgressDialog

    /**
     * Replaced by setData, and its rows are built in the same order as the dong adapter's rows, so
     * one index serves both.
     */
    private var ddata = ArrayList<DongData>()       // 동코드 데이터 리스트
    /**
     * Replaced only when a successful ho response is handled inside a post block.
     */
    internal var hdata = ArrayList<HoData>()        // 호코드 데이터 리스트

    init {
        inflate(context, R.layout.panel_coord_setting, this)

        findViewById<LinearLayout>(R.id.close_button).setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                panelButtonClickListener?.onClickCloseButton()
            }
        })
        findViewById<Button>(R.id.confirm_button).setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                panelButtonClickListener?.onClickConfirmButton()
            }
        })

        findViewById<LinearLayout>(R.id.close_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                panelButtonClickListener?.onClickCloseButton()
            }

        })
        findViewById<Button>(R.id.confirm_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                panelButtonClickListener?.onClickConfirmButton()
            }
        })

    }

    /**
     * setData shows an empty dngname as "-", so this maps that row back to an empty string; a
     * dngname that really is "-" also gives "".
     */
    fun getCoordX():String { // dong
        if (dongAdapter.getChecked().value == "-") {
            return ""
        }
        return dongAdapter.getChecked().value
    }

    fun getCoordY():String { // ho
        return hoAdapter.getChecked().value
    }

    /**
     * Uses the checked dong row as an index into ddata, which works because both lists share the
     * order of the input.
     */
    fun getDongcode(): String { // dongcode
        return ddata[dongAdapter.getCheckedIndex()].dngcode
    }

    /**
     * Only valid while hdata and the ho adapter's list stay in the same order. They are sorted
     * separately, by Alphanum and AreaAlphanum.
     */
    fun getHocode(): String {   // hocode
        return hdata[hoAdapter.getCheckedIndex()].hocode
    }

    /**
     * Reads the exusSqms value that getHoData copied onto every ho taken from that response entry.
     */
    fun getSqms(): Double {     // sqms
        return hdata[hoAdapter.getCheckedIndex()].sqms
    }

    fun setData(dong:ArrayList<DongData>) { // 화면에 표출될 데이터 세팅 (해당 층의 모든 동, 해당 동의 모든 호)
        ddata = dong
        var alist = ArrayList<AreaListviewData>()
        for(d in dong) { // 동 선택 리스트
            alist.add(AreaListviewData(if(d.dngname.length == 0) "-" else d.dngname))
        }
        dongAdapter = AreaSettingListviewAdapter(context, alist, "")
        val dong_listview = findViewById<ListView>(R.id.coord_x_viewpager)
        dong_listview.adapter = dongAdapter
        // The list must hold at least one entry, since ddata[0] throws on an empty list.
        getHoData(ddata[0].dngcode) // 해당 건물(지역)의 첫번째 동정보를 받아오는 함수

        // With only one dong it is checked at once, and the click handler below ignores clicks, so
        // the choice cannot change.
        if(ddata.size == 1) dongAdapter.setChecked(0)

        findViewById<ListView>(R.id.coord_x_viewpager).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(adaptsr: AdapterView<*>?, clickview: View?, position: Int, id: Long) {
                if(ddata.size == 1) return // 동이 하나뿐이면 선택을 바꾸지 않음
                dongAdapter.setChecked(position)
                // Each click sends a new request, and hdata and hoAdapter are replaced whenever
                // its response is handled.
                getHoData(ddata[position].dngcode)  // 클릭되면 해당 위치의 동 정보에 따라서 해당 동의 호코드 리스트가 나타나야함
            }
        })

        findViewById<ListView>(R.id.ho_listview).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(adaptsr: AdapterView<*>?, clickview: View?, position: Int, id: Long) {
                // Only marks the row; the getters read the choice later.
                hoAdapter.setChecked(position)
            }
        })
    }

    fun getHoData(dngcode:String) { // 동에 따른 호 정보 받아오는 네트워크 요청
        progressDialog.show()
        // Throws if ARManager.info is null; the callback receives the response code and body.
        NetworkManager.parse14(ARManager.info!!.hsngSqno.toString(), dngcode) { responseCode: Int, responseBody: String ->
            Log.d("panel14", "responseCode : $responseCode")
            Log.d("panel14", "responseBody : $responseBody")

            // A code of -1 is treated as failure, and every other code is parsed as JSON.
            if (responseCode != -1) {
                val gson = Gson()
                val result = JsonParser().parse(responseBody)
                // Reads the array at SArRlesMrvlInqrOutDto.subEai.oCOYB00DVOList; if any step is
                // missing, the chained accessors throw.
                val subList = result.asJsonObject["SArRlesMrvlInqrOutDto"].asJsonObject["subEai"].asJsonObject["oCOYB00DVOList"]
                val dataModelList = ArrayList<BuildingDongHoData>()

                for (data in subList.asJsonArray) {
                    val dataModel: BuildingDongHoData = gson.fromJson(data, BuildingDongHoData::class.java)
                    dataModelList.add(dataModel)
                }

                var adata = ArrayList<AreaListviewData>()
                val hos = ArrayList<HoData>()
                for (d in dataModelList) {
                    // An area of 0.0 turns the filter off; otherwise only entries whose exusSqms
                    // exactly equals it are kept, e.g. area 84.5 drops an entry of 59.9.
                    if(ARManager.area != 0.0 && d.exusSqms != ARManager.area) {
                        continue
                    }

                    val regexInfo = d.hoList
                    // hoList holds comma-separated "a:b" pairs, e.g. "0101:101" gives a row
                    // showing "101" and a HoData built from ("0101", "101", exusSqms); a token
                    // without ":" throws.
                    val st = StringTokenizer(regexInfo, ",")
                    while (st.hasMoreTokens()) {
                        val str = st.nextToken()
                        adata.add(AreaListviewData(str.split(":")[1]))
                        hos.add(HoData(str.split(":")[0], str.split(":")[1], d.exusSqms))
                    }
                }

                hos.sortWith(Alphanum())
                adata.sortWith(AreaAlphanum())


                // post runs the swap on the view's UI thread, and dismissNDelay closes the dialog
                // without the 2.5-second delay of dismiss.
                findViewById<ListView>(R.id.ho_listview).post {
                    progressDialog.dismissNDelay()
                    hdata = hos
                    hoAdapter = AreaSettingListviewAdapter(context, adata, "")
                    val ho_listview = findViewById<ListView>(R.id.ho_listview)
                    ho_listview.adapter = hoAdapter
                }
            } else {
                Log.e("panel14", "ERROR")
                // On failure the previous ho list and hdata stay as they were; only the dialog is
                // closed.
                findViewById<ListView>(R.id.ho_listview).post {
                    progressDialog.dismissNDelay()
                }
            }
        }
    }
}
