/*
 * Static file and image helpers: they write a UTF-8 string into a subfolder, read a whole file
 * back in a charset the caller chooses, paint a View onto a white bitmap, and insert a bitmap into
 * the MediaStore image collection. Read, capture and save failures come back as null or false and
 * are logged through CoreLog, while write failures throw IOException.
 */
package core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 应用私有目录中的文件读写；writeFileToSD 与 readFile 的路径都相对于 context.getFilesDir()。
 */
public class FileTools {

    public static boolean writeFileToSD(Context context, String dir, String fileName, String content) throws IOException {
        File folder = new File(context.getFilesDir(), dir);
        // Checking exists first means an existing folder is accepted; mkdirs also creates any
        // missing parent folders.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        // FileOutputStream truncates an existing file, so the new content replaces the old.
        OutputStream out = new FileOutputStream(new File(folder, fileName));
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return true;
    }

    /**
     * @param path 相对于 context.getFilesDir() 的路径
     * @return 文件内容，文件不存在或读取失败返回 null
     */
    public static StringBuilder readFile(Context context, String path, String charset) {
        File file = new File(context.getFilesDir(), path);
        // isFile is false both for a missing path and for a directory, and either gives null.
        if (!file.isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
                // An unknown charset throws UnsupportedEncodingException, which is an IOException,
                // so it also ends in null.
                return new StringBuilder(new String(bytes.toByteArray(), charset));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            CoreLog.d("FileTools", "readFile failed: " + e);
            return null;
        }
    }

    /**
     * 把 View 画到一张 w x h 的位图上（截图）；尺寸为 0 时返回 null。
     */
    public static Bitmap loadBitmapFromView(View v, int w, int h) {
        if (v == null || w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // The white fill shows through wherever the View draws nothing or draws transparently.
        canvas.drawColor(Color.WHITE);
        v.draw(canvas);
        return bmp;
    }

    /**
     * 把截图保存到系统相册。
     */
    public static boolean viewSaveToImage(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        try {
            String name = "tsy_" + System.currentTimeMillis();
            // insertImage returns the new image's URI string or null, so null becomes false; the
            // millisecond-based name serves as both title and description.
            return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, name, name) != null;
        } catch (Exception e) {
            CoreLog.d("FileTools", "viewSaveToImage failed: " + e);
            return false;
        }
    }
}
