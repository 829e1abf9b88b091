package cn.com.calrezo.patient.yanhuatalk.domain;

/**
 * 导航栏对象
 */
public class NavBarItem {
    /**
     * Plain holder with public fields; nothing here chooses between the resource ids and the
     * paths.
     */
    public int imageResId;// 导航栏图标1
    public String imagePath;// 导航栏图标使用服务器图片1
    public int pressedImageId;// 导航栏图标2
    public String pressedImagePath;// 导航栏图标使用服务器图片2
    public String title;// 导航栏标题
    public String tagName;//标签名称
}
