/*
 * Turns a push notification payload into an IM message and opens the screen that fits it, then
 * closes itself. onCreate parses the JSON, hands its inner "pack" to SXPacketListener to build a
 * typed message, and sends it to one of four handlers based on its target. The chat and
 * publish-account handlers fetch more data asynchronously and then start RecentMessageActivity
 * from the application context with FLAG_ACTIVITY_NEW_TASK. This activity may already be finished
 * by the time those callbacks run.
 */
package com.welnoto.ischool.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import com.welnoto.ischool.App
import com.welnoto.ischool.R
import com.welnoto.ischool.biz.ChatGroupManager
import com.welnoto.ischool.biz.PublishAccountManager
import com.welnoto.ischool.biz.UserManager
import com.welnoto.ischool.common.AsyncCallbackWrapper
import com.welnoto.ischool.config.getHomeClass
import com.welnoto.ischool.im.SXPacketListener
import com.welnoto.ischool.im.model.ChatGroup
import com.welnoto.ischool.im.model.GroupChatMessage
import com.welnoto.ischool.im.model.IMPack
import com.welnoto.ischool.im.model.PrivateChatMessage
import com.welnoto.ischool.im.model.PublishAccount
import com.welnoto.ischool.im.model.PublishMessage
import com.welnoto.ischool.im.model.ShouxinerMessage
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.model.ServiceChatMessage
import com.welnoto.ischool.model.User
import com.welnoto.ischool.net.json.JsonMappingManager
import com.welnoto.ischool.scheme.ISchoolFunction
import com.welnoto.ischool.scheme.ISchoolPage
import com.welnoto.ischool.scheme.ISchoolParser
import com.welnoto.ischool.scheme.ISchoolUtil
import com.welnoto.ischool.util.DeployHelper
import com.welnoto.ischool.webview.SchoolWebView

import java.io.Serializable

import org.json.JSONObject

class PushNotifyActivity : ActivityBase() {

    companion object {
        private const val TAG = "PushNotifyActivity"
        private const val EXTRA_MSG = "extra_msg"
    }

    /**
     * The payload is read from the "extra_msg" extra, or else from a query parameter of the same
     * name on the intent's data URI, so explicit intents and link-style intents both work. If
     * neither is present it is empty, JSONObject then throws, and the catch below handles it.
     */
    private val msgStr by lazy { intent.getStringExtra(EXTRA_MSG) ?: intent.data?.getQueryParameter(EXTRA_MSG) ?: "" }

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_push_notify
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e(TAG, "通知栏消息 message : $msgStr")

