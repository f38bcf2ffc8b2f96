/*
 * Builds a default name and a composite icon for a discussion group from its first four members.
 * The name joins user names. The icon is drawn off the main thread on the shared pool. Each member
 * gets a cell holding either the loaded avatar or a coloured tile with the first character of the
 * name. The result is written to a temporary PNG, and its File is posted back to the main thread.
 */
package com.welnoto.ischool.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.App;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.util.LocalStorageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 讨论组的默认名称与图标
 */
public class DiscussGroupHelper {
    private static final int MAX_MEMBERS = 4;
    /**
     * Icon side in pixels; each cell is half of it, 100 pixels.
     */
    private static final int ICON_SIZE = 200;
    /**
     * Tile colours for members without an avatar, chosen by position.
     */
    private static final int[] COLORS = {0xFF5AB3F0, 0xFFF5A623, 0xFF7ED321, 0xFFBD10E0};

    /**
     * 前 4 个成员的名字以“、”连接，更多时加“等”
     */
    public static String generateName(List<User> users) {
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < users.size() && i < MAX_MEMBERS; i++) {
            name.append(i == 0 ? "" : "、").append(users.get(i).userName);
        }
        // Exactly four members get no suffix; an empty list gives an empty string.
        return users.size() > MAX_MEMBERS ? name + "等" : name.toString();
    }

    /**
     * 前 4 个成员的头像拼成的方图（没有头像的用名字的首字），存为临时 PNG 文件后交给 callback（主线程）
     */
    public static void generateIconAsync(final List<User> users, final IAsyncCallback<File> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        // Glide's submit().get() blocks, so drawing has to run off the main thread.
        CachedThreadPool.getInstance().execute(() -> {
            try {
                File file = draw(users);
                main.post(() -> callback.onComplete(file));
            } catch (final Exception e) {
                main.post(() -> callback.onError(new IAsyncCallback.ErrorInfo(e)));
            }
        });
    }

    private static File draw(List<User> users) throws Exception {
        int count = Math.min(users.size(), MAX_MEMBERS);
        // Grid shape by count: 1 gives 1x1, 2 gives one row of two, and 3 or 4 give 2x2; an empty
        // list draws a plain white icon.
        int columns = count == 1 ? 1 : 2;
        int rows = count <= 2 ? 1 : 2;
        int cell = ICON_SIZE / 2;
        Bitmap icon = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Centres the rows vertically: a single row starts at top 50, two rows at 0.
        int top = (ICON_SIZE - rows * cell) / 2;
        for (int i = 0; i < count; i++) {
            User user = users.get(i);
            // 末行只有一个时居中
            int inRow = i / columns == rows - 1 && count % columns == 1 ? 1 : columns;
            // Example with three members: the third sits alone in the last row, so inRow is 1 and
            // left is (200 - 100) / 2 = 50, centring it under the first two at 0 and 100.
            int left = (ICON_SIZE - inRow * cell) / 2 + i % columns * cell;
            Rect rect = new Rect(left, top + i / columns * cell, left + cell, top + i / columns * cell + cell);
            Bitmap avatar = null;
            if (!TextUtils.isEmpty(user.icon)) {
                try {
                    // Loads the avatar scaled to the cell; a failure is logged and falls back to
                    // the coloured tile.
                    avatar = Glide.with(App.getAppContext()).asBitmap().load(user.icon).submit(cell, cell).get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (avatar != null) {
                canvas.drawBitmap(avatar, null, rect, paint);
            } else {
                paint.setColor(COLORS[i % COLORS.length]);
                canvas.drawRect(rect, paint);
                paint.setColor(Color.WHITE);
                paint.setTextSize(cell / 2f);
                paint.setTextAlign(Paint.Align.CENTER);
                String first = TextUtils.isEmpty(user.userName) ? "" : user.userName.substring(0, 1);
                // drawText places text by its baseline, so shifting it down by a sixth of the cell
                // roughly centres the glyph vertically.
                canvas.drawText(first, rect.exactCenterX(), rect.exactCenterY() + cell / 6f, paint);
            }
        }
        File file = LocalStorageHelper.createTempFile(".png");
        try (OutputStream out = new FileOutputStream(file)) {
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
