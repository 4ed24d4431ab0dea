/*
 * Shows the demand of one route, passed in the launching intent under "routeDemand". The toolbar
 * title is the route name and the subtitle is the order count. Each product's total quantity
 * becomes a padded text line in a vertical container, and a single placeholder line is added when
 * there are no products. Any failure while filling the screen, such as a missing extra, is printed
 * and leaves the screen partly filled.
 */
package com.tt.tr.tret.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tt.tr.tret.R;
import com.tt.tr.tret.model.demand.RouteDemand;
import com.tt.tr.tret.model.demand.SKUDemand;

/**
 * The demand of one delivery route (extra "routeDemand"): how many orders it serves and the total
 * quantity of each product they need.
 */
public class RouteDemandDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_demand_detail);
        try {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar_route_demand_detail));
            // The toolbar is installed first so that getSupportActionBar returns it. The up arrow
            // enabled here is handled in onOptionsItemSelected.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            RouteDemand routeDemand = (RouteDemand) getIntent().getSerializableExtra("routeDemand");
            // Concatenating with "" turns a null route name into the text "null" instead of
            // throwing.
            getSupportActionBar().setTitle("" + routeDemand.routeName);
            getSupportActionBar().setSubtitle("Orders : " + routeDemand.orderCount);
            LinearLayout items = findViewById(R.id.routeDemandDetailItems);
            // With an empty list the loop below adds nothing, so the placeholder is the only line
            // shown.
            if (routeDemand.skuDemandList.isEmpty()) {
                addLine(items, "No products to deliver.");
            }
            for (SKUDemand demand : routeDemand.skuDemandList) {
                addLine(items, demand.name + " : " + demand.qunt + " " + demand.unit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each row is built in code: a TextView with 8 pixels of padding on every side, appended to
     * the end of the container, so lines appear in call order.
     */
    private void addLine(LinearLayout items, String text) {
        TextView line = new TextView(this);
        line.setPadding(8, 8, 8, 8);
        line.setText(text);
        items.addView(line);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate, and finishing closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
