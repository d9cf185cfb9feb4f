/*
 * Robolectric tests for the local payment chooser dialog that LTBrivetor opens. Each run opens the
 * chooser over a bare activity with a pay request whose order id is LT1, picks a method and then
 * an amount, and presses pay. It then follows the two activities that get started, a loader and
 * the payment SDK screen, and hands the SDK screen's result back to the loader. The checks cover
 * the country list with debug on and off, the toast when nothing is chosen, the request fields
 * after paying, and the cancel and error toasts.
 */
package com.norvofen.brivetor;

import static com.solrolin.netgame.unity.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivetor.android.sdk.BrivetorActivity;
import com.brivetor.android.sdk.model.PayRequest;
import com.garsario.csglobal.R;
import com.solrolin.netgame.unity.AppHost;
import com.solrolin.netgame.unity.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LTBrivetorTest extends AppTest {
    private Activity game;
    private Dialog chooser;

    /**
     * Debug is set before the chooser opens, because the country list checked by countries()
     * differs with it. The dialog is then taken from AppHost.
     */
    private void showChooser(boolean debug) {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        LTBrivetor.getInstance().setDebug(debug);
        LTBrivetor.getInstance().setPayRequest(new PayRequest().setOrderId("LT1"));
        LTBrivetor.getInstance().showBrivetorChoose(game);
        chooser = AppHost.dialog();
    }

    /**
     * Reads the singleton's paymentCountrys list directly and keeps only the names.
     */
    private List<String> countries() {
        List<String> names = new ArrayList<String>();
        for (LTBrivetor.PayCountry c : LTBrivetor.getInstance().paymentCountrys) names.add(c.name);
        return names;
    }

    /** Chooses a method of the first country, then an amount, and pays. */
    private Activity payFirstAmount() throws Exception {
        ExpandableListView methods = (ExpandableListView) chooser.findViewById(R.id.norvofen_brivetor_expandale_list_one);
        methods.expandGroup(0);
        // Once group 0 is expanded, flat position 0 is the group header and position 1 is its
        // first child, the method chosen here.
        methods.performItemClick(null, 1, 0);
        ListView amounts = (ListView) chooser.findViewById(R.id.norvofen_brivetor_list_two);
        assertEquals(2, amounts.getAdapter().getCount());
        assertEquals("150 TWD(150 Diamonds)", ((TextView) amounts.getAdapter().getView(0, null, amounts)).getText().toString());
        // Choosing the first amount builds the pay button text from the same amount, currency and
        // item count shown in the row.
        amounts.performItemClick(null, 0, 0);
        TextView pay = (TextView) chooser.findViewById(R.id.norvofen_brivetor_goto_pay);
        assertEquals("Pay 150 TWD for 150 Diamonds", pay.getText().toString());
        pay.performClick();
        assertFalse(chooser.isShowing());

        // The activities are taken in the order they were started: the loader first, then the SDK
        // screen.
        Activity loader = AppHost.startNext();
        assertTrue(loader instanceof LTBrivetorActivityLoader);
        Activity sdk = AppHost.startNext();
        // assertSame shows the very PayRequest object held by LTBrivetor travels in the "request"
        // extra.
        assertSame(LTBrivetor.getInstance().getPayRequest(), sdk.getIntent().getSerializableExtra("request"));
        // Delivers the SDK screen's result code and intent to the loader, which is then expected
        // to be finishing.
        shadowOf(loader).receiveResult(sdk.getIntent(), shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        assertTrue(loader.isFinishing());
        return loader;
    }

    @Test
    public void sandboxIsListedOnlyInDebugAndPayNeedsAnAmount() throws Exception {
        showChooser(false);
        assertEquals(Arrays.asList("Taiwan"), countries());
        ((TextView) chooser.findViewById(R.id.norvofen_brivetor_goto_pay)).performClick();
        // Pressing pay with no amount chosen shows a toast and leaves the chooser open.
        assertEquals("Nothing select!", AppHost.toast());
        assertTrue(chooser.isShowing());

        chooser.dismiss();
        // Singletons are dropped so the next chooser is built again by a fresh LTBrivetor with
        // debug on, which then lists the sandbox country as well.
        AppHost.dropSingletons();
        showChooser(true);
        assertEquals(Arrays.asList("Taiwan", "Sandbox"), countries());
    }

    @Test
    public void chosenAmountGoesToTheBrivetorSdkAndItsAnswerIsShown() throws Exception {
        showChooser(false);
        payFirstAmount();
        PayRequest request = LTBrivetor.getInstance().getPayRequest();
        assertEquals("mycard_tw", request.getPMId());
        assertEquals(150.0, request.getAmount(), 0);
        assertEquals("TWD", request.getCurrency());
        assertEquals("LT1", request.getOrderId());
        // With no answer set on BrivetorActivity, the result comes back as a cancel and is shown
        // as this toast.
        assertEquals("Request Canceled", AppHost.toast());

        // Setting the static answer and description makes the next payment come back as an error,
        // and the toast carries the description.
        BrivetorActivity.answer = BrivetorActivity.RESULT_ERROR;
        BrivetorActivity.errorDescription = "card declined";
        showChooser(false);
        payFirstAmount();
        assertEquals("Request Error card declined", AppHost.toast());
    }
}
