package com.draratia.android.roommate.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.draratia.android.common.util.BitmapUtils;
import com.draratia.android.common.util.UIUtils;
import com.draratia.android.roommate.R;

import java.io.File;

/** 图片处理 */
public class ImageUtils {

    /** 把图片的四角裁成半径为 radius 像素的圆角 */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /** 从本地缓存读图, param 同 ImageDaoImpl: "dir;width;height[;radius]", 没有返回 null */
    public static Bitmap loadImageLocal(String key, String url, String param) {
        return ImageDaoImpl.getImageDao().loadImageLocal(key, url, param);
    }

    /** 把头像放进地图标记: 带尖角的底框, 头像在上部; 没有头像时用默认图 */
    public static Bitmap toConformBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.defaut_cell_pic);
        }
        int border = UIUtils.dip2Pxs(context, 3);
        int tail = UIUtils.dip2Pxs(context, 8);
        int w = bitmap.getWidth() + border * 2;
        int h = bitmap.getHeight() + border * 2;
        Bitmap output = Bitmap.createBitmap(w, h + tail, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(R.color.header_color));
        canvas.drawRoundRect(new RectF(0, 0, w, h), border * 2, border * 2, paint);
        Path path = new Path();
        path.moveTo(w / 2f - tail, h - 1);
        path.lineTo(w / 2f + tail, h - 1);
        path.lineTo(w / 2f, h + tail);
        path.close();
        canvas.drawPath(path, paint);
        canvas.drawBitmap(bitmap, border, border, null);
        return output;
    }

    /** 用户图片目录下的 oldName.dat 改名为 newName.dat */
    public static void updateImageNameWithSD(String newName, String oldName) {
        String dir = ImageDaoImpl.getImageDao().getImagePath(ImageDaoImpl.USER_CACHE_DIR);
        File file = new File(dir, oldName + ImageDaoImpl.sufname);
        if (file.exists()) {
            file.renameTo(new File(dir, newName + ImageDaoImpl.sufname));
        }
    }

    /** 回收图片 */
    public static void destoryBimap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** 按宽高取样解码图片数据, 省内存 */
    public static Bitmap optimizeBitmap(byte[] data, int width, int height) {
        return BitmapUtils.decodeBitmap(data, width, height);
    }
}
