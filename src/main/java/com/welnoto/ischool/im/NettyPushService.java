/*
 * Keeps one newline-framed JSON socket to the push server for the logged-in user. connect() checks
 * login and token and asks the backend for a host and port, then open() dials it with Netty and
 * sends the auth line once connected. All connection state sits in static fields under the class
 * lock, shared by callers on any thread, the Netty event loop and main-thread retries. A failed
 * lookup, a failed connect or a dropped current channel each schedule connect() again after
 * RETRY_DELAY. PacketHandler hands every inbound "pack" object to SXPacketListener.
 */
package com.welnoto.ischool.im;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.im.model.IMPack;
import com.welnoto.ischool.im.model.ReadMessage;
import com.welnoto.ischool.net.json.JsonMappingManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

/**
 * 聊天推送连接：登录后连到后台告知的推送地址（getPushServerAsync），以登录的 SSO token 认证，
 * 之后收到的每个包交给 SXPacketListener。协议为一行一个 JSON：发 {"auth":token}、{"read":[id…]}，
 * 收 {"pack":{"target","id","data"}}。断开后 5 秒重连。本服务只让进程常驻，连接由 start() 建立。
 */
public class NettyPushService extends Service {
    private static final String TAG = "NettyPushService";
    /**
     * Milliseconds, so 5000 is 5 s between a failure and the next connect() attempt.
     */
    private static final long RETRY_DELAY = 5000;
    /**
     * Retries are posted here, so every delayed connect() runs on the main thread, not on the
     * Netty event loop.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Created on first use in open() with one thread and reused by every later connection.
     */
    private static EventLoopGroup sGroup;
    /**
     * Set only after a successful connect for the current token; it is null while connecting,
     * after a drop and after stop().
     */
    private static Channel sChannel;
    // 连接所用的 token；换了登录用户就重连
    private static String sToken;
    /**
     * True from connect() until the connect result or a retry, so a second connect() for the same
     * token does not start a parallel lookup.
     */
    private static boolean sConnecting;

    /**
     * This works even when the service cannot start, because the connection is held in static
     * fields and not by the service instance.
     */
    public static void start(Context context) {
        Context app = context.getApplicationContext();
        try {
            app.startService(new Intent(app, NettyPushService.class));
        } catch (IllegalStateException e) {
            // 后台时不许启动服务，连接照样建立
            Log.w(TAG, "start service: " + e);
        }
        // Also called directly, so the connection does not wait for onStartCommand, which never
        // comes if startService threw.
        connect();
    }

    /**
     * 退出登录：断开连接、忘掉 token，下次登录重新连接
     */
    public static synchronized void stop(Context context) {
        Context app = context.getApplicationContext();
        app.stopService(new Intent(app, NettyPushService.class));
        // With the token cleared, a connect still in flight fails the token check in open()'s
        // listener and closes its own channel.
        sToken = null;
        sConnecting = false;
        if (sChannel != null) {
            Channel channel = sChannel;
            // sChannel is set to null before close(), so channelInactive sees a different channel
            // and schedules no retry.
            sChannel = null;
            channel.close();
        }
    }

