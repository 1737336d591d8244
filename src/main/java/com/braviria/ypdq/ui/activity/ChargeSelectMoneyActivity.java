/*
 * Runs a top-up in two steps. onClick posts the user id and the chosen amount to the Alipay or
 * WeChat order endpoint. A usable order from that answer goes to pay, which posts it on to the
 * payment service and reads the reply. Both requests share the tag charge, so onBaseDestroy
 * cancels whichever one is still running.
 */
package com.braviria.ypdq.ui.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.braviria.ypdq.R;
import com.braviria.ypdq.base.BaseActivity;
import com.braviria.ypdq.base.BaseLoadingStringCallBack;
import com.braviria.ypdq.bean.ChargeAliPayBean;
import com.braviria.ypdq.bean.ChargeWXBean;
import com.braviria.ypdq.datamgr.Urls;
import com.braviria.ypdq.ui.widget.CustomTextView;
import com.braviria.ypdq.util.helper.SPUtils;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;

/**
 * 充值: pick an amount and a way (支付宝 / 微信支付), get the order from the server, then hand it to the
 * payment; only a paid answer counts as a top-up.
 */
public class ChargeSelectMoneyActivity extends BaseActivity implements View.OnClickListener {

    /** The payment service the order is handed to. */
    private static final String PAY_URL = "http://pay.example/pay";

    private RadioGroup mMoneyGroup;
    private RadioGroup mPayWay;

    @Override protected int onSettingUpContentViewResourceID() {
        return R.layout.activity_charge_select_money;
    }

    @Override protected void onSettingUpView() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        ((CustomTextView) findViewById(R.id.title)).setText("充值");
        ((TextView) findViewById(R.id.balance_tv)).setText(getIntent().getStringExtra("mine_money"));
        mMoneyGroup = (RadioGroup) findViewById(R.id.money_group);
        mPayWay = (RadioGroup) findViewById(R.id.pay_way);
        findViewById(R.id.charge_btn).setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        // The checked id is used to find the RadioButton itself, whose tag holds the price sent to
        // the server.
        RadioButton money = (RadioButton) findViewById(mMoneyGroup.getCheckedRadioButtonId());
        // Any choice other than ali_pay, including no button checked, takes the WeChat path.
        final boolean aliPay = mPayWay.getCheckedRadioButtonId() == R.id.ali_pay;
        OkGo.<String>post(aliPay ? Urls.ALI_PAY : Urls.WX_PAY)
                .params("uid", SPUtils.get(this, "userId", "").toString())
                .params("price", money.getTag().toString())
                .tag("charge")
                .execute(new BaseLoadingStringCallBack(BaseLoadingStringCallBack.LOADING_REQUEST_TYPE, this, "正在生成订单...") {
                    @Override public void onRequestSuccess(Response<String> response) {
                        // aliPay is captured as final, so the callback parses the answer with the
                        // bean that matches the endpoint it called.
                        if (aliPay) {
                            ChargeAliPayBean bean = new Gson().fromJson(response.body(), ChargeAliPayBean.class);
                            // An order needs status 1 and a non-null result; otherwise the
                            // server's message is shown and nothing is paid.
                            if (bean.getStatus() == 1 && bean.getResult() != null) {
                                pay("payinfo", bean.getResult().getPayinfo());
                                return;
                            }
                            showToast(bean.getMessage());
                        } else {
                            ChargeWXBean bean = new Gson().fromJson(response.body(), ChargeWXBean.class);
                            // The WeChat answer nests the prepay id inside sign_info, so that
                            // level is also checked for null before it is read.
                            if (bean.getStatus() == 1 && bean.getResult() != null && bean.getResult().getSign_info() != null) {
                                // The key sent with the order differs by way: payinfo for Alipay,
                                // prepayid for WeChat.
                                pay("prepayid", bean.getResult().getSign_info().getWx_prepayid());
                                return;
                            }
                            showToast(bean.getMessage());
                        }
                    }
                });
    }

    /** Hands the order to the payment; its answer "9000" alone means paid. */
    private void pay(String key, String order) {
        OkGo.<String>post(PAY_URL)
                .params(key, order)
                .tag("charge")
                .execute(new BaseLoadingStringCallBack(BaseLoadingStringCallBack.LOADING_REQUEST_TYPE, this, "正在支付...") {
                    @Override public void onRequestSuccess(Response<String> response) {
                        JSONObject result;
                        // Any body that is not a JSON object ends as a failed payment, and the
                        // screen stays open.
                        try {
                            result = new JSONObject(response.body());
                        } catch (Exception e) {
                            showToast("支付失败");
                            return;
                        }
                        // optString returns an empty string when resultStatus is missing, which
                        // falls to the unfinished branch; a missing memo likewise shows as empty.
                        if ("9000".equals(result.optString("resultStatus"))) {
                            showToast("充值成功");
                            finish();
                        } else {
                            showToast("支付未完成：" + result.optString("memo"));
                        }
                    }
                });
    }

    @Override public void onBaseDestroy() {
        super.onBaseDestroy();
        OkGo.getInstance().cancelTag("charge");
    }
}
