package com.dorvevik.tonicapp.feature.medicinemart.model.medicine;

import com.google.gson.annotations.SerializedName;

/**
 * A medicine from the pharmacy search, and a cart line once chosen. Two medicines are equal when
 * their product ids are, so the cart holds each product once.
 */
public class Medicine {
    @SerializedName("product_id")
    private String productId;
    @SerializedName("product_name")
    private String productName;
    private Double price;
    private Integer stock;
    private String type;
    private String sku;
    private int quantity = 1;

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public Double getPrice() {
        return price;
    }

    public Integer getStock() {
        return stock;
    }

    public String getType() {
        return type;
    }

    public String getSku() {
        return sku;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Medicine && productId != null && productId.equals(((Medicine) o).productId);
    }

    @Override
    public int hashCode() {
        return productId == null ? 0 : productId.hashCode();
    }
}
