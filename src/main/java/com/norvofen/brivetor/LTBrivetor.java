/*
 * Holds one shared payment session: the PayRequest to fill, and a catalogue of countries, their
 * payment methods and the fixed amounts each method offers, parsed once from a bundled JSON asset.
 * showBrivetorChoose builds a dialog with two lists. Picking a method in the expandable list fills
 * the amount list, picking an amount records selectEntry, and the pay button copies that entry
 * into the PayRequest. It then starts LTBrivetorActivityLoader, which reads the same request back
 * through getInstance. The adapters also read paymentCountrys and isDebug through the singleton,
 * so loadData must run before they are shown.
 */
package com.norvofen.brivetor;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvofen.union.platform.ResUtil;
import com.brivetor.android.sdk.model.PayRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zeroturnaround.zip.commons.IOUtils;

public class LTBrivetor {

	private static LTBrivetor instance = null;

	// 支付请求信息
	private PayRequest payRequest;

	/**
	 * Read by loadData and PayAmount.getDisplayInfo. Set it before the first loadData, because the
	 * parsed list is kept and the Sandbox filter is not applied again.
	 */
	private boolean isDebug;

	/**
	 * Null until loadData runs, then it holds countries in file order, each with its methods and
	 * each method with its amounts.
	 */
	public List<PayCountry> paymentCountrys;

	// 开始的选择的国家列表和支付方式选择的Layout
	private ExpandableListView mExpandableListViewOne;
	// 选择的支付渠道Layout
	private ListView mListViewTwo;
	// 支付金额此时的Adapter
	private LTBrivetorThreeMenuAdapter mAreaThreeMenuAdapter;

	private LTBrivetorExpandableListAdapter mExpandableListAdapterOne;
	// 现在需要支付的信息
	private PayAmount selectEntry;

	// 前往支付布局的显示
	private TextView mGotoPay;
	// 选择框
	private AlertDialog choosePay;

	public static LTBrivetor getInstance() {
		if (instance == null) {
			instance = new LTBrivetor();
		}
		return instance;
	}

