/*
 * Loads and lists one uid's pay records at one school, with both ids taken from the extras set by
 * start. init builds an inline adapter over records, one TextView per record, then requests the
 * records. A good reply fills records and refreshes the list. A server error, an empty list or a
 * transport error only shows a toast.
 */
package com.welnoto.ischool.mvp.module.mychild.payrecords

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.extension.inflate
import com.welnoto.ischool.model.PayRecord
import com.welnoto.ischool.util.TimeUtils
import com.welnoto.ischool.util.ToastyUtil
import kotlinx.android.synthetic.main.activity_childinfo.*
import org.jetbrains.anko.startActivity

/**
 * 一个孩子在一所学校的缴费记录：项目、金额、缴费日期与到期日期
 */
class PayRecordsActivity : ActivityBase() {

    /**
     * The adapter and the callback share this list; it is appended to only once, after a
     * successful, non-empty reply.
     */
    private val records = arrayListOf<PayRecord>()

    override fun getContentViewLayoutID() = R.layout.activity_childinfo

    override fun init(savedInstanceState: Bundle?) {
        titleBar.setTitle("缴费记录")
        titleBar.setLeftButtonAsFinish(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(parent.inflate(R.layout.layout_item_text)) {}

            override fun getItemCount() = records.size

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // Two lines per record: the name and money first, where a money of 120 shows as
                // ¥120; then the pay date and the due date, both formatted by TimeUtils.
                val r = records[position]
                (holder.itemView as TextView).text = "${r.name}  ¥${r.money}\n" +
                        "${TimeUtils.getStrDate(r.payTime)} 缴费，${TimeUtils.getPayCostTime(r.endTime)} 到期"
            }
        }
        // A missing extra reads as 0, for the uid and for the school id.
        AppService.getInstance().getPayRecordsAsync(intent.getLongExtra(EXTRA_UID, 0), intent.getLongExtra(EXTRA_SCHOOL_ID, 0),
            object : IAsyncCallback<ApiDataResult<List<PayRecord>>> {
                override fun onComplete(result: ApiDataResult<List<PayRecord>>) {
                    // A non-zero resultCode is checked first, so its resultMsg wins even when data
                    // is present; in all three toast cases the list stays empty.
                    if (result.resultCode != 0) {
                        ToastyUtil.showWarning(result.resultMsg)
                    } else if (result.data.isNullOrEmpty()) {
                        ToastyUtil.showInfo("暂无缴费记录")
                    } else {
                        records.addAll(result.data)
                        recyclerView.adapter?.notifyDataSetChanged()
                    }
                }

                override fun onError(error: IAsyncCallback.ErrorInfo) {
                    ToastyUtil.showError(error.error.message)
                }
            })
    }

    companion object {
        private const val EXTRA_UID = "pay_records.uid"
        private const val EXTRA_SCHOOL_ID = "pay_records.school_id"

        @JvmStatic
        fun start(context: Context, uid: Long, schoolId: Long) =
            context.startActivity<PayRecordsActivity>(EXTRA_UID to uid, EXTRA_SCHOOL_ID to schoolId)
    }
}
