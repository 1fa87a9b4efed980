/*
 * Wraps each server endpoint in a static method that names its path, the type of its data and its
 * form fields, and passes them to post. post builds an Observable that, on subscription, sends the
 * form with the shared OkHttp client on an io thread, unwraps the server's envelope and delivers
 * the result on the main thread. An optional Transformer is composed last. The request starts as
 * soon as a method is called, because post subscribes the observer itself.
 */
package com.tellalix.thermometer.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.tellalix.thermometer.AppConfig;
import com.tellalix.thermometer.entity.net.AlarmSetInfoBean;
import com.tellalix.thermometer.entity.net.ApkUpdateInfo;
import com.tellalix.thermometer.entity.net.DoctorBean;
import com.tellalix.thermometer.entity.net.EpidemicInforBean;
import com.tellalix.thermometer.entity.net.RegistLoginResultBean;
import com.tellalix.thermometer.entity.net.StatisticsBean;
import com.tellalix.thermometer.entity.net.ThermoHisListBean;
import com.tellalix.thermometer.entity.net.UserBabyInfoBean;
import com.tellalix.thermometer.entity.net.UserDeviceInfoBean;
import com.tellalix.thermometer.util.ResourceUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The server calls. Each posts its parameters as a form to http://{AppConfig.serverAddress}/PATH;
 * the server answers {"code": 0, "msg": "...", "data": ...}, and the data, read as the caller's
 * type, reaches the observer on the main thread. A code other than 0 reaches onError with the
 * server's msg as the message; a failed connection or HTTP status as an IOException.
 */
public class ApiRequests {

    /**
     * A single Gson serves all parsing and the upload rows, and Gson instances can be shared
     * between threads.
     */
    private static final Gson GSON = new Gson();

    public static void sendRegisterCode(String mobile, Observable.Transformer transformer, Observer<String> observer) {
        // String.class suits replies whose data is a plain message or absent, and absent data
        // gives null.
        post("user/sendRegisterCode", String.class, params("mobile_number", mobile), transformer, observer);
    }

    public static void basicRegister(String mobile, String code, String pwd, String token,
                                     Observable.Transformer transformer, Observer<RegistLoginResultBean> observer) {
        post("user/register", RegistLoginResultBean.class, params("mobile_number", mobile, "verify_code", code,
                "pass_word", pwd, "token_value", token), transformer, observer);
    }

    public static void localLogin(String mobile, String pwd, String token,
                                  Observable.Transformer transformer, Observer<RegistLoginResultBean> observer) {
        post("user/login", RegistLoginResultBean.class, params("mobile_number", mobile, "pass_word", pwd,
                "token_value", token), transformer, observer);
    }

    public static void updatePassword(String uid, String oldPwd, String newPwd,
                                      Observable.Transformer transformer, Observer<String> observer) {
        post("user/updatePassword", String.class, params("uid", uid, "old_pass_word", oldPwd,
                "new_pass_word", newPwd), transformer, observer);
    }

    public static void sendFindPwdCode(String mobile, Observable.Transformer transformer, Observer<String> observer) {
        post("user/sendFindPwdCode", String.class, params("mobile_number", mobile), transformer, observer);
    }

    public static void checkFindPwdCode(String mobile, String code,
                                        Observable.Transformer transformer, Observer<RegistLoginResultBean> observer) {
        post("user/checkFindPwdCode", RegistLoginResultBean.class, params("mobile_number", mobile,
                "verify_code", code), transformer, observer);
    }

    public static void setPassword(String uid, String pwd, Observable.Transformer transformer, Observer<String> observer) {
        post("user/setPassword", String.class, params("uid", uid, "pass_word", pwd), transformer, observer);
    }

    public static void addUserBaby(Map<String, Object> map, Observable.Transformer transformer,
                                   Observer<RegistLoginResultBean> observer) {
        // The caller's map is sent as it is: its keys become form fields and its null values are
        // dropped.
        post("baby/add", RegistLoginResultBean.class, map, transformer, observer);
    }

    public static void getUserBabyByBid(String bid, Observable.Transformer transformer, Observer<UserBabyInfoBean> observer) {
        post("baby/get", UserBabyInfoBean.class, params("bid", bid), transformer, observer);
    }

    public static void updateUserBaby(Map<String, Object> map, Observable.Transformer transformer, Observer<String> observer) {
        post("baby/update", String.class, map, transformer, observer);
    }

    public static void getUserAlarm(String bid, Observable.Transformer transformer, Observer<AlarmSetInfoBean> observer) {
        post("alarm/get", AlarmSetInfoBean.class, params("bid", bid), transformer, observer);
    }

    public static void uploadUserAlarm(Map<String, Object> map, Observable.Transformer transformer, Observer<String> observer) {
        post("alarm/upload", String.class, map, transformer, observer);
    }

    public static void getDeviceInfo(String uid, Observer<UserDeviceInfoBean> observer) {
        // With no transformer nothing of the caller's is composed in, and the observer still gets
        // results on the main thread.
        post("device/get", UserDeviceInfoBean.class, params("uid", uid), null, observer);
    }

