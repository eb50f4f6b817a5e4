/*
 * Serializable order as the client receives it. The order number, status, money totals and times
 * are all strings, and address, products, logistics and after-sale data are nested, each of the
 * last three wrapped in a bean with a data field. Only status and end_time have setters, so the
 * client can change only the status and its own countdown end. Every nested type is also
 * Serializable, which writing a whole order requires, because Java serialization fails on any
 * reachable non-Serializable field.
 */
package com.calnelor.fashionstore.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单
 */
public class OrderInfo implements Serializable {
    private String order_no;
    /**
     * numeric string, e.g. "-1" cancelled, "1" unpaid, "3" paid, "4" shipped
     */
    private String status;
    /**
     * Money values are strings that this class never parses, so formatting and arithmetic are left
     * to the caller.
     */
    private String product_amount_total;
    private String order_amount_total;
    private String logistics_fee;
    private String created_at;
    /**
     * seconds left to pay
     */
    private String expire_date;
    private String pay_at;
    private String pay_channel;
    private String cancel_at;
    /**
     * client side: end of the payment countdown in ms, -1 until computed
     */
    private long end_time = -1;
    private AddressInfo address;
    /**
     * Each of these three is reached through its bean's data field, e.g. getProducts().getData()
     * for the product lines.
     */
    private ProductsBean products;
    private OrderLogisticsBean orderLogistics;
    private OrderArtificialBean orderArtificial;

    public String getOrder_no() {
        return order_no;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProduct_amount_total() {
        return product_amount_total;
    }

    public String getOrder_amount_total() {
        return order_amount_total;
    }

    public String getLogistics_fee() {
        return logistics_fee;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public String getPay_at() {
        return pay_at;
    }

    public String getPay_channel() {
        return pay_channel;
    }

    public String getCancel_at() {
        return cancel_at;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public AddressInfo getAddress() {
        return address;
    }

    public ProductsBean getProducts() {
        return products;
    }

    public OrderLogisticsBean getOrderLogistics() {
        return orderLogistics;
    }

    public OrderArtificialBean getOrderArtificial() {
        return orderArtificial;
    }

    public static class ProductsBean implements Serializable {
        private List<OrderProductInfo> data;

        public List<OrderProductInfo> getData() {
            return data;
        }

        /**
         * One ordered line: picture, name, unit price, quantity, sku parameters and sku id.
         */
        public static class OrderProductInfo implements Serializable {
            private ImageInfo product_picture_url;
            private String product_name;
            private String product_price;
            /**
             * numeric string
             */
            private String number;
            private ExtParametersBean ext_parameters;
            private String product_sku_id;

            public ImageInfo getProduct_picture_url() {
                return product_picture_url;
            }

            public String getProduct_name() {
                return product_name;
            }

            public String getProduct_price() {
                return product_price;
            }

            public String getNumber() {
                return number;
            }

            public ExtParametersBean getExt_parameters() {
                return ext_parameters;
            }

            public String getProduct_sku_id() {
                return product_sku_id;
            }

            /**
             * Adds one to number, or takes one off when isadd is false.
             */
            public void editNums_in_cart(boolean isadd) {
                // Parses number as a decimal int, adds or subtracts one and stores the result back
                // as a string, so "2" becomes "3" or "1". A null or non-numeric value makes
                // parseInt throw NumberFormatException, and nothing stops a decrement from "0"
                // giving "-1".
                number = String.valueOf(Integer.parseInt(number) + (isadd ? 1 : -1));
            }

            /**
             * The sku data stays one string; this class does not split it into attributes.
             */
            public static class ExtParametersBean implements Serializable {
                private String sku_data;

                public String getSku_data() {
                    return sku_data;
                }
            }
        }
    }

    public static class OrderLogisticsBean implements Serializable {
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean implements Serializable {
            private String logistics_name;
            private String express_no;
            /**
             * Tracking entries in the order the list holds them, each a LogisticsResultInfo with a
             * time and text.
             */
            private List<LogisticsResultInfo> logistics_result;

            public String getLogistics_name() {
                return logistics_name;
            }

            public String getExpress_no() {
                return express_no;
            }

            public List<LogisticsResultInfo> getLogistics_result() {
                return logistics_result;
            }
        }
    }

    public static class OrderArtificialBean implements Serializable {
        /**
         * This after-sale record's own order field wraps an OrderInfo again, so the two types nest
         * inside each other.
         */
        private OrderServiceInfo data;

        public OrderServiceInfo getData() {
            return data;
        }
    }
}
