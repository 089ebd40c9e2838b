/*
 * Lets the user search tags by keyword and pick one, which is handed back to the calling activity
 * as its result. Tapping the search field expands the search bar. The search button then posts the
 * trimmed keyword with typeid "2" and isadd 1, and rows are built from the reply's "list" array.
 * Tapping a row returns that tag under the extra "newsclassbean" with RESULT_OK. If the row's id
 * is "0", the tag is first posted to the add service and the bean the server returns is used
 * instead. The listeners in onCreate use views that are looked up only in initView, so initView
 * must have run before them.
 */
package com.ixberix.solralin.htyx.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.solralin.xutils.view.annotation.ViewInject;
import com.solralin.xutils.view.annotation.event.OnClick;
import com.ixberix.solralin.base.BaseActivity;
import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.bean.HNewsClassBean;
import com.ixberix.solralin.bean.HSearchMarkBean;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.solralin.view.ListViewInScroll;
import com.ixberix.htyx.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 上传图文 模块中的 ->搜索
 */
public class UploadSearchActivity extends BaseActivity {

    @ViewInject(R.id.tvCenterTitle)
    private TextView tvCenterTitle;

    @ViewInject(R.id.btnLeft)
    private Button btnLeft;

    @ViewInject(R.id.btnRight)
    private Button btnRight;

    /**
     * Looked up in initView, not injected, like the other fields without an annotation.
     */
    private EditText etSeach;

    private Button btnSearch;

    private TextView tvAttention;



    @ViewInject(R.id.listViewMark)
    private ListViewInScroll listViewMark;

    /**
     * Bound to the view with id rl2. searchBarDo replaces its layout parameters.
     */
    private LinearLayout searchBar;


    /**
     * Trimmed keyword from the last press of the search button. onRefreshData reads this field
     * rather than taking the keyword as an argument, so it must be set first.
     */
    private String search;
    private String typeid = "1";
    private boolean isClear = false;

    /**
     * Shown as the centre title by initViewVisible.
     */
    private String requestNewsclassName = "添加标签";

    @OnClick({R.id.btnLeft})
    public void onClickBack(View v) {
        // Finishes without calling setResult, so the caller gets no tag back.
        aContext.finish();
    }

