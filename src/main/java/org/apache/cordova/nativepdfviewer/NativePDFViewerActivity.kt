/*
 * Shows a PDF downloaded from a URL passed in the launching intent and returns an agreement result
 * to the caller. onCreate binds views looked up by resource name and starts the download through
 * NetDownload. On success it loads the file into the PDFView with this activity as every listener.
 * The listener callbacks then drive the UI: page changes update the title counter, reaching the
 * bottom switches the confirm button to its final state, and a load error shows a dialog. Every
 * exit sets RESULT_OK with a resultCode extra, "0000" for agreement and "1111" otherwise, so
 * callers must read that extra.
 */
package org.apache.cordova.nativepdfviewer

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.garrara.oksavingbank.BaseActivity
import com.garrara.oksavingbank.R
import com.garrara.oksavingbank.network.NetDownload
import com.garrara.oksavingbank.util.BaseLog
import com.garrara.oksavingbank.view.CustomDialog
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener
import com.shockwave.pdfium.PdfDocument
import java.io.File

class NativePDFViewerActivity : BaseActivity()
    ,OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener, OnErrorListener, OnPageScrollListener{

    lateinit var pdfView : PDFView
    lateinit var tvPdfHint : TextView
    lateinit var tvItemTitle : TextView
    lateinit var btnConfirm : Button

    /**
     * Kept as a field so onPageChanged can rebuild the title with a page counter appended.
     */
    var itemTitle = ""
    var pdfHint = ""

    /**
     * Resolves view and layout ids by name at runtime instead of through generated R fields;
     * getIdentifier returns 0 when no resource of that name and type exists in the app package.
     */
    fun Context.idOf(name: String) = resources.getIdentifier(name, "id", packageName)

    fun Context.layoutIdOf(name: String) = resources.getIdentifier(name, "layout", packageName)

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(layoutIdOf("activity_pdf_viewer"))

        val tvTitle = findViewById<TextView>(idOf("tv_title"))
        tvTitle.text = intent.getStringExtra("mainTitle")

        // Both extras are required, because the non-null assertion throws if one is missing, while
        // mainTitle may be absent and just leaves the title empty.
        itemTitle = intent.getStringExtra("itemTitle")!!
        pdfHint = intent.getStringExtra("pdfHint")!!

        tvItemTitle = findViewById(idOf("tv_item_title"))
        tvItemTitle.text = itemTitle

        tvPdfHint = findViewById(idOf("pdf_hint"))
        tvPdfHint.text = pdfHint

        pdfView = findViewById(idOf("pdf_view"))
        btnConfirm = findViewById(idOf("btn_confirm"))

        val pdfUrl = intent.getStringExtra("pdfURL")
        BaseLog.e(pdfUrl)
        // The callback hides the progress dialog in both outcomes; on success the downloaded path
        // is loaded with this activity registered as load, error, page-change and scroll listener.
        NetDownload().StartDownload(this, pdfUrl){ isSuccess, filePath ->
            if(isSuccess) {
                pdfView.fromFile(File(filePath))
                    .defaultPage(0)
                    .onLoad(this)
                    .onPageError(this)
                    .onError(this)
                    .onPageChange(this)
                    .onPageScroll(this)
                    .enableAnnotationRendering(true)
                    .spacing(0) // in dp
                    .load()
            }
            else{
                val myAlert = CustomDialog(this)
                myAlert.setCancelable(false)
                myAlert.setImageType(CustomDialog.DIALOG_IMAGE_TYPE.ERROR)
                myAlert.setMessage(getString(R.string.pdfview_str_0001))
                myAlert.setRightButton(getString(R.string.done)) {
                    setResult(Activity.RESULT_OK, Intent().putExtra("resultCode", "1111").putExtra("resultMsg", "오류"))
                    finish()
                }
                myAlert.show()
            }

            hideProgressDlg()
        }
        // Shown after the download is started; the download callback above is the only place in
        // this class that hides it.
        showProgressDlg()

        val btnBack : Button = findViewById(idOf("btn_gnb_back"))
        // Going back counts as a failure, and the caller gets resultCode 1111 just as from the
        // error dialogs.
        btnBack.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra("resultCode", "1111").putExtra("resultMsg", "오류"))
            finish()
        }

        btnConfirm.setOnClickListener{
            // Compares against the literal that onPageScrolled writes; until then each tap
            // advances one page instead, e.g. on index 2 of 5 it jumps to index 3 and the title
            // shows (4/5).
            if(btnConfirm.text.equals("동의")){
                setResult(Activity.RESULT_OK, Intent().putExtra("resultCode", "0000").putExtra("resultMsg", "정상처리"))
                finish()
            }
            else{
                pdfView.jumpTo(pdfView.currentPage+1, true)
            }
        }
    }

    override fun loadComplete(nbPages: Int) {
        // Only logs the document metadata; nbPages is not used because onPageChanged supplies the
        // page count.
        val meta = pdfView.getDocumentMeta()
        BaseLog.e("title = " + meta.getTitle())
        BaseLog.e("author = " + meta.getAuthor())
        BaseLog.e("subject = " + meta.getSubject())
        BaseLog.e("keywords = " + meta.getKeywords())
        BaseLog.e("creator = " + meta.getCreator())
        BaseLog.e("producer = " + meta.getProducer())
        BaseLog.e("creationDate = " + meta.getCreationDate())
        BaseLog.e("modDate = " + meta.getModDate())
    }

    @SuppressLint("SetTextI18n")
    override fun onPageChanged(page: Int, pageCount: Int) {
        // page is zero-based, so index 0 of a 7-page document displays (1/7).
        tvItemTitle.text = "$itemTitle (${page+1}/$pageCount)"
        BaseLog.e("page :: $page / pageCount :: $pageCount")
    }

    /**
     * A single page failure is only logged and the rest of the document stays usable;
     * whole-document failures go to onError.
     */
    override fun onPageError(page: Int, t: Throwable?) {
        BaseLog.e("Cannot load page : $page")
        BaseLog.e("Cannot load t :$t")
    }

    override fun onError(t: Throwable?) {
        BaseLog.e(t.toString())
        // The dialog is non-cancelable, so the only way out is its button, which reports
        // resultCode 1111 and closes the activity.
        val myAlert = CustomDialog(this)
        myAlert.setCancelable(false)
        myAlert.setImageType(CustomDialog.DIALOG_IMAGE_TYPE.ERROR)
        myAlert.setMessage(getString(R.string.pdfview_str_0000))
        myAlert.setRightButton(getString(R.string.done)) {
            setResult(Activity.RESULT_OK, Intent().putExtra("resultCode", "1111").putExtra("resultMsg", "오류"))
            finish()
        }
        myAlert.show()
    }

    override fun onPageScrolled(page: Int, positionOffset: Float) {
        // 1 = downward; once the end is reached the button becomes "agree"
        if (!pdfView.canScrollVertically(1)) {
            btnConfirm.text = "동의"
        }
    }
}
