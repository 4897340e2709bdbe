/*
 * Gson-mapped pair for adding an order: a quantity held as a string under "pro_qty" and an integer
 * under "product".
 */
package com.org.euroapp.model.AddOrder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddProductData {

    @Expose
    @SerializedName("pro_qty")
    private String proQty;
    @Expose
    @SerializedName("product")
    private Integer product;

    public String getProQty() {
        return proQty;
    }

    public void setProQty(String proQty) {
        this.proQty = proQty;
    }

    public Integer getProduct() {
        return product;
    }

    public void setProduct(Integer product) {
        this.product = product;
    }

}
