/*
 * Runs a one-to-one chat screen with a support agent or a consultant over a WebSocket, and shows
 * the conversation in a RecyclerView. onCreate reads the chat target from the launching intent and
 * builds the list and the paging view model in initData. It then starts the socket service and
 * observes three streams: connection status, incoming text frames, and pages of older history.
 * Each time the status turns CONNECTED an init frame goes out, and the server's init reply
 * replaces the whole list; later chat frames and locally sent messages are appended at the end.
 * Scrolling to the top puts a String placeholder at index 0 while an older page loads, and the
 * history observers act only while that placeholder is there.
 */
package com.galdetia.chatmodule

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.commonlib.net.ServerSetting
import com.galdetia.commonlib.net.UserManager
import com.galdetia.commonlib.utils.ApplicationHolder
import com.galdetia.commonlib.utils.Logger
import com.galdetia.commonlib.utils.SystemUi
import com.galdetia.commonlib.widget.itemdecoration.LinearItemDecoration

import org.json.JSONObject

import studio.cyrono.staticviewmodelstore.StaticViewModelLifecycleActivity
import studio.cyrono.staticviewmodelstore.StaticViewModelStore
import studio.cyrono.websocketservice.StringDataObserver
import studio.cyrono.websocketservice.WebSocketHandshakeHeader
import studio.cyrono.websocketservice.WebSocketService
import studio.cyrono.websocketservice.WebSocketServiceViewModel
import studio.cyrono.websocketservice.WebSocketStatus

/**
 *
 * 在线客服单独聊天界面
 */
class OnlineServiceActivity : StaticViewModelLifecycleActivity() {
    private lateinit var webSocketViewModel: WebSocketServiceViewModel
    private lateinit var serviceDataViewModel : ServiceDataViewModel

    /**
     * Sent as user_type in every init and chat frame; nothing in this class reassigns it.
     */
    private var user_type: String = USER_TYPE_USER // 当前用户的类型 （客服 咨询师 普通用户）
    /**
     * The default is overwritten in onCreate by the intent extra, or by an empty string when the
     * extra is missing, which makes the screen close.
     */
    private var target_type = TARGET_TYPE_GM // 跟谁聊天 默认客服
    /**
     * -1 means no target was passed; onCreate closes the screen on that value.
     */
    private var target_id = -1
    private var target_name = ""
    /**
     * Stays -1 for support chats, because toContactGm puts no order id, and is sent as order_id in
     * every frame either way.
     */
    private var orderId = -1
    companion object {
        var PARAM_ORDER_ID = "param_order_id"

        /**
         * 连接的目标UserID
         */
        var PARAM_TARGET_ID = "PARAM_TARGET_ID"

        /**
         * 目标类型 :gm客服 ，consultant 咨询师
         */
        var PARAM_TARGET_TYPE = "param_target_type"


        var PARAM_TARGET_NAME = "param_target_name"

        /**
         * The user-type and target-type constants share the same three strings, but they fill
         * different fields of the frames: user_type versus to.
         */
        val USER_TYPE_USER = "user" // 普通用户
        val  USER_TYPE_CONSULTANT = "consultant" //用户端的咨询师类型
        val USER_TYPE_GM = "gm" // 客服型用户

        val TARGET_TYPE_USER = "user"
        val TARGET_TYPE_CONSULTANT = "consultant"
        val TARGET_TYPE_GM = "gm"

        /**
         * 联系客服
         * @param context
         * @param gmId 客服 UserID
         */
        fun toContactGm(context: Context,gmId:Int){
            // The name passed here is a fixed label; the title bar ignores it for non-consultant
            // targets anyway.
            var intent = Intent(context,OnlineServiceActivity::class.java)
            intent.putExtra(PARAM_TARGET_TYPE, TARGET_TYPE_GM)
            intent.putExtra(PARAM_TARGET_NAME, "客服")
            intent.putExtra(PARAM_TARGET_ID, gmId)
            context.startActivity(intent)
        }

        /**
         * 联系咨询师
         * @param context
         * @param consultantName 咨询师名称
         * @param consultantId 咨询师 UserID
         * @param orderNo 订单ID
         */
        fun toContactConsultant(context: Context,consultantName:String,consultantId:Int,orderNo:Int){
            var intent = Intent(context,OnlineServiceActivity::class.java)
            intent.putExtra(PARAM_TARGET_TYPE, TARGET_TYPE_CONSULTANT)
            intent.putExtra(PARAM_TARGET_NAME,consultantName)
            intent.putExtra(PARAM_TARGET_ID, consultantId)
            intent.putExtra(PARAM_ORDER_ID, orderNo)
            context.startActivity(intent)
        }
    }