        try {
            val packJsonObject = JSONObject(msgStr)
            val pack = IMPack()
            // Only the "pack" field is mapped into the IMPack, and optString yields an empty
            // string when that field is absent.
            JsonMappingManager.fillModel(pack, packJsonObject.optString("pack"))
            val packetListener = SXPacketListener.getInstance()
            // processPacket can return null, and then nothing is opened.
            val message = packetListener.processPacket(pack)
            message?.also {
                // 1: private chat, 2: group chat, 3: publish account, 4: protocol message
                when (it.target) {
                    // Each cast assumes the target matches the message subclass. A mismatch throws
                    // a ClassCastException, which the catch below absorbs, and unlisted targets
                    // fall through silently.
                    1 -> processUMSG(it as PrivateChatMessage)
                    2 -> processGMSG(it as GroupChatMessage)
                    3 -> processPMSG(it as PublishMessage)
                    4 -> processProtocolMSG(it as ShouxinerMessage)
                }
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
        finally {
            // Runs on success and on failure alike, so this activity never stays open. The
            // handlers therefore use App.getAppContext() rather than this activity.
            finish()
        }
    }

    /**
     * Intentionally empty, because all the work happens in onCreate.
     */
    override fun init(savedInstanceState: Bundle?) {
    }

    private fun processUMSG(msg: PrivateChatMessage) {
        // Requests the users for [from, to] in one call, then reads index 0 as the sender and
        // index 1 as the recipient, so the result order must follow the request order.
        UserManager.safeGetUsersByUidsAsync(object : AsyncCallbackWrapper<Array<User>>() {
            override fun onComplete(result: Array<User>?) {
                msg.fromUser = result?.get(0)
                msg.toUser = result?.get(1)

                val chatId = msg.from
                val chatTitle = msg.fromUser?.userName ?: ""
                // chat_type is passed as a string: "0" for private chat, "2" for a group and "1"
                // for a publish account.
                val type = 0.toString()
                val chatIntent = Intent(App.getAppContext(), RecentMessageActivity::class.java)
                chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                chatIntent.putExtra("chatid", chatId)
                chatIntent.putExtra("chat_title", chatTitle)
                chatIntent.putExtra("chat_type", type)
                chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // If the application context is null, the safe call skips the launch.
                App.getAppContext()?.startActivity(chatIntent)
            }
        }, arrayListOf(msg.from.toLong(), msg.to.toLong()))
    }

    private fun processGMSG(msg: GroupChatMessage) {
        // A group is looked up by its id, taken from msg.to with 0 when that is null, together
        // with its version gver.
        ChatGroupManager.safeGetChatGroupByGidAndGverAsync(object : AsyncCallbackWrapper<ChatGroup>() {
            override fun onComplete(result: ChatGroup?) {
                msg.group = result

                // For group messages the chat id is the recipient, meaning the group, not the
                // sender.
                val chatId = msg.to
                val chatTitle = msg.group?.name ?: ""
                val type = 2.toString()

                val chatIntent = Intent(App.getAppContext(), RecentMessageActivity::class.java)
                chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                chatIntent.putExtra("chatid", chatId)
                chatIntent.putExtra("chat_title", chatTitle)
                chatIntent.putExtra("chat_type", type)
                chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                App.getAppContext()?.startActivity(chatIntent)
            }
        }, msg.to?.toLong() ?: 0L, msg.gver)
    }

    private fun processPMSG(msg: PublishMessage) {
        // Two async calls run in sequence: first the account is fetched by msg.from, then the
        // service message is fetched by pmsgid inside its callback.
        PublishAccountManager.safeGetPublishAccountByPidAsync(msg.from?.toLong() ?: 0L, object : AsyncCallbackWrapper<PublishAccount>() {
            override fun onComplete(account: PublishAccount?) {
                msg.account = account

                AppService.getInstance().getServiceMessagesByMidsAsync(msg.pmsgid, object : AsyncCallbackWrapper<ApiDataResult<List<ServiceChatMessage>>>() {
                    override fun onComplete(result: ApiDataResult<List<ServiceChatMessage>>?) {
                        // Builds a User from the account so the chat screen can show the account
                        // like a contact. A null account gives an empty name and uid 0.
                        val user = User().apply {
                            userName = account?.name ?: ""
                            uid = account?.pid ?: 0L
                            signature = account?.introduction ?: ""
                            icon = account?.logo ?: ""
                        }
                        result?.also {
                            // Takes the first message of the first result. If any level is null or
                            // empty, return@also skips the launch.
                            val message = it.data?.firstOrNull()?.messageList?.firstOrNull() ?: return@also
                            val chatIntent = Intent(App.getAppContext(), RecentMessageActivity::class.java)
                            chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            chatIntent.putExtra("data", user as Serializable)
                            chatIntent.putExtra("message", message)
                            chatIntent.putExtra("chat_type", 1.toString())
                            chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            App.getAppContext()?.startActivity(chatIntent)
                        }
                    }
                })
            }
        })
    }

    private fun processProtocolMSG(msg: ShouxinerMessage) {
        // School-function URIs are executed by a parser whose function implementation is a
        // SchoolWebView. The work is posted to the main looper so the view and parser run on the
        // UI thread.
        if (ISchoolUtil.isSchoolFunction(msg.uri)) {
            Handler(Looper.getMainLooper()).post(object : Runnable {
                override fun run() {
                    val parser = ISchoolParser.Factory.newInstance()
                    parser.setFunctionImpl(SchoolWebView(App.getAppContext()) as ISchoolFunction)
                    parser.execute(msg.uri)
                }

            })
        } else if (!TextUtils.isEmpty(msg.msg)) {

            // This branch runs only when the message text is non-empty. The intent starts out
            // aimed at the home class, which is used when no branch below changes it.
            val uri = msg.uri

            val it = Intent(App.getAppContext(), getHomeClass()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            // The scheme check ignores case, and a null URI becomes "", which matches no branch.
            val lowercase = uri?.lowercase() ?: ""
            if (lowercase.startsWith("http://") || lowercase.startsWith("https://")) {
                it.setClass(App.getAppContext(), WebViewActivity::class.java)
                val domain = DeployHelper.getDomain()
                it.putExtra("url", if (!uri!!.contains(domain)) "${DeployHelper.getAPI()}/webview/outsite?url=${Uri.encode(uri)}" else uri)

            } else if (ISchoolUtil.isSchoolPage(uri)) {
                // Parses the page URI into a command name and arguments and looks up the activity
                // class for that command. If no page is found, the intent stays aimed at the home
                // class.
                val actioin = ISchoolParser.Factory.newInstance().parse(uri)
                val page = ISchoolPage.Factory.getInstance().getPage(actioin.commandName)
                if (page != null) {
                    it.setClass(App.getAppContext(), page)
                    it.putExtra("command_name", actioin.commandName)
                    it.putExtra("command_argument", actioin.commandArgs as Serializable)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            // Launches whichever class was chosen last.
            it.also { App.getAppContext()?.apply { startActivity(it) } }
        }
    }
}
