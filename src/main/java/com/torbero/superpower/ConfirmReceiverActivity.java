/*
 * Confirms delivery details for an item: name, mobile, address, title, location, time and picture
 * all come from intent extras, and nothing is fetched. A SeekBar picks a count from 0 to 10. The
 * bar's listener posts that count through a Handler into seekValueView, whose text is later sent
 * as ticket_num. On submit the activity checks the connection and the required extras, then sends
 * a GET through NetworkHelper. On success it shows the server message, sets RESULT_OK and
 * finishes.
 */
package com.torbero.superpower;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.base.BaseActivity;

import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.ImageLoader2;
import unnamed.JsonApiCallback;
import unnamed.NetworkHelper;
import unnamed.NetworkUtils;
import unnamed.ToastUtils;
import unnamed.UrlUtils;

public class ConfirmReceiverActivity extends BaseActivity{


    private ConfirmReceiverActivity activity;

    private SeekBar seekBar;
    private ImageView picView;
    private TextView titleView;
    private TextView locationView;
    private TextView timeView;
    private TextView confirmButton;
    private TextView seekValueView;
    private TextView receiverNameView;
    private TextView receiverMobileView;
    private TextView receiverAddressView;

    /**
     * Maps progress to a count from 0 to 10 using float division, then truncates. With max 100,
     * progress 37 gives 3.7, which becomes 3, and progress 100 gives 10. Integer division would
     * give 0 for any progress below max.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The count travels in a Message bundle under "key" with what 0 to the handler below
            // instead of being written to the view here.
            Message message = new Message();
            Bundle bundle = new Bundle();
            float pro = seekBar.getProgress();
            float num = seekBar.getMax();
            bundle.putInt("key", (int) (pro / num * 10));
            message.setData(bundle);
            message.what = 0;
            handler.sendMessage(message);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Created while the activity is being built on the main thread, so handleMessage writes the
     * count into seekValueView on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            seekValueView.setText(msg.getData().getInt("key")+"");
        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_receiver);

        activity = this;

        initViews();

    }

    private void initViews() {
        confirmButton = (TextView) findViewById(R.id.btn_confirm);
        seekValueView = (TextView) findViewById(R.id.seekValue);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        receiverNameView = (TextView) findViewById(R.id.receiver_name);
        receiverMobileView = (TextView) findViewById(R.id.receiver_mobile);
        receiverAddressView = (TextView) findViewById(R.id.receiver_address);
        titleView = (TextView) findViewById(R.id.title);
        locationView = (TextView) findViewById(R.id.location);
        timeView = (TextView) findViewById(R.id.time);
        picView = (ImageView) findViewById(R.id.pic);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        receiverNameView.setText("收货人: " + getIntent().getStringExtra("name"));
        receiverMobileView.setText(getIntent().getStringExtra("mobile"));
        receiverAddressView.setText("收货地址: "+getIntent().getStringExtra("address"));
        titleView.setText(getIntent().getStringExtra("title"));
        locationView.setText(getIntent().getStringExtra("location"));
        timeView.setText(getIntent().getStringExtra("time"));
        ImageLoader2.showWithCenterCropNoPlaceHolder(activity,getIntent().getStringExtra("pic"),picView);
        // The listener is attached before setProgress(1), so when that call changes the progress
        // the listener fills seekValueView. With max 100, progress 1 maps to 0.
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        seekBar.setProgress(1);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReceiver();
            }
        });

    }

    /**
     * After the connection check, the id and show_id are appended first. Name, mobile, address,
     * and both province and city must each be non-empty, or a toast names the first missing one
     * and nothing is sent. The progress dialog appears only once every check passes.
     */
    private void submitReceiver() {
        if (!NetworkUtils.dataConnected(activity)) {
            if (activity != null)
                ToastUtils.makeText(activity, R.string.no_network, Toast.LENGTH_LONG).show();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(ApiUrls.CONFIRM_RECEIVER_URL);
            sb.append("&id=").append(UrlUtils.encodeParams(getIntent().getStringExtra("welfare_id")));
            sb.append("&show_id=").append(UrlUtils.encodeParams(getIntent().getStringExtra("id")));
            if (TextUtils.isEmpty(getIntent().getStringExtra("name"))) {
                ToastUtils.makeText(activity, "请输入收件人名字！", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(getIntent().getStringExtra("mobile"))) {
                ToastUtils.makeText(activity, "请输入收件人手机号！", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(getIntent().getStringExtra("address"))) {
                ToastUtils.makeText(activity, "请输入收件人地址！", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(getIntent().getStringExtra("province")) || TextUtils.isEmpty(getIntent().getStringExtra("city"))) {
                ToastUtils.makeText(activity, "请输入收件人所在城市！", Toast.LENGTH_SHORT).show();
            } else {
                showDialog(activity);
                // Each value is URL-encoded before it is appended to the query string.
                sb.append("&name=").append(UrlUtils.encodeParams(getIntent().getStringExtra("name")));
                sb.append("&mobile=").append(UrlUtils.encodeParams(getIntent().getStringExtra("mobile")));
                sb.append("&address=").append(UrlUtils.encodeParams(getIntent().getStringExtra("address")));
                sb.append("&province=").append(UrlUtils.encodeParams(getIntent().getStringExtra("province")));
                sb.append("&city=").append(UrlUtils.encodeParams(getIntent().getStringExtra("city")));
                // 提交个数
                if (!TextUtils.isEmpty(seekValueView.getText().toString()))
                    sb.append("&ticket_num=").append(UrlUtils.encodeParams(seekValueView.getText().toString()));

                NetworkHelper.get(this, sb, new JsonApiCallback() {

                    @Override
                    public void onSuccessed(JSONObject result, String msg) {
                        // Shows the server's message, then returns RESULT_OK so the caller can
                        // react before this screen closes.
                        ToastUtils.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailed(String msg) {
                        ToastUtils.showShortToast(activity, msg);
                    }

                    @Override
                    public void onFinished() {
                        // Dismisses the progress dialog opened by showDialog before the request
                        // was sent.
                        dissMissDialog();
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
