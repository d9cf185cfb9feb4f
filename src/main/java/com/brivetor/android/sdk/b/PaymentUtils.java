package com.brivetor.android.sdk.b;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brivetor.android.sdk.PaymentWebActivity;
import com.brivetor.android.sdk.BrivetorActivity;
import com.brivetor.android.sdk.model.PayResponse;
import com.brivetor.android.sdk.ui.FillFormPaymentFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PaymentUtils {

    public static Bitmap loadLogo(Context context) {
        return loadBitmap(context, "brivetor_logo", "brivetor/logo");
    }

    public static Bitmap loadImage(Context context, String fileName) {
        return loadBitmap(context, fileName, "brivetor");
    }

    /**
     * Returns null when the context is null or the asset cannot be opened or decoded;
     * try-with-resources closes the stream either way.
     */
    public static Bitmap loadBitmap(Context context, String fileName, String path) {
        Bitmap bitmap = null;

        if (context != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDensity = context.getResources().getDisplayMetrics().densityDpi;
            opts.inScaled = true;

            try (InputStream in = context.getAssets().open(path + File.separator + fileName + ".png")) {
                bitmap = BitmapFactory.decodeStream(in, null, opts);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    public static boolean launchPayment(BrivetorActivity activity, PayResponse payment) {
        String paymentDoStr = payment.getFirstTodoStr();
        if (paymentDoStr.equals("redirect")) {
            Intent intent = new Intent(activity, PaymentWebActivity.class);
            intent.putExtra("intent_key", payment);
            // Request code 1 here and 2 for instruct let the two web launches be told apart when
            // their results return.
            activity.startActivityForResult(intent, 1);
        } else if (paymentDoStr.equals("fillform")) {
            FillFormPaymentFragment.newInstance(activity, payment)
                    .show(activity.getSupportFragmentManager(), FillFormPaymentFragment.TAG);
        } else if (paymentDoStr.equals("instruct")) {
            Intent intent = new Intent(activity, PaymentWebActivity.class);
            intent.putExtra("intent_key", payment);
            // Apart from the request code, this extra is the only difference from the redirect
            // launch.
            intent.putExtra("tips_key", "tips_VALUE");
            activity.startActivityForResult(intent, 2);
        } else {
            String state = payment.getStateStr();
            activity.handlePaymentState(state);
        }

        // Every path returns true, including the state-handler fallback.
        return true;
    }

    public static Bitmap loadPaymentMethodIcon(Context context, String fileName) {
        return loadBitmap(context, fileName, "brivetor/pm");
    }

    public static Bitmap loadCountryFlag(Context context, String countryCode) {
        return loadBitmap(context, countryCode, "brivetor/country");
    }
}
