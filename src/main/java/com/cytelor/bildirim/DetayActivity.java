/*
 * Shows one stored notification in full inside a collapsing app bar. onCreate binds the views,
 * sets up the toolbar and parallax, then reads the record chosen by ListAdapter.kac from the
 * "bildirimler" store and fills in the color, titles, body, time and optional image. Records are
 * separated by "----" and hold prefixed lines: RandID, Zaman, UstBaslik, AltBaslik, BildirimTip,
 * BildirimText and Resimler, at indexes 0 to 6. As the bar collapses, onOffsetChanged turns the
 * scroll into a fraction and fades the title container out and the toolbar title in. Two flags
 * keep each fade from restarting.
 */
package com.cytelor.bildirim;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

public class DetayActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener {

    private static final int ALPHA_ANIMATIONS_DURATION              = 200;
    /**
     * Both thresholds are fractions of the total scroll range, and initParallaxValues also uses
     * them as parallax multipliers.
     */
    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR    = 0.9f;
    private static final float PERCENTAGE_TO_HIDE_TITLE_DETAILS     = 0.3f;

    /**
     * These flags mirror the current faded state, so each handler starts an animation only when a
     * threshold is crossed. They start out matching the initial screen: title hidden, container
     * shown.
     */
    private boolean mIsTheTitleVisible          = false;
    private boolean mIsTheTitleContainerVisible = true;

    private LinearLayout mTitleContainer;
    private TextView mTitle;
    private AppBarLayout mAppBarLayout;
    private Toolbar mToolbar;

    private FrameLayout mFrameParallax;
    private ImageView mImageparallax;

    /**
     * Sets the window's fullscreen flag, which hides the status bar while this activity is shown.
     */
    public void HideStatusbar(){
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detaylay);


        // The views must be bound before the lines below touch mToolbar, mTitle or the parallax
        // views.
        bindActivity();

        // Clears the toolbar's own title, because the record's title goes into mTitle instead.
        mToolbar.setTitle("");


        setSupportActionBar(mToolbar);
        // A zero-duration fade to invisible makes mTitle start hidden, matching mIsTheTitleVisible
        // being false; fill-after keeps its alpha at 0.
        startAlphaAnimation(mTitle, 0, View.INVISIBLE);

        mAppBarLayout.addOnOffsetChangedListener(this);




        initParallaxValues();

        HideStatusbar();

