/*
 * Loads a Drawable from a URL off the main thread and returns it through ImageCallback. Results
 * are kept in a URL-keyed map of soft references, so the garbage collector may reclaim them under
 * memory pressure. loadImage returns a cached drawable at once while its reference is still live.
 * Otherwise it starts a worker thread that calls loadImageByUrl, stores the result and posts it to
 * a Handler, which runs imageLoaded on the thread that called loadImage.
 */
package cn.callatec.app.AsyncTask;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * ********************************************************
 * 创建的Thread去获取图片数据 加载图片
 * 关键点：1、进入验证是使用图片内存回收技术 softreferrence
 * 2、运用Handler+线程，异步加载图片
 *3、最后调用回调函数——显示图片
 * ********************************************************
 *
 */
public class AsyncImageTask {
    /**
     * Synchronized because worker threads write to it while callers read it. A key may map to a
     * reference whose drawable was collected, or that held null from a failed load.
     */
    private Map<String, SoftReference<Drawable>> imageMap = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

    //内存验证，若无，读取后缓冲，异步加载
    public Drawable loadImage(final int id,final String imageUrl, final ImageCallback callback) {

        //验证
        if (imageMap.containsKey(imageUrl)) {
            // The soft reference yields null once the drawable has been reclaimed; the code then
            // falls through and downloads it again.
            Drawable drawable = imageMap.get(imageUrl).get();
            if (drawable != null) {
                return drawable;
            }
        }

        //Handler+线程：生成图片；回调函数：显示图片到界面上
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // The Handler was created on the calling thread, so this runs on that thread's
                // Looper. message.obj is null when the download failed, and id lets the caller
                // match the result to its request.
                callback.imageLoaded((Drawable) message.obj,id);
            }
        };

        //线程
        new Thread() {
            @Override
            public void run() {
                Drawable drawable = loadImageByUrl(imageUrl);
                // A failed load is cached as a soft reference to null, which the next loadImage
                // call treats as a miss.
                imageMap.put(imageUrl, new SoftReference<Drawable>(drawable));
                handler.sendMessage(handler.obtainMessage(0, drawable));
            }
        }.start();

        // null tells the caller that the image will arrive later through the callback, not that it
        // failed.
        return null;
    }

    //读取图片到缓冲处
    public static Drawable loadImageByUrl(String imageUrl) {
        InputStream inputStream = null;
        try {
            // Any exception, from a malformed URL to an unreadable stream, is caught below and
            // yields null; the finally block closes the stream in every case.
            inputStream = (InputStream) new URL(imageUrl).getContent();
            return Drawable.createFromStream(inputStream, "src");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        finally {
            if (inputStream!=null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //回调函数接口，imageLoaded返回一个Drawable对象
    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable, int id);
    }

}
