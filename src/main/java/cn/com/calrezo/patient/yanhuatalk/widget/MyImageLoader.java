/*
 * Returns the Universal Image Loader singleton and initializes it with the default configuration
 * on first use.
 */
package cn.com.calrezo.patient.yanhuatalk.widget;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyImageLoader {
    /**
     * 图片加载组件初始化方法
     *
     * @param context 上下文环境
     */
    public static ImageLoader initImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // 创建默认的ImageLoader配置参数
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).build();

        // 初始化ImageLoader
        if (!imageLoader.isInited())
            imageLoader.init(configuration);
        return imageLoader;
    }
}
