/*
 * Drives the shop server for the order tests. call form-encodes name/value pairs, sends them
 * through Host.call with a user's token, and returns the JSON reply's data member, throwing when
 * the reply starts with "!". post, status and service are thin wrappers over call. unpaid creates
 * an order, adds an address and confirms the order with that address. paid, shipped and completed
 * each call the previous helper and then advance the order with ApiServer, so every later state
 * passes through each earlier one in order.
 */
package com.calnelor.fashionstore.order;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import fashionstore.host.ApiServer;
import fashionstore.host.Host;

/** Orders and collections made through the server's own routes with a user's token. */
class Orders {

    /** POSTs a form (name, value, ...) and gives the reply's data. */
    static JsonElement post(String token, String path, String... form) {
        // form alternates names and values. An odd count makes the last name's value lookup throw
        // ArrayIndexOutOfBoundsException.
        return call("POST", token, path, form);
    }

    /** An order's status as the server has it now. */
    static String status(String token, String orderNo) {
        // OrdersTest reads "-1" here after a cancel and "4" once an order has shipped.
        return call("GET", token, "orders/" + orderNo).getAsJsonObject().get("status").getAsString();
    }

    /** An order's after-sales request as the server has it now. */
    static JsonObject service(String token, String orderNo) {
        return call("GET", token, "orders/" + orderNo + "?include=orderArtificial").getAsJsonObject()
                .getAsJsonObject("orderArtificial").getAsJsonObject("data");
    }

    private static JsonElement call(String method, String token, String path, String... form) {
        try {
            StringBuilder body = new StringBuilder();
            // Each pair is URL-encoded as UTF-8 and the pairs are joined with "&". For example,
            // ("collect", "1", "product_id", "1") gives collect=1&product_id=1. With no pairs the
            // body is empty, as it is for the GET calls.
            for (int i = 0; i < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            String reply = Host.call(method, path, body.toString(), token);
            // A refused call fails here, naming its path, rather than later at a missing data
            // member.
            if (reply.startsWith("!")) {
                throw new IllegalStateException(path + ": " + reply);
            }
            return new JsonParser().parse(reply).getAsJsonObject().get("data");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An unpaid order (status 1) of the given skus, one of each, sent to a Shanghai address. */
    static String unpaid(String token, String... skus) {
        String[] form = new String[skus.length * 2];
        for (int i = 0; i < skus.length; i++) {
            // Each sku gets one amount entry; skus 201 and 301 give a four-element form.
            form[2 * i] = "sku_items[" + skus[i] + "][amount]";
            form[2 * i + 1] = "1";
        }
        String no = post(token, "orders", form).getAsJsonObject().get("order_no").getAsString();
        JsonObject address = post(token, "addresses", "province", "上海市", "city", "上海市", "district", "徐汇区",
                "address", "武康路1号", "contact_name", "王芳", "contact_phone", "13800000001").getAsJsonObject();
        // Confirming binds the new address to the order. Every call adds another address rather
        // than reusing one.
        post(token, "orders/" + no + "/confirmation", "address_id", address.get("id").getAsString());
        return no;
    }

    static String paid(String token, String... skus) {
        String no = unpaid(token, skus);
        // Alipay is why OrdersTest expects 支付宝 in a paid order's detail.
        ApiServer.markPaid(no, "alipay");
        return no;
    }

    static String shipped(String token, String... skus) {
        String no = paid(token, skus);
        // OrdersTest's detail and logistics checks read this carrier and tracking number back.
        ApiServer.markShipped(no, "顺丰速运", "SF1234567890");
        return no;
    }

    static String completed(String token, String... skus) {
        String no = shipped(token, skus);
        ApiServer.markCompleted(no);
        return no;
    }
}
