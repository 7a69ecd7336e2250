/*
 * Report menu with two tappable rows: one opens Top100 directly, the other clears the stored
 * recent sales and opens RecentSales.
 */
package com.TelreDor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

public class Reports extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reports);

        SetupLinks();
    }

    private void SetupLinks() {
        final LinearLayout llTopEarners = (LinearLayout) findViewById(R.id.llReportTopEarners);
        llTopEarners.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Reports.this, Top100.class);
                Reports.this.startActivity(intent);
            }
        });

        LinearLayout llRecentSales = (LinearLayout) findViewById(R.id.llReportRecentSales);
        llRecentSales.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The recent sales held by TelreDor are reset to null before each launch; Top100
                // gets no such reset.
                TelreDor.setCurrentUserRecentSales(null);

                Intent intent = new Intent(Reports.this, RecentSales.class);
                Reports.this.startActivity(intent);
            }
        });
    }
}
