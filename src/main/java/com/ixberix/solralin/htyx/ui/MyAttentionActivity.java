/*
 * Loads, page by page, the list that the attention-list endpoint returns for the user id in the
 * launching intent, and can switch the same list to nickname search results or to server matches
 * for the phone's contacts. Requests go out through GetMyAttentionListService (followed list) or
 * GetDGUserListService (search and contacts), and their callbacks fill myAttentionList, which
 * MyAttentionAdapter renders. pageIndex, isClear, isSearch and isContact are shared mode state:
 * each loader method sets them before sending, and the callbacks and row listeners read them to
 * decide whether to replace or append rows and which id a row carries. Contact reading runs on a
 * worker thread that reports progress to readHandler on the UI thread.
 */
package com.ixberix.solralin.htyx.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zshu.android.common.util.DateHelper;

import com.solralin.xutils.HttpUtils;
import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.ixberix.solralin.base.BaseActivity;
import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.base.request.BaseRequestBigPost;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.bean.AttentionBean;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.common.DgTools;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.tools.NStringTools;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.solralin.view.AnimateFirstDisplayListener;
import com.ixberix.solralin.view.GridViewInScroll;
import com.ixberix.htyx.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAttentionActivity extends BaseActivity {
    private Button btnLeft, btnRight;
    private TextView tvCenterTitle;
    private RelativeLayout reLayoutReload, reLayoutLoading;
    /**
     * Rows shown by the list. Every place that assigns a new list here also builds a new
     * MyAttentionAdapter around it, so the adapter always holds this same object, and clear() or
     * addAll() followed by notifyDataSetChanged updates the screen.
     */
    private List<BaseBean> myAttentionList;
    private PullToRefreshListView mPullRefreshListView;
    private ListView myAttention;
    private MyAttentionAdapter myAttentionAdapter;
    private RelativeLayout loadingFooter;
    /**
     * Suffix for the shared-preferences file and key that keep the time of the last refresh; it is
     * read on every touch and written after a first page loads.
     */
    private final String store = "store";
    /**
     * One-based page number. Load-more raises it before sending, and the callbacks lower it again
     * when a page fails, so the same page is asked for next time. Example: page 2 fails, pageIndex
     * drops from 2 to 1, and the next load-more requests 2 again.
     */
    private int pageIndex = 1;
    /**
     * When true, the next successful response clears myAttentionList before adding rows, so a
     * refresh, a new search or a contact page replaces the list instead of appending to it.
     */
    private boolean isClear = false;
    private boolean isSearch = false; //是否搜索
    private boolean isContact = false; //是否通讯录
    private EditText etSeach;
    private Button btnSearch;
    private String search;
    private LinearLayout searchBar;
    private TextView tvAttention;
    /**
     * Id from the launching intent; while it is null, onRefreshData and onLoadMore send nothing.
     */
    private String userid = null;
    //通讯录初始化
    private RelativeLayout progress;
    private ProgressBar progressBar;
    private TextView textView;
    private Handler readHandler;
    /**
     * Last progress count received by readHandler.
     */
    private int nowProgess = 0;
    private String myphonenum = "";
    /**
     * Static, so one dialog reference is shared by every instance of this activity;
     * GetDGUserListService shows it in onStart and dismisses it when the request ends.
     */
    private static ProgressDialog progressDialog;
    /**
     * Request body built by readMyContact; onLoadMore reuses this same object for later contact
     * pages and writes pageindex into it.
     */
    private JSONObject readincontactResult = new JSONObject();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the title text, so tvCenterTitle must already be bound here; otherwise this call
        // throws a NullPointerException.
        LoadData();
        // The request callbacks replace this adapter with their own once rows arrive.
        myAttentionAdapter = new MyAttentionAdapter(aContext, myAttentionList, mInflater);
        myAttention.setAdapter(myAttentionAdapter);
        // The footer doubles as a load-more button and shows the loading, more or all-loaded state
        // set through ViewTools.getMoreFooterView.
        myAttention.addFooterView(loadingFooter);
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                aContext.finish();

            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JumpTools.JumpToShareFriend(aContext);

            }
        });

        // Tapping the field opens the separate search screen with an empty keyword instead of
        // typing here.
        etSeach.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                JumpTools.JumpToSearch(aContext, "");

            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Hides the soft keyboard before sending so the results are not covered.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etSeach.getWindowToken(), 0);
                search = etSeach.getText().toString().trim();
                // Only a non-empty trimmed keyword starts a search; otherwise a toast says the
                // keyword may not be empty.
                if (!UtilTools.isNullOrEmpty(search)) {
                    onLoadDataForSearch(search);
                } else {
                    ViewTools.showShortToast(aContext, "搜索关键字不能为空");
                }
            }
        });

        // Row taps are handled by the click listener each row view gets in
        // MyAttentionAdapter.getView, so this listener stays empty.
        myAttention.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            }

        });
        // Returning false leaves long presses unconsumed; they have no effect of their own here.
        myAttention.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                return false;
            }

        });
        // The reload overlay appears when page 1 could not be parsed or a request failed with at
        // most one row listed; tapping it shows the loading overlay and starts again from page 1
        // of the followed list.
        reLayoutReload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reLayoutLoading.setVisibility(View.VISIBLE);
                onRefreshData();

            }
        });
        mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch reloads the stored time of the last refresh, defaulting to a
                // never-refreshed label, and shows its distance from now with an "ago" suffix in
                // the pull header; returning false lets the touch carry on to the list.
                String oldRefreshTime = UtilTools.getStringSharedPreferences(aContext, CommonData.SPREFRESHTIME + store, CommonData.SPREFRESHTIME + store, "从未刷新");
                mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateHelper.cntTimeDifference(oldRefreshTime, "前"));
                return false;
            }
        });
        // Pulling down always returns to followed-list mode at page 1, even after a search or
        // contact lookup.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                onRefreshData();
            }
        });

        // Reaching the last row, like tapping the footer, fetches the next page for whichever mode
        // is active.
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                onLoadMore();
            }
        });
        loadingFooter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onLoadMore();
            }
        });
        // An empty listener makes the contact-reading overlay clickable, so taps on it are
        // swallowed instead of reaching the list underneath.
        progress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }
        });

        // First load: page 1 of the followed list.
        onRefreshData();

        // Built in onCreate, so it is bound to the UI thread's looper and may touch views.
        // readMyContact posts to it from the worker thread with what as the number of contacts
        // read so far and arg1 as the total. Example: with 10 contacts, message 3 shows 3/10 on
        // the bar and text, and message 10 hides the overlay instead of drawing 10/10.
        readHandler = new Handler() {
            @Override
            public void handleMessage(Message msg2) {
                nowProgess = msg2.what;
                int total = msg2.arg1;// 总记录数
                progressBar.setMax(total);
                if (!Thread.currentThread().isInterrupted()) {
                    if (nowProgess < total) {
                        progressBar.setProgress(nowProgess);
                        textView.setText("正在读取通讯录，当前进度 ：" + nowProgess + "/" + total);
                    } else
                        progress.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Asks for consent first; only the agree button shows the progress overlay and starts a worker
     * thread that reads the contacts and then calls onReadInContact from that same thread. Cancel
     * does nothing.
     */
    private void startContact() {
        ViewTools.showConfirm(aContext, "提示", "定格想通过通讯录帮您找到更多的好友", "同意", "取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progress.setVisibility(View.VISIBLE);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Kept in the field so onLoadMore can send the same contact data
                                // again with a new page number.
                                readincontactResult = readMyContact();
                                onReadInContact();
                            }
                        }).start();
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    /**
     * Switches to contact mode with isClear set, then posts the collected contact data to the
     * contact-matching endpoint; any exception while sending is only logged.
     */
    public void onReadInContact() {
        isClear = true;
        isContact = true;
        isSearch = false;
        if (readincontactResult != null) {
            try {
                new GetDGUserListService().execute(CommonRequestUrl.GetUserConnectionService, readincontactResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the upload body: the device's own number under myphonenum, and under phoneinfo a JSON
     * array, serialized to a string, with one object per contact holding comma-joined phone
     * numbers, display name and comma-joined emails. Each contact costs two more content-resolver
     * queries, and a progress message is posted before they run. The queries block, and the method
     * is called from the worker thread in startContact.
     */
    public JSONObject readMyContact() {
        JSONObject readincontactResult = new JSONObject();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number may return null, and org.json's put drops the key for a null value, so
        // the body can lack myphonenum entirely.
        myphonenum = tm.getLine1Number();
        try {
            readincontactResult.put("myphonenum", myphonenum);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        JSONArray jsonPhonesArray = new JSONArray();
        ContentResolver cr = aContext.getContentResolver(); // 获得联系人解析者
        Cursor c = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null); // 获得联系人 的查询结果
        int i = 0;
        int nameFieldColumnIndex;
        int contactIdColumnIndex;
        String name;
        String phoneNumber;

        while (c.moveToNext()) {
            nameFieldColumnIndex = c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contactIdColumnIndex = c.getColumnIndex(ContactsContract.Contacts._ID);
            String contactId = c.getString(contactIdColumnIndex);
            name = c.getString(nameFieldColumnIndex);
            JSONObject jsonPhone = new JSONObject();
            i++;
            // Posts progress to readHandler's queue on the UI thread; i is one-based, so the last
            // contact sends what equal to the cursor count, which hides the overlay.
            Message msg2 = readHandler.obtainMessage();
            msg2.what = i;
            msg2.arg1 = c.getCount();
            msg2.sendToTarget();

            // 查找Phone表
            Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
            // The column index is looked up only when the contact has phone rows; with none, the
            // loop below never runs and the default 0 is never read.
            int phoneIndex = 0;
            if (phones.getCount() > 0) {
                phoneIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            }
            String phoneNum = "";
            // Each non-empty number goes in front of the string with a trailing comma, then dashes
            // are stripped from the whole string. Example: numbers "138-0000" then "139" give
            // "1380000," and then "139,1380000,", which the trailing-comma step turns into
            // "139,1380000", so the order is the reverse of the cursor's.
            while (phones.moveToNext()) {
                phoneNumber = phones.getString(phoneIndex);
                if (phoneNumber != null && !"".equals(phoneNumber))
                    phoneNum = phoneNumber + "," + phoneNum;
                phoneNum = phoneNum.replaceAll("-", "");
            }
            // 去掉末尾的逗号
            if (phoneNum.endsWith(","))
                phoneNum = phoneNum.substring(0, phoneNum.length() - 1);
            phones.close();

            // 查找Email表
            Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
            // Phone.CONTACT_ID in the query above names the same contact_id column that email rows
            // carry, so it selects this contact's emails; as with phones, the index is resolved
            // only when rows exist.
            int emailIndex = 0;
            if (emails.getCount() > 0) {
                emailIndex = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
            }
            String emailStr = "";
            // Emails are joined the same way, last one first with the trailing comma removed
            // below, but dashes are kept.
            while (emails.moveToNext()) {
                String emailCache = emails.getString(emailIndex);
                if ((emailCache != null) && !("".equals(emailCache)))
                    emailStr = emailCache + "," + emailStr;
            }
            // 去掉末尾的逗号
            if (emailStr.endsWith(","))
                emailStr = emailStr.substring(0, emailStr.length() - 1);
            emails.close();
            try {
                // A contact with no phone or email still gets an entry, with an empty string for
                // that field; a null display name drops the name key.
                jsonPhone.put("telphone", phoneNum);
                jsonPhone.put("name", name);
                jsonPhone.put("email", emailStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonPhonesArray.put(jsonPhone);
        }
        c.close();
        try {
            // phoneinfo holds the array as a JSON string inside the object, not as a nested array.
            readincontactResult.put("phoneinfo", jsonPhonesArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return readincontactResult;
    }

    /**
     * Makes the search bar usable: hides tvAttention, pins the bar to the right edge and vertical
     * centre, and enables typing in the field and the search button.
     */
    private void searchBarDo() {
        tvAttention.setVisibility(View.GONE);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        searchBar.setLayoutParams(lp);

        etSeach.setFocusable(true);
        etSeach.setFocusableInTouchMode(true);
        btnSearch.setEnabled(true);
    }

    @Override
    protected void initData() {
        // Without this extra, userid stays null and no followed-list or load-more request is ever
        // sent.
        userid = aContext.getIntent().getStringExtra(CommonData.INTENT_USER_ID);
        myAttentionList = new ArrayList<BaseBean>();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // readMyContact reads the device number again and overwrites this value.
        myphonenum = tm.getLine1Number();
    }

    /**
     * Starts a new nickname search at page 1 against the user-list endpoint; the first request
     * sends only nickname, later pages from onLoadMore add pageindex, and no page size is sent in
     * this mode.
     */
    public void onLoadDataForSearch(String searchName) {
        isClear = true;
        isSearch = true;
        isContact = false;
        pageIndex = 1;
        JSONObject params = new JSONObject();
        try {
            params.put("nickname", searchName);
            new GetDGUserListService().execute(CommonRequestUrl.GetUserListService, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_fansormyattention);
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnRight = (Button) findViewById(R.id.btnRight);
        tvCenterTitle = (TextView) findViewById(R.id.tvCenterTitle);
        reLayoutReload = (RelativeLayout) findViewById(R.id.reLayoutReload);
        reLayoutLoading = (RelativeLayout) findViewById(R.id.reLayoutLoading);
        progress = (RelativeLayout) findViewById(R.id.loadingRun);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setShowIndicator(false);
        // The inner ListView of the pull-to-refresh wrapper; adapter, footer and item listeners go
        // on it, while refresh and touch listeners go on the wrapper.
        myAttention = mPullRefreshListView.getRefreshableView();
        // The field is still null on this first call; the returned view becomes loadingFooter, and
        // later calls ignore the return value and pass this view in to change its state.
        loadingFooter = ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_MORE, loadingFooter);
        progressBar = (ProgressBar) findViewById(R.id.loadingProgressbar);
        textView = (TextView) findViewById(R.id.loadText);

        tvAttention = (TextView) findViewById(R.id.tvAttention);
        etSeach = (EditText) findViewById(R.id.etSeach);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        searchBar = (LinearLayout) findViewById(R.id.rl2);
    }

    /**
     * Resets to followed-list mode at page 1 with 8 rows per page, for example {"otherid": id,
     * "pageindex": 1, "pagesize": 8}; isClear makes the reply replace the current rows.
     */
    public void onRefreshData() {
        isClear = true;
        isSearch = false;
        isContact = false;
        pageIndex = 1;
        if (userid != null) {
            JSONObject params = new JSONObject();
            try {
                params.put("otherid", userid);
                params.put("pageindex", pageIndex);
                params.put("pagesize", 8);
                new GetMyAttentionListService().execute(CommonRequestUrl.GetMyAttentionListService, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the next page for the current mode, raising pageIndex before sending in every
     * branch. isClear is false, so search and followed-list pages are appended, but the contact
     * branch sets it back to true, so each contact page replaces the rows shown.
     */
    public void onLoadMore() {
        isClear = false;
        // The userid check covers every mode, so search and contact pages also need an id from the
        // intent.
        if (userid != null) {
            JSONObject params = new JSONObject();
            if (isSearch) {
                try {
                    pageIndex++;
                    params.put("nickname", search);
                    params.put("pageindex", pageIndex);
                    new GetDGUserListService().execute(CommonRequestUrl.GetUserListService, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (isContact) {
                try {
                    pageIndex++;
                    isClear = true;
                    isContact = true;
                    // params is the stored readincontactResult itself, so pageindex is written
                    // into that shared object and overwritten on each later page.
                    params = readincontactResult;
                    params.put("pageindex", pageIndex);
                    new GetDGUserListService().execute(CommonRequestUrl.GetUserConnectionService, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    pageIndex++;
                    params.put("pageindex", pageIndex);
                    params.put("otherid", userid);
                    params.put("pagesize", 8);
                    new GetMyAttentionListService().execute(CommonRequestUrl.GetMyAttentionListService, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The right-hand button, which opens friend sharing, shows only when a user is logged in and
     * the listed id is that user's own; otherwise it is hidden.
     */
    @Override
    protected void initViewVisible() {
        btnLeft.setVisibility(View.VISIBLE);

        tvCenterTitle.setVisibility(View.VISIBLE);
        if (UtilTools.isLogin() && userid.equals(BaseApplication.getLoginUserBean().getUserid().toString())) {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setBackgroundResource(R.drawable.icon_fan_friends);
        } else
            btnRight.setVisibility(View.GONE);
    }

    @Override
    protected void LoadData() {
        tvCenterTitle.setText("关注");

    }

    /**
     * Loads pages of the followed list; the callbacks stop the pull-to-refresh animation, update
     * footer and overlays, and roll pageIndex back when a page cannot be used.
     */
    private class GetMyAttentionListService extends BaseRequestPost {
        public GetMyAttentionListService() {
            super(mHttpUtils, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    super.onStart();
                    reLayoutReload.setVisibility(View.GONE);
                    // The footer shows its loading state while the request runs.
                    ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_LOADING, loadingFooter);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    mPullRefreshListView.onRefreshComplete();
                    reLayoutLoading.setVisibility(View.GONE);
                    // The footer is first reset to the more state; a "1" result then sets its
                    // final state below.
                    ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_MORE, loadingFooter);
                    try {
                        if (responseInfo != null) {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // The result field selects the outcome: "1" carries rows in list and a
                            // total in allcount, "2" carries a message to show.
                            if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
                                if (isClear) {
                                    myAttentionList.clear();
                                }
                                // An empty list, after a clear or on first load, is replaced by a
                                // new list object, so a new adapter must be built around it, and
                                // only this path stores the refresh time. Otherwise the parsed
                                // rows are appended to the list the adapter already holds.
                                if (null == myAttentionList || myAttentionList.size() == 0) {
                                    myAttentionList = UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"), new AttentionBean(), AttentionBean.class);
                                    myAttentionAdapter = new MyAttentionAdapter(aContext, myAttentionList, mInflater);
                                    myAttention.setAdapter(myAttentionAdapter);
                                    UtilTools.setStringSharedPreferences(aContext, CommonData.SPREFRESHTIME + store, CommonData.SPREFRESHTIME + store, DateHelper.getNow());
                                } else {
                                    myAttentionList.addAll(UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"), new AttentionBean(), AttentionBean.class));

                                }
                                myAttentionAdapter.notifyDataSetChanged();
                                // The server total chooses the footer state. Example: allcount 20
                                // with 16 rows loaded keeps the more state; with 20 loaded it
                                // shows all loaded.
                                if (jsonObject.getInt("allcount") > myAttentionList.size()) {
                                    ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_MORE, loadingFooter);
                                } else {
                                    ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_ALL_LOADED, loadingFooter);
                                }
                            } else if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
                                ViewTools.showShortToast(aContext, jsonObject.getString("message"));
                                ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_ALL_LOADED, loadingFooter);
                            }
                        } else {
                            // A null response keeps nothing, so the page number is rolled back for
                            // the next load-more.
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                        }
                    } catch (Exception e) {
                        // A parse or data error on a later page only rolls the page back; on page
                        // 1 the reload overlay is shown instead.
                        if (pageIndex > 1) {
                            reLayoutReload.setVisibility(View.GONE);
                            pageIndex--;
                        } else {
                            reLayoutReload.setVisibility(View.VISIBLE);
                        }
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    mPullRefreshListView.onRefreshComplete();
                    // Rolls back the page raised by onLoadMore; page 1 stays at 1.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }

                    // Two or more rows hide the reload overlay; with 0 or 1 row it is shown so the
                    // user can retry.
                    if (myAttentionList.size() > 1) {
                        reLayoutReload.setVisibility(View.GONE);
                    } else {
                        reLayoutReload.setVisibility(View.VISIBLE);
                    }
                    reLayoutLoading.setVisibility(View.GONE);
                    ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_MORE, loadingFooter);

                }
            });
        }
    }

    /**
     * 搜索用户及通讯录好友
     */
    private class GetDGUserListService extends BaseRequestBigPost {
        /**
         * Serves both search and contact lookups through BaseRequestBigPost. Unlike the
         * followed-list loader it shows a blocking loading dialog, never checks a total count, and
         * leaves the footer in the more state on every success except result "3".
         */
        public GetDGUserListService() {
            super(mHttpUtils, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    reLayoutReload.setVisibility(View.GONE);
                    ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_LOADING, loadingFooter);
                    // Kept in the static field so onSuccess and onFailure can dismiss the same
                    // dialog.
                    progressDialog = ViewTools.showLoading(aContext, "正在读取数据...");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    progressDialog.dismiss();
                    mPullRefreshListView.onRefreshComplete();
                    reLayoutLoading.setVisibility(View.GONE);
                    ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_MORE, loadingFooter);
                    try {
                        if (responseInfo != null) {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
                                if (isClear) {
                                    myAttentionList.clear();
                                }
                                // After a clear, the adapter, which holds this same list, has lost
                                // its rows; when the reply then has no users, only a toast is
                                // shown and notifyDataSetChanged below leaves the list empty.
                                // Otherwise the rows get a new list and adapter, or are appended
                                // on later pages.
                                if (null == myAttentionList || myAttentionList.size() == 0) {
                                    List<BaseBean> tempList = UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"), new AttentionBean(), AttentionBean.class);
                                    if (tempList.size() == 0) {
                                        ViewTools.showShortToast(aContext, "没有发现用户");
                                    } else {
                                        myAttentionList = tempList;
                                        myAttentionAdapter = new MyAttentionAdapter(aContext, myAttentionList, mInflater);
                                        myAttention.setAdapter(myAttentionAdapter);
                                    }
                                } else {
                                    List<BaseBean> tempList = UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"), new AttentionBean(), AttentionBean.class);
                                    myAttentionList.addAll(tempList);
                                }
                                myAttentionAdapter.notifyDataSetChanged();
                            } else if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
                                if (jsonObject.has("message")) {
                                    ViewTools.showShortToast(aContext, jsonObject.getString("message"));
                                } else {
                                    ViewTools.showShortToast(aContext, "获取数据失败");
                                }
                                ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_MORE, loadingFooter);
                            } else if (UtilTools.getJSONString("result", jsonObject).equals("3")) {
                                myAttentionList.clear();
                                myAttentionAdapter = new MyAttentionAdapter(aContext, myAttentionList, mInflater);
                                myAttention.setAdapter(myAttentionAdapter);
                                if (jsonObject.has("message")) {
                                    ViewTools.showShortToast(aContext, jsonObject.getString("message"));
                                } else {
                                    ViewTools.showShortToast(aContext, "获取数据失败");
                                }
                                ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_ALL_LOADED, loadingFooter);
                            }
                        } else {
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                        }
                    } catch (Exception e) {
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        // As in onFailure, the reload overlay stays hidden only when two or more
                        // rows are listed.
                        if (myAttentionList != null && myAttentionList.size() > 1) {
                            reLayoutReload.setVisibility(View.GONE);
                        } else {
                            reLayoutReload.setVisibility(View.VISIBLE);
                        }
                        ViewTools.showShortToast(aContext, "获取数据失败");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    progressDialog.dismiss();
                    mPullRefreshListView.onRefreshComplete();
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    if (null != myAttentionList && myAttentionList.size() > 1) {
                        reLayoutReload.setVisibility(View.GONE);
                    } else {
                        reLayoutReload.setVisibility(View.VISIBLE);
                    }
                    reLayoutLoading.setVisibility(View.GONE);
                    ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_MORE, loadingFooter);
                    ViewTools.showShortToast(aContext, "获取数据失败");
                }
            });
        }
    }

    /**
     * Binds one row per AttentionBean: avatar, nickname, fan count, works count and a grid of
     * thumbnails, plus a follow/unfollow button that calls the server and then updates both the
     * button text and the bean. It reads the activity's isSearch and isContact flags at tap time
     * to choose which id a row stands for.
     */
    class MyAttentionAdapter extends BaseAdapter {
        DisplayImageOptions optionheader;
        DisplayImageOptions options640x340;
        private Activity context;
        private List<BaseBean> list;
        private LayoutInflater mInflater;
        protected ImageLoader imageLoader = ImageLoader.getInstance();
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        /**
         * Separate from the activity's static dialog; holds the loading dialog of the latest
         * follow or unfollow request.
         */
        private ProgressDialog progressDialog;

        public MyAttentionAdapter(Activity context, List<BaseBean> list,
                                  LayoutInflater mInflater) {
            initData();
            this.context = context;
            this.list = list;
            this.mInflater = mInflater;
        }

        /**
         * Avatar options draw rounded corners of radius 10 and use one placeholder for loading,
         * empty URL and failure; thumbnail options use a transparent placeholder. Both cache in
         * memory and on disc and honour EXIF orientation.
         */
        private void initData() {
            optionheader = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.image_load_header)
                    .showImageForEmptyUri(R.drawable.image_load_header)
                    .showImageOnFail(R.drawable.image_load_header)
                    .cacheInMemory(true).cacheInMemory(true).cacheOnDisc(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(10)).build();
            options640x340 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_load_tran_640x640)
                    .showImageForEmptyUri(R.drawable.image_load_tran_640x640)
                    .showImageOnFail(R.drawable.image_load_tran_640x640).cacheInMemory(true)
                    .cacheOnDisc(true).considerExifParams(true).build();
        }

        @Override
        public int getCount() {
            // A null or empty list yields 0 rows.
            return list == null || list.size() <= 0 ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows reuse the ViewHolder stored in the view's tag, so findViewById runs only
         * when a row is first inflated.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_fans_list, null, false);
                holder.itemImageView = (ImageView) convertView.findViewById(R.id.userFacePic);
                holder.itemTextView = (TextView) convertView.findViewById(R.id.userName);
                holder.itemButton = (TextView) convertView.findViewById(R.id.attentionbtn);
                holder.tvFansNum = (TextView) convertView.findViewById(R.id.tvFansNum);
                holder.tvNewsNum = (TextView) convertView.findViewById(R.id.tvNewsNum);
                holder.gvContent = (GridViewInScroll) convertView.findViewById(R.id.gvContent);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (list != null && list.size() > 0) {
                final AttentionBean attentionBean = (AttentionBean) list.get(position);
                imageLoader.displayImage(attentionBean.getFacepicurl(), holder.itemImageView, optionheader, animateFirstListener);
                holder.itemTextView.setText(attentionBean.getNickname());
                // The counts are shown with the fans and works suffixes appended straight after
                // the number.
                holder.tvFansNum.setText(attentionBean.getAttentionnum() + "粉丝");
                holder.tvNewsNum.setText(attentionBean.getNewsnum() + "幅(组)作品");
                // A new PicAdapter is built on every bind, so a recycled row's grid always shows
                // the current bean's pictures.
                PicAdapter adapter = new PicAdapter(attentionBean);
                holder.gvContent.setAdapter(adapter);

                holder.itemButton.setClickable(false);
                final ViewHolder holder1 = holder;
                // The label follows the bean: isattention "1" shows the unfollow text, any other
                // value, null included, the follow text.
                if ("1".equals(attentionBean.getIsattention()))
                    holder.itemButton.setText("取消关注");
                else
                    holder.itemButton.setText("关注");
                holder.itemButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (UtilTools.isLogin()) {
                            String userid;
                            // Search and contact rows name the target by userid, followed-list
                            // rows by toid; the flags are read at tap time, so the mode then
                            // active decides.
                            if (isSearch || isContact) {
                                userid = attentionBean.getUserid().toString();
                            } else
                                userid = attentionBean.getToid().toString();
                            // Tapping on the logged-in user's own row only shows a toast and sends
                            // nothing.
                            if (userid.equals(BaseApplication.getLoginUserBean().getUserid().toString())) {
                                ViewTools.showShortToast(context, "请不要关注自己");
                            } else {
                                JSONObject params = new JSONObject();
                                try {
                                    params.put("userid", BaseApplication.getLoginUserBean().getUserid().toString());
                                    params.put("toid", userid);
                                    // The button's current text, not the bean, decides between
                                    // unfollow and follow; both are updated together after a "1"
                                    // result, so they stay in step.
                                    if (holder1.itemButton.getText() != null && "取消关注".equals(holder1.itemButton.getText())) {
                                        try {
                                            // Each follow request gets its own HttpUtils instance
                                            // instead of the activity's shared one.
                                            new BaseRequestPost(new HttpUtils(),
                                                    new RequestCallBack<String>() {
                                                        @Override
                                                        public void onStart() {
                                                            super.onStart();
                                                            progressDialog = ViewTools.showLoading(context, "正在执行操作...");
                                                        }

                                                        @Override
                                                        public void onSuccess(ResponseInfo<String> responseInfo) {
                                                            progressDialog.dismiss();
                                                            if (responseInfo != null) {
                                                                try {
                                                                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                                                                    if (UtilTools.getJSONString(
                                                                            "result", jsonObject).equals("1")) {
                                                                        // Updating the bean as well as the button keeps the
                                                                        // right label when this row is recycled and bound
                                                                        // again.
                                                                        holder1.itemButton.setText("关注");
                                                                        ((AttentionBean) list.get(position)).setIsattention("0");
                                                                        ViewTools.showShortToast(context, "取消关注成功！");
                                                                    } else if (UtilTools
                                                                            .getJSONString("result", jsonObject).equals("2")) {
                                                                        ViewTools.showShortToast(context,
                                                                                jsonObject.getString("message"));
                                                                    } else if (UtilTools
                                                                            .getJSONString("result", jsonObject).equals("3")) {
                                                                        ViewTools.showShortToast(context, "服务器错误！");
                                                                    }
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(HttpException error,
                                                                              String msg) {
                                                            progressDialog.dismiss();
                                                            ViewTools.showShortToast(context, "网络错误！");
                                                        }
                                                    }).execute(
                                                    CommonRequestUrl.RemoveAttentionService, params);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // Captured for the callback, which records a follow action
                                        // through DgTools only after the server answers "1".
                                        final String followedId = userid;
                                        new BaseRequestPost(new HttpUtils(), new RequestCallBack<String>() {
                                            @Override
                                            public void onStart() {
                                                super.onStart();
                                                progressDialog = ViewTools.showLoading(context, "正在执行操作...");
                                            }

                                            @Override
                                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                                progressDialog.dismiss();
                                                if (responseInfo != null) {
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(
                                                                responseInfo.result);
                                                        if (UtilTools.getJSONString(
                                                                "result", jsonObject).equals("1")) {
                                                            DgTools.AddAction(context, "", followedId, "attention");
                                                            holder1.itemButton.setText("取消关注");
                                                            ((AttentionBean) list.get(position)).setIsattention("1");
                                                            ViewTools.showShortToast(context, "关注成功！");
                                                        } else if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
                                                            ViewTools.showShortToast(context, jsonObject.getString("message"));
                                                        } else if (UtilTools.getJSONString("result", jsonObject).equals("3")) {
                                                            ViewTools.showShortToast(context, "服务器错误！");
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(HttpException error, String msg) {
                                                progressDialog.dismiss();
                                                ViewTools.showShortToast(context, "网络错误！");
                                            }
                                        }).execute(CommonRequestUrl.AddAttentionService, params);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // Without a login, a confirm dialog offers to open the login screen;
                            // cancel does nothing.
                            ViewTools.showConfirm(aContext, "", "登录后才能关注",
                                    "确定", "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            JumpTools.JumpToUserLogin(aContext);
                                        }
                                    }, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                        }

                    }
                });
                // Tapping the row opens a profile, but its id differs from the follow button's for
                // search rows: search uses id, contacts use userid and the followed list uses
                // toid.
                final int currentPosition = position;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isSearch) {
                            JumpTools.JumpToShowUserInfo(context, ((AttentionBean) list.get(currentPosition)).getId().toString());
                        } else if (isContact) {
                            JumpTools.JumpToShowUserInfo(context, ((AttentionBean) list.get(currentPosition)).getUserid().toString());
                        } else
                            JumpTools.JumpToShowUserInfo(context, ((AttentionBean) list.get(currentPosition)).getToid().toString());
                    }
                });
            }
            return convertView;
        }

        /**
         * Holds a row's child views so getView avoids repeated lookups.
         */
        private class ViewHolder {
            ImageView itemImageView = null;
            TextView itemTextView = null;
            TextView itemButton = null;
            TextView tvFansNum = null;
            TextView tvNewsNum = null;
            GridViewInScroll gvContent = null;
        }

        /**
         * Feeds one row's thumbnail grid. listpic and listids are parsed from two parallel strings
         * on the bean, and a picture at position i opens the detail screen for the id at the same
         * position, so both strings must list items in the same order.
         */
        private class PicAdapter extends BaseAdapter {
            AttentionBean attentionBean;
            List<String> listpic;
            List<String> listids;

            public PicAdapter(AttentionBean attentionBean) {
                this.attentionBean = attentionBean;
                listpic = UtilTools.getListUrls(NStringTools.GetResultString(attentionBean.getNewspicurl(), ""));
                listids = UtilTools.getListUrls(NStringTools.GetResultString(attentionBean.getNewsid(), ""));
            }

            @Override
            public int getCount() {
                // Parses the URL string again on each call instead of using listpic; a null result
                // counts as 0.
                List<String> listpic = UtilTools.getListUrls(NStringTools.GetResultString(attentionBean.getNewspicurl(), ""));
                return listpic == null ? 0 : listpic.size();
            }

            @Override
            public Object getItem(int position) {
                List<String> listpic = UtilTools.getListUrls(NStringTools.GetResultString(attentionBean.getNewspicurl(), ""));
                return listpic.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                // A fresh view is inflated for every cell; convertView is not reused.
                View view = mInflater.inflate(R.layout.item_fans_list_pic, null, false);
                ImageView ivPic = (ImageView) view.findViewById(R.id.ivPic);
                // Each thumbnail is a square one fifth of the display width, centred in its cell.
                // Example: on a 1080-pixel-wide display each side is 216 pixels.
                int width = context.getWindowManager().getDefaultDisplay().getWidth();
                width = width / 5;
                RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(width, width);
                lparams.addRule(RelativeLayout.CENTER_IN_PARENT);
                ivPic.setLayoutParams(lparams);
                imageLoader.displayImage(listpic.get(position), ivPic,
                        options640x340, animateFirstListener);
                ivPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JumpTools.JumpToDetailPics(context, listids.get(position));

                    }
                });
                return view;
            }
        }
    }
}
