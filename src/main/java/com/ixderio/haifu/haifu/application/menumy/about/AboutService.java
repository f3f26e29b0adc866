/*
 * Fetches update information by two separate paths and reports each result to the Handler given at
 * construction, since both HTTP libraries call back off the main thread. getVersion downloads a
 * JSON file with OkHttp and sends 101 with the "version" string, 102 when that key is missing or
 * null, or 100 on a network or JSON failure. update posts an empty parameter map through the
 * Retrofit appUpdate call. It sends the UpdateBean, a token-expired signal, the server's error
 * message or a failure code.
 */
package com.ixderio.haifu.haifu.application.menumy.about;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.ixderio.haifu.haifu.base.component.http.bean.UpdateBean;
import com.ixderio.haifu.haifu.base.component.http.response.ResponseUpDate;
import com.ixderio.haifu.haifu.base.component.utils.RetrofitUtil;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 服务器获取版本信息
 */
public class AboutService {

    private Request request;
    /**
     * Built once per AboutService with 5-second connect and read timeouts, which apply to every
     * getVersion call from this instance.
     */
    private OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5000, TimeUnit.MILLISECONDS)
            .readTimeout(5000, TimeUnit.MILLISECONDS).build();
    private UpdateBean updateBean;

    private static final int GET_SUCCESS = 100;//版本检测成功
    private static final int GET_FAIL = 102;//版本检测失败
    private Handler handler;
    private Context context;

    private static String versionUrl = InternetUtils.withHost("http://downloads.example/android/version.json");
    private static final int GET_VERSION_FAIL = 100;//版本检测失败
    private static final int GET_VERSION_SUCCESS = 101;//版本检测成功
    private static final int GET_VERSION_ERROR = 102;//版本检测错误

    public AboutService(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * 检查应用更新
     */
    public void update() {
        Map<String, String> map = new HashMap<>();

        System.out.println("11111111111111111");
        //检测更新
        RetrofitUtil.createHttpApiInstance().appUpdate( map ).enqueue( new Callback<ResponseUpDate>() {
            @Override
            public void onResponse(Call<ResponseUpDate> call, Response<ResponseUpDate> response) {
                // isSuccessful covers HTTP 200–299, and any other status is reported as GET_FAIL.
                if (response.isSuccessful()) {
                    ResponseUpDate body = response.body();
                    if (body.success) {
                        updateBean = body.data;
                        Message msg = Message.obtain();
                        msg.what = GET_SUCCESS;
                        msg.obj = updateBean;
                        handler.sendMessage( msg );
                    } else {
                        String errCode = "";
                        String errMsg = body.err_msg;
                        try {
                            // Any code other than "000006", null included, sends 1003 carrying
                            // err_msg.
                            errCode = body.err_code;
                        } catch (Exception e) {
                        }
                        //如果token失效，则直接跳转登录,正常返回则提示返回
                        if ("000006".equals( errCode )) {
                            handler.sendEmptyMessage( 1111 );
                        } else {
                            //服务端返回信息给用户
                            Message msg = Message.obtain();
                            msg.what = 1003;
                            msg.obj = errMsg;
                            handler.sendMessage( msg );
                        }
                    }
                } else {                //更新状态失败
                    handler.sendEmptyMessage( GET_FAIL );
                }
            }

            @Override
            public void onFailure(Call<ResponseUpDate> call, Throwable t) {
                //更新状态失败
                handler.sendEmptyMessage( GET_FAIL );
            }
        } );
    }

    /**
     * 通过HTTP请求获取版本号
     */
    public void getVersion() {

        request = new Request.Builder().url(versionUrl).build();
        // The request runs asynchronously, and both callbacks run on an OkHttp worker thread, so
        // results are passed on only through the handler.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                handler.sendEmptyMessage(GET_VERSION_FAIL);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                Gson gson = new Gson();
                // Reads the whole body into a String, which consumes it; a non-2xx response still
                // goes through the JSON parsing below.
                String getResult = response.body().string();
                final Message msg = Message.obtain();
                try {
                    JSONObject jsonObject = new JSONObject(getResult);
                    // isNull is true when the key is absent or holds JSON null, so
                    // {"version":null} sends 102 and {"version":"x"} sends 101 carrying "x".
                    if (!jsonObject.isNull("version")) {
                        String version = jsonObject.getString("version");
                        msg.what = GET_VERSION_SUCCESS;
                        msg.obj = version;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(GET_VERSION_ERROR);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not a JSON object, such as an HTML error page, ends here as
                    // GET_VERSION_FAIL.
                    handler.sendEmptyMessage(GET_VERSION_FAIL);
                }

            }
        });
    }
}
