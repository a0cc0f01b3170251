/*
 * Shows a web page whose title and address come from the intent extras "msg1" and "msg2", with a
 * loading toast from load start until the page finishes. Leaving goes through dealFinish, from
 * both the back key and the back button. It either just finishes, or first opens MainActivity when
 * the "FromInitImg" extra is set. Link clicks are intercepted: addresses containing the product
 * marker are not loaded, while all others load in the same view.
 */
package so.shanku.winewarehouse.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.MainActivity;
import so.shanku.winewarehouse.R;

public class H5IndexBannerActivity extends AymActivity {

    @ViewInject(id= R.id.webView)
    private WebView webView;
    private String url ;//要加载的html地址
    private H5IndexBannerActivity mContext;
    /**
     * Read once in onCreate; empty or the literal text "null" means leaving just closes this
     * screen.
     */
    private String FromInitImg;//是否需要判断从初始图跳转到主界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loadingpage);
        mContext = this;
        String title = getIntent().getStringExtra("msg1");
        initActivityTitle(title, true);
        initPageViewListener();
        FromInitImg = getIntent().getStringExtra("FromInitImg");

        webView.setOnLongClickListener(new View.OnLongClickListener(){
            // Returning true marks the long press as consumed, so the WebView's own long-press
            // handling never runs.
            @Override  //设置Webview长按事件失效
            public boolean onLongClick(View v) {
                return true;
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(finishListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so it never steps back through the WebView's
        // history; it leaves the screen via dealFinish.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            dealFinish();
            return  true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts MainActivity before finishing when FromInitImg holds a real value, so the user lands
     * on the main screen instead of whatever was below.
     */
    private void dealFinish(){
        if( TextUtils.isEmpty(FromInitImg) || "null".equals(FromInitImg)){
            finish();
        }else{
            Intent intent = new Intent();
            intent.setClass(H5IndexBannerActivity.this,MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initWebView();
        setUrl();
        loadingToast.show();
        webView.loadUrl(url);
    }

    @TargetApi(7)
    private void initWebView(){
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(true);
    }

    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dealFinish();
        }
    };


    protected void initPageViewListener(){
        webView.setWebViewClient(new WebViewClient() {
            // Dismisses the toast shown in onResume.
            public void onPageFinished(WebView view, String url) {
                // html加载完成之后，关闭加载提示
                loadingToast.dismiss();
            }

            // Returning true means the WebView never follows a link by itself; only the explicit
            // loadUrl in the else branch navigates.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("clickurl",url);
                // http://产品Id/mw/##ssssss####ProductSKUId###.html?_source=app
                String product_url = "ssssss";
                //是否是商品详情图片地址，以下为解析ProductId和ProductSKUId
                if(url.indexOf(product_url)>-1){
                    // For an address containing the marker, the text after it up to ".html" is
                    // split out and the page is not loaded.
                    String ProductId = url.split(product_url)[1].split(".html?")[0];//productId就是###里面包含的信息，这块需要做个解析
                }else{//如果是非商品详情，可能是广告连接则直接访问
                    view.loadUrl(url);
                }

                return true;
            }
        });
    }


    public void setUrl(){
        this.url = getIntent().getStringExtra("msg2") ;
    }
}