        try {
            // Trimming removes the newlines around each "----" separator, so splitting a record by
            // newline puts its first field at index 0.
            String[] kayitlar = (MainActivity.oku("bildirimler").split("----"));
            for(int i=0;i<kayitlar.length;i++) {
                kayitlar[i] = kayitlar[i].trim();
            }

            // ListAdapter.kac is the position of the last tapped row, used directly as the record
            // index. The record needs at least seven lines, because indexes up to 6 are read
            // below.
            String[] satirlar = kayitlar[ListAdapter.kac].split("\n");

            for(int i=0;i<satirlar.length;i++) {
                satirlar[i] = satirlar[i].trim();
            }

            CircleImageView circle = (CircleImageView) findViewById(R.id.circle);

            if(satirlar[4].contains("BildirimTip:k")){
                circle.setImageResource(R.drawable.kirmizi);
                mToolbar.setBackgroundColor(getResources().getColor(R.color.kirmizi));
                mFrameParallax.setBackgroundColor(getResources().getColor(R.color.kirmizi));
                mImageparallax.setBackgroundColor(getResources().getColor(R.color.kirmizi));
            }
            else if(satirlar[4].contains("BildirimTip:t")){
                circle.setImageResource(R.drawable.turuncu);
                mToolbar.setBackgroundColor(getResources().getColor(R.color.turuncu));
                mFrameParallax.setBackgroundColor(getResources().getColor(R.color.turuncu));
                mImageparallax.setBackgroundColor(getResources().getColor(R.color.turuncu));
            }
            else if(satirlar[4].contains("BildirimTip:s")){
                circle.setImageResource(R.drawable.sari);
                mToolbar.setBackgroundColor(getResources().getColor(R.color.sari));
                mFrameParallax.setBackgroundColor(getResources().getColor(R.color.sari));
                mImageparallax.setBackgroundColor(getResources().getColor(R.color.sari));
            }
            // The same top title goes to both the collapsed toolbar title and the expanded header.
            mTitle.setText(satirlar[2].replaceAll("UstBaslik:",""));

            TextView ustbas = (TextView) findViewById(R.id.ustbas);
            ustbas.setText(satirlar[2].replaceAll("UstBaslik:",""));

            TextView altbas = (TextView) findViewById(R.id.altbas);
            altbas.setText(satirlar[3].replaceAll("AltBaslik:",""));

            TextView textbil = (TextView) findViewById(R.id.textbil);
            // "Zaman:" holds date and time separated by a space
            String[] kir = satirlar[1].replaceAll("Zaman:", "").split(" ");

            // The body is treated as HTML and followed by a bold line with the time first, then
            // the date, separated by three non-breaking spaces. For "Zaman:D T", kir[0] is D and
            // kir[1] is T, giving "<br><b>T&nbsp;&nbsp;&nbsp;D</b>". Zaman must contain a space so
            // that kir has two parts.
            String s = satirlar[5].replaceAll("BildirimText:","") + "<br><b>" + kir[1] + "&nbsp;&nbsp;&nbsp;" + kir[0] + "</b>";

            textbil.setText(Html.fromHtml(s));
            if(satirlar[6].contains(".jpg") || satirlar[6].contains(".png"))
            Picasso.with(getApplicationContext())
                    .load(satirlar[6].replaceAll("Resimler:", ""))
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(mImageparallax);
            } catch (IOException e) {
                    // A read failure is only logged, and the screen keeps whatever was set before
                    // the failure.
                    e.printStackTrace();

            }


    }

    private void bindActivity() {
        mToolbar                = (Toolbar) findViewById(R.id.main_toolbar);
        mTitle                  = (TextView) findViewById(R.id.main_textview_title);
        mTitleContainer         = (LinearLayout) findViewById(R.id.main_linearlayout_title);
        mAppBarLayout           = (AppBarLayout) findViewById(R.id.main_appbar);

        mImageparallax          = (ImageView) findViewById(R.id.main_imageview_placeholder);
        mFrameParallax          = (FrameLayout) findViewById(R.id.main_framelayout_title);
    }

    /**
     * Sets CollapsingToolbarLayout parallax multipliers of 0.9 for the image and 0.3 for the title
     * frame. The casts require both views to be direct children of a CollapsingToolbarLayout.
     */
    private void initParallaxValues() {
        CollapsingToolbarLayout.LayoutParams imageParallaxLp =
                (CollapsingToolbarLayout.LayoutParams) mImageparallax.getLayoutParams();

        CollapsingToolbarLayout.LayoutParams frameParallaxLp =
                (CollapsingToolbarLayout.LayoutParams) mFrameParallax.getLayoutParams();

        imageParallaxLp.setParallaxMultiplier(PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR);
        frameParallaxLp.setParallaxMultiplier(PERCENTAGE_TO_HIDE_TITLE_DETAILS);

        mImageparallax.setLayoutParams(imageParallaxLp);
        mFrameParallax.setLayoutParams(frameParallaxLp);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // getTotalScrollRange is the full collapse distance, and offset runs from 0 down to its
        // negative. So percentage goes from 0 when expanded to 1 when collapsed: with a range of
        // 400 and an offset of -360 it is 0.9, which hides the container and shows the toolbar
        // title.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(offset) / (float) maxScroll;

        handleAlphaOnTitle(percentage);
        handleToolbarTitleVisibility(percentage);
    }

    /**
     * Fades mTitle in once percentage reaches 0.9 and out when it drops below that. The flag check
     * means repeated offsets on the same side start no new animation.
     */
    private void handleToolbarTitleVisibility(float percentage) {
        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {

            if(!mIsTheTitleVisible) {
                startAlphaAnimation(mTitle, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleVisible = true;
            }

        } else {

            if (mIsTheTitleVisible) {
                startAlphaAnimation(mTitle, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleVisible = false;
            }
        }
    }

    /**
     * Fades the title container out once the collapse reaches 0.3 and back in below it, guarded
     * the same way by mIsTheTitleContainerVisible.
     */
    private void handleAlphaOnTitle(float percentage) {
        if (percentage >= PERCENTAGE_TO_HIDE_TITLE_DETAILS) {
            if(mIsTheTitleContainerVisible) {
                startAlphaAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleContainerVisible = false;
            }

        } else {

            if (!mIsTheTitleContainerVisible) {
                startAlphaAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleContainerVisible = true;
            }
        }
    }

    /**
     * Fades v from transparent to opaque for VISIBLE, and from opaque to transparent for any other
     * value. setFillAfter keeps the final alpha; the view's visibility property itself is never
     * changed.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }
}
