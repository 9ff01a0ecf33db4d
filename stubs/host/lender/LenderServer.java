/*
 * Stand-in for the lender's server, which can't be had here: a small working replacement on a
 * loopback port. Customers and orders come from data.json beside this file; state stays in memory.
 * Every reply is {"code":..,"msg":..,"data":..}: code 200, or another code with a msg saying why.
 */
package lender;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class LenderServer {
    private final Map<String, JSONObject> customers = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> orders = new LinkedHashMap<>();
    /** Alipay trade numbers issued, with their order ids. */
    private final Map<String, Integer> trades = new HashMap<>();
    /** Bank-card repayment orders issued: customerId, orderId, repaymentType. */
    private final Map<String, JSONObject> cardOrders = new HashMap<>();
    /** Taobao verification numbers issued, with their customer ids. */
    private final Map<String, String> verifications = new HashMap<>();
    private int lastNumber = 1000;
    private HttpServer server;

    public LenderServer() throws IOException {
        try (InputStream in = LenderServer.class.getResourceAsStream("data.json")) {
            JSONObject data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Object customer : data.getJSONArray("customers")) {
                customers.put(((JSONObject) customer).getString("customerId"), (JSONObject) customer);
            }
            for (Object order : data.getJSONArray("orders")) {
                orders.put(((JSONObject) order).getInteger("id"), (JSONObject) order);
            }
        }
    }

    /** The first customer in the data file. */
    public String firstCustomerId() {
        return customers.keySet().iterator().next();
    }

    /** Listens on the loopback port (0: a free one) and answers the server's base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            JSONObject request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                reply.put("data", answer(exchange.getRequestURI().getPath(), request == null ? new JSONObject() : request));
            }
            reply.put("code", 200);
            reply.put("msg", "成功");
        } catch (IllegalArgumentException e) {
            reply.put("code", 400);
            reply.put("msg", e.getMessage());
        }
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String path, JSONObject request) {
        switch (path) {
            case "/order/api/orderList": {
                JSONObject customer = customer(request);
                JSONObject data = new JSONObject();
                for (String flag : new String[]{"aliPayFlag", "xfPayFlag", "persistFlag"}) {
                    data.put(flag, customer.getIntValue(flag));
                }
                JSONArray list = new JSONArray();
                for (JSONObject order : orders.values()) {
                    if (order.getString("customerId").equals(customer.getString("customerId"))) {
                        list.add(order);
                    }
                }
                data.put("orders", list);
                return data;
            }
            case "/order/api/leaseBackProtocol": {
                JSONObject order = order(request);
                return String.format(Locale.US, "回租协议\n订单编号：%s\n设备：%s\n回租价款：%.2f元\n实际到账：%.2f元\n"
                                + "回购价款：%.2f元\n租期：%d天\n签订日期：%s\n到期日：%s\n乙方：%s", order.getString("orderNumber"),
                        order.getString("equipmentName"), order.getDoubleValue("sellPrice"),
                        order.getDoubleValue("accountAmount"), order.getDoubleValue("buyBackPrice"),
                        order.getIntValue("leaseTime"), order.getString("createTime"), order.getString("overdueTime"),
                        customers.get(order.getString("customerId")).getString("name"));
            }
            case "/customer/api/getCustomerBankInfo": {
                JSONObject customer = customer(request);
                JSONObject card = new JSONObject();
                for (String field : new String[]{"name", "idNumber", "bankNumber", "phone"}) {
                    card.put(field, customer.getString(field));
                }
                return card;
            }
            case "/alipay/api/repayment/createOrder": {
                JSONObject order = orderInLoan(request);
                String tradeNo = "AP" + (++lastNumber);
                trades.put(tradeNo, order.getInteger("id"));
                return "out_trade_no=" + tradeNo + "&total_amount=" + amount(order, request.getIntValue("repaymentType"))
                        + "&subject=" + order.getString("orderNumber");
            }
            case "/alipay/api/repayment/paySuccess": {
                JSONObject order = orderInLoan(request);
                String tradeNo = request.getString("outTradeNo");
                if (tradeNo != null && !order.getInteger("id").equals(trades.remove(tradeNo))) {
                    throw new IllegalArgumentException("交易号不存在");
                }
                return settle(order, request.getIntValue("repaymentType"));
            }
            case "/xf/api/createRepaymentOrder": {
                JSONObject order = orderInLoan(request);
                for (String field : new String[]{"name", "idNumber", "bankNumber", "mobile"}) {
                    if (request.getString(field) == null || request.getString(field).isEmpty()) {
                        throw new IllegalArgumentException("缺少" + field);
                    }
                }
                String orderNumber = "XF" + (++lastNumber);
                JSONObject cardOrder = new JSONObject();
                cardOrder.put("customerId", request.getString("customerId"));
                cardOrder.put("orderId", order.getInteger("id"));
                cardOrder.put("repaymentType", request.getIntValue("repaymentType"));
                cardOrders.put(orderNumber, cardOrder);
                JSONObject data = new JSONObject();
                data.put("orderNumber", orderNumber);
                data.put("amount", amount(order, request.getIntValue("repaymentType")));
                return data;
            }
            case "/xf/api/confirmRepayment": {
                customer(request);
                JSONObject cardOrder = cardOrders.get(request.getString("orderNumber"));
                if (cardOrder == null || !cardOrder.getString("customerId").equals(request.getString("customerId"))) {
                    throw new IllegalArgumentException("还款订单不存在或已确认");
                }
                JSONObject order = orderInLoan(cardOrder);
                cardOrders.remove(request.getString("orderNumber"));
                return settle(order, cardOrder.getIntValue("repaymentType"));
            }
            case "/xy/api/createXyOrder": {
                String number = "XY" + (++lastNumber);
                verifications.put(number, customer(request).getString("customerId"));
                return number;
            }
            case "/customer/api/taobaoVerify": {
                JSONObject customer = customer(request);
                if (!customer.getString("customerId").equals(verifications.remove(request.getString("orderNo")))) {
                    throw new IllegalArgumentException("认证订单不存在");
                }
                customer.put("taobaoVerified", true);
                return "认证成功";
            }
            default:
                throw new IllegalArgumentException("未知接口 " + path);
        }
    }

    private JSONObject customer(JSONObject request) {
        JSONObject customer = customers.get(request.getString("customerId"));
        if (customer == null) {
            throw new IllegalArgumentException("客户不存在");
        }
        return customer;
    }

    private JSONObject order(JSONObject request) {
        JSONObject order = orders.get(request.getInteger("orderId"));
        if (order == null || !order.getString("customerId").equals(customer(request).getString("customerId"))) {
            throw new IllegalArgumentException("订单不存在");
        }
        return order;
    }

    private JSONObject orderInLoan(JSONObject request) {
        JSONObject order = order(request);
        if (order.getIntValue("orderStatus") != 5) {
            throw new IllegalArgumentException("订单不在借款中");
        }
        return order;
    }

    /** repaymentType 1: the buy-back price; otherwise interest + service charge + detention money. */
    private static String amount(JSONObject order, int repaymentType) {
        double amount = repaymentType == 1 ? order.getDoubleValue("buyBackPrice")
                : order.getDoubleValue("interest") + order.getDoubleValue("serviceCharge") + order.getDoubleValue("detentionMoeny");
        return String.format(Locale.US, "%.2f", amount);
    }

    /** Full payment ends the order; a renewal moves its due date on by its lease days. Answers the time paid. */
    private static String settle(JSONObject order, int repaymentType) {
        if (repaymentType == 1) {
            order.put("orderStatus", 6);
        } else {
            order.put("overdueTime", LocalDate.parse(order.getString("overdueTime")).plusDays(order.getIntValue("leaseTime")).toString());
        }
        order.put("overdue", 0);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
