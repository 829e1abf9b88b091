/*
 * Builds Universal Image Loader DisplayImageOptions, creating a new object on each call. The
 * variants differ in placeholder resource, memory caching, pixel format, rounded corners and
 * whether the view is cleared before loading. None of them caches on disk, so an image missing
 * from memory is loaded from its source again.
 */
package cn.com.calrezo.patient.yanhuatalk.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * ImageLoader显示配置
 *
 */
public class OptionsUtils {
    /**
     * 让图片以什么形式呈现到图片上
     * @param ResourceId 图片资源ID
     * @return
     */
    public static DisplayImageOptions options(int ResourceId) {
        // ARGB_8888 keeps alpha at four bytes per pixel, twice the memory of the RGB_565 that the
        // other variants use.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
//                在数据的download 过程中的显示图片
                .showImageOnLoading(ResourceId)
//				在源uri 没有图片的时候显示
                .showImageForEmptyUri(ResourceId)
//				在数据加载失败的时候显示
                .showImageOnFail(ResourceId)
//				是否装载内存
                .cacheInMemory(true)
//				是否 缓存到硬盘中
                .cacheOnDisk(false)
                //设置图片以如何的编码方式展示到内存
                .bitmapConfig(Bitmap.Config.ARGB_8888)
//				设置图片缩放方式
                .imageScaleType(ImageScaleType.EXACTLY)
                .resetViewBeforeLoading(true)
                .build();

        return options;
    }

    /**
     * No placeholders are set, and resetViewBeforeLoading clears the view, so it stays blank while
     * loading, on an empty uri and on failure.
     */
    public static  DisplayImageOptions options() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
//				是否装载内存
                .cacheInMemory(true)
//				是否 缓存到硬盘中
                .cacheOnDisk(false)
//				设置图片缩放方式
                .imageScaleType(ImageScaleType.EXACTLY)
                //设置图片以如何的编码方式展示到内存
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();

        return options;
    }

    /**
     * roundValue is the corner radius in pixels given to RoundedBitmapDisplayer; apart from that
     * and RGB_565, this matches options(int).
     */
    public static DisplayImageOptions options(int ResourceId,int roundValue) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
//                在数据的download 过程中的显示图片
                .showImageOnLoading(ResourceId)
//				在源uri 没有图片的时候显示
                .showImageForEmptyUri(ResourceId)
//				在数据加载失败的时候显示
                .showImageOnFail(ResourceId)
//				是否装载内存
                .cacheInMemory(true)
//				是否 缓存到硬盘中
                .cacheOnDisk(false)
//				设置图片缩放方式
                .imageScaleType(ImageScaleType.EXACTLY)
                //设置图片以如何的编码方式展示到内存
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(roundValue))//圆角
                .build();

        return options;
    }
    /**
     * Same as options(int,int) except cacheInMemory(false), so each display loads the image again
     * instead of reusing a cached bitmap.
     */
    public static DisplayImageOptions optionsWithRound(int ResourceId,int roundValue) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
//                在数据的download 过程中的显示图片
                .showImageOnLoading(ResourceId)
//				在源uri 没有图片的时候显示
                .showImageForEmptyUri(ResourceId)
//				在数据加载失败的时候显示
                .showImageOnFail(ResourceId)
//				是否装载内存
                .cacheInMemory(false)
//				是否 缓存到硬盘中
                .cacheOnDisk(false)
//				设置图片缩放方式
                .imageScaleType(ImageScaleType.EXACTLY)
                //设置图片以如何的编码方式展示到内存
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(roundValue))//圆角
                .build();

        return options;
    }
    /**
     * Sets only caching and corners; placeholders, scale type and pixel format fall back to the
     * library defaults.
     */
    public static DisplayImageOptions optionsWithRound(int roundValue) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
//				是否装载内存
                .cacheInMemory(false)
//				是否 缓存到硬盘中
                .cacheOnDisk(false)
                .displayer(new RoundedBitmapDisplayer(roundValue))//圆角
                .build();

        return options;
    }

    /**
     * resetViewBeforeLoading(false) leaves the previous image visible in a reused view until the
     * new one has loaded.
     */
    public static DisplayImageOptions clubImageOptions(int ResourceId){
        DisplayImageOptions options = new DisplayImageOptions.Builder()
//                在数据的download 过程中的显示图片
                .showImageOnLoading(ResourceId)
//				在源uri 没有图片的时候显示
                .showImageForEmptyUri(ResourceId)
//				在数据加载失败的时候显示
                .showImageOnFail(ResourceId)
//				是否装载内存
                .cacheInMemory(true)
//				是否 缓存到硬盘中
                .cacheOnDisk(false)
//				设置图片缩放方式
                .imageScaleType(ImageScaleType.EXACTLY)
                //设置图片以如何的编码方式展示到内存
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(false)
                .build();

        return options;
    }
}
