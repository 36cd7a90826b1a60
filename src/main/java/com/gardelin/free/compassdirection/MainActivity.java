/*
 * Shows a compass screen: it sizes the compass image area, hands itself to CompassListener, which
 * rotates the image and sets the direction text through getImgCompass and setNameDirect, and loads
 * a banner ad. Sensors are started in onStart and stopped in onStop. A launch counter kept through
 * AssetsHelper in the "SETTING_APP" preferences drives a rating prompt, and the info and store
 * buttons open dialogs that share the dialogNotify field. AssetsHelper.init and
 * CompassListener.init in onCreate must run before onStart, which reads both.
 */
package com.gardelin.free.compassdirection;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.gardelin.free.compassdirection.Helpers.AssetsHelper;
import com.gardelin.free.compassdirection.Helpers.CompassListener;

/**
 * Điểm bắt đầu của ứng dụng
 * */
public class MainActivity extends AppCompatActivity {
    private ImageButton mBtnInfo;
    private ImageButton mBtnStore;
    private TextView mTextCoordinate;
    /**
     * Target of CompassListener's rotation animations; setGUI must find it before onStart starts
     * the sensors.
     */
    private ImageView imgCompass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // khoi tao ASSEST
        AssetsHelper.init(getSharedPreferences("SETTING_APP", Context.MODE_PRIVATE));
        // init gui
        setGUI();
        // lang nghe su kien
        CompassListener.init(this);
        // su kien
        setEvent();
        // kiem tra thiet bi co ho tro la ban khong
        if (!CompassListener.getInstance().hasSensor()) {
            // Without a heading source the app cannot work, so the dialog offers only shutting
            // down; storing 13 in the counter also keeps the rating prompt from ever appearing.
            dialogNotify = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.notify_device_not_support))
                    .setPositiveButton(R.string.shutdown_app, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AssetsHelper.setInt("count_Open", 13);
                            dialogNotify.dismiss();
                            System.exit(0);
                        }
                    })
                    .show();
            // Touching outside only closes the dialog, leaving the app running without compass
            // updates.
            dialogNotify.setCanceledOnTouchOutside(true);
        }
        // init ADS
        MobileAds.initialize(getApplicationContext(), getString(R.string.id_app_ads));
        // Loads one banner into the layout's adView with a default request after the ads SDK is
        // initialised.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void setGUI() {
        RelativeLayout boxLayout = findViewById(R.id.box_imageCompass);
        // lay size man hinh
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // load not dieu huong
        imgCompass = findViewById(R.id.id_labanImage);
        mTextCoordinate = findViewById(R.id.id_textCoordinate);
        mBtnInfo = findViewById(R.id.id_infoBtn);
        mBtnStore = findViewById(R.id.id_storeBtn);
        // set hinh la ban
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) boxLayout.getLayoutParams();
        // The compass box is a square 50 px narrower than the screen width, e.g. a 1080 px wide
        // screen gives 1030 x 1030, centred horizontally and placed 10 dp below the direction
        // text.
        relativeParams.width = relativeParams.height = size.x - 50;
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeParams.setMargins(0, convertDptoPx(10), 0, 0);
        relativeParams.addRule(RelativeLayout.BELOW, R.id.id_textCoordinate);
        boxLayout.setLayoutParams(relativeParams);
    }

    // lang nghe su kien
    private void setEvent() {
        mBtnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfo();
            }
        });
        mBtnStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToStore();
            }
        });
    }

    // chuyen dp sang px hoat dong tuong tu dp
    public int convertDptoPx(float dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Uses the 160 dpi baseline, e.g. 10 dp at 480 dpi gives 10 * 3 = 30 px. The int cast
        // truncates any fraction.
        return (int) (dp * (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    // lay hinh la ban de xoay
    public ImageView getImgCompass() {
        // Called by CompassListener on every successful sensor event to start the next rotation.
        return this.imgCompass;
    }

    // set ten huong
    public void setNameDirect(String mText) {
        // Called by CompassListener at most once per 300 ms with text such as "30 - East North".
        mTextCoordinate.setText(mText);
    }

    /**
     * Shared by every dialog this activity opens; each button handler dismisses whichever dialog
     * the field holds at that moment, which is the one most recently assigned.
     */
    private Dialog dialogNotify;

    // su kien xem cac ung dung khac tren CH PLay
    private void goToStore() {
        // Asks before leaving the app for the store's developer page; touching outside cannot
        // cancel this dialog.
        dialogNotify = new AlertDialog.Builder(this)
                .setMessage(R.string.ques_visit_store)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogNotify.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogNotify.dismiss();
                    }
                })
                .show();
        dialogNotify.setCanceledOnTouchOutside(false);
    }

    //show dialog hướng dẫn người dùng
    private void showInfo() {
        // Shows the usage text; unlike the other dialogs, this one keeps the default outside-touch
        // behaviour.
        dialogNotify = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.text_info))
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogNotify.dismiss();
                    }
                })
                .show();
    }

    // start app
    @Override
    public void onStart() {
        super.onStart();
        CompassListener.getInstance().start();
        // The counter starts at 0 and rises by one on each start until it reaches 12, where the
        // prompt shows instead. OK stores 13, which stops both the prompt and the counting; Cancel
        // resets it to 0, so the prompt returns after 12 more starts. Closing the dialog with back
        // leaves 12, so the prompt shows again on the next start.
        int count = AssetsHelper.getInt("count_Open", 0);
        if (count == 12) {
            dialogNotify = new AlertDialog.Builder(this)
                    .setMessage(R.string.vote_app)
                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AssetsHelper.setInt("count_Open", 13);
                            dialogNotify.dismiss();
                            // The market scheme opens the store app; if no activity handles it,
                            // the same listing is opened as a web address instead.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + getPackageName())));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AssetsHelper.setInt("count_Open", 0);
                            dialogNotify.dismiss();
                        }
                    })
                    .show();
            dialogNotify.setCanceledOnTouchOutside(false);
        } else if (count < 13) {
            AssetsHelper.setInt("count_Open", count + 1);
        }
    }

    // stop
    @Override
    public void onStop() {
        // Unregisters every sensor while the activity is hidden; onStart registers them again.
        CompassListener.getInstance().stop();
        super.onStop();
    }
}