    private lateinit var msgAdapter: MsgAdapter<Any>
    private lateinit var layoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the static store already has the application when the base
        // activity's onCreate runs.
        StaticViewModelStore.setApplication(ApplicationHolder.getmApplication())
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_service)

        // A missing extra becomes an empty string, so the validity check below catches it instead
        // of a null.
        target_type = intent.getStringExtra(PARAM_TARGET_TYPE) ?: ""
        target_id = intent.getIntExtra(PARAM_TARGET_ID,-1)
        target_name = intent.getStringExtra(PARAM_TARGET_NAME) ?: ""
        orderId = intent.getIntExtra(PARAM_ORDER_ID,-1)

        if(target_type.isEmpty() || target_id == -1){
            Toast.makeText(this,"连接失败",Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Consultant chats are titled with the consultant's name from the extra; every other
        // target gets the fixed support title.
        findViewById<NavigationStyleBar>(R.id.view_nav).setTitle(if(target_type == TARGET_TYPE_CONSULTANT) intent.getStringExtra(PARAM_TARGET_NAME) else "在线客服")

        // Everything after this point uses webSocketViewModel, so it relies on this lookup
        // returning a view model.
        WebSocketService.getViewModel(this)?.let {
            webSocketViewModel = it
        }
        // initData must run before the observers below, because they use msgAdapter and
        // serviceDataViewModel. If the socket is already CONNECTED, connectService starts nothing,
        // and the status observer's first delivery of CONNECTED sends the init frame instead.
        initData()
        connectService()
        findViewById<View>(R.id.view_mask).setOnClickListener {
            showCommentPanel(false)
        }
        // Tapping the message bar opens the input panel only while connected, because
        // changeStateDisplay disables this view in every other state and a disabled view fires no
        // click.
        findViewById<LinearLayout>(R.id.view_msg_main).setOnClickListener {
            showCommentPanel(true)
        }

        // Blank input is ignored. Otherwise the frame is sent and the message is appended locally
        // at once as an outgoing bubble, without waiting for a reply from the server.
        findViewById<AppCompatTextView>(R.id.tv_send).setOnClickListener {
            val msg = findViewById<EditText>(R.id.et_question).text?.toString()
            if(msg.isNullOrEmpty()){
                return@setOnClickListener
            }
            showCommentPanel(false)
            sendChat(msg)

            val content = ChatContentData(direction = if(target_type == TARGET_TYPE_CONSULTANT) MsgDirection.TO_CONSULTANT else MsgDirection.TO_GM,content = msg)
            addContent(content)
            findViewById<EditText>(R.id.et_question).setText("")
        }
        var postView = findViewById<AppCompatTextView>(R.id.tv_post_msg)
        postView.disableClick()
        // Prepends a loaded history page. For example, 20 older messages are inserted at positions
        // 0 to 19 after the placeholder is removed, and the existing items shift down by 20.
        serviceDataViewModel.getMsgData().observe(this, Observer<MutableList<ChatContentData>> { msgList ->
            msgAdapter.dataList.apply {
                // Only an answer to a load the placeholder stands for; a page replayed to a new
                // screen finds none.
                if (firstOrNull() !is String) return@apply
                removeAt(0)
                msgAdapter.notifyItemRangeRemoved(0,1)
                if(msgList.isNullOrEmpty())
                    return@apply
                addAll(0,msgList)
                msgAdapter.notifyItemRangeInserted(0,msgList.size)
            }
        })

        // On failure only the placeholder is dropped. That leaves a ChatContentData at index 0
        // again, so the next idle scroll at the top can retry the load.
        serviceDataViewModel.getLoadError().observe(this, Observer {
            msgAdapter.dataList.apply {
                if (firstOrNull() !is String) return@apply
                removeAt(0)
                msgAdapter.notifyItemRangeRemoved(0,1)
            }
        })


        // init is re-sent on every transition to CONNECTED, including after a reconnect, so the
        // server's init reply rebuilds the list each time.
        webSocketViewModel.status.observe(this, Observer {
            when (it) {
                WebSocketStatus.CONNECTED -> {
                    serviceInit()
                    changeStateDisplay(WebSocketStatus.CONNECTED)
                }
                WebSocketStatus.DISCONNECTED -> changeStateDisplay(WebSocketStatus.DISCONNECTED)
                WebSocketStatus.CONNECTING -> changeStateDisplay(WebSocketStatus.CONNECTING)
                WebSocketStatus.CLOSING -> changeStateDisplay(WebSocketStatus.CLOSING)
                WebSocketStatus.RECONNECTING-> changeStateDisplay(WebSocketStatus.RECONNECTING)
                else -> {}
            }

        })
        // Every text frame from the socket is parsed and applied by analysisServiceMsg on the main
        // thread.
        webSocketViewModel.receiveStringData.observe(this, object : StringDataObserver(webSocketViewModel) {
            override fun onReceive(t: String) {
                Log.d("Test", " receive:$t")
                analysisServiceMsg(t)

            }
        })

    }

    /**
     * Ignores frames that lack status or event, or that have a null status or event, as well as
     * any status other than 200. An "init" event carries an array under "chats", which replaces
     * the list and jumps to the last message. A "chat" event carries a single object under the
     * same key and is appended, for example {"status":200,"event":"chat","chats":{...}}. Any other
     * event is dropped.
     */
    fun analysisServiceMsg(serviceData:String){
        val jsonObject = JSONObject(serviceData)
        if(jsonObject.isNull("status") || jsonObject.isNull("event")){
            return
        }
        val event = jsonObject.getString("event")
        if(jsonObject.getInt("status") != 200){
            return
        }

        if(TextUtils.equals(event,"init")){//初始化

            var list:MutableList<ChatContentData> = Gson().fromJson(jsonObject.getJSONArray("chats").toString(),object :TypeToken<ArrayList<ChatContentData>>(){}.type)
            msgAdapter.replaceAllData(list)
            // Jumps without animation after a full replace, unlike addContent, which
            // smooth-scrolls to a single new item.
            findViewById<RecyclerView>(R.id.rv_chat).scrollToPosition(msgAdapter.dataList.size-1)
        }
        if(TextUtils.equals(event,"chat")){//聊天消息

            val content = Gson().fromJson(jsonObject.getJSONObject("chats").toString(),ChatContentData::class.java)
            addContent(content)
        }

    }

    /**
     * Only CONNECTED enables the send button and the message bar and hides the status label.
     * DISCONNECTED, CONNECTING, CLOSING and RECONNECTING all disable both controls and show the
     * label with their own text.
     */
    fun changeStateDisplay(state:WebSocketStatus){
        when(state){
            WebSocketStatus.CONNECTED->{
                findViewById<AppCompatTextView>(R.id.tv_send).enableClick()
                findViewById<LinearLayout>(R.id.view_msg_main).isEnabled = true
                findViewById<TextView>(R.id.tv_con_state).text = "已连接"
                findViewById<TextView>(R.id.tv_con_state).setViewVisibilityV_G(false)
            }
            WebSocketStatus.DISCONNECTED->{
                findViewById<AppCompatTextView>(R.id.tv_send).disableClick()
                findViewById<LinearLayout>(R.id.view_msg_main).isEnabled = false
                findViewById<TextView>(R.id.tv_con_state).text = "已断开连接"
                findViewById<TextView>(R.id.tv_con_state).setViewVisibilityV_G(true)
            }
            WebSocketStatus.CONNECTING->{
                findViewById<AppCompatTextView>(R.id.tv_send).disableClick()
                findViewById<LinearLayout>(R.id.view_msg_main).isEnabled = false
                findViewById<TextView>(R.id.tv_con_state).text = "正在连接..."
                findViewById<TextView>(R.id.tv_con_state).setViewVisibilityV_G(true)
            }
            WebSocketStatus.CLOSING->{
                findViewById<AppCompatTextView>(R.id.tv_send).disableClick()
                findViewById<TextView>(R.id.tv_con_state).text = "正在关闭连接..."
                findViewById<LinearLayout>(R.id.view_msg_main).isEnabled = false
                findViewById<TextView>(R.id.tv_con_state).setViewVisibilityV_G(true)
            }
            WebSocketStatus.RECONNECTING->{
                findViewById<AppCompatTextView>(R.id.tv_send).disableClick()
                findViewById<LinearLayout>(R.id.view_msg_main).isEnabled = false
                findViewById<TextView>(R.id.tv_con_state).text = "正在重新连接..."
                findViewById<TextView>(R.id.tv_con_state).setViewVisibilityV_G(true)
            }
            else -> {}
        }

    }

    /**
     * 初始化消息
     */
    fun serviceInit(){
        // The init frame names the sender type, the target type, the target id and the order id,
        // so the server can answer with the matching conversation.
        var initData= JSONObject().apply {
            put("event","init")
            put("user_type",user_type)
            put("to",target_type)
            put("to_id",target_id)
            put("order_id",orderId)
        }

        // The frame is handed over by setting the view model's value. setValue must run on the
        // main thread, and both callers here, the status observer and the send click, run there.
        webSocketViewModel.sendStringData.value = initData.toString()
        Logger.e("Test","initdata..."+initData)
    }

    /**
     * 发送聊天
     */
    fun sendChat(content:String){
        // Same fields as the init frame, plus the message text.
        var chatData= JSONObject().apply {
            put("event","chat")
            put("user_type",user_type)
            put("to",target_type)
            put("to_id",target_id)
            put("order_id",orderId)
            put("message",content)
        }

        webSocketViewModel.sendStringData.value = chatData.toString()
    }

    /**
     * Builds the list and registers the scroll listener that pages older history from the server
     * through serviceDataViewModel.
     */
    private fun initData() {
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        msgAdapter = MsgAdapter<Any>()
        findViewById<RecyclerView>(R.id.rv_chat).addItemDecoration(LinearItemDecoration(15f, 15f))
        findViewById<RecyclerView>(R.id.rv_chat).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_chat).adapter = msgAdapter
        // Scoped to this activity, so the view model and its last delivered page outlive a
        // recreated screen. That is why the page observer checks for the placeholder before
        // acting.
        serviceDataViewModel = ViewModelProvider(this).get(ServiceDataViewModel::class.java)
        findViewById<RecyclerView>(R.id.rv_chat).addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Logger.e("Test","onScrollStateChanged...."+newState)
                val linearLayoutManager =  recyclerView.layoutManager as LinearLayoutManager
                val firstCompletelyVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                //如果无数据直接退出
                if(msgAdapter.dataList.isNullOrEmpty()){
                    return
                }
                // Loading starts only when scrolling stops, the first item is fully visible at
                // position 0, and that item is a real message. A placeholder at index 0 means a
                // load is already running and blocks a second request.
                val first =  msgAdapter.dataList[0]
                //是否划到顶部 如果是自己显示的数据直接退出
                if(newState == RecyclerView.SCROLL_STATE_IDLE && firstCompletelyVisibleItemPosition == 0 && first is ChatContentData){
                    Logger.e("Test","正在加载....${first.chats_id}   ${recyclerView.scrollY}")
                    // Example: with [A(chats_id=57), B, ...] the list becomes ["加载", A, B, ...],
                    // and a support chat calls loadGMMsg(target_id, 57, lifecycle) to fetch the
                    // messages before A.
                    msgAdapter.dataList.add(0,"加载")
                    msgAdapter.notifyItemInserted(0)


                    when(target_type){
                        TARGET_TYPE_GM->{
                            // A message with no chats_id gives no anchor to page from, so the
                            // placeholder is taken back at once.
                            if(first.chats_id == null){
                                msgAdapter.dataList.removeAt(0)
                                msgAdapter.notifyItemRangeRemoved(0,1)
                            }else{
                                serviceDataViewModel.loadGMMsg(target_id,first.chats_id!!,lifecycle)
                                //获取数据
                            }
                        }
                        TARGET_TYPE_CONSULTANT->{
                            if(first.chats_id == null){
                                msgAdapter.dataList.removeAt(0)
                                msgAdapter.notifyItemRangeRemoved(0,1)
                            }else{
                                // Consultant history also needs the order id, so the page is
                                // limited to that order's conversation.
                                serviceDataViewModel.loadConsultantMsg(target_id,orderId,first.chats_id!!,lifecycle)
                            }
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                Logger.e("Test","onScrolled...."+dy)
            }
        })


    }


    /**
     * 连接服务器
     */
    fun connectService() {
        // Requires a signed-in user, since !! throws when getUser returns null. For user id 42 the
        // URL ends in ?uid=user_42.
        val user = UserManager.getInstance().getUser()!!
        val url = "${ServerSetting.chatUrl}?uid=user_${user.id}"
        // Starting the service is skipped when it is already connected, so reopening the screen
        // reuses the live socket.
        if (webSocketViewModel.status.value != WebSocketStatus.CONNECTED) { //如果没有连接
            val webSocketHandshakeHeaderList =arrayListOf(
                    //添加自定义握手请求头
                    WebSocketHandshakeHeader("client", "WebSocketService")
            )
            //连接webSocket
            WebSocketService.startService(this, url, webSocketHandshakeHeaderList,3000)
        }
    }


    /**
     * 显示评论框
     */
    fun showCommentPanel(show: Boolean) {
        // The mask and the panel are always shown or hidden together. The mask catches taps
        // outside the panel and closes it.
        findViewById<View>(R.id.view_mask).setViewVisibilityV_G(show)
        findViewById<ConstraintLayout>(R.id.cl_msg_panel).setViewVisibilityV_G(show)
        if (show) {
            findViewById<EditText>(R.id.et_question).requestFocus()
            SystemUi.showKeyBoard(findViewById<EditText>(R.id.et_question))
        } else {
            SystemUi.hideKeyBoard(findViewById(R.id.cl_msg_panel))
        }
    }


    /**
     * 创建消息通道
     */
    private fun createNotificationChannel(
        channelId: String = MsgIds.NOTIFICATION_CHANNEL_ID,
        channelName: String = getString(R.string.description_keep_websocket_active_in_background),
        channelDescription: String = getString(R.string.description_use_notification_keep_websocket)
    ): String {
        // Below API 26 notification channels do not exist, so nothing is registered and an empty
        // id is returned. From API 26 on, a low-importance channel is created and its id is
        // returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Android 8.0以上的通道管理
            val importance = NotificationManager.IMPORTANCE_LOW     //设置通道级别
            val notificationChannel = NotificationChannel(channelId, channelName, importance)
            notificationChannel.description = channelDescription   //设置通道描述
            getSystemService(NotificationManager::class.java)!!.createNotificationChannel(notificationChannel)

        } else {
            return ""
        }
        return channelId
    }

    private fun getNotificationManager(): NotificationManager {
        return getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Builds a minimum-priority notification whose tap relaunches this activity. Posting it under
     * MsgIds.NOTIFICATION_ID replaces any earlier notification with that id.
     */
    private fun createForeRunningNotification(
        title: String,
        content: String
    ): Notification {
        val channelId = createNotificationChannel()
        val notificationIntent = Intent(this, OnlineServiceActivity::class.java)
        notificationIntent.action = Intent.ACTION_MAIN
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0)
        val builder = NotificationCompat.Builder(this, channelId)
        builder.setLargeIcon(
            BitmapFactory.decodeResource(
                resources,
                R.mipmap.ic_launcher
            )
        )
        builder.setSmallIcon(R.mipmap.ic_launcher)
        builder.setContentTitle(title)
        builder.setContentText(content)
        builder.setContentIntent(pendingIntent)
        builder.priority = NotificationCompat.PRIORITY_MIN
        val notification = builder.build()
        getNotificationManager().notify(MsgIds.NOTIFICATION_ID, notification)
        return notification
    }


    /**
     * Appends one message at the end, notifies that position and smooth-scrolls to it; history
     * paging is the only path that inserts at the top.
     */
    fun addContent(contentData: ChatContentData) {
        val list = msgAdapter.dataList ?: mutableListOf()
        list.add(contentData)
        msgAdapter.notifyItemInserted(list.size - 1)
        findViewById<RecyclerView>(R.id.rv_chat).smoothScrollToPosition(list.size - 1)
    }

    override fun onDestroy() {
        // The guard is needed because onCreate can finish early, before webSocketViewModel is
        // assigned, and reading an unassigned lateinit property would throw.
        if (::webSocketViewModel.isInitialized) webSocketViewModel.stopByUser?.value = true
        super.onDestroy()
    }

}
