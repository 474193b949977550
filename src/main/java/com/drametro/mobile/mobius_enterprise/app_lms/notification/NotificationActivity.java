/*
 * Shows one notification as a title and a message that arrive as intent extras. The message is
 * rendered from HTML to plain text. newInstance builds the intent that carries both strings under
 * the keys that onCreate reads back.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import butterknife.BindView;

import com.drametro.mobile.mobius_enterprise.app_lms.DetectHtml;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseActivity;

public class NotificationActivity extends BaseActivity{


    /**
     * Assigned by NotificationActivity_ViewBinding from the layout's notificationTitle view.
     */
    @BindView(R.id.notificationTitle)
    TextView mNotificationTitleTextView;

    @BindView(R.id.notificationMessage)
    TextView mNotificationMessageWebView;

    /**
     * The extra keys "title" and "message" must match the keys read in onCreate.
     */
    public static Intent newInstance(Context context, String title, String message) {
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // With no intent or no extras, the views keep their layout defaults.
        if (getIntent() == null) return;

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) return;

        String title = bundle.getString("title");
        String message = bundle.getString("message");

        mNotificationTitleTextView.setText(title);

        Log.d("LMSAPP", "Message: " + message);

        if(DetectHtml.isHtml(message)) {
            Log.d("Notification:","html");
            if(DetectHtml.isHtml(Html.fromHtml(message).toString())){
                Log.d("Notification:","1");
                mNotificationMessageWebView.setText( Html.fromHtml(message).toString());
            }else{
                Log.d("Notification:","2");
                mNotificationMessageWebView.setText(Html.fromHtml(message ).toString() );
            }

        } else{
            Log.d("Notification:","Text");
        }
        // Whichever branch ran above, this last call sets the message text. Html.fromHtml drops
        // the tags, so "<b>Hi</b>" is shown as "Hi".
        mNotificationMessageWebView.setText( Html.fromHtml(message ).toString() );


    }

}
