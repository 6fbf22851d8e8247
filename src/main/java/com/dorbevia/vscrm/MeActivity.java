/*
 * Shows and edits the profile of the logged-in user held in app.GlobalParas.LoginUser. Once the
 * layout's views are looked up, BindData fills the form from that user, or clears it when nobody
 * is logged in. The save button then either opens the login screen or sends the edited form to
 * WebServiceEx.UserUpdate. The menu button opens MeMenuActivity. Results from the menu (request 1)
 * and from the login screen (request 2) return through onActivityResult, which re-runs BindData
 * whenever the logged-in user may have changed.
 */
package com.dorbevia.vscrm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import model.Users;

import net.WebService;
import net.WebServiceEx;

public class MeActivity extends BaseActivity {

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, so its views already exist by then.
        setContentView(R.layout.activity_me);
        super.onCreate(savedInstanceState);
        WebService ws =new WebService();
        ws.StrictMode();
    }

    /**
     * These fields are looked up in initializeComponent, and BindData and GetUsers read and write
     * them, so they must be assigned before either of those runs.
     */
    EditText etUserName,etMobile,etEMail,etAddress,etCountry,etProvince,etCity,etQQ;
    RadioButton rbMale, rbFemale; TextView tvCreateTime;
    Button BtnBack,BtnSave, BtnModifyPassword, BtnChangeUser;
    ImageButton BtnMenu;
    @Override
    protected void initializeComponent(){
        etUserName = (EditText)findViewById(R.id.etUserName);
        rbMale=(RadioButton) findViewById(R.id.rbMale);
        rbFemale=(RadioButton) findViewById(R.id.rdFemale);
        etMobile = (EditText)findViewById(R.id.etMobile);
        etEMail = (EditText)findViewById(R.id.etEMail);
        etAddress = (EditText)findViewById(R.id.etAddress);
        etCountry = (EditText)findViewById(R.id.etCountry);
        etProvince = (EditText)findViewById(R.id.etProvince);
        etCity = (EditText)findViewById(R.id.etCity);
        etQQ = (EditText)findViewById(R.id.etQQ);
        tvCreateTime = (TextView)findViewById(R.id.tvCreateTime);

        BtnBack = (Button)findViewById(R.id.BtnBack);
        BtnBack.setOnClickListener(OnBtnBackClick);

        BtnSave = (Button)findViewById(R.id.BtnSave);
        BtnSave.setOnClickListener(OnBtnSave);

        BtnMenu = (ImageButton) findViewById(R.id.BtnMenu);
        BtnMenu.setOnClickListener(OnBtnMenu);

        // The form is filled only after every view and listener above is in place, because
        // BindData writes to these fields and to BtnSave's label.
        BindData();
    }

    /**
     * Copies LoginUser into the form. Sex true checks the male button and false checks the female
     * one. With no user, every field is cleared, male is checked, and BtnSave is relabelled for
     * logging in, so the same button then takes the login branch of OnBtnSave.
     */
    protected void BindData(){
        if (app.GlobalParas.LoginUser!=null){
            etUserName.setText(app.GlobalParas.LoginUser.UserName);
            rbMale.setChecked(app.GlobalParas.LoginUser.Sex);
            rbFemale.setChecked(!app.GlobalParas.LoginUser.Sex);
            etMobile.setText(app.GlobalParas.LoginUser.Mobile);
            etEMail.setText(app.GlobalParas.LoginUser.EMail);
            etAddress.setText(app.GlobalParas.LoginUser.Address);
            etCountry.setText(app.GlobalParas.LoginUser.Country);
            etProvince.setText(app.GlobalParas.LoginUser.Province);
            etCity.setText(app.GlobalParas.LoginUser.City);
            etQQ.setText(app.GlobalParas.LoginUser.QQ);
            // CreateTime may be null, so the label is blanked rather than calling toString on it.
            if (app.GlobalParas.LoginUser.CreateTime!=null)
                tvCreateTime.setText(app.GlobalParas.LoginUser.CreateTime.toString());
            else
                tvCreateTime.setText("");
            BtnSave.setText("保存修改");
        } else{
            BtnSave.setText("登录");
            etUserName.setText("");
            rbMale.setChecked(true);
            rbFemale.setChecked(false);
            etMobile.setText("");
            etEMail.setText("");
            etAddress.setText("");
            etCountry.setText("");
            etProvince.setText("");
            etCity.setText("");
            etQQ.setText("");
            tvCreateTime.setText("");
        }

    }

    private View.OnClickListener OnBtnBackClick = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // Going back only finishes the activity; unsaved edits in the form are dropped.
            MeActivity.this.finish();
        }
    };

    private View.OnClickListener OnBtnModifyPassword = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
        }
    };

    private View.OnClickListener OnBtnSave = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // With nobody logged in, the button opens LoginActivity under request code 2, and
            // onActivityResult rebinds the form if the login reports "true".
            if (app.GlobalParas.LoginUser==null){
                Intent intent = new Intent(MeActivity.this, LoginActivity.class);
                MeActivity.this.startActivityForResult(intent, 2);
            }else{
                // GetUsers reads LoginUser.ID, so it is reached only in this branch, where
                // LoginUser is non-null.
                Users model = GetUsers();
                if (CheckModel(model)) {
                    int result = 0;
                    try {
                        WebServiceEx ws = new WebServiceEx(app);
                        result = ws.UserUpdate(model);
                    } catch (Exception e) {
                        // A failed remote call shows the exception message and returns early,
                        // leaving LoginUser and the saved file untouched.
                        e.printStackTrace();
                        MeActivity.this.ShowMsg(e.getMessage());
                        return;
                    }
                    // The service answers with a code. 0 means saved, 1 and 2 each get their own
                    // message about the e-mail and the mobile number, and any other value gets a
                    // generic message. Only 0 changes local state.
                    switch (result) {
                        case 0:
                            // The edited model replaces the logged-in user and is written to file
                            // at once, keeping the account data that the form does not hold.
                            model.Password = app.GlobalParas.LoginUser.Password;
                            model.CreateTime = app.GlobalParas.LoginUser.CreateTime;
                            model.Type = app.GlobalParas.LoginUser.Type;
                            app.GlobalParas.LoginUser = model;
                            app.GlobalParas.SaveUsersToFile(MeActivity.this);
                            MeActivity.this.ShowMsg("信息保存成功!");
                            break;
                        case 1:
                            MeActivity.this.ShowMsg("此EMail已经被注册!");
                            break;
                        case 2:
                            MeActivity.this.ShowMsg("此手机号码已经被注册!");
                            break;
                        default:
                            MeActivity.this.ShowMsg("其它未知错误!");
                            break;
                    }
                }
            }
        }

        // Builds a fresh Users from the form plus the current user's ID; fields the form lacks
        // stay at their defaults until case 0 fills them.
        public Users GetUsers(){
            Users user = new Users();
            user.ID = app.GlobalParas.LoginUser.ID;
            user.UserName = etUserName.getText().toString();
            user.Sex = rbMale.isChecked();
            user.Mobile = etMobile.getText().toString();
            user.EMail = etEMail.getText().toString();
            user.Address = etAddress.getText().toString();
            user.Country = etCountry.getText().toString();
            user.Province = etProvince.getText().toString();
            user.City = etCity.getText().toString();
            user.QQ = etQQ.getText().toString();
            return  user;
        }

        // Checks the user name first and then the mobile number, showing a message only for the
        // first empty one. For example, if both are empty, only the user-name message appears and
        // false is returned. Other fields may be left empty.
        public boolean CheckModel(Users model){
            boolean result = false;
            if (model.UserName == null || model.UserName.equals("")){
                ShowMsg("请输入用户名!");
            }else if (model.Mobile == null || model.Mobile.equals("")){
                ShowMsg("请输入手机号码!");
            }else{
                result=true;
            }
            return result;
        }
    };

    private View.OnClickListener OnBtnChangeUser = new View.OnClickListener(){
        @Override
        public void onClick(View view) {

            Intent intent = new Intent(MeActivity.this,RegisterActivity.class);

            startActivity(intent);
        }
    };

    private View.OnClickListener OnBtnMenu = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(MeActivity.this,MeMenuActivity.class);
            // Request code 1 sends the menu's result to the first branch of onActivityResult.
            MeActivity.this.startActivityForResult(intent, 1);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the menu. Both "ExitUser" (logged out) and "ChangedUser" (another login)
        // alter LoginUser, so the form is rebound. A cancelled menu sends no RESULT_OK, and
        // nothing changes.
        if (requestCode == 1){
            if (resultCode==RESULT_OK){
                if (data!=null){
                    Bundle bundle = data.getExtras();
                    String Result =(String) bundle.get("Result");
                    if (Result.equals("ExitUser") || Result.equals("ChangedUser")) {
                        BindData();
                    }
                }
            }
        }else if (requestCode == 2){
            // Request 2 is the login screen started by OnBtnSave; only a Result of "true" rebinds
            // the form.
            if (resultCode==RESULT_OK){
                if (data!=null){
                    Bundle bundle = data.getExtras();
                    String Result =(String) bundle.get("Result");
                    if (Result.equals("true")){
                        BindData();
                    }

                }
            }
        }
    }
}