    /**
     * Builds {"read":[…]}; for example, ids 5 and 7 give {"read":[5,7]}. write() drops it when
     * there is no active channel, so read receipts are not queued.
     */
    public static void send(Context context, ReadMessage msg) {
        JSONArray ids = new JSONArray();
        for (long id : msg.id) {
            ids.put(id);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("read", ids);
        } catch (Exception e) {
            // JSONException is checked, so it is rethrown unchecked and send() keeps a plain
            // signature.
            throw new IllegalStateException(e);
        }
        write(json);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        connect();
        // START_STICKY asks the system to recreate the service after it is killed, and that brings
        // another connect().
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static synchronized void write(JSONObject json) {
        if (sChannel != null && sChannel.isActive()) {
            // The appended newline ends the frame for the line decoder. JSONObject.toString gives
            // a single line, so one message is one frame.
            sChannel.writeAndFlush(json + "\n");
        }
    }

    /**
     * 已登录且还没有当前用户的连接时连接
     */
    static synchronized void connect() {
        final String token = AppConfig.getInstance().getSSOToken();
        // Returns early when logged out, or when the same token already has a lookup, a connect or
        // a live channel. A different token (another user) falls through and replaces the old
        // connection.
        if (!AppService.getInstance().isLogined() || token.equals(sToken) && (sConnecting || sChannel != null && sChannel.isActive())) {
            return;
        }
        if (sChannel != null) {
            // sChannel is set to null after close, so the old channel's channelInactive does not
            // match and schedules no retry of its own.
            sChannel.close();
            sChannel = null;
        }
        sConnecting = true;
        // The captured token lets open()'s listener see whether the user changed while the lookup
        // or connect was pending.
        sToken = token;
        AppService.getInstance().getPushServerAsync(new IAsyncCallback<ApiDataResult<JSONObject>>() {
            @Override
            public void onComplete(ApiDataResult<JSONObject> result) {
                // A nonzero resultCode or missing data counts as failure and retries; a missing
                // host or port becomes "" or 0.
                if (result.resultCode == 0 && result.data != null) {
                    open(result.data.optString("host"), result.data.optInt("port"), token);
                } else {
                    retry();
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                retry();
            }
        });
    }

    private static synchronized void open(String host, int port, final String token) {
        if (sGroup == null) {
            // One event-loop thread serves the single connection.
            sGroup = new NioEventLoopGroup(1);
        }
        new Bootstrap().group(sGroup).channel(NioSocketChannel.class)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // Lines are split on newlines up to 1 << 20 = 1,048,576 bytes. A longer
                        // line raises a decoding exception, and exceptionCaught closes the
                        // channel. Outbound Strings are encoded as UTF-8.
                        ch.pipeline().addLast(new LineBasedFrameDecoder(1 << 20), new StringDecoder(StandardCharsets.UTF_8),
                                new StringEncoder(StandardCharsets.UTF_8), new PacketHandler());
                    }
                })
                .connect(host, port).addListener((ChannelFuture future) -> {
                    // The listener runs on the event-loop thread, so it takes the same class lock
                    // as connect() and stop().
                    synchronized (NettyPushService.class) {
                        if (!token.equals(sToken)) {
                            // 连接期间换了用户
                            future.channel().close();
                            return;
                        }
                        // Cleared before the success check, so either outcome leaves connect()
                        // free to run again.
                        sConnecting = false;
                        if (!future.isSuccess()) {
                            retry();
                            return;
                        }
                        sChannel = future.channel();
                        // Auth is the first line on every new channel; write() passes its active
                        // check because sChannel was just set.
                        write(new JSONObject().put("auth", token));
                    }
                });
    }

    private static synchronized void retry() {
        sConnecting = false;
        // When connect() runs it re-checks login and token, so a retry that finds a live
        // connection for the same token does nothing.
        MAIN.postDelayed(NettyPushService::connect, RETRY_DELAY);
    }

    private static class PacketHandler extends SimpleChannelInboundHandler<String> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String line) throws Exception {
            // A line that is not JSON throws here and reaches exceptionCaught, which closes the
            // channel. Lines without "pack" are ignored.
            JSONObject json = new JSONObject(line);
            if (json.has("pack")) {
                IMPack pack = new IMPack();
                JsonMappingManager.fillModel(pack, json.getJSONObject("pack"));
                // Runs on the event-loop thread.
                SXPacketListener.getInstance().onPacket(pack);
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            synchronized (NettyPushService.class) {
                // Only the current channel triggers a retry. Channels closed by stop(), by
                // connect() or by the token check were either never current or already unset.
                if (ctx.channel() == sChannel) {
                    sChannel = null;
                    retry();
                }
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            Log.w(TAG, "push connection: " + cause);
            // Closing fires channelInactive, which retries if this was the current channel.
            ctx.close();
        }
    }
}
