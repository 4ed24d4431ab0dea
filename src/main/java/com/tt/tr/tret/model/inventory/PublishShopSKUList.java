/*
 * Wraps the category-with-items entries in a list that starts empty, not null.
 */
package com.tt.tr.tret.model.inventory;

import java.util.ArrayList;

/** Response of getPostPublishShopSKUList. */
public class PublishShopSKUList {
    public ArrayList<PublishShopSKUItem> publishList = new ArrayList<>();
}
