/*
 * Shows a download progress dialog with a spinning image and a percentage line, and leaves it on
 * screen until the download reaches 100 percent. Progress comes in as broadcasts carrying ACTION
 * and an int extra under PROGRESS. The receiver wraps each value in a Message and hands it to the
 * Handler, which updates the text and dismisses the dialog at exactly 100. Key and touch events
 * are consumed, so the user cannot close it by hand.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

public class CustomLoadDialog extends Dialog {

    /**
     * Senders must broadcast with this exact action string and put the percentage under PROGRESS
     * as an int.
     */
    public static final String ACTION = "com.example.wsq.testandroid.CustomDialog";
    public static final String PROGRESS = "progress";

    private LayoutInflater inflater;
    private Context mContext;
    private ImageView image_load;
    private TextView textView;
    public CustomLoadDialog(Context context) {
        super(context);
        init(context);
    }

    public CustomLoadDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public void init(Context context){
        this.mContext = context;
        inflater= LayoutInflater.from(mContext);
        // The layout and view IDs are looked up by name at runtime through EUExUtil, so resources
        // with these exact names must exist in the host package.
        View view = inflater.inflate(EUExUtil.getResLayoutID("plugin_appstore_download_layout"), null);
        image_load = (ImageView) view.findViewById(EUExUtil.getResIdID("image_load"));
        textView = (TextView) view.findViewById(EUExUtil.getResIdID("text_progress"));
        textView.setText("正在下载 0 ％");
        // The rotation is attached before the view becomes the content and runs from then on,
        // whether or not progress has arrived.
        startAnim(image_load);
        setContentView(view);
    }

    // The receiver listens only while the dialog shows: registered when it starts, released when
    // it stops (dismissed at 100 percent), and registered again when it is shown again.
    @Override
    protected void onStart() {
        super.onStart();
        onRegister();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mContext.unregisterReceiver(myBroadcastReceiver);
    }

    // 注册动态广播
    public void onRegister() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION);
        mContext.registerReceiver(myBroadcastReceiver, intentFilter);
    }

    BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Message msg = new Message();
            // A broadcast without the extra reads as 0, so the text shows 0 percent instead of
            // failing.
            msg.arg1 = intent.getIntExtra(PROGRESS, 0);
            handler.sendMessage(msg);
        }
    };

    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            // Only the exact value 100 closes the dialog: 99 shows "正在下载 99 %" and stays open, and
            // a value above 100 is displayed but never dismisses.
            textView.setText("正在下载 " + msg.arg1 + " %");
            if (msg.arg1 == 100) {
                CustomLoadDialog.this.dismiss();
            }
        };
    };

    public void startAnim(ImageView imageView){
        // Pivots at half the image's own width and height, so it spins about its centre, one
        // linear turn every 2000 ms, repeated forever.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(linearInterpolator);
        imageView.setAnimation(rotateAnimation);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true swallows every key, including back, so the dialog cannot be cancelled
        // from the keyboard.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed, so taps outside the content do not dismiss the dialog either.
        return true;
    }
}
