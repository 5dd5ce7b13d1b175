/*
 * Shows the lost identity card screen with the shared title and back button, and opens
 * LostIdentityEditActivity when the head view is clicked.
 */
package cneb.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.utils.Tools;

import com.orhanobut.logger.Logger;

public class LostIdentityCardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the task id at error level through Logger.
        Logger.e(String.valueOf(getTaskId()));
        setContentView(R.layout.activity_card_identity_lost);
        Tools.setStatusBarColor(this);
        setTopTitle(R.string.identity_card);
        showBack();
    }

    /**
     * Public with a single View parameter, the signature Android requires for a handler named in a
     * layout's onClick attribute.
     */
    public void clickHead(View v){
        startActivity(new Intent(this, LostIdentityEditActivity.class));
    }
}
