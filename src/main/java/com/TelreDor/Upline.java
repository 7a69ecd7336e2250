/*
 * Fills one screen from the current user's sponsor and director data, once, in onCreate. The
 * layout must be set before SetupActionBar and SetupUI look up views. Each email, call or SMS
 * button gets a click handler only when its field is non-null and non-blank. Otherwise the button
 * is dimmed to half opacity and disabled. Handlers call TelreDor.getCurrentUser() again when
 * tapped rather than keeping the value seen at setup, and profile pictures load asynchronously
 * through Picasso before passing through DisplayProfileCircleImage.
 */
package com.TelreDor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Screen showing the current user's sponsor and director, with email, call and SMS buttons and
 * circular profile pictures. All values come from TelreDor.getCurrentUser().
 */
public class Upline extends AppCompatActivity
{

    MenuItem hideItem;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before SetupActionBar and SetupUI, because their findViewById calls search
        // this layout and would get null without it.
        setContentView(R.layout.upline);
        SetupActionBar();
        SetupUI();

    }

    private void SetupActionBar()
    {
        setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));
        // Valid only after setSupportActionBar above, which makes the toolbar the bar that
        // getSupportActionBar returns.
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_background));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void SetupUI()
    {
        TextView txtSponsorName = (TextView) findViewById(R.id.txtSponsorName);
        txtSponsorName.setText(TelreDor.getCurrentUser().SponsorFirstName + " " + TelreDor.getCurrentUser().SponsorLastName);
        TextView txtDirectorName = (TextView) findViewById(R.id.txtDirectorName);
        txtDirectorName.setText(TelreDor.getCurrentUser().DirectorFirstName + " " + TelreDor.getCurrentUser().DirectorLastName);

        ImageButton btnSponsorEmail = (ImageButton) findViewById(R.id.btnSponsorEmail);
        // The null test comes first because trim() on a null address would throw; an address of
        // only spaces, such as "  ", trims to "" and takes the disabled branch.
        if (TelreDor.getCurrentUser().SponsorEmailAddress != null)
        {
            if (!TelreDor.getCurrentUser().SponsorEmailAddress.trim().equals(""))
            {
                btnSponsorEmail.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            //email
                            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto", TelreDor.getCurrentUser().SponsorEmailAddress, null));
                            // The mailto URI from fromParts limits the chooser to apps that send
                            // to that address, and the address is read from the current user at
                            // tap time, not at setup.
                            startActivity(Intent.createChooser(i, getResources().getString(R.string.send_email)));
                        }
                        catch (Exception ex)
                        {
                            // Any exception from building or starting the intent is reported here
                            // instead of reaching the click dispatcher.
                            TelreDor.HandleError(ex, null);
                        }
                    }
                });
            }
            else
            {
                // Half opacity marks the button as unavailable and setEnabled(false) blocks taps;
                // no listener was attached in this branch.
                btnSponsorEmail.setAlpha(0.5f);
                btnSponsorEmail.setEnabled(false);
            }
        }
        else
        {
            btnSponsorEmail.setAlpha(0.5f);
            btnSponsorEmail.setEnabled(false);
        }

        ImageButton btnSponsorPhone = (ImageButton) findViewById(R.id.btnSponsorCall);
        ImageButton btnSponsorSms = (ImageButton) findViewById(R.id.btnSponsorSMS);

        // One phone number drives both the call and SMS buttons, so both become visible and wired
        // together or are both dimmed.
        if (TelreDor.getCurrentUser().SponsorPhoneNumber != null)
        {
            if (!TelreDor.getCurrentUser().SponsorPhoneNumber.trim().equals(""))
            {
                // Visibility is set only here; in the dimmed branches the buttons keep whatever
                // visibility the layout gives them.
                btnSponsorPhone.setVisibility(View.VISIBLE);
                btnSponsorSms.setVisibility(View.VISIBLE);

                btnSponsorPhone.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            //call
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + TelreDor.getCurrentUser().SponsorPhoneNumber));
                            // ACTION_DIAL opens the dialer with the number filled in and leaves
                            // placing the call to the user.
                            startActivity(intent);
                        }
                        catch (Exception ex)
                        {
                            TelreDor.HandleError(ex, null);
                        }
                    }

                });

                btnSponsorSms.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            //sms
                            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + TelreDor.getCurrentUser().SponsorPhoneNumber));
                            // ACTION_SENDTO with an sms: URI opens a messaging app addressed to
                            // the number, which is appended to the URI text as it stands.
                            startActivity(i);
                        }
                        catch (Exception ex)
                        {
                            TelreDor.HandleError(ex, null);
                        }
                    }
                });
            }
            else
            {
                btnSponsorPhone.setAlpha(0.5f);
                btnSponsorPhone.setEnabled(false);

                btnSponsorSms.setAlpha(0.5f);
                btnSponsorSms.setEnabled(false);
            }
        }
        else
        {
            btnSponsorPhone.setAlpha(0.5f);
            btnSponsorPhone.setEnabled(false);

            btnSponsorSms.setAlpha(0.5f);
            btnSponsorSms.setEnabled(false);
        }

        ImageButton btnDirectorEmail = (ImageButton) findViewById(R.id.btnDirectorEmail);

        // Same null-then-blank rule as the sponsor address, applied to the director's address.
        if (TelreDor.getCurrentUser().DirectorEmailAddress != null)
        {
            if (!TelreDor.getCurrentUser().DirectorEmailAddress.trim().equals(""))
            {
                btnDirectorEmail.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            //email
                            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto", TelreDor.getCurrentUser().DirectorEmailAddress, null));
                            startActivity(Intent.createChooser(i, getResources().getString(R.string.send_email)));
                        }
                        catch (Exception ex)
                        {
                            TelreDor.HandleError(ex, null);
                        }
                    }
                });
            }
            else
            {
                btnDirectorEmail.setAlpha(0.5f);
                btnDirectorEmail.setEnabled(false);
            }
        }
        else
        {
            btnDirectorEmail.setAlpha(0.5f);
            btnDirectorEmail.setEnabled(false);
        }

        ImageButton btnDirectorPhone = (ImageButton) findViewById(R.id.btnDirectorCall);
        ImageButton btnDirectorSms = (ImageButton) findViewById(R.id.btnDirectorSMS);

        // Director phone follows the sponsor phone rules: both buttons shown and wired, or both
        // dimmed and disabled.
        if (TelreDor.getCurrentUser().DirectorPhoneNumber != null)
        {
            if (!TelreDor.getCurrentUser().DirectorPhoneNumber.trim().equals(""))
            {
                btnDirectorPhone.setVisibility(View.VISIBLE);
                btnDirectorSms.setVisibility(View.VISIBLE);

                btnDirectorPhone.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            //call
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + TelreDor.getCurrentUser().DirectorPhoneNumber));
                            startActivity(intent);
                        }
                        catch (Exception ex)
                        {
                            TelreDor.HandleError(ex, null);
                        }
                    }

                });

                btnDirectorSms.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            //sms
                            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + TelreDor.getCurrentUser().DirectorPhoneNumber));
                            startActivity(i);
                        }
                        catch (Exception ex)
                        {
                            TelreDor.HandleError(ex, null);
                        }
                    }
                });
            }
            else
            {
                btnDirectorPhone.setAlpha(0.5f);
                btnDirectorPhone.setEnabled(false);

                btnDirectorSms.setAlpha(0.5f);
                btnDirectorSms.setEnabled(false);
            }
        }
        else
        {
            btnDirectorPhone.setAlpha(0.5f);
            btnDirectorPhone.setEnabled(false);

            btnDirectorSms.setAlpha(0.5f);
            btnDirectorSms.setEnabled(false);
        }

        //loadSponsorImage
        final ImageView imgSponsorProfilePic = (ImageView) findViewById(R.id.imgSponsorProfilePic);
        // A null or blank URL skips loading, so the view keeps whatever drawable the layout gives
        // it; the null test must precede trim().
        if (TelreDor.getCurrentUser().SponsorProfileImageUrl != null && !TelreDor.getCurrentUser().SponsorProfileImageUrl.trim().equals(""))
        {
            // With resize false, the downloaded bitmap keeps its own size before masking.
            Picasso.with(getApplicationContext()).load(TelreDor.getCurrentUser().SponsorProfileImageUrl).into(new Target()
            {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                {
                    try
                    {
                        DisplayProfileCircleImage(bitmap, imgSponsorProfilePic, false);
                    }
                    catch (Exception ex)
                    {
                        TelreDor.HandleError(ex, null);
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable)
                {
                    // This callback carries no exception, so a new one with a fixed message is
                    // reported, and the view keeps its previous drawable.
                    TelreDor.HandleError(new Exception("Error loading image from picasso"), null);
                }

                // No placeholder is set while the image loads. Picasso holds a Target only weakly,
                // so the view keeps this one until its bitmap arrives.
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable)
                {
                    imgSponsorProfilePic.setTag(this);
                }
            });
        }

        final ImageView imgDirectorProfilePic = (ImageView) findViewById(R.id.imgDirectorPic);
        if (TelreDor.getCurrentUser().DirectorProfileImageUrl != null && !TelreDor.getCurrentUser().DirectorProfileImageUrl.trim().equals(""))
        {
            // Mirrors the sponsor load, including keeping the Target in the view's tag until the
            // bitmap arrives.
            Picasso.with(getApplicationContext()).load(TelreDor.getCurrentUser().DirectorProfileImageUrl).into(new Target()
            {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                {
                    try
                    {
                        DisplayProfileCircleImage(bitmap, imgDirectorProfilePic, false);
                    }
                    catch (Exception ex)
                    {
                        TelreDor.HandleError(ex, null);
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable)
                {
                    TelreDor.HandleError(new Exception("Error loading image from picasso"), null);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable)
                {
                    imgDirectorProfilePic.setTag(this);
                }
            });
        }

    }

    /**
     * Masks the bitmap to the oval inscribed in its bounds and shows it in img. A square input
     * gives a circle, while a 200x120 input gives an ellipse. With resize true the input is
     * first scaled to 100x100, so the result is a circle 100 pixels across. Any exception,
     * including unboxing a null resize, goes to HandleError and leaves img unchanged.
     */
    public void DisplayProfileCircleImage(Bitmap image, ImageView img, Boolean resize)
    {
        try
        {
            // Starts as the caller's bitmap itself; drawing only ever goes into output, so the
            // input bitmap is not drawn on.
            Bitmap imageCopy = image;

            if (resize)
            {
                // Filtering is off, so downscaling picks pixels rather than blending them; a
                // 400x300 input becomes a stretched 100x100 square.
                imageCopy = Bitmap.createScaledBitmap(image, 100, 100, false);
            }

            // ARGB_8888 keeps an alpha channel, which the corners outside the oval need in order
            // to stay transparent.
            Bitmap output = Bitmap.createBitmap(imageCopy.getWidth(), imageCopy.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            // The mask colour never shows: SRC_IN keeps only the mask's alpha and takes every
            // colour from the bitmap, so any opaque colour gives the same result.
            final int color = Color.RED;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, imageCopy.getWidth(), imageCopy.getHeight());
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            // Clears the canvas to fully transparent so that only the oval carries alpha.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            // Drawn before the transfer mode is set; with SRC_IN already active the oval would
            // land on a transparent canvas and leave nothing. Anti-aliasing gives its edge partial
            // alpha, softening the rim of the final picture.
            canvas.drawOval(rectF, paint);

            // SRC_IN keeps each bitmap pixel only as far as the canvas already has alpha there:
            // for a 100x100 input, (0,0) lies outside the oval and ends transparent, while (50,50)
            // keeps its full colour.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // Equal source and destination rectangles copy the bitmap pixel for pixel, aligned
            // with the oval.
            canvas.drawBitmap(imageCopy, rect, rect, paint);

            img.setImageBitmap(output);
        }
        catch (Exception ex)
        {
            TelreDor.HandleError(ex, null);
        }
    }
}
