/*
 * Test screen that drives a HomeTestController with buttons to connect, send one fixed JSON
 * message and disconnect. preInit creates the controller, initData wires the three buttons, and
 * onDestroy disconnects. appendLog lets the controller or any thread add lines to the on-screen
 * log, which the handler appends on the thread that created the activity.
 */
package com.tellalix.thermometer.module.home;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.tellalix.thermometer.R;
import com.tellalix.thermometer.base.activity.BaseViewActivity;
import com.tellalix.thermometer.module.home.controller.HomeTestController;

import org.json.JSONException;
import org.json.JSONObject;

public class TwoActivity extends BaseViewActivity {


    private HomeTestController controller;

    @Override
    public int getInnerLayoutId() {
        return R.layout.test;
    }

    private TextView logView;

    @Override
    public void onLoadContent() {
        showContent();
        logView = (TextView) findViewById(R.id.textView);
    }

    @Override
    public void initData() {

        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller != null) {
                    controller.connect();
                }
            }
        });
        findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject object = new JSONObject();
                    // Message envelope: methodType 1, with the sample fields nested under data and
                    // sent as one JSON string.
                    object.put("methodType", 1);
                    JSONObject data = new JSONObject();
                    // Fixed sample payload sent through the controller's sendMessage to exercise
                    // the message path.
                    data.put("bid", "1482749243139");
                    data.put("device", 1215);
                    data.put("bbt", 36.5d);
                    object.put("data", data);
                    controller.sendMessage(object.toString());
                } catch (JSONException e) {
                    // JSONObject.put throws only for values such as NaN, which these constants are
                    // not; on a throw the trace is printed and nothing is sent.
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.disconnect();
            }
        });


    }

    @Override
    public void onErrorClick(View view) {
        super.onErrorClick(view);
        // After the base handling, the empty view is shown.
        showEmpty();
    }

    @Override
    protected void preInit() {
        controller = new HomeTestController(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the console closes its connection, as its disconnect button does.
        controller.disconnect();
    }

    /**
     * Callable from any thread: the text travels in a pooled Message and is appended in
     * handleMessage on the handler's thread.
     */
    public void appendLog(final String msg) {
        Message message = Message.obtain();
        message.obj = msg;
        logHandler.sendMessage(message);
    }

    /**
     * Created with the activity, so the no-argument constructor binds it to that thread's Looper;
     * logView must already be set by onLoadContent when a message arrives.
     */
    private Handler logHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String str = (String) msg.obj;
            logView.append(str + "\n");
        }
    };
}
