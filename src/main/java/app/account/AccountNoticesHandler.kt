/*
 * Keeps one account-center notice per frame id, shows it through NoticeWindow and caches it in
 * memory for ten minutes. showNotice resets the cache when the account or its token changes, then
 * reuses a fresh entry or requests one asynchronously. The callback discards its reply if
 * hideNotice ran or the token changed in the meantime.
 */
package app.account

import android.content.Context
import app.config2.AccountCenterHandler
import app.config2.DataObject
import app.error.ErrorMessages
import app.error.ServiceError
import com.normedex.lib.data.account.`object`.Account
import com.normedex.lib.data.accountCenter.GetAccountCenterNoticesApiResult
import com.normedex.lib.data.accountCenter.`object`.AccNotices
import com.normedex.lib.data.callback.DataCallback
import com.normedex.lib.utils.Log
import com.normedex.lib.view.NoticeWindow

object AccountNoticesHandler {
    /**
     * Set by showNotice and cleared by hideNotice; a pending request checks it before it displays
     * anything.
     */
    private var noticeShowing :Boolean=false
    /**
     * Token that owns the cache; each request captures it so late replies for another account are
     * dropped.
     */
    private var lastToken=""

    // frame id as key
    private val noticesByFrame = HashMap<String, AccNotices>()

    /**
     * The timestamp lets showNotice measure the entry's age; any earlier entry for the frame is
     * replaced.
     */
    private fun putNotices(frameId:String, notices:AccNotices){
        notices.requestTime=System.currentTimeMillis()
        noticesByFrame.put(frameId, notices)
    }

    fun clearCache() {
        noticesByFrame.clear()
        lastToken=""
    }

    fun hideNotice() {
        Log.e("AccountNoticesHandler", "hideNotice")
        noticeShowing =false
        NoticeWindow.removeNotice()
    }

    fun isNoticeShowing():Boolean{
        return noticeShowing
    }


    fun showNotice(context: Context?, account: Account?, frameId: String?, status: String?) {
        // A null account, or a non-null token different from the last one, empties the cache so
        // notices never carry over between accounts.
        if(account==null) clearCache() else if(account?.token!=null&&account.token!=lastToken) clearCache()
        if(account?.token!=null) lastToken=account.token
        noticeShowing =true
        val notices = noticesByFrame.get(frameId)
        // Entries younger than 600000 ms are reused: one stored 9 minutes ago is shown again, one
        // stored 11 minutes ago is fetched again.
        if(notices !=null && System.currentTimeMillis() - notices?.requestTime!!<10*60*1000){ // cache 10min
            if(noticeShowing) NoticeWindow.showNotice(context, notices.notice_message, 30*60*1000, frameId) // show 30min
            return
        }

        val requestToken=lastToken
        Log.e("AccountNoticesHandler", "showNotice getNotices frameId:"+frameId)
        AccountCenterHandler.getInstance().getNotices(account, frameId, status, object : DataCallback {
            override fun Success(dataObject: DataObject?) {
                Log.e("AccountNoticesHandler", "accNotices Success isShowNotice :" + isNoticeShowing())
                if(isNoticeShowing()==false || requestToken!=lastToken) return // notice was hidden or the account changed in the meantime

                // A missing or wrongly typed reply goes through Fail, which caches a blank entry
                // for the frame.
                if (dataObject == null) Fail(ServiceError(context!!.javaClass, 0, ErrorMessages.dataErrorRetryAlt, "ERR0x0000715")) else if (dataObject?.dataClass != GetAccountCenterNoticesApiResult::class.java) Fail(ServiceError(context!!.javaClass, 0, "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(00)5550-0100", "ERR0x0005509")) else {
                    val notices = (dataObject.data as GetAccountCenterNoticesApiResult).result
                    Log.e("AccountNoticesHandler", "accNotices :" + notices)
                    if (notices?.isNotEmpty() == true && notices[0]?.notice_message?.isNotEmpty() == true) {
                        NoticeWindow.showNotice(context, notices[0]?.notice_message!!, 30*60*1000, frameId) // show 30min
                        putNotices(frameId!!, notices[0]?:AccNotices())
                    }else{
                        // The blank entry stops a frame with no message from being requested again
                        // until the entry is ten minutes old.
                        putNotices(frameId!!, AccNotices())
                    }
                }
            }

            override fun Fail(error: ServiceError) {
                Log.e("AccountNoticesHandler", "accNotices error:" + error)
                if(requestToken!=lastToken) return // the account changed in the meantime
                putNotices(frameId!!, AccNotices())
            }

        })
    }

}