    @Override
    protected void initViewVisible() {
        tvCenterTitle
                .setText(requestNewsclassName);
        btnLeft.setVisibility(View.VISIBLE);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoadData();
        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JumpTools.JumpToShareFriend(aContext);
            }
        });
        // The first tap on the field expands the bar and enables searching, through searchBarDo.
        etSeach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBarDo();
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before validating, so it closes even when the keyword is
                // rejected.
                imm.hideSoftInputFromWindow(etSeach.getWindowToken(),0);

                search = etSeach.getText().toString().trim();
                // The keyword is trimmed first, so whitespace-only input counts as empty and sends
                // no request. For example, "  art " is searched as "art".
                if (!UtilTools.isNullOrEmpty(search)) {
                    // The search always uses type "2". The typeid field is not passed here.
                    onRefreshData(2 + "");
                } else {
                    ViewTools.showShortToast(aContext, "搜索关键字不能为空");
                }
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_upload_search);
        tvAttention=(TextView)findViewById(R.id.tvAttention);
        etSeach=(EditText)findViewById(R.id.etSeach);
        btnSearch=(Button)findViewById(R.id.btnSearch);
        searchBar=(LinearLayout)findViewById(R.id.rl2);
    }

    @Override
    protected void initData() {

    }
    /**
     * Expands the search bar: hides the attention text, pins the bar to the parent's right edge,
     * centred vertically, and makes the field focusable and the button enabled.
     */
    private void searchBarDo(){
        tvAttention.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        searchBar.setLayoutParams(lp);
        etSeach.setFocusable(true);
//        获取焦点
        etSeach.setFocusableInTouchMode(true);

        btnSearch.setEnabled(true);
    }

    @Override
    protected void LoadData() {

    }

    /**
     * The typeid argument shadows the field of the same name. Only the argument goes into the
     * request.
     */
    public void onRefreshData(String typeid) {
        isClear = true;
        JSONObject params = new JSONObject();
        try {
            params.put("keyword", search);
            params.put("typeid", typeid);
            params.put("isadd", 1);
            new GetNewsSearchList(typeid).execute(
                    CommonRequestUrl.SearchService, params);
        } catch (Exception e) {
            // If building the parameters throws, no request is sent and the user sees nothing.
            e.printStackTrace();
        }
    }

    public void onLoadMore() {

    }

    /**
     * Posts a keyword search and handles the result code. "1" builds HSearchMarkBean rows from
     * "list" and shows them. "2" empties the list. "3" shows a server-error toast. Any other code,
     * or a null body, leaves the list as it was.
     */
    private class GetNewsSearchList extends BaseRequestPost {

        public GetNewsSearchList(String typeid) {
            super(mHttpUtils, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        if (responseInfo.result != null) {
                            JSONObject jsonObject = new JSONObject(
                                    responseInfo.result);
                            if (UtilTools.getJSONString("result", jsonObject)
                                    .equals("1")) {
                                List<BaseBean> list = UtilTools
                                        .getListFromJSONArray(
                                                jsonObject.getJSONArray("list"),
                                                new HSearchMarkBean(),
                                                HSearchMarkBean.class);

                                // A fresh adapter per reply replaces the previous results rather
                                // than adding to them.
                                HUploadMarkAdapter adapter= new HUploadMarkAdapter(aContext, list);
                                listViewMark.setAdapter(adapter);

                            } else if (UtilTools.getJSONString("result",
                                    jsonObject).equals("2")) {
                                // A null adapter clears the rows for a search with no matches.
                                listViewMark.setAdapter(null);

                            } else if (UtilTools.getJSONString("result",
                                    jsonObject).equals("3")) {
                                ViewTools.showShortToast(aContext,
                                        "服务器错误");
                            }
                        }
                    } catch (Exception e) {
                        // Also reached when "result" is "1" but "list" is missing or cannot be
                        // parsed.
                        ViewTools.showShortToast(aContext, "获取数据失败");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Network or HTTP failure. The previous list stays on screen.
                    ViewTools.showShortToast(aContext, "获取数据失败");

                }
            });
        }
    }

    /**
     * Shows one row per search hit. A tapped row either returns the tag at once or creates it
     * first.
     */
    public class HUploadMarkAdapter extends BaseAdapter {
        private Activity mContext;
        private List<BaseBean> list;
        public HUploadMarkAdapter(Activity context, List<BaseBean> list) {
            this.mContext = context;
            this.list = list;
            initData();
        }

        private void initData() {

        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so getView is not asked for any.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the bean. getView reads the bean straight from list.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse their ViewHolder from the tag, which avoids repeated
            // findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mContext.getLayoutInflater().inflate(
                        R.layout.item_search_mark, null, false);
                holder.tvMarkName = (TextView) convertView.findViewById(R.id.tvMarkName);
                holder.tvMarkNum = (TextView) convertView.findViewById(R.id.tvMarkNum);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each row casts its element to HSearchMarkBean, so the list must hold only that type.
            // It does, when built by GetNewsSearchList.
            if (list != null && list.size() > 0) {
                final HSearchMarkBean bean = (HSearchMarkBean) list.get(position);

                holder.tvMarkName.setText(bean.getNewsclassname());
                holder.tvMarkNum.setText(bean.getNewsnum());
                // The listener is set again on every bind, so a recycled row always acts on the
                // bean it currently shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            // id 为 "0" 的标签尚不存在，需先提交新增
                            if ("0".equals(bean.getId())){
                                JSONObject params = new JSONObject();
                                try {
                                    // Any exception here, including one from reading the logged-in
                                    // user, is caught below and no tag is added.
                                    params.put("userid", BaseApplication.getLoginUserBean().getUserid());
                                    params.put("newsclassname", bean.getNewsclassname());
                                    new AddNewsclassService().execute(
                                            CommonRequestUrl.AddNewsclassService, params);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else {
                                // The tag already exists: only its id and name are copied into an
                                // HNewsClassBean for the caller.
                                Intent intent = new Intent();
                                HNewsClassBean classBean = new HNewsClassBean();
                                classBean.setId(bean.getId());
                                classBean.setNewsclassname(bean.getNewsclassname());
                                intent.putExtra("newsclassbean",classBean);
                                // setResult must come before finish, or the caller would not
                                // receive the tag.
                                setResult(RESULT_OK,intent);
                                aContext.finish();
                            }

                    }
                });
            }

            return convertView;
        }

        /**
         * Caches a row's two text views between binds.
         */
        private class ViewHolder {
            private TextView tvMarkName;
            private TextView tvMarkNum;

        }
    }

    /**
     * Creates a new tag and, on success, returns the server's copy to the caller.
     */
    private class AddNewsclassService extends BaseRequestPost {

        public AddNewsclassService() {
            super(mHttpUtils, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        if (responseInfo.result != null) {
                            JSONObject jsonObject = new JSONObject(
                                    responseInfo.result);
                            if (UtilTools.getJSONString("result", jsonObject)
                                    .equals("1")) {
                                // The whole response object is mapped to HNewsClassBean, so its
                                // fields are read from the top level of the reply.
                                HNewsClassBean bean = UtilTools
                                        .getBeanFromJSONObject(jsonObject,HNewsClassBean.class);
                                Intent intent = new Intent();
                                intent.putExtra("newsclassbean", bean);
                                setResult(RESULT_OK, intent);
                                // The new tag is only returned when the server reports "1". Other
                                // codes keep the screen open.
                                aContext.finish();

                            } else if (UtilTools.getJSONString("result",
                                    jsonObject).equals("2")) {
                                // On code "2" the search results are cleared, so the user must
                                // search again.
                                listViewMark.setAdapter(null);
                            } else if (UtilTools.getJSONString("result",
                                    jsonObject).equals("3")) {
                                ViewTools.showShortToast(aContext, "服务器错误");
                            }
                        }
                    } catch (Exception e) {
                        ViewTools.showShortToast(aContext, "获取数据失败");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // On network failure nothing is created and the list stays, so the row can be
                    // tapped again.
                    ViewTools.showShortToast(aContext, "获取数据失败");

                }
            });
        }
    }

}
