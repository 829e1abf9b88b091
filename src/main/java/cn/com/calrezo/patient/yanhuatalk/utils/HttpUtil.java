/*
 * Builds the app's Volley requests for its backend services, one static factory per call. Most
 * methods put query values into a map, pass it with a base URL from WebService to
 * DocTalkApplication._MakeURL, and wrap the result in a StringRequest bound to the caller's
 * RequestListener, which the caller then has to queue. Several read the current user from
 * DocTalkApplication.getInstance().getUserName(), so that user must be set first. postLog differs:
 * it builds a JSON POST itself and adds it to the application's RequestQueue.
 */
package cn.com.calrezo.patient.yanhuatalk.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.RequestListener;
import cn.com.calrezo.patient.yanhuatalk.utils.volley.StringRequest;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 生成化URL和Map
 */
public class HttpUtil {
    public static String YH = "yh_";

    /**
     * 首页消息列表
     */
    public static StringRequest getHomeMessageList(RequestListener<String> requestListener, int page) {
        Map<String, Object> map = new HashMap<>();
        // huanxinId is the logged-in user name, so the list always belongs to the current account.
        map.put("huanxinId", DocTalkApplication.getInstance().getUserName());
        map.put("page", page);
        String url = DocTalkApplication._MakeURL(WebService.Ip + "msg/list", map);
        return new StringRequest(Request.Method.GET, url, requestListener);
    }

    /**
     * 获取我的医生详情
     */
    public static StringRequest getMyDoctorDetails(RequestListener<String> requestListener) {
        Map<String, Object> map = new HashMap<>();
        // The user name is appended straight into the path string and the map stays empty, so the
        // query reaches _MakeURL inside the base URL rather than as map entries.
        String url = DocTalkApplication._MakeURL(WebService.Ip + "member/signDoctor?huanxinId=" + DocTalkApplication.getInstance().getUserName(), map);
        return new StringRequest(Request.Method.GET, url, requestListener);
    }

    /**
     * 获取家属列表
     */
    public static StringRequest getFamilyList(RequestListener<String> requestListener) {
        Map<String, Object> map = new HashMap<>();
        // As in getMyDoctorDetails, the only query value rides in the base string.
        String url = DocTalkApplication._MakeURL(WebService.Ip + "member/familyMembers?huanxinId=" + DocTalkApplication.getInstance().getUserName(), map);

        return new StringRequest(Request.Method.GET, url, requestListener);
    }

    /**
     * 个人中心，修改个人资料。
     */
    public static StringRequest postPersonalInfo(RequestListener<String> requestListener, JSONObject json) {
        // This URL skips _MakeURL entirely; the JSON body goes to the StringRequest constructor
        // overload that takes a JSONObject, and the method is POST.
        String url = WebService.Ip + "updateUserInformation?huanxinId=" + DocTalkApplication.getInstance().getUserName();

        return new StringRequest(Request.Method.POST, url, json, requestListener);
    }

    /**
     * 评价列表
     *
     * @param requestListener
     * @param page 页码
     */
    public static StringRequest getEvaluateList(RequestListener<String> requestListener, int page, String type) {
        Map<String, Object> map = new HashMap<>();
        // substring(2) drops the first two characters of the user name, so a name "ab1234" sends
        // heleNum "1234"; a name shorter than two characters throws
        // StringIndexOutOfBoundsException here, before any request exists.
        map.put("heleNum", DocTalkApplication.getInstance().getUserName().substring(2));
        map.put("page", page);
        map.put("type", type);
        String url = DocTalkApplication._MakeURL(WebService.Ip + "doctorRating/list", map);
        return new StringRequest(Request.Method.GET, url, requestListener);
    }

    /**
     * 评价，提交表单
     *
     * @param requestListener
     * @param id
     * @param remark
     */
    public static StringRequest postEvaluate(RequestListener<String> requestListener, int id, float remark) {
        Map<String, Object> map = new HashMap<>();
        // remark is a float, so a rating of 4.5 goes out as its Float value; although this submits
        // a rating, it is a GET with the values in the query.
        map.put("id", id);
        map.put("remark", remark);
        String url = DocTalkApplication._MakeURL(WebService.Ip + "doctorRating/join", map);
        return new StringRequest(Request.Method.GET, url, requestListener);
    }

    /**
     * 获取病人当前的随访情况
     */
    public static StringRequest getPatientDetail(RequestListener<String> requestListener, String heleNum) {
        Map<String, Object> map = new HashMap<>();
        // The id comes from the caller rather than the logged-in user, so any patient can be
        // looked up.
        map.put("huanxinId", heleNum);
        String url = DocTalkApplication._MakeURL(WebService.Ip + "member/status", map);
        return new StringRequest(Request.Method.GET, url, requestListener);
    }

    /**
     * 随访记录
     *
     * @param requestListener
     * @param page 页码
     */
    public static StringRequest getFollowRecordList(RequestListener<String> requestListener, int page, String heleId) {
        Map<String, Object> map = new HashMap<>();
        map.put("huanxinId", heleId);
        map.put("page", page);
        String url = DocTalkApplication._MakeURL(WebService.Ip + "followup/record/list", map);
        return new StringRequest(Request.Method.GET, url, requestListener);
    }