    public static void bindDevice(Map<String, Object> map, Observable.Transformer transformer, Observer<String> observer) {
        post("device/bind", String.class, map, transformer, observer);
    }

    public static void deleteDevice(Map<String, Object> map, Observable.Transformer transformer, Observer<String> observer) {
        post("device/delete", String.class, map, transformer, observer);
    }

    public static void uploadFeedback(Map<String, Object> map, Observable.Transformer transformer, Observer<String> observer) {
        post("feedback/upload", String.class, map, transformer, observer);
    }

    public static void getApkVersion(Observer<ApkUpdateInfo> observer) {
        post("apk/version", ApkUpdateInfo.class, params(), null, observer);
    }

    /**
     * @param page counted from 1, ten articles a page
     */
    public static void getKnowledgeClasses(int page, Observable.Transformer transformer,
                                           Observer<List<EpidemicInforBean>> observer) {
        // A TypeToken carries List<EpidemicInforBean> past erasure, so Gson builds the element
        // type rather than plain maps.
        post("knowledge/list", new TypeToken<List<EpidemicInforBean>>() {}.getType(), params("page", page),
                transformer, observer);
    }

    /**
     * The signed-in account's readings from startTime to endTime (yyyyMMddHHmm), newest first.
     */
    public static void getBabyTemperatures(long startTime, long endTime, Observable.Transformer transformer,
                                           Observer<List<ThermoHisListBean>> observer) {
        // The uid comes from ResourceUtils.getUid() when the call is made, not from a parameter,
        // and the times go as the decimal text of each long.
        post("temperature/history", new TypeToken<List<ThermoHisListBean>>() {}.getType(), params("uid",
                ResourceUtils.getUid(), "start_time", startTime, "end_time", endTime), transformer, observer);
    }

    /**
     * As getBabyTemperatures, thinned to the highest reading of each ten minutes.
     */
    public static void getBabyTemperatureInterval(long startTime, long endTime, Observable.Transformer transformer,
                                                  Observer<List<ThermoHisListBean>> observer) {
        post("temperature/interval", new TypeToken<List<ThermoHisListBean>>() {}.getType(), params("uid",
                ResourceUtils.getUid(), "start_time", startTime, "end_time", endTime), transformer, observer);
    }

    /**
     * The last 24 hours of the account's readings summed up.
     */
    public static void getStatistics(String uid, Observable.Transformer transformer, Observer<StatisticsBean> observer) {
        post("temperature/statistics", StatisticsBean.class, params("uid", uid), transformer, observer);
    }

    public static void lookDoctor(String mac, Observable.Transformer transformer, Observer<DoctorBean> observer) {
        post("doctor/look", DoctorBean.class, params("mac", mac), transformer, observer);
    }

    /**
     * Uploads readings cached while offline (rows of device, temperature, createTime yyyyMMddHHmm).
     */
    public static void uploadBabyTemperatures(String uid, List<?> rows, Observable.Transformer transformer,
                                              Observer<String> observer) {
        // All rows go in one form field that holds their JSON array text.
        post("temperature/upload", String.class, params("uid", uid, "data", GSON.toJson(rows)), transformer, observer);
    }

    private static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key and value, so the count must be even and each key a String:
        // params("uid", "7", "page", 2) gives {uid=7, page=2}. A HashMap does not keep the fields'
        // order.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static <T> void post(final String path, final Type type, final Map<String, Object> params,
                                 Observable.Transformer transformer, Observer<T> observer) {
        // fromCallable defers the whole request until subscription and passes anything thrown,
        // checked or not, to onError.
        Observable<T> call = Observable.fromCallable(() -> {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Null values are left out of the form rather than sent as the text null. Other
                // values use String.valueOf, so page 2 is sent as 2.
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            Request request = new Request.Builder().url("http://" + AppConfig.serverAddress + "/" + path)
                    .post(form.build()).build();
            // Try-with-resources closes the response and its body on every path, including the
            // throws below.
            try (Response response = OkHttpProvider.getInstance().getClient().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " for " + path);
                }
                // A body that is not a JSON object, or that lacks code, fails here and reaches
                // onError as a parse or null pointer exception.
                JsonObject body = new JsonParser().parse(response.body().string()).getAsJsonObject();
                if (body.get("code").getAsInt() != 0) {
                    // A plain Exception rather than an IOException, which lets an observer tell a
                    // server refusal from a connection or HTTP failure by its type.
                    throw new Exception(body.get("msg").getAsString());
                }
                // The cast is unchecked, so the observer's T must match the type passed in, or the
                // mismatch surfaces where the value is used.
                return (T) GSON.fromJson(body.get("data"), type);
            }
        });
        // subscribeOn runs the callable on the io pool, and observeOn moves every notification,
        // errors included, to the main thread.
        call = call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        if (transformer != null) {
            // Composed after the scheduler switch, so the transformer sees main-thread
            // notifications.
            call = call.compose(transformer);
        }
        // Subscribing here starts the request at once, and the returned Subscription is not kept.
        call.subscribe(observer);
    }
}
