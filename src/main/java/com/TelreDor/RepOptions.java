/*
 * Menu screen whose buttons and images each pick a rep list to show. Almost every control stores a
 * distinct key string in the shared static TelreDor.currentRepView and then calls LoadReps, which
 * clears the cached reps and opens Reps. The sponsor button is the exception and opens Upline
 * without touching the key. All listeners are wired once in onCreate after the layout is set.
 */
package com.TelreDor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class RepOptions extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rep_options);

        // Runs after setContentView because every control is looked up by id from that layout.
        SetupLinks();
    }


    /**
     * Keys are set just before each launch, so the last control tapped decides the value held in
     * currentRepView.
     */
    private void SetupLinks() {
        // The three team buttons store team_sales_activity, team_all and team_new.
        final Button btnTeamSalesActivity = (Button) findViewById(R.id.btnTeamSalesActivity);
        btnTeamSalesActivity.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TelreDor.currentRepView = "team_sales_activity";
                LoadReps();
            }
        });

        final Button btnTeamAll = (Button) findViewById(R.id.btnTeamAll);
        btnTeamAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TelreDor.currentRepView = "team_all";
                LoadReps();
            }
        });

        final Button btnTeamNew = (Button) findViewById(R.id.btnTeamNew);
        btnTeamNew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TelreDor.currentRepView = "team_new";
                LoadReps();
            }
        });

        // Opens the sponsor screen directly; currentRepView and the cached reps keep their
        // previous values.
        final Button btnSponsor = (Button) findViewById(R.id.btnSponsor);
        btnSponsor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(RepOptions.this, Upline.class);
                RepOptions.this.startActivity(intent);
            }
        });


        // The five level images store keys of the form level_ followed by bronze, silver, gold,
        // goldplus or director.
        final ImageView ivRepLevelBronze = (ImageView) findViewById(R.id.ivRepLevelBronze);
        ivRepLevelBronze.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TelreDor.currentRepView = "level_bronze";
                LoadReps();
            }
        });

        final ImageView ivRepLevelSilver = (ImageView) findViewById(R.id.ivRepLevelSilver);
        ivRepLevelSilver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TelreDor.currentRepView = "level_silver";
                LoadReps();
            }
        });

        final ImageView ivRepLevelGold = (ImageView) findViewById(R.id.ivRepLevelGold);
        ivRepLevelGold.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TelreDor.currentRepView = "level_gold";
                LoadReps();
            }
        });

        final ImageView ivRepLevelGoldPlus = (ImageView) findViewById(R.id.ivRepLevelGoldPlus);
        ivRepLevelGoldPlus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TelreDor.currentRepView = "level_goldplus";
                LoadReps();
            }
        });

        final ImageView ivRepLevelDirector = (ImageView) findViewById(R.id.ivRepLevelDirector);
        ivRepLevelDirector.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TelreDor.currentRepView = "level_director";
                LoadReps();
            }
        });

        // The progress images store progress_bronze, progress_silver and progress_gold, distinct
        // from the level keys above.
        final ImageView ivProgressBronze = (ImageView) findViewById(R.id.ivProgressBronze);
        ivProgressBronze.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TelreDor.currentRepView = "progress_bronze";
                LoadReps();
            }
        });

        final ImageView ivProgressSilver = (ImageView) findViewById(R.id.ivProgressSilver);
        ivProgressSilver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TelreDor.currentRepView = "progress_silver";
                LoadReps();
            }
        });

        final ImageView ivProgressGold = (ImageView) findViewById(R.id.ivProgressGold);
        ivProgressGold.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TelreDor.currentRepView = "progress_gold";
                LoadReps();
            }
        });

        // The two app buttons store app_activity and app_whoneeds.
        final Button btnAppShareActivity = (Button) findViewById(R.id.btnAppShareActivity);
        btnAppShareActivity.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TelreDor.currentRepView = "app_activity";
                LoadReps();
            }
        });

        final Button btnAppWhoNeeds = (Button) findViewById(R.id.btnAppWhoNeeds);
        btnAppWhoNeeds.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TelreDor.currentRepView = "app_whoneeds";
                LoadReps();
            }
        });

        // The achievement images store achievement_firstita, achievement_firstrep and
        // achievement_2020.
        final ImageView ivAchievementsFirstITA = (ImageView) findViewById(R.id.ivAchievementsFirstITA);
        ivAchievementsFirstITA.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TelreDor.currentRepView = "achievement_firstita";
                LoadReps();
            }
        });

        final ImageView ivAchievementsFirstRep = (ImageView) findViewById(R.id.ivAchievementsFirstRep);
        ivAchievementsFirstRep.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TelreDor.currentRepView = "achievement_firstrep";
                LoadReps();
            }
        });

        final ImageView ivAchievements2020 = (ImageView) findViewById(R.id.ivAchievements2020);
        ivAchievements2020.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TelreDor.currentRepView = "achievement_2020";
                LoadReps();
            }
        });
    }
    /**
     * Clears the shared reps held by TelreDor before starting Reps, so each launch from this
     * screen begins with no rep list stored, whatever key was chosen.
     */
    private void LoadReps() {
        TelreDor.setCurrentReps(null);

          Intent intent = new Intent(this, Reps.class);
        this.startActivity(intent);
    }


}