	public void loadData(Activity act) {
		// Parses only once per process; later calls reuse the list, whichever Activity they pass.
		if (paymentCountrys == null) {
			paymentCountrys = new ArrayList<LTBrivetor.PayCountry>();
			InputStream istream = null;
			try {
				istream = act.getAssets().open("ltpayssion/payssiondata.json");
				JSONObject payssiondatas = new JSONObject(IOUtils.toString(istream, "UTF-8"));
				JSONArray countryarray = payssiondatas.getJSONArray("brivetor");
				for (int i = 0; i < countryarray.length(); i++) {
					JSONObject country = countryarray.getJSONObject(i);
					String pcname = country.getString("name");
					// A country named Sandbox, in any letter case, is kept only in debug mode.
					if (isDebug() || !pcname.equalsIgnoreCase("Sandbox")) {
						PayCountry pc = new PayCountry();

						pc.name = pcname;
						pc.icon = country.getString("icon");
						pc.methods = new ArrayList<LTBrivetor.PayMethod>();

						JSONArray countrymethodarray = country.getJSONArray("methods");
						for (int j = 0; j < countrymethodarray.length(); j++) {
							JSONObject method = countrymethodarray.getJSONObject(j);

							PayMethod pm = new PayMethod();
							pm.name = method.getString("name");
							pm.icon = method.getString("icon");
							pm.amounts = new ArrayList<LTBrivetor.PayAmount>();

							JSONArray methodamountarray = method.getJSONArray("amounts");
							for (int k = 0; k < methodamountarray.length(); k++) {
								JSONObject amount = methodamountarray.getJSONObject(k);

								PayAmount pa = new PayAmount();
								// The amount is read twice: as text for display and as a double
								// for the PayRequest, e.g. 4.99 gives amountStr "4.99" and amount
								// 4.99.
								pa.amountStr = amount.getString("amount");
								pa.amount = amount.getDouble("amount");
								pa.currency = amount.getString("currency");
								pa.desc = amount.getString("desc");
								pa.pmid = amount.getString("pmid");

								pm.amounts.add(pa);
							}

							pc.methods.add(pm);
						}
						paymentCountrys.add(pc);
						System.out.println();
					}
				}
			} catch (IOException e) {
				// On a read or parse failure the list keeps the countries added before the error
				// and, being non-null, is not parsed again.
				Toast.makeText(act, "IOException", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			} catch (JSONException e) {
				Toast.makeText(act, "JSONException", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			} finally {
				if (istream != null) {
					try {
						istream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	public PayRequest getPayRequest() {
		return payRequest;
	}

	public void setPayRequest(PayRequest payRequest) {
		this.payRequest = payRequest;
	}

	/**
	 * Inner non-static classes, so each instance is tied to the LTBrivetor that created it.
	 */
	public class PayCountry {
		public String name;
		public String icon;
		public List<PayMethod> methods;
	}

	public class PayMethod {
		public String name;
		public String icon;
		public List<PayAmount> amounts;
	}

	public class PayAmount {
		public String amountStr;
		public double amount;
		public String currency;
		public String desc;
		public String pmid;

		/**
		 * Builds the list label, e.g. amountStr "4.99", currency "USD" and desc "100 gems" give
		 * "4.99 USD(100 gems)"; debug mode appends " pmid:" and the pmid.
		 */
		public String getDisplayInfo() {
			if (LTBrivetor.getInstance().isDebug()) {
				return amountStr + " " + currency + "(" + desc + ")" + " pmid:" + pmid;
			}
			return amountStr + " " + currency + "(" + desc + ")";
		}
	}

	private void clearSelectEntry() {
		selectEntry = null;
	}

	/**
	 * Clears any earlier selection and builds a new dialog on each call, replacing the view and
	 * adapter fields, so only the latest dialog's widgets are referenced.
	 */
	public void showBrivetorChoose(final Activity act) {
		clearSelectEntry();

		loadData(act);

		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle("Please select the method of payment");
		LayoutInflater factory = LayoutInflater.from(act);
		View view = factory.inflate(ResUtil.getResId(act, "layout", "norvofen_brivetor_cast"), null,
				false);

		mExpandableListViewOne = (ExpandableListView) view.findViewById(ResUtil.getResId(act,
				"id", "norvofen_brivetor_expandale_list_one"));
		mExpandableListViewOne.setIndicatorBounds(10, 20);
		mExpandableListViewOne.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				// Clicking the method that is already highlighted does nothing, so a chosen amount
				// is kept. A different method refreshes the amount list for that method, moves the
				// highlight and clears both the chosen amount and the button text.
				int[] selectPostion = mExpandableListAdapterOne.getSelectPostion();
				if (selectPostion[0] != groupPosition || selectPostion[1] != childPosition) {
					mAreaThreeMenuAdapter.notifyDataSetChanged(mExpandableListAdapterOne
							.getChild(groupPosition, childPosition));
					mExpandableListAdapterOne.setSelectPostion(groupPosition, childPosition);
					mGotoPay.setText("Pay");
					clearSelectEntry();
				}
				return false;
			}
		});

		// Assigned after the click listener is attached; the listener reads this field only when
		// clicked, by which time it is set.
		mExpandableListAdapterOne = new LTBrivetorExpandableListAdapter(3, act);
		mExpandableListViewOne.setAdapter(mExpandableListAdapterOne);

		mListViewTwo = (ListView) view.findViewById(ResUtil.getResId(act, "id",
				"norvofen_brivetor_list_two"));
		mListViewTwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Records the chosen amount and shows it on the pay button, e.g. "Pay 4.99 USD for
				// 100 gems".
				selectEntry = (PayAmount) parent.getAdapter().getItem(position);
				mGotoPay.setText("Pay " + selectEntry.amountStr + " " + selectEntry.currency
						+ " for " + selectEntry.desc);
				mAreaThreeMenuAdapter.notifyDataSetChanged();
			}
		});

		mAreaThreeMenuAdapter = new LTBrivetorThreeMenuAdapter();
		mListViewTwo.setAdapter(mAreaThreeMenuAdapter);

		mGotoPay = (TextView) view.findViewById(ResUtil.getResId(act, "id", "norvofen_brivetor_goto_pay"));
		mGotoPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no amount chosen the dialog stays open and only a toast is shown.
				if (selectEntry != null) {
					gotoPay(act);
					choosePay.dismiss();
				} else {
					Toast.makeText(v.getContext(), "Nothing select!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		builder.setView(view);
		choosePay = builder.create();
		choosePay.show();
	}

	/**
	 * payRequest must have been set through setPayRequest first. Its fields are overwritten in
	 * place, and the started activity reads that same object back from the singleton.
	 */
	private void gotoPay(Activity act) {
		if (selectEntry != null) {
			payRequest.setPMId(selectEntry.pmid);
			payRequest.setAmount(selectEntry.amount);
			payRequest.setDescription(selectEntry.desc);
			payRequest.setCurrency(selectEntry.currency);
			
			Intent intent = new Intent(act, LTBrivetorActivityLoader.class);
			act.startActivityForResult(intent, 0);
		}
	}

	public boolean isDebug() {
		return isDebug;
	}

	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}
}