    /**
     * 随访 任务列表
     *
     * @param requestListener
     * @param page 页码
     */
    public static StringRequest getFollowList(RequestListener<String> requestListener, int page, String heleId) {
        // Same shape as getFollowRecordList; only the path differs.
        Map<String, Object> map = new HashMap<>();
        map.put("huanxinId", heleId);
        map.put("page", page);
        String url = DocTalkApplication._MakeURL(WebService.Ip + "followup/task/list", map);
        return new StringRequest(Request.Method.GET, url, requestListener);
    }

    // 转诊列表
    public static StringRequest getTransferPList(RequestListener<String> requestListener, int page, String heleId) {
        Map<String, Object> map = new HashMap<>();
        // This endpoint names its id parameter userCode instead of huanxinId.
        map.put("userCode", heleId);
        map.put("page", page);
        String url = DocTalkApplication._MakeURL(WebService.Ip + "referral/getListByMember", map);
        return new StringRequest(Request.Method.GET, url, requestListener);
    }

    /**************
     * HELE 包括预约挂号等
     ***************/
    public static StringRequest RegisterAppoint(RequestListener<String> requestListener, String data, String id) {
        // cardNo and orderId are concatenated into the query as given; the same id is also passed
        // to putParams, so it travels both in the URL and as a request parameter.
        String url = WebService.HELE_REGISTER + "appoint" + "?cardNo=" + data + "&orderId=" + id;
        StringRequest result = new StringRequest(Request.Method.POST, url, requestListener);
        result.putParams("id", id);
        return result;

    }

    public static StringRequest setBrInfo(RequestListener<String> requestListener,
                                          String brxm, String sfzh, String jtdh, int brxb, String csny,
                                          int brlx, String mzhm) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Only brxm is URL-encoded before entering the map. UTF-8 is a charset every Java platform
        // must support, so the catch does not run in practice.
        try {
            map.put("brxm", URLEncoder.encode(brxm, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        map.put("sfzh", sfzh);
        map.put("jtdh", jtdh);
        // brxb and brlx are ints; the other values are strings put in unchanged.
        map.put("brxb", brxb);
        map.put("csny", csny);
        map.put("brlx", brlx);
        map.put("mzhm", mzhm);
        String url = DocTalkApplication._MakeURL(WebService.HELE_REGISTER + "setBrInfo", map);
        return new StringRequest(Request.Method.GET, url, requestListener);
    }

    public static StringRequest getBrInfo(RequestListener<String> requestListener, String brxm, String data) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            // Same encoding step as setBrInfo; sfzh is taken from the data parameter.
            map.put("brxm", URLEncoder.encode(brxm, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        map.put("sfzh", data);

        String url = DocTalkApplication._MakeURL(WebService.HELE_REGISTER + "getBrInfo", map);
        return new StringRequest(Request.Method.GET, url, requestListener);
    }
    /** 注册   **/
    public static StringRequest postSignIn(RequestListener<String> requestListener, JSONObject json) {

        // Registration posts the JSON body to registerUser with no huanxinId query.
        String url = WebService.Ip + "registerUser";
        return new StringRequest(Request.Method.POST, url, json, requestListener);
    }
    public static StringRequest getTipsFromJingmei(RequestListener<String> requestListener, int type) {

        // type is appended directly, and this call targets WebService.WebInfoIP, not
        // WebService.Ip.
        String url = WebService.WebInfoIP + "alertsServlet?type="+type;

        return new StringRequest(Request.Method.GET, url, requestListener);
    }


    public static StringRequest getMyPackage(RequestListener<String> requestListener) {

        // Same two-character trim as getEvaluateList, appended to the path by hand.
        String url = WebService.Ip + "package/myPackage?heleNum="+ DocTalkApplication.getInstance().getUserName().substring(2);

        return new StringRequest(Request.Method.GET, url, requestListener);
    }
    public static StringRequest newsRead(RequestListener<String> requestListener, String id,long time) {

        // readTime is the caller's long written out in decimal; identity is fixed to patient.
        String url = WebService.WebInfoIP + "news/read?heleNum="+
                DocTalkApplication.getInstance().getUserName().substring(2)+ "&announceId="+id
                +"&identity=patient&readTime="+time;


        return new StringRequest(Request.Method.GET, url, requestListener);
    }

    //log
    public static void postLog(final Context context,final String action){

        // The app's shared queue, so no call starts dispatcher threads of its own.
        RequestQueue mQueue = DocTalkApplication.getInstance().getRequestQueue();

        // WebService.at receives the key and a default URL, and whatever it returns becomes the
        // POST target.
        String url = WebService.at("log_action", "http://203.0.113.10:5003/log_action");

        HashMap<String,Object> params=new HashMap<>();
        params.put("name",DocTalkApplication.getInstance().getUserName());
        params.put("app_name","yanhuatalk_patient");
        params.put("device","Android");
        // Manufacturer and model are joined with no separator between them.
        params.put("deviceVersion",Build.MANUFACTURER+Build.MODEL);
        params.put("appversion", CommonUtils.getVersionName(context));
        params.put("action", action);

        // Uses org.json.JSONObject, not the fastjson class imported above, because Volley's
        // JsonObjectRequest takes that type.
        org.json.JSONObject jsonObject=new org.json.JSONObject(params);

        // Both listeners only log, and nothing is handed back to the caller, so the outcome shows
        // up only in Logcat.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new com.android.volley.Response.Listener<org.json.JSONObject>() {
            @Override
            public void onResponse(org.json.JSONObject response) {
                Log.d("TAG",response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };

        // Adding to the queue sends the request asynchronously; postLog returns before any
        // response arrives.
        mQueue.add(jsonObjectRequest);

    }

}
