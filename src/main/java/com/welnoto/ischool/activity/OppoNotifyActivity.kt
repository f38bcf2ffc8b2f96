/*
 * A short-lived activity that turns a pushed message into navigation. The message arrives as a
 * JSON string in the "extra_msg" intent extra. onCreate parses its "pack" field into an IMPack,
 * and SXPacketListener turns that into a typed message. onCreate then dispatches on the message
 * target to one of four process methods, and the activity finishes whatever the outcome. Each
 * process method resolves extra data, through async lookups for private, group and public-account
 * messages, and then starts the destination screen from the application context. Those callbacks
 * therefore run after this activity has already called finish().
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
import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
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
import com.welnoto.ischool.model.ServiceChatMessage
import com.welnoto.ischool.model.User
import com.welnoto.ischool.net.json.JsonMappingManager
import com.welnoto.ischool.scheme.ISchoolActioin
import com.welnoto.ischool.scheme.ISchoolPage
import com.welnoto.ischool.scheme.ISchoolParser
import com.welnoto.ischool.scheme.ISchoolUtil
import com.welnoto.ischool.util.DeployHelper
import java.io.Serializable
import org.json.JSONObject

class OppoNotifyActivity() : ActivityBase() {
    companion object {
        /**
         * This is the intent extra key that holds the raw JSON message string.
         */
        private val EXTRA_MSG = "extra_msg";
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_push_notify;
    }

    /**
     * This is empty because all the work happens in onCreate.
     */
    override fun init(savedInstanceState: Bundle?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.w("OppoPushService", "透传消息 message : " + intent.getStringExtra(EXTRA_MSG));

        try {
            // A missing or malformed extra makes JSONObject throw. The catch below logs the error,
            // and the activity still finishes.
            val message = JSONObject(intent.getStringExtra(EXTRA_MSG))
            val pack = IMPack();
            JsonMappingManager.fillModel(pack, message.optString("pack"));
            val msg = SXPacketListener.getInstance().processPacket(pack);
            if (msg != null) {
                // A null message or a target outside 1–4 does nothing. A message whose class does
                // not match its target fails the cast and lands in the catch.
                when (msg.target) {
                    1 -> {
                        //通信消息
                        processUMSG(msg as PrivateChatMessage)
                    }
                    2 -> {
                        //群消息
                        processGMSG(msg as GroupChatMessage)
                    }
                    3 -> {
                        //公众号消息
                        processPMSG(msg as PublishMessage)
                    }
                    4 -> {
                        //系统消息
                        processProtocolMSG(msg as ShouxinerMessage)
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace();
        } finally {
            // finish() runs in finally, so this activity is never left on screen, whether dispatch
            // succeeded or failed.
            finish();
        }
    }

    private fun processUMSG(msg: PrivateChatMessage) {
        // Users are requested for the list [from, to], so result index 0 is the sender and index 1
        // the recipient. A null result leaves both null and the title "".
        val l = UserManager.safeGetUsersByUidsAsync(object : AsyncCallbackWrapper<Array<User?>>() {
            override fun onComplete(result: Array<User?>?) {
                msg!!.fromUser=result?.get(0);
                msg!!.toUser=result?.get(1);
                val chatid = msg!!.from;
                val title = msg!!.fromUser?.userName?:"";
                val type = "0";
                val i = Intent(App.getAppContext(), RecentMessageActivity::class.java);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // For a private chat, the chat id is the sender and the chat type is "0".
                i.putExtra("chatid", chatid);
                i.putExtra("chat_title", title);
                i.putExtra("chat_type", type);
                App.getAppContext()?.startActivity(i);
            }
        }, arrayListOf(msg!!.from.toLong(), msg!!.to.toLong()));
    }

    private fun processGMSG(msg: GroupChatMessage) {
        // The group is looked up by id (msg.to, or 0 when null) and by gver. The chat id is the
        // group id and the chat type is "2".
        val g = ChatGroupManager.safeGetChatGroupByGidAndGverAsync(object : AsyncCallbackWrapper<ChatGroup>() {
            override fun onComplete(g: ChatGroup?) {
                msg!!.group = g;
                val chatid = msg!!.to;
                val title = msg!!.group?.name?:"";
                val type = "2";
                val i = Intent(App.getAppContext(), RecentMessageActivity::class.java);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("chatid", chatid);
                i.putExtra("chat_title", title);
                i.putExtra("chat_type", type);
                App.getAppContext()?.startActivity(i);
            }
        }, msg!!.to?.toLong() ?: 0L, msg!!.gver);
    }

    private fun processPMSG(msg: PublishMessage) {
        // This runs two chained async steps: the public account by pid, then the service message
        // by pmsgid. Missing account fields default to "" or 0 on the User built for the screen.
        val act = PublishAccountManager.safeGetPublishAccountByPidAsync(msg!!.from?.toLong() ?: 0L, object : AsyncCallbackWrapper<PublishAccount?>() {
            override fun onComplete(a: PublishAccount?) {
                msg!!.account = a;
                AppService.getInstance().getServiceMessagesByMidsAsync(msg!!.pmsgid, object : AsyncCallbackWrapper<ApiDataResult<List<ServiceChatMessage>>>() {
                    override fun onComplete(result: ApiDataResult<List<ServiceChatMessage>>?) {
                        val publish = User();
                        publish.userName = a?.name?:"";
                        publish.uid = a?.pid ?:0L;
                        publish.signature = a?.introduction?:"";
                        publish.icon = a?.logo?:"";
                        // The screen opens only if the first message list of the first result has
                        // an element. Otherwise the notification leads nowhere.
                        result?.data?.firstOrNull()?.messageList?.firstOrNull()?.let {
                            val i = Intent(App.getAppContext(), RecentMessageActivity::class.java);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("data", publish as Serializable);
                            i.putExtra("message", it);
                            i.putExtra("chat_type", "1");
                            App.getAppContext()?.startActivity(i);
                        }
                    }
                });
            }
        });
    }

    /**
     * Matches the URL's host against the domain case-insensitively, as an exact host or a
     * subdomain. With domain "example.com", host "m.Example.com" matches, but "badexample.com"
     * does not, because a dot is required. An empty domain or a URL without a host returns false.
     */
    private fun isDomainHost(url: String, domain: String?): Boolean {
        if (domain.isNullOrEmpty()) {
            return false
        }
        val host = Uri.parse(url).host?.toLowerCase() ?: return false
        val d = domain!!.toLowerCase()
        return host == d || host.endsWith(".$d")
    }

    private fun processProtocolMSG(msg: ShouxinerMessage?) {
        val data: String? = msg?.uri;
        //如果是协议归协议
        if (ISchoolUtil.isSchoolFunction(data)) {
            // ProtocolMsgTask is posted to the main looper rather than run inline.
            Handler(Looper.getMainLooper()).post(ProtocolMsgTask(msg!!));
        } else if (!TextUtils.isEmpty(msg?.msg)) {

            val i = Intent(App.getAppContext(), getHomeClass());
            // started from the application context, so a new task is required
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            val data2 = data?.toLowerCase() ?: ""
            // The http check is done on a lowercased copy, but the original string is what gets
            // passed on.
            if (data2.startsWith(("http://")) || data2.startsWith(("https://"))) {
                i.setClass(App.getAppContext(), WebViewActivity::class.java);
                val domain = DeployHelper.getDomain();
                i.putExtra("url", if (!isDomainHost(data!!, domain))"${DeployHelper.getAPI()}/webview/outsite?url=${Uri.encode(data)}" else data);
            } else if (ISchoolUtil.isSchoolPage(data)) {
                // The school-page URI is parsed into a command. If the command name maps to no
                // page, the intent keeps the home class.
                var action: ISchoolActioin = ISchoolParser.Factory.newInstance().parse(data);
                var targetPage: Class<out SlidingActivity?>? = ISchoolPage.Factory.getInstance().getPage(action!!.commandName!!);
                if (targetPage != null) {
                    i.setClass(App.getAppContext(), targetPage);
                    i.putExtra("command_name", action!!.commandName);
                    i.putExtra("command_argument", action!!.commandArgs as Serializable);
                }
            }
            // This starts the web view, the mapped page, or the home screen as the fallback.
            App.getAppContext()?.startActivity(i);
        }
    }
}
