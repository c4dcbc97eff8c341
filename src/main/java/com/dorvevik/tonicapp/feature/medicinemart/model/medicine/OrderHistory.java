/*
 * A Gson model of one medicine order. SerializedName maps the server's snake_case keys to the
 * fields. All amounts and dates stay strings, so any arithmetic or formatting happens elsewhere.
 * The order's lines are nested under order_details. status is the only field with a setter, so it
 * can change after parsing.
 */
package com.dorvevik.tonicapp.feature.medicinemart.model.medicine;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One medicine order as the order history returns it. Amounts are kept as the server's strings.
 */
public class OrderHistory {
    /**
     * The order has three separate ids. OrderHistoryAdapter shows display_id, falling back to id,
     * and uses order_id for cancelling.
     */
    private String id;
    @SerializedName("display_id")
    private String displayId;
    @SerializedName("order_id")
    private String orderId;
    private String status;
    private String total;
    @SerializedName("discount_value")
    private String discountValue;
    @SerializedName("payable_value")
    private String payableValue;
    @SerializedName("delivery_fee")
    private String deliveryFee;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("order_details")
    private OrderDetails orderDetails;
    /**
     * Gson leaves this null when the key is absent from the JSON.
     */
    private List<String> prescription;

    public String getId() {
        return id;
    }

    public String getDisplayId() {
        return displayId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The only mutator. It lets a caller change the status in place without fetching the order
     * again.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getTotal() {
        return total;
    }

    public String getDiscountValue() {
        return discountValue;
    }

    public String getPayableValue() {
        return payableValue;
    }

    public String getDeliveryFee() {
        return deliveryFee;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public OrderDetails getOrderDetails() {
        return orderDetails;
    }

    public List<String> getPrescription() {
        return prescription;
    }

    public static class OrderDetails {
        /**
         * The initialiser runs in Gson's no-argument construction, so a missing "products" key
         * leaves an empty list. orderDetails itself is null when "order_details" is absent.
         */
        private List<Product> products = new ArrayList<>();

        public List<Product> getProducts() {
            return products;
        }
    }

    /** One line of an order, in the shape the checkout sent it. */
    public static class Product {
        /**
         * The fields are kept as the server's strings. MedicineOrderProductAdapter shows name, qty
         * and subtotal without changing them.
         */
        private String name;
        private String qty;
        private String subtotal;

        public String getName() {
            return name;
        }

        public String getQty() {
            return qty;
        }

        public String getSubtotal() {
            return subtotal;
        }
    }
}
