/*
 * Shows a wait screen that cannot be cancelled and is driven by Netfunnel.Listener callbacks.
 * netfunnelMessage stores the Netfunnel object and posts the event code with that object to a
 * Handler made in onCreate. handleMessage then refreshes the progress bar, wait time and wait
 * count on continue events. It keeps the dialog open while blocking and dismisses it on every
 * other code or on any exception. The companion keeps one shared dialog tied to the Context it was
 * built with. The dialog must be created, which happens when it is shown, before callbacks arrive,
 * because the handler and the views are set in onCreate.
 */
package com.garrara.oksavingbank

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.netfunnel.api.Netfunnel
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

/**
 * The dialog is also the listener, so the same object that shows progress receives the Netfunnel
 * events.
 */
class NetfunnelDialog(context: Context, themeResId: Int) :
    Dialog(context, themeResId), Netfunnel.Listener {

    /**
     * Set on the first callback, not in onCreate, so the stop button checks isInitialized before
     * using it.
     */
    private lateinit var netfunnel: Netfunnel
    private lateinit var mTxtWaitTime: TextView
    private lateinit var mTxtWaitCount: TextView
    private lateinit var mPgbWaitPercent: ProgressBar
    private lateinit var handler: Handler
    /**
     * Hidden by initComponents and made visible only when an event reports acountNotice == 1.
     */
    private lateinit var mLoMain: LinearLayout
    private lateinit var mBtnStop: TextView
    /**
     * Looked up again on each continue event instead of in initComponents.
     */
    private lateinit var mTxtMessage: TextView
    private lateinit var mTxtWaitCountText: TextView

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_netfunnel) //대기화면
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initComponents()
        // Calling StopContinue before dismiss makes Netfunnel stop waiting before the screen goes
        // away.
        mBtnStop.setOnClickListener {
            try {
                // If StopContinue throws, dismiss is skipped and the dialog stays open. Before the
                // first callback netfunnel is still unset, so only dismiss runs.
                if (::netfunnel.isInitialized) netfunnel.StopContinue()
                dismiss()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        // Handler() binds to the looper of the thread running onCreate, so handleMessage touches
        // the views on that thread even when netfunnelMessage is called from elsewhere.
        handler = object : Handler() {
            public override fun handleMessage(msg: Message) {
                try {
                    // An unknown code makes toEnum yield null, so the !! throws and the outer
                    // catch dismisses the dialog.
                    val code = Netfunnel.EvnetCode.toEnum(msg.what)!!
                    val netfunnel = msg.obj as Netfunnel
                    if (code.isContinue) {
                        val continueData = netfunnel.continueData

                        // The width is 0 until the layout is measured, which gives a width of -70
                        // here.
                        val layoutWidth =
                            findViewById<View>(R.id.loNetfunnelMessage).width
                        // Text is wrapped 70 px narrower than the message layout, e.g. 700 → 630.
                        val offset = 70
                        val width = layoutWidth - offset
                        val accnt = continueData.acountNotice

                        if (accnt == 1) {
                            mLoMain.visibility = View.VISIBLE
                            val txtNetfunnelWaitCountText1 =
                                findViewById<TextView>(R.id.txtNetfunnelWaitCountText1)
                            applyNewLineCharacter(txtNetfunnelWaitCountText1, width)
                        }

                        //대기 정보 표시 (ContinueInterval 에서는 생략)
                        if (code != Netfunnel.EvnetCode.ContinueInterval) {
                            // Groups thousands, e.g. 12345 → "12,345".
                            var df = DecimalFormat("#,##0")
                            var waitPercent = continueData.currentWaitPercent
                            mPgbWaitPercent.progress = waitPercent.toInt()
                            var waitSecond = continueData.currentWaitTimeSecond.toLong()

                            // Total minutes, e.g. for 3725 s: 62. Whole hours are counted in the
                            // minutes.
                            var waitMinute =
                                TimeUnit.SECONDS.toMinutes(waitSecond)
                            // Seconds within the minute, e.g. 3725 − 3720 = 5. With the padding
                            // below the text reads "62분 05초".
                            var waitSecond_ =
                                (TimeUnit.SECONDS.toSeconds(waitSecond) - TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.SECONDS.toMinutes(
                                        waitSecond
                                    )
                                )).toInt()
                            // Despite the names, strWaitSecond holds minutes and strWaitSecond_
                            // holds seconds. Both are padded to two digits, e.g. 5 → "05", while
                            // 120 minutes stay "120".
                            var strWaitSecond = waitMinute.toString()
                            var strWaitSecond_ = waitSecond_.toString()
                            strWaitSecond =
                                if (strWaitSecond.length < 2) "0$strWaitSecond" else strWaitSecond
                            strWaitSecond_ =
                                if (strWaitSecond_.length < 2) "0$strWaitSecond_" else strWaitSecond_
                            var strWaitSecondTot =
                                StringBuilder().insert(0, strWaitSecond).append("분 ")
                                    .append(strWaitSecond_).append("초").toString()
                            mTxtWaitTime.text = Html.fromHtml(strWaitSecondTot)

                            //대기 건수
                            var waitCount = continueData.currentWaitCount
                            // A limit of 0 or less means no cap. With count 1500 and limit 999,
                            // the screen shows "999".
                            if (netfunnel.property.uiWaitCountLimit > 0) {
                                if (continueData.currentWaitCount > netfunnel.property.uiWaitCountLimit) {
                                    waitCount = netfunnel.property.uiWaitCountLimit
                                }
                            }

                            var sourceWaitCount = context.getString(R.string.netfunnel_waitcount_text)
                            // The count is spliced into the [[wait_before_count]] placeholder of
                            // the string resource before HTML parsing.
                            sourceWaitCount =
                                sourceWaitCount.replace("[[wait_before_count]]", df.format(waitCount.toLong()))
                            mTxtWaitCount.text = Html.fromHtml(sourceWaitCount)
                        }

                        try {
                            mTxtMessage = findViewById(R.id.txtNetfunnelMsg)
                            // toString() drops any spans already on the text, so the view is reset
                            // to plain text wrapped in a new SpannableStringBuilder.
                            var textString: String = mTxtMessage.getText().toString()
                            val spannable = SpannableStringBuilder(textString)
                            mTxtMessage.setText(spannable)

                            mTxtWaitCountText = findViewById(R.id.txtNetfunnelWaitCountText1)
                            textString = mTxtWaitCountText.getText().toString()
                            val spannable2 = SpannableStringBuilder(textString)
                            mTxtWaitCountText.setText(spannable2)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // A failure while rebuilding these texts closes the wait screen.
                            dismiss()
                        }
                    } else if (code.isSuccess) {
                        dismiss()
                    } else if (code.isBlocking) {
                        //차단 상태에서는 대기화면 유지
                    } else if (code.isStop) {
                        dismiss()
                    } else {
                        dismiss()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    dismiss()
                }
            }
        }
    }

    /**
     * Cuts the text into pieces that fit frameWidth, measured with the view's paint, and writes it
     * back. Empty text ends the loop at once. If frameWidth fits no character, each piece holds one
     * character.
     */
    private fun applyNewLineCharacter(textView: TextView, frameWidth: Int) {
        val paint = textView.paint
        var textStr = "" + textView.text
        // With measureForwards true, breakText returns how many leading characters fit in
        // frameWidth.
        var textLength = paint.breakText(textStr, true, frameWidth.toFloat(), null)
        var newText = textStr.substring(0, textLength)
        // Example: "ABCDEFG" with room for 3 characters becomes "ABC\nDEF\nG".
        while (true) {
            textStr = textStr.substring(textLength)
            if (textStr.isEmpty()) break
            textLength = paint.breakText(textStr, true, frameWidth.toFloat(), null).coerceAtLeast(1)
            // 줄바꿈 뒤에 다음 조각을 이어 붙임
            newText = StringBuilder().insert(0, newText)
                .append("\n").append(textStr.substring(0, textLength))
                .toString()
        }
        textView.text = newText
    }

    override fun netfunnelMessage(pNetfunnel: Netfunnel, eventCode: Netfunnel.EvnetCode) {
        try {
            // Stored before posting so the stop button can reach StopContinue. If onCreate has not
            // run, handler is unset and the exception is only printed.
            netfunnel = pNetfunnel
            val msg = handler.obtainMessage()
            msg.what = eventCode.value()
            msg.obj = pNetfunnel
            handler.sendMessage(msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initComponents() {
        // Only the views used in every event are cached here. The other two are found in
        // handleMessage.
        mTxtWaitTime = findViewById(R.id.txtNetfunnelWaitTime)
        mPgbWaitPercent = findViewById(R.id.pgbNetfunnelWaitPercent)
        mBtnStop = findViewById(R.id.btnNetfunnelStop)
        mTxtWaitCount = findViewById(R.id.txtNetfunnelWaitCount)
        mLoMain = findViewById(R.id.loNetfunnelMain)
        mLoMain.visibility = View.INVISIBLE
    }

    companion object {
        /**
         * A single dialog is shared across callers. Volatile makes a newly assigned instance
         * visible to other threads.
         */
        @Volatile
        private var instance: NetfunnelDialog? = null
        /**
         * Compared by identity, so an equal but different Context still counts as a change.
         */
        private var savedContext: Context? = null
        fun show(context: Context): NetfunnelDialog {
            val dialog = getInstance(context)
            dialog.show()
            return dialog
        }

        /**
         * Creates the dialog only when none exists. themeResId is used only on creation, and this
         * path does not record the Context.
         */
        @Synchronized
        fun getInstance(context: Context, themeResId: Int): NetfunnelDialog {
            if (instance == null) {
                instance = NetfunnelDialog(context, themeResId)
            }
            return instance!!
        }

        /**
         * Dismisses the dialog but keeps the instance, so a later show with the same Context
         * reuses it.
         */
        fun close() {
            if (instance == null) return
            instance!!.dismiss()
        }

        private fun getInstance(context: Context): NetfunnelDialog {
            // A new Context dismisses and drops the old dialog, because it belongs to the previous
            // Context.
            if (!compareContext(context)) {
                close()
                instance = null
            }
            if (instance == null) {
                // Creation goes through the synchronized overload with the transparent theme, then
                // the Context is remembered for the next comparison.
                instance = getInstance(
                    context,
                    R.style.netfunnel_simple_transparent
                )
                setContext(context)
            }
            return instance!!
        }

        private fun compareContext(context: Context): Boolean {
            return savedContext === context
        }

        private fun setContext(context: Context) {
            savedContext = context
        }
    }
}
