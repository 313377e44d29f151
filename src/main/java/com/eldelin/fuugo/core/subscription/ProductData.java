/*
 * Keeps one product's fields unchanged after construction and carries them between components
 * either as a Parcelable or by Java serialization. Getters return the stored values as they are,
 * isConsumable derives its answer from the type text, and the parcel form writes the fields in a
 * fixed order that createFromParcel reads back in the same order.
 */
package com.eldelin.fuugo.core.subscription;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A product the user can buy in the shop, taken from a CSM subscription: its Play Store SKU, its
 * pictures and page, whether the user has it (active) and until when, and its product type
 * ("type_auto_renewable_subscription", "type_non_renewing_subscription" or "type_consumable").
 */
public class ProductData implements Parcelable, Serializable {

    private final String sku;
    private final String imageUrl;
    private final String detailsUrl;
    private final long expiryMillis;
    private final boolean active;
    private final String type;

    public ProductData(String sku, String imageUrl, String detailsUrl, long expiryMillis, boolean active, String type) {
        this.sku = sku;
        this.imageUrl = imageUrl;
        this.detailsUrl = detailsUrl;
        this.expiryMillis = expiryMillis;
        this.active = active;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDetailsUrl() {
        return detailsUrl;
    }

    public long getExpiryMillis() {
        return expiryMillis;
    }

    /** True while the user's subscription of this product is active. */
    public boolean isPurchased() {
        return active;
    }

    public String getType() {
        return type;
    }

    public boolean isConsumable() {
        // The literal is the receiver, so a null type gives false instead of throwing; every other
        // type text also gives false.
        return "type_consumable".equals(type);
    }

    @Override
    public String toString() {
        return "ProductData@sku=" + sku + ", type=" + type + ", active=" + active;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the reads in createFromParcel: three strings, a long, an int, a
        // string; reordering one side alone shifts every later field.
        dest.writeString(sku);
        dest.writeString(imageUrl);
        dest.writeString(detailsUrl);
        dest.writeLong(expiryMillis);
        dest.writeInt(active ? 1 : 0);
        dest.writeString(type);
    }

    public static final Parcelable.Creator<ProductData> CREATOR = new Parcelable.Creator<ProductData>() {
        public ProductData createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads happen in the order they were
            // written; any non-zero int comes back as active.
            return new ProductData(in.readString(), in.readString(), in.readString(), in.readLong(),
                    in.readInt() != 0, in.readString());
        }

        public ProductData[] newArray(int size) {
            return new ProductData[size];
        }
    };
}
