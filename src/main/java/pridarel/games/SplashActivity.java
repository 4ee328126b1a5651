/*
 * Splash activity that hands itself to DownloadSoFileHelper.enterGame on every start; that method
 * opens AppActivity after about two seconds and finishes the splash. It passes lifecycle and
 * intent events on to ThirdPartyHelper and keeps itself in a static field for getActivity. A
 * second splash launched while AppActivity has a context only forwards its intent and closes.
 * System bars are hidden on create, resume and focus changes.
 */
package pridarel.games;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pridarel.thirdparty.ThirdPartyHelper;

import org.cocos2dx.lib.Cocos2dxReflectionHelper;

import pridarel.jiaxiangmj.baidu.R;

public class SplashActivity extends Activity {
    private static final String TAG="SplashActivity";
    /**
     * Last splash that passed the duplicate check in onCreate.
     */
    private static Activity mActivity;
    private static final int sleepTime = 2000;
    public static Activity getActivity() {
        return mActivity;
    }
    @Override
    protected  void  onCreate(Bundle savedInstanceState){
        View view = View.inflate(this, R.layout.wl_activity_splash, null);
        setContentView(view);
        super.onCreate(savedInstanceState);
        this.hideVirtualButton();

        // When another splash is already recorded and AppActivity.getContext() is non-null, this
        // instance forwards its intent and finishes without replacing mActivity.
        if (mActivity != null && !mActivity.equals(this) && AppActivity.getContext() != null) {
            ThirdPartyHelper.onNewIntent(getIntent());
            finish();
            return;
        }

        ThirdPartyHelper.onLaunchCreate(this);

        //回传类
        mActivity = this;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ThirdPartyHelper.onNewIntent(intent);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so each start schedules another delayed launch of AppActivity.
        DownloadSoFileHelper.getInstance().enterGame(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ThirdPartyHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.hideVirtualButton();
        ThirdPartyHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ThirdPartyHelper.onPause(this);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hiding is applied again here because the bars can reappear when focus changes.
        this.hideVirtualButton();
    }

    protected void hideVirtualButton() {
        // In KITKAT (4.4) and next releases, hide the virtual buttons
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // Six View flags are read by name through reflection and combined with OR; they
                // are then applied through a reflective call to setSystemUiVisibility on the decor
                // view. Only a NullPointerException is caught and logged.
                final int uiFlag = (Integer) Cocos2dxReflectionHelper.getConstantValue(android.view.View.class, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION") | (Integer) Cocos2dxReflectionHelper.getConstantValue(android.view.View.class, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN") | (Integer) Cocos2dxReflectionHelper.getConstantValue(android.view.View.class, "SYSTEM_UI_FLAG_HIDE_NAVIGATION") | (Integer) Cocos2dxReflectionHelper.getConstantValue(android.view.View.class, "SYSTEM_UI_FLAG_FULLSCREEN") | (Integer) Cocos2dxReflectionHelper.getConstantValue(android.view.View.class, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY") | (Integer) Cocos2dxReflectionHelper.getConstantValue(android.view.View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE");

                final Object[] parameters = new Object[1];
                parameters[0] = uiFlag;

                Cocos2dxReflectionHelper.<Void>invokeInstanceMethod(this.getWindow().getDecorView(), "setSystemUiVisibility", new Class[]{Integer.TYPE}, parameters);
            } catch (final NullPointerException e) {
                Log.e(TAG, "hideVirtualButton", e);
            }
        }
    }
}
