/*
 * The product detail screen lets the user buy a product. It reads cid, type, price and title from
 * the starting intent and asks the server for the account balance. The buy button is enabled only
 * when that balance covers the price. Pressing it stops users in the initial status with a log-in
 * dialog, checks the phone field for the types that need it, and then sends a ProductBuyRequest. A
 * success dialog appears when the response carries data.
 */
package com.calrenor.goldlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.calrenor.goldlib.R;
import com.calrenor.goldlib.base.Constants;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.bean.BuyExtraInfo;
import com.calrenor.goldlib.dialog.CustomDialog;
import com.calrenor.goldlib.dialog.DialogBuySuccess;
import com.calrenor.goldlib.http.request.BalanceRequest;
import com.calrenor.goldlib.http.request.ProductBuyRequest;
import com.calrenor.goldlib.http.response.BalanceResponse;
import com.calrenor.goldlib.http.response.ProductBuyResponse;
import com.calrenor.goldlib.util.StringUtil;
import com.calrenor.goldlib.util.ToastMaster;

public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "ProductDetailActivity";

    private TextView mTitleTextView;
    private TextView mPriceTextView;
    private TextView mBalanceTextView;
    private EditText mPhoneEditText;
    private Button mCommitButton;

    private int mCid = 0;
    private int mType = 0;
    private float mPrice = 0;
    private float mBalance = 0;

    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get info from Intent
        mCid = getIntent().getIntExtra("cid", 0);
        mType = getIntent().getIntExtra("type", 0);
        mPrice = getIntent().getFloatExtra("price", 0);
        mTitle = getIntent().getStringExtra("title");

        setContentView(R.layout.activity_product_detail);
        findViews();

        // get data
        httpData();

        mTitleTextView.setText(StringUtil.getStringIgnoreNull(mTitle));
        mPriceTextView.setText(StringUtil.getTwoFloatPrice(mPrice, true));

        // Types 2 and 3 hide the phone field and type 4 shows it. Any other type keeps the
        // visibility set in the layout.
        switch (mType) {
            case 2:
                mPhoneEditText.setVisibility(View.GONE);
                break;
            case 3:
                mPhoneEditText.setVisibility(View.GONE);
                break;
            case 4:
                mPhoneEditText.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void findViews() {
        // header
        findViewById(R.id.header_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.header_title))
                .setText(R.string.productdetail_header_title);

        mTitleTextView = (TextView) findViewById(R.id.productdetail_title);
        mPriceTextView = (TextView) findViewById(R.id.productdetail_price);
        mBalanceTextView = (TextView) findViewById(R.id.productdetail_balance);
        mPhoneEditText = (EditText) findViewById(R.id.productdetail_buy_phone);
        mCommitButton = (Button) findViewById(R.id.productdetail_buy_commit);

        findViewById(R.id.productdetail_invite).setOnClickListener(this);
        findViewById(R.id.productdetail_earn).setOnClickListener(this);
        mCommitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_left) {
            finish();
        } else if (v.getId() == R.id.productdetail_buy_commit) {
            // A user in USER_STATUS_INIT is not sent to the purchase. A dialog appears whose OK
            // opens LoginActivity, and Cancel does nothing.
            if (GoldLibrary.getInstance().getUserStatus() == Constants.USER_STATUS_INIT) {
                // need bind
                CustomDialog dialogRegsit = new CustomDialog(mContext);
                dialogRegsit.setTitle(R.string.tip);
                dialogRegsit
                        .setMessage(R.string.productdetail_dialog_needbind_msg);
                dialogRegsit.setListener(new CustomDialog.DialogListener() {

                    @Override
                    public void onOkClick() {
                        startActivity(new Intent(mContext, LoginActivity.class));
                    }

                    @Override
                    public void onCancelClick() {
                    }
                });
                dialogRegsit.show();
            } else {
                // to buy
                // check input
                switch (mType) {
                    case 0:
                        if (TextUtils.isEmpty(mPhoneEditText.getText()
                                .toString())) {
                            ToastMaster.showShort(mContext,
                                    R.string.productdetail_toast_input_info);
                            return;
                        }
                        break;
                    case 1:
                        if (TextUtils.isEmpty(mPhoneEditText.getText()
                                .toString())) {
                            ToastMaster.showShort(mContext,
                                    R.string.productdetail_toast_input_info);
                            return;
                        }
                        break;
                    case 2:
                        break;
                    case 3:
                        break;
                    case 4:
                        if (TextUtils.isEmpty(mPhoneEditText.getText()
                                .toString())) {
                            ToastMaster.showShort(mContext,
                                    R.string.productdetail_toast_input_info);
                            return;
                        }
                        break;

                }

                // do commit
                httpBuy();
            }
        } else if (v.getId() == R.id.productdetail_earn) {
            // The "action" extra is set to ACTION_TASK, which MainTabActivity.dealIntent turns
            // into pager index 1.
            Intent intent = new Intent(mContext, MainTabActivity.class);
            intent.putExtra("action", MainTabActivity.ACTION_TASK);
            mContext.startActivity(intent);
        } else if (v.getId() == R.id.productdetail_invite) {
        }
    }

    private void httpBuy() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        BuyExtraInfo extraInfo = new BuyExtraInfo();
        // The phone text is always attached, including for types whose field is hidden, where it
        // is whatever the field holds, possibly empty.
        extraInfo.setPhone(mPhoneEditText.getText().toString());

        ProductBuyRequest request = new ProductBuyRequest(
                new Response.Listener<ProductBuyResponse>() {
                    @Override
                    public void onResponse(ProductBuyResponse response) {
                        if (mDialog.isShowing()) {
                            mDialog.cancel();
                        }
                        // The success dialog appears only when the response carries data.
                        // Otherwise the progress dialog closes and nothing else is shown.
                        if (response.getData() != null) {
                            DialogBuySuccess dialogResult = new DialogBuySuccess(mContext,
                                    true);
                            dialogResult
                                    .setTitle(R.string.dialogbuy_title_success);
                            dialogResult.show();
                        }
                    }
                }, mDialog);
        request.setCid(mCid);
        request.seteInfo(extraInfo);
        GoldLibrary.getInstance().getRequestQueue().add(request);
    }

    private void httpData() {
        // No dialog is passed to this request and no progress dialog is shown while the balance
        // loads.
        BalanceRequest request = new BalanceRequest(
                new Response.Listener<BalanceResponse>() {
                    @Override
                    public void onResponse(BalanceResponse response) {
                        if (response.getData() != null) {
                            mBalance = response.getData().getCurrent();
                            mBalanceTextView.setText(StringUtil
                                    .getTwoFloatPrice(mBalance, true));
                            // The button is enabled when the balance is at least the price. For
                            // example, balance 10.00 against price 10.00 enables it with the
                            // commit label. Balance 5.00 against price 10.00 disables it and shows
                            // the "need money" label.
                            mCommitButton
                                    .setEnabled(mBalance >= mPrice ? true
                                            : false);
                            mCommitButton
                                    .setText(mBalance >= mPrice ? R.string.productdetail_btn_commit
                                            : R.string.productdetail_btn_commit_needmoney);
                        }
                    }
                });
        GoldLibrary.getInstance().getRequestQueue().add(request);
    }
}
