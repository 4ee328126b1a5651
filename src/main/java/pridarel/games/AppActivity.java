/*
 * The game's engine activity: the engine's own creation runs first, then the activity hands itself
 * to the ad helper.
 */
package pridarel.games;

import android.os.Bundle;

import com.pridarel.thirdparty.adzone.AdZoneHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdZoneHelper.onMainCreate(this);
    }
}
