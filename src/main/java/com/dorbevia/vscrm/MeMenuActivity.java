/*
 * Presents account actions as a menu and hands the outcome back to the caller as a "Result" extra.
 * Logging out clears and saves the user at once and returns "ExitUser". Changing user opens
 * LoginActivity under request 1 and, when that reports "true", returns "ChangedUser". Cancel
 * finishes with no result set, which the caller receives as RESULT_CANCELED.
 */
package com.dorbevia.vscrm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class MeMenuActivity extends BaseActivity implements View.OnClickListener {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate so that the buttons looked up below exist.
        setContentView(R.layout.me_menu);
        super.onCreate(savedInstanceState);
        btn_cancel = (Button)findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        btn_ModifyPassword = (Button)findViewById(R.id.btn_ModifyPassword);
        btn_ModifyPassword.setOnClickListener(this);
        btn_ChangeUser= (Button)findViewById(R.id.btn_ChangeUser);
        btn_ChangeUser.setOnClickListener(this);
        btn_ExitUser= (Button)findViewById(R.id.btn_ExitUser);
        btn_ExitUser.setOnClickListener(this);

    }

    private Button btn_cancel, btn_ModifyPassword, btn_ChangeUser,btn_ExitUser;

    @Override
    public void onClick(View view) {
        // All four buttons share this listener, so the clicked view's id selects the action.
        switch (view.getId()) {
            case R.id.btn_ModifyPassword:

                break;
            case R.id.btn_ChangeUser:
                Intent intent = new Intent(MeMenuActivity.this,LoginActivity.class);
                MeMenuActivity.this.startActivityForResult(intent,1);
                break;
            case R.id.btn_ExitUser:
                // The logout is written to the users file before returning, so the stored data
                // reflects it.
                app.GlobalParas.Logout();
                app.GlobalParas.SaveUsersToFile(MeMenuActivity.this);
                // intent is the variable declared in the ChangeUser case; it is still in scope in
                // this switch and is assigned afresh here.
                intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("Result","ExitUser");
                intent.putExtras(bundle);
                MeMenuActivity.this.setResult(RESULT_OK,intent);
                MeMenuActivity.this.finish();
                break;
            case R.id.btn_cancel:
                MeMenuActivity.this.finish();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1){
            if (resultCode==RESULT_OK){
                if (data!=null){
                    Bundle bundle = data.getExtras();
                    String Result =(String) bundle.get("Result");
                    // After a successful login the menu closes itself with "ChangedUser", passing
                    // the change up to MeActivity; any other outcome leaves the menu open.
                    if (Result.equals("true")){
                        Intent intent = new Intent();
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("Result","ChangedUser");
                        intent.putExtras(bundle1);
                        MeMenuActivity.this.setResult(RESULT_OK,intent);
                        MeMenuActivity.this.finish();
                    }

                }
            }
        }
    }
}
