// Part of the stand-in for the app's server (StubServer), and the stand-in for the payment service (billing).
// The order routes (Alipay `m=alipay`, WeChat pay `m=wxpay`; params uid, price) record an unpaid "order" on the
// user (orderno, payment 1 Alipay / 2 WeChat, price, paid) and answer ChargeAliPayBean / ChargeWXBean.
// The payment (`http://pay.example/pay`, param payinfo or prepayid) never takes money here: it answers the
// order unpaid (resultStatus other than "9000"), so no top-up is recorded and no balance changes.
package com.braviria.stub.server;

import static com.braviria.stub.server.StubServer.*;

import com.braviria.stub.server.StubServer.Req;
import com.braviria.stub.server.StubServer.User;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

final class PaymentRoutes {
    private PaymentRoutes() {
    }

    static void register(StubServer s) {
        s.routes.put("alipay", req -> order(s, req, 1));
        s.routes.put("wxpay", req -> order(s, req, 2));
        s.routes.put("/pay", req -> pay(s, req));
    }

    static Object order(StubServer s, Req req, int payment) {
        User u = s.user(req);
        if (u == null) return map("status", 0, "message", "用户不存在");
        BigDecimal price;
        try {
            price = new BigDecimal(req.param("price")).setScale(2, BigDecimal.ROUND_HALF_UP);
        } catch (RuntimeException e) {
            price = BigDecimal.ZERO;
        }
        if (price.signum() <= 0) return map("status", 0, "message", "充值金额有误");
        String orderno = format(new Date(), "yyMMddHHmmss") + u.records("order").size();
        u.add("order", "orderno", orderno, "payment", payment, "price", price.toPlainString(), "paid", false);
        if (payment == 1) {
            return map("status", 1, "message", "success", "result", map("payinfo",
                    "out_trade_no=" + orderno + "&total_amount=" + price.toPlainString() + "&subject=账户充值"));
        }
        return map("status", 1, "message", "success", "result", map("sign_info", map("wx_prepayid", "wx" + orderno)));
    }

    /** Answers the order named by payinfo's out_trade_no or by prepayid: never paid. */
    static Object pay(StubServer s, Req req) {
        String orderno = req.param("prepayid") != null ? req.param("prepayid").replaceFirst("^wx", "") : null;
        if (req.param("payinfo") != null) {
            for (String pair : req.param("payinfo").split("&")) {
                if (pair.startsWith("out_trade_no=")) orderno = pair.substring("out_trade_no=".length());
            }
        }
        for (User u : s.users.values()) {
            for (Map<String, Object> order : u.records("order")) {
                if (order.get("orderno").equals(orderno)) {
                    return map("resultStatus", "4000", "memo", "订单" + orderno + "未支付");
                }
            }
        }
        return map("resultStatus", "4000", "memo", "订单不存在");
    }
}
