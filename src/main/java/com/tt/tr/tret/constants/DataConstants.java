package com.tt.tr.tret.constants;

/**
 * Shop marker choices of NewShopCreateFragment. Position 0 of markerNames is the spinner's
 * placeholder, so markerValues runs one index behind: markerNames[i] is the shop type sent
 * with the marker code markerValues[i - 1].
 */
public class DataConstants {

    public static String[] markerNames = {
            "Select Shop Marker",
            "Grocery",
            "Vegetables & Fruits",
            "Dairy",
            "Bakery",
            "Meat & Fish",
            "Pharmacy",
            "Restaurant",
            "Stationery",
            "Electronics",
            "Clothing",
            "Other"
    };

    public static String[] markerValues = {
            "GROCERY",
            "VEGETABLE",
            "DAIRY",
            "BAKERY",
            "MEAT",
            "PHARMACY",
            "RESTAURANT",
            "STATIONERY",
            "ELECTRONICS",
            "CLOTHING",
            "OTHER"
    };
}
